package com.caldalix.hockeyserver;

import com.caldalix.hockeycommon.GameProxy;
import com.caldalix.hockeycommon.PlayerProxy;
import com.caldalix.hockeycommon.WebSocketMessage;
import com.caldalix.hockeycommon.WebSocketStatsProxy;
import com.caldalix.hockeycommon.config.GameState;
import com.caldalix.hockeycommon.helpers.WebSocketStatsHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.websocket.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the game's server: the logged-in players (each holding its session), the games
 * between them and the message statistics. Every public method is synchronized, so messages from
 * several sessions are handled one at a time, replies included.
 */
public class Lobby {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    private final Map<String, PlayerProxy> players = new HashMap<>();
    private final List<GameProxy> games = new ArrayList<>();
    private final WebSocketStatsHelper stats = new WebSocketStatsHelper();

    /**
     * Handles one message received and records its processing time. Bad or unknown messages are
     * logged and dropped.
     */
    public synchronized void receive(String messageJsonString, Session session) {
        long begin = System.currentTimeMillis();
        try {
            WebSocketMessage message = objectMapper.readValue(messageJsonString, WebSocketMessage.class);
            String key = message.getResource() + "/" + message.getAction();
            switch (key) {
                case "player/login" -> login(message, session);
                case "player/logout" -> logout(message.getParameter("name"));
                case "player/connect" -> connect(message.getParameter("name1"), message.getParameter("name2"));
                case "player/disconnect" -> disconnect(message.getParameter("name"));
                case "player/update" -> playerUpdate(message);
                case "puck/update" -> puckUpdate(message);
                default -> System.out.println("⚠️ Unknown message: " + key);
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("⚠️ Error processing message: " + e.getMessage());
        }
        stats.addReceivingProcessingTime(System.currentTimeMillis() - begin);
    }

    /**
     * Logs out every name that was logged in through this session.
     */
    public synchronized void closed(Session session) {
        List<String> names = new ArrayList<>();
        players.forEach((name, player) -> {
            if (player.getSession() == session) {
                names.add(name);
            }
        });
        names.forEach(this::logout);
    }

    public synchronized List<String> getNames() {
        return new ArrayList<>(players.keySet());
    }

    public synchronized WebSocketStatsProxy getStats() {
        WebSocketStatsProxy proxy = new WebSocketStatsProxy(stats);
        proxy.setNbOnlineGames(games.size());
        proxy.setNbOnlinePlayers(players.size());
        return proxy;
    }

    private void login(WebSocketMessage message, Session session) throws IOException {
        PlayerProxy player = objectMapper.readValue(message.getDataJsonString(), PlayerProxy.class);
        player.setSession(session);
        players.put(player.getName(), player);
        System.out.println("Login " + player.getName());
        refreshOthers(player.getName());
    }

    private void logout(String name) {
        disconnect(name);
        if (name != null && players.remove(name) != null) {
            System.out.println("Logout " + name);
            refreshOthers(name);
        }
    }

    /**
     * A first request makes a SENDING game; the same request back from the asked player (its
     * name2) makes it PLAYING. Both players get the game each time.
     */
    private void connect(String name1, String name2) {
        GameProxy game = findGame(name1);
        if (game == null && findGame(name2) == null) {
            game = new GameProxy(name1, name2, GameState.SENDING);
            games.add(game);
        } else if (game != null && game.isSending() && name1.equals(game.getName2()) && name2.equals(game.getName1())) {
            game.setState(GameState.PLAYING);
        } else {
            System.out.println("⚠️ Connect ignored (already in a game): " + name1 + " -> " + name2);
            return;
        }
        System.out.println("Game " + game.toJsonString());
        WebSocketMessage message = new WebSocketMessage("game", "connect", game);
        send(game.getName1(), message);
        send(game.getName2(), message);
    }

    /**
     * Ends the game holding name; the opponent is told who left.
     */
    private void disconnect(String name) {
        GameProxy game = findGame(name);
        if (game != null) {
            games.remove(game);
            System.out.println("Game ended by " + name + ": " + game.toJsonString());
            send(game.getOponent(name), new WebSocketMessage("player", "disconnect", "name", name));
        }
    }

    private void playerUpdate(WebSocketMessage message) throws IOException {
        PlayerProxy player = objectMapper.readValue(message.getDataJsonString(), PlayerProxy.class);
        WebSocketMessage reply = new WebSocketMessage("player", "update");
        // put, not setData: the data is already a JSON string and must not be encoded twice.
        reply.put("data", message.getDataJsonString());
        sendToOpponent(player.getName(), reply);
    }

    private void puckUpdate(WebSocketMessage message) {
        WebSocketMessage reply = new WebSocketMessage("puck", "update", "sideOfTheGoal", message.getParameter("sideOfTheGoal"));
        reply.put("data", message.getDataJsonString());
        sendToOpponent(message.getParameter("name"), reply);
    }

    private void sendToOpponent(String name, WebSocketMessage message) {
        GameProxy game = findGame(name);
        if (game != null) {
            send(game.getOponent(name), message);
        }
    }

    private GameProxy findGame(String name) {
        for (GameProxy game : games) {
            if (game.getName1().equals(name) || game.getName2().equals(name)) {
                return game;
            }
        }
        return null;
    }

    private void refreshOthers(String name) {
        WebSocketMessage message = new WebSocketMessage("game", "refreshListOfOnlinePlayers");
        for (String other : new ArrayList<>(players.keySet())) {
            if (!other.equals(name)) {
                send(other, message);
            }
        }
    }

    /**
     * Sends to a logged-in player and records the processing time; failures are only logged.
     */
    private void send(String name, WebSocketMessage message) {
        PlayerProxy player = players.get(name);
        if (player == null) {
            return;
        }
        long begin = System.currentTimeMillis();
        Session session = (Session) player.getSession();
        try {
            if (session.isOpen()) {
                session.getBasicRemote().sendText(message.toJsonString());
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("⚠️ Error sending to " + name + ": " + e.getMessage());
        }
        stats.addSendingProcessingTime(System.currentTimeMillis() - begin);
    }
}
