package com.caldalix.hockeyserver;

import jakarta.websocket.CloseReason;
import jakarta.websocket.OnClose;
import jakarta.websocket.OnError;
import jakarta.websocket.OnMessage;
import jakarta.websocket.OnOpen;
import jakarta.websocket.Session;
import jakarta.websocket.server.ServerEndpoint;

/**
 * Stands in for the game's server: the WebSocket endpoint the client connects to. Tyrus makes one
 * instance per session; all of them hand their messages to the one shared {@link Lobby}.
 */
@ServerEndpoint("/game")
public class GameEndpoint {

    /**
     * Set by HockeyServerStub.start before the server accepts sessions.
     */
    static volatile Lobby lobby;

    @OnOpen
    public void onOpen(Session session) {
        System.out.println("Session opened: " + session.getId());
    }

    @OnMessage
    public void onMessage(String messageJsonString, Session session) {
        lobby.receive(messageJsonString, session);
    }

    /**
     * A session that closes is logged out.
     */
    @OnClose
    public void onClose(Session session, CloseReason reason) {
        System.out.println("Session closed: " + session.getId() + " " + reason);
        lobby.closed(session);
    }

    @OnError
    public void onError(Session session, Throwable throwable) {
        System.out.println("⚠️ WebSocket error on " + session.getId() + ": " + throwable.getMessage());
    }
}
