/*
 * Runs the JDK's HTTP server on loopback port 8642, the address that BASE names, and lets tests
 * register either a fixed body or their own handler for each path. The constructor keeps retrying
 * while the port is taken, and close stops the server at once.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;

/** The JDK's own HTTP server at the address that the app's data names. */
final class LocalServer implements AutoCloseable {
    static final String BASE = "http://127.0.0.1:8642/";

    private final HttpServer server;

    LocalServer() throws IOException {
        HttpServer bound = null;
        // Another test run on this machine may hold the port for a while.
        for (int attempt = 0; bound == null; attempt++) {
            try {
                // A backlog of 0 leaves the queue length to the system default.
                bound = HttpServer.create(new InetSocketAddress("127.0.0.1", 8642), 0);
            } catch (BindException e) {
                // The last attempt rethrows instead of sleeping, so 600 sleeps of 100 ms allow
                // about a minute of retries.
                if (attempt == 600) {
                    throw e;
                }
                sleep();
            }
        }
        server = bound;
        server.start();
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    LocalServer serve(String path, String contentType, byte[] body) {
        return serve(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            // With an empty body the length is 0, which this server treats as a chunked body of
            // any length; closing the stream ends it.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    LocalServer serve(String path, HttpHandler handler) {
        // Paths are given without a leading slash, and contexts match by prefix.
        server.createContext("/" + path, handler);
        return this;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }
}
