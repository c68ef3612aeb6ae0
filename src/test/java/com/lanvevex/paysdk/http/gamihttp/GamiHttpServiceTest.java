package com.lanvevex.paysdk.http.gamihttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GamiHttpServiceTest {

	@Test
	public void deliversAReplyAndCancelsATimedOutRequest() throws Exception {
		final AtomicInteger replies = new AtomicInteger();
		final CountDownLatch slowStarted = new CountDownLatch(1);
		final CountDownLatch slowAborted = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/reply", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				replies.incrementAndGet();
				exchange.sendResponseHeaders(200, 2);
				exchange.getResponseBody().write("ok".getBytes("UTF-8"));
				exchange.close();
			}
		});
		// Streams a byte every 50 ms for 5 s, unless the client goes away first.
		server.createContext("/slow", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, 0);
				OutputStream out = exchange.getResponseBody();
				slowStarted.countDown();
				try {
					for (int i = 0; i < 100; i++) {
						out.write('.');
						out.flush();
						Thread.sleep(50);
					}
					out.close();
				} catch (IOException e) {
					slowAborted.countDown();
				} catch (InterruptedException e) {
				}
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		GamiHttpService service = Robolectric.setupService(GamiHttpService.class);
		Map pending = (Map) field(service, "pendingRequests").get(service);
		try {
			service.onHandleIntent(intent(2, 1, params(base + "/reply", -1)));
			for (int i = 0; i < 100 && !pending.isEmpty(); i++) {
				Thread.sleep(50);
			}
			assertTrue(pending.isEmpty());
			assertEquals(1, replies.get());

			service.onHandleIntent(intent(1, 2, params(base + "/slow", 0)));
			assertTrue(slowStarted.await(5, TimeUnit.SECONDS));
			assertTrue(pending.containsKey("2"));
			Thread.sleep(10);
			service.onHandleIntent(intent(0, -1, new RequestParams2()));
			assertTrue(pending.isEmpty());
			assertTrue(slowAborted.await(5, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}

	private static RequestParams2 params(String url, int timeoutSeconds) throws Exception {
		RequestParams2 params = new RequestParams2();
		field(params, "url").set(params, url);
		field(params, "timeoutSeconds").set(params, timeoutSeconds);
		return params;
	}

	private static Intent intent(int action, long seq, RequestParams2 params) {
		Intent intent = new Intent();
		intent.putExtra("action", action);
		intent.putExtra("param", params.toBundle());
		intent.putExtra("seq", seq);
		return intent;
	}

	private static Field field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
