/*
 * Checks that a reported action stays stored after sending fails with no server listening, and
 * again when a local HTTP server on port 80 answers every path with a result of 0.
 */
package com.rennenia.applib.recom;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rennenia.applib.a4u.A4UDatabase;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionReportTest {

	@Test
	public void actionsStayWhileServerUnreachableOrRefuses() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		A4UDatabase.report(c, 1, "INSTALLED", "com.example.one");
		new ActionReport(c).send();
		assertEquals(1, A4UDatabase.getActionReport(c).length);
		HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/", e -> {
			// The declared length of 12 matches the bytes of the JSON body written next.
			e.sendResponseHeaders(200, 12);
			e.getResponseBody().write("{\"result\":0}".getBytes());
			e.close();
		});
		server.start();
		try {
			new ActionReport(c).send();
		} finally {
			// Stopped in finally so port 80 is freed even if send throws.
			server.stop(0);
		}
		assertEquals(1, A4UDatabase.getActionReport(c).length);
	}
}
