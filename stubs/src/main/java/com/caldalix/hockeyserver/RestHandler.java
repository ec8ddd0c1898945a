package com.caldalix.hockeyserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stands in for the game's server: the REST calls the client makes, all GET, under the base path
 * of getBaseUrlREST(). Anything else gets 404.
 */
class RestHandler implements HttpHandler {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    private final String basePath;
    private final Lobby lobby;

    RestHandler(String basePath, Lobby lobby) {
        this.basePath = basePath;
        this.lobby = lobby;
    }

    /**
     * Answers 200 with a JSON body, 200 with no body for the ping, or 404 with no body.
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(basePath.length());
        byte[] body = null;
        int status = 200;

        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 404;
        } else {
            switch (path) {
                case "/players/names" -> body = objectMapper.writeValueAsBytes(lobby.getNames());
                case "/server/stats" -> body = objectMapper.writeValueAsBytes(lobby.getStats());
                case "/server/ping" -> body = null;
                default -> status = 404;
            }
        }
        if (status == 404) {
            System.out.println("REST 404: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        }

        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
