package com.lanvevex.paysdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpTaskTest {

	private int code;
	private String content;

	@Test
	public void postsTheParamsAndReportsTheBodyOrANetworkError() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/usercenter/login", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] reply = ("{\"method\":\"" + exchange.getRequestMethod() + "\",\"form\":\""
						+ read(exchange.getRequestBody()) + "\"}").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/usercenter/login";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", "player 1"));
		params.add(new BasicNameValuePair("pw", "a&b"));
		try {
			run(url, params);
			assertEquals(HttpTask.SUCCESS.intValue(), code);
			assertEquals("{\"method\":\"POST\",\"form\":\"name=player+1&pw=a%26b\"}", content);
		} finally {
			server.stop(0);
		}

		run(url, params);
		assertEquals(HttpTask.NETWORK_ERROR.intValue(), code);
		assertNull(content);
	}

	private void run(String url, List<NameValuePair> params) {
		code = 99;
		new HttpTask(RuntimeEnvironment.getApplication(), url, params, new HttpTask.Callback() {
			public void onResult(int c, String s) {
				code = c;
				content = s;
			}
		}).executeOnExecutor(new Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			buffer.write(b);
		}
		return buffer.toString("UTF-8");
	}
}
