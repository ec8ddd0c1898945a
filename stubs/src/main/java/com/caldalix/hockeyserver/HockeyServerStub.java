package com.caldalix.hockeyserver;

import com.caldalix.hockeycommon.Configuration;
import com.sun.net.httpserver.HttpServer;

import jakarta.websocket.server.ServerEndpoint;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;

import org.glassfish.tyrus.server.Server;

/**
 * Stands in for the game's server: a WebSocket server (Tyrus on Grizzly) and a small REST server
 * (the JDK's HttpServer) on the addresses of hockey.properties. Tests start it in-process with
 * {@link #start()} and end it with {@link #stop()}.
 */
public class HockeyServerStub {

    private final Server webSocketServer;
    private final HttpServer restServer;

    private HockeyServerStub(Server webSocketServer, HttpServer restServer) {
        this.webSocketServer = webSocketServer;
        this.restServer = restServer;
    }

    /**
     * Starts both servers with a fresh, empty lobby. The last segment of the WebSocket path is
     * the endpoint's own path, the rest is the context path.
     */
    public static HockeyServerStub start() throws Exception {
        URI wsUri = URI.create(Configuration.getInstance().getBaseUrlWS());
        URI restUri = URI.create(Configuration.getInstance().getBaseUrlREST());

        String endpointPath = GameEndpoint.class.getAnnotation(ServerEndpoint.class).value();
        String contextPath = wsUri.getPath().substring(0, wsUri.getPath().length() - endpointPath.length());

        Lobby lobby = new Lobby();
        GameEndpoint.lobby = lobby;

        Server webSocketServer = new Server(wsUri.getHost(), wsUri.getPort(), contextPath, null, GameEndpoint.class);
        webSocketServer.start();

        HttpServer restServer;
        try {
            restServer = HttpServer.create(new InetSocketAddress(restUri.getHost(), restUri.getPort()), 0);
            restServer.createContext(restUri.getPath(), new RestHandler(restUri.getPath(), lobby));
            restServer.start();
        } catch (IOException e) {
            webSocketServer.stop();
            throw e;
        }

        System.out.println("Hockey server stub: WebSocket on " + wsUri + ", REST on " + restUri);
        return new HockeyServerStub(webSocketServer, restServer);
    }

    /**
     * Stops both servers; open WebSocket sessions are dropped.
     */
    public void stop() {
        restServer.stop(0);
        webSocketServer.stop();
        System.out.println("Hockey server stub stopped");
    }

    /**
     * Runs until the process is killed; a shutdown hook stops both servers.
     */
    public static void main(String[] args) throws Exception {
        HockeyServerStub stub = start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        Thread.currentThread().join();
    }
}
