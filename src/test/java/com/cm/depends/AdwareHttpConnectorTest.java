/*
 * Runs GetHttpResult against a local JDK HTTP server: /a redirects to /b, /b redirects to /c, /c
 * returns the four-byte body done, and any other path gets a 404 with no body.
 */
package com.cm.depends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AdwareHttpConnectorTest {

    @Test
    public void getsTheBodyAfterRedirectsAndNullOtherwise() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress for the base
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/a") || path.equals("/b")) {
                    exchange.getResponseHeaders().add("Location", path.equals("/a") ? "/b" : "/c");
                    // A length of -1 sends no body; the chain is a 302 then a 301, so the test
                    // expects both codes to be followed.
                    exchange.sendResponseHeaders(path.equals("/a") ? 302 : 301, -1);
                } else if (path.equals("/c")) {
                    // 4 is the byte length of done.
                    exchange.sendResponseHeaders(200, 4);
                    exchange.getResponseBody().write("done".getBytes("UTF-8"));
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                // Closing ends the exchange, so the client sees the full response.
                exchange.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("done", new String(AdwareHttpConnector.GetHttpResult(base + "/a"), "UTF-8"));
            // A 404 is expected to give null rather than throw.
            assertNull(AdwareHttpConnector.GetHttpResult(base + "/missing"));
        } finally {
            // stop(0) shuts the server down at once, even if an assertion failed.
            server.stop(0);
        }
    }
}
