package app.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Retrofit;

import converter.JsonConverterFactory;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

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
        Call<ResponseBody> sendCaptcha(@Field("phone") String phone);

        @FormUrlEncoded
        @POST("xprinter/auth/login")
        Call<ResponseBody> loginByPhone(@Field("phone") String phone, @Field("captcha") String captcha);

        @FormUrlEncoded
        @POST("xprinter/auth/query")
        Call<ResponseBody> queryPhone(@Field("phone") String phone);

        @FormUrlEncoded
        @POST("xprinter/auth/phone/delete")
        Call<ResponseBody> deletePhone(@Field("phone") String phone);

        @POST
        @Streaming
        Call<ResponseBody> postUrl(@Url String url);

        @GET
        @Streaming
        Call<ResponseBody> fetchUrl(@Url String url);

        @GET
        @Streaming
        Call<ResponseBody> queryUrl(@Url String url);

    }

    /**
     * Setting (system property) naming the API base URL; it must end in '/'. A run or test points
     * it at the stand-in server, e.g. "http://127.0.0.1:8080/".
     */
    public static final String BASE_URL_PROPERTY = "cattleprinter.server.url";

    /**
     * Setting (system property) naming the origin the template preview images are served from;
     * TemplatePrintActivity cuts it off a template URL to get the template's path on the API server.
     */
    public static final String TEMPLATE_URL_PROPERTY = "cattleprinter.template.url";

    public static String templateBaseUrl() {
        return System.getProperty(TEMPLATE_URL_PROPERTY, "https://assets.example/");
    }

    public static AuthApi getService() {
        if (service == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            clientBuilder.connectTimeout(10, unit);
            clientBuilder.readTimeout(30, unit);
            clientBuilder.writeTimeout(30, unit);
            OkHttpClient client = clientBuilder.build();
            // The base URL must end in '/', so its last path segment is empty. Relative paths such
            // as "xprinter/auth/login" then resolve under it instead of replacing its last
            // segment. Retrofit.Builder.baseUrl checks this.
            String baseUrl = System.getProperty(BASE_URL_PROPERTY, "https://www.service.example/");
            Gson gson = new Gson();
            // Callbacks are delivered on the main thread (Retrofit's Android default, made explicit
            // so it holds on any VM); the callbacks touch views.
            Executor callbackExecutor = new Handler(Looper.getMainLooper())::post;
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .callbackExecutor(callbackExecutor)
                    .addConverterFactory(new JsonConverterFactory(gson))
                    .build();
            service = retrofit.create(AuthApi.class);
        }
        return service;
    }
}
