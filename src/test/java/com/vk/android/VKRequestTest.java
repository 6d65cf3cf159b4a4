/*
 * Robolectric tests for the VK helpers. One test runs VKRequest against a loopback HTTP server and
 * checks the body and the VK log, then repeats after the server stops to check the failure path.
 * The other test checks how VKParams encodes and orders its parameters.
 */
package com.vk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VKRequestTest {

	private static final String BODY = "{\"response\":{\"post_id\":7}}";

	@Test
	public void bodyGoesToResultAndFailureIsLogged() throws Exception {
		List<String> seen = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The handler records the method and URI, proving the request was a GET with its query
		// kept as given.
		server.createContext("/", ex -> {
			seen.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			byte[] b = BODY.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/method/wall.post?message=hi";
		try {
			assertEquals(BODY, request(url));
		} finally {
			server.stop(0);
		}
		assertEquals(List.of("GET /method/wall.post?message=hi"), seen);
		// One entry under the VK tag holding the body is the trace that VK.result received it.
		assertEquals(List.of(BODY), messages("VK"));
		// the server is gone: the refused connection is logged, nothing reaches VK.result
		assertNull(request(url));
		// Still a single entry, so the failed request handed nothing on.
		assertEquals(List.of(BODY), messages("VK"));
		ShadowLog.LogItem failure = ShadowLog.getLogsForTag("VKRequest").get(0);
		assertEquals(Log.ERROR, failure.type);
		// The message names only the exception class, so checking for ConnectException is enough.
		assertTrue(failure.msg.contains("ConnectException"));
	}

	@Test
	public void paramsEncodedInPutOrder() {
		VKParams params = new VKParams("wall.post");
		params.put("owner_id", "42");
		params.put("message", "Мур & purr=1");
		params.put("attachments", null);
		// Keys keep their put order. Cyrillic letters become their UTF-8 percent bytes, a space
		// becomes '+', '&' becomes %26 and '=' becomes %3D, and the null value leaves
		// "attachments=" empty.
		assertEquals("owner_id=42&message=%D0%9C%D1%83%D1%80+%26+purr%3D1&attachments=", params.getParamsString());
	}

	private static List<String> messages(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	private static String request(String url) throws Exception {
		// get waits up to 5 s for doInBackground. onPostExecute is only posted to the main looper,
		// so the idle below is what runs it.
		String body = new VKRequest().execute(url).get(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return body;
	}
}
