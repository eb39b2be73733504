package app.connect;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 拦截器，主要负责和服务器建立连接
 */
public final class ConnectInterceptor implements Interceptor {
	/**
	 * Holds no state, so one shared instance serves every chain.
	 */
	public static final ConnectInterceptor INSTANCE = new ConnectInterceptor();

	@Override
	public final Response intercept(Interceptor.Chain chain) {
		try {
			Call call = chain.call();

			// The connection itself is found and opened by OkHttp's own connect step further down
			// the chain; the call's exchange state is not public API.
			// 已取消则抛出IOException
			if (call.isCanceled()) {
				throw new IOException("Canceled");
			}

			// 继续向下执行
			return chain.proceed(chain.request());
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	// 抛出受检异常而无需在方法上声明
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked at runtime, so the original throwable, checked or not, is
		// thrown unchanged; the return type only lets callers write "throw".
		throw (T) thrown;
	}
}
