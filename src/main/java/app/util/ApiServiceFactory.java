package app.util;

import j4.Gson;

import m7.BuiltInConverters;
import m7.Call;
import m7.CallAdapter;
import m7.CompletableFutureCallAdapterFactory;
import m7.ExecutorCallAdapterFactory;
import m7.OptionalFactory;
import m7.Platform;
import m7.Retrofit;
import m7.RetrofitInvocationHandler;

import converter.GsonConverterFactory;

import o7.Field;
import o7.FormUrlEncoded;
import o7.GET;
import o7.POST;
import o7.Streaming;
import o7.Url;

import v6.FirmwareNameResponse;
import v6.HttpUrl;
import v6.OkHttpClient;

import w6.Util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ApiServiceFactory {
    /**
     * Created on the first getService call and reused afterwards.
     */
    public static AuthApi service;

    public interface AuthApi {

        @FormUrlEncoded
        @POST("xprinter/auth/phone/captcha")
        Call<FirmwareNameResponse> sendCaptcha(@Field("phone") String phone);

        @FormUrlEncoded
        @POST("xprinter/auth/login")
        Call<FirmwareNameResponse> loginByPhone(@Field("phone") String phone, @Field("captcha") String captcha);

        @FormUrlEncoded
        @POST("xprinter/auth/query")
        Call<FirmwareNameResponse> queryPhone(@Field("phone") String phone);

        @FormUrlEncoded
        @POST("xprinter/auth/phone/delete")
        Call<FirmwareNameResponse> deletePhone(@Field("phone") String phone);

        @POST
        @Streaming
        Call<FirmwareNameResponse> postUrl(@Url String url);

        @GET
        @Streaming
        Call<FirmwareNameResponse> fetchUrl(@Url String url);

        @GET
        @Streaming
        Call<FirmwareNameResponse> queryUrl(@Url String url);

    }

    public static AuthApi getService() {
        if (service == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            clientBuilder.connectTimeout = Util.checkDuration(unit);
            clientBuilder.readTimeout = Util.checkDuration(unit);
            clientBuilder.writeTimeout = Util.checkDuration(unit);
            OkHttpClient client = new OkHttpClient(clientBuilder);
            Platform platform = Platform.PLATFORM;
            ArrayList converterFactories = new ArrayList<>();
            ArrayList callAdapterFactories = new ArrayList<>();
            HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
            // The base URL must end in '/', so its last path segment is empty. Relative paths such
            // as "xprinter/auth/login" then resolve under it instead of replacing its last
            // segment.
            urlBuilder.parse(null, "https://www.service.example/");
            HttpUrl baseUrl = urlBuilder.build();
            List<String> pathSegments = baseUrl.pathSegments;
            if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
            }
            Gson gson = new Gson();
            converterFactories.add(new GsonConverterFactory(gson));
            Executor callbackExecutor = platform.defaultCallbackExecutor();
            // Factory order matters because the first factory that accepts a return type wins.
            // Caller factories come first, then CompletableFuture support when Java 8 types exist,
            // then the executor factory.
            ArrayList adapterFactories = new ArrayList<>(callAdapterFactories);
            ExecutorCallAdapterFactory executorFactory = new ExecutorCallAdapterFactory(callbackExecutor);
            int java8Types = platform.hasJava8Types ? 1 : 0;
            adapterFactories.addAll(java8Types != 0
                    ? Arrays.asList(new CallAdapter.Factory[]{CompletableFutureCallAdapterFactory.INSTANCE, executorFactory})
                    : Collections.singletonList(executorFactory));
            // Sized for the built-in converters, the caller's converters and the optional Optional
            // factory. Built-ins go first so they handle their own types before Gson is asked.
            ArrayList allConverterFactories = new ArrayList<>(converterFactories.size() + 1 + java8Types);
            allConverterFactories.add(new BuiltInConverters());
            allConverterFactories.addAll(converterFactories);
            allConverterFactories.addAll(java8Types != 0 ? Collections.singletonList(OptionalFactory.INSTANCE) : Collections.emptyList());
            Retrofit retrofit = new Retrofit(client, baseUrl, Collections.unmodifiableList(allConverterFactories), Collections.unmodifiableList(adapterFactories));
            if (!AuthApi.class.isInterface()) {
                throw new IllegalArgumentException("API declarations must be interfaces.");
            }
            // 检查接口及其父接口都没有类型参数
            ArrayDeque<Class<?>> check = new ArrayDeque<>(1);
            check.add(AuthApi.class);
            while (!check.isEmpty()) {
                Class<?> candidate = check.removeFirst();
                if (candidate.getTypeParameters().length != 0) {
                    StringBuilder message = new StringBuilder("Type parameters are unsupported on ");
                    message.append(candidate.getName());
                    if (candidate != AuthApi.class) {
                        message.append(" which is an interface of ");
                        message.append(AuthApi.class.getName());
                    }
                    throw new IllegalArgumentException(message.toString());
                }
                Collections.addAll(check, candidate.getInterfaces());
            }
            // When eager validation is on, every abstract method is parsed now, so annotation
            // errors surface at creation rather than on first call.
            if (retrofit.validateEagerly) {
                Platform current = Platform.PLATFORM;
                for (Method method : AuthApi.class.getDeclaredMethods()) {
                    if (!(current.hasJava8Types && method.isDefault()) && !Modifier.isStatic(method.getModifiers())) {
                        retrofit.loadServiceMethod(method);
                    }
                }
            }
            // Every call on the returned proxy is dispatched through the Retrofit instance built
            // above.
            service = (AuthApi) Proxy.newProxyInstance(AuthApi.class.getClassLoader(), new Class[]{AuthApi.class}, new RetrofitInvocationHandler(retrofit));
        }
        return service;
    }
}
