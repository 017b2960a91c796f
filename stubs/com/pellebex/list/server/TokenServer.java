// Stand-in for the app's token server, its own back end, which can't be had here.
package com.pellebex.list.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;

/**
 * Answers GET /token?listId=...&version=... on localhost with {"token": "..."}: a custom token for
 * the Firebase Auth stand-in whose uid is the list id asked for. The port is the one that the
 * app's tokenUrlFormat names.
 */
public class TokenServer {

    public static final int PORT = 18765;

    private static HttpServer server;

    /**
     * Starts the server once per process; later calls do nothing.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/token", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String listId = getParameter(exchange.getRequestURI().getRawQuery(), "listId");
                int status = listId == null || listId.isEmpty() ? 400 : 200;
                byte[] body = new ObjectMapper().writeValueAsBytes(status == 200
                        ? Collections.singletonMap("token", "custom:" + listId)
                        : Collections.singletonMap("error", "listId is missing"));
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    private static String getParameter(String query, String name) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts.length == 2 && parts[0].equals(name)) {
                    return URLDecoder.decode(parts[1], "UTF-8");
                }
            }
        }
        return null;
    }
}
