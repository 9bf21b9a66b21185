package com.example.loseweight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared helpers for the tests: a local HTTP server, looper idling and service binding. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Idles the paused main looper until the condition holds; fails after ten seconds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Serves each path's body on 127.0.0.1; unknown paths answer 404. Returns the server, whose
	 * base address is url(server).
	 */
	public static HttpServer serve(Map<String, byte[]> bodies) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = bodies.get(exchange.getRequestURI().getPath());
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Lets the app's own bindService calls reach a real instance of the service. */
	public static <T extends Service> T registerService(Class<T> serviceClass) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), serviceClass);
		T service = Robolectric.buildService(serviceClass, intent).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				intent, new ComponentName(RuntimeEnvironment.getApplication(), serviceClass),
				service.onBind(intent));
		return service;
	}
}
