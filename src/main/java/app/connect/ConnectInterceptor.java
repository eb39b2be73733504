package app.connect;

import java.io.IOException;

import transport.Exchange;
import transport.InterceptorChain;
import state.RealCallState;
import checks.Preconditions;
import http.Interceptor;
import http.PrinterCallback;
import http.Request;

/**
 * 拦截器，主要负责和服务器建立连接
 */
public final class ConnectInterceptor implements Interceptor {
	/**
	 * Holds no state, so one shared instance serves every chain.
	 */
	public static final ConnectInterceptor INSTANCE = new ConnectInterceptor();

	@Override
	public final PrinterCallback intercept(InterceptorChain chain) {
		try {
			RealCall call = chain.call;

			synchronized (call) {
				if (!call.released) {
					throw new IllegalStateException("released".toString());
					// 检查请求体没有关闭
				} else if (false != call.requestBodyDone) {
					throw new IllegalStateException("Check failed.".toString());
					// 检查响应体没有关闭
				} else if (false != call.responseBodyDone) {
					throw new IllegalStateException("Check failed.".toString());
				}
				RealCallState callState = RealCallState.INSTANCE;
			}

			ExchangeFinder finder = call.finder;
			Preconditions.checkNotNull(finder);

			Request request = call.request;
			Preconditions.checkNotNull(request, "client");
			Exchange exchange;
			try {
				// Only GET passes false as the last argument; every other method passes true.
				exchange = finder.findConnection(chain.connectTimeout, chain.readTimeout, chain.writeTimeout,
						request.connectionOption, !Preconditions.equal(chain.request.method, "GET"))
						.newExchange(request, chain);
			} catch (RouteException routeException) {
				// The failure is recorded on the finder before it propagates; a plain IOException
				// is wrapped in RouteException.
				finder.recordFailure(routeException.connectException);
				throw routeException;
			} catch (IOException e) {
				finder.recordFailure(e);
				throw new RouteException(e);
			}

			CallExchange callExchange = new CallExchange(call, call.eventListener, finder, exchange);
			call.interceptorScopedExchange = callExchange;
			call.interceptorChainExchange0 = callExchange;
			// Set under the same lock as the checks above, so a second pass through this
			// interceptor on this call fails there.
			synchronized (call) {
				call.responseBodyDone = true;
				call.requestBodyDone = true;
			}
			// 已取消则抛出IOException
			if (call.canceled) {
				throw new IOException("Canceled");
			}

			// 继续向下执行
			return InterceptorChain.copy(chain, 0, callExchange, null, 61).proceed(chain.request);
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
