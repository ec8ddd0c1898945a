/*
 * Starts the server stub, the game and a plain WebSocket client named bob once for the whole
 * class, then replays an online session step by step. The tests share the static server, game,
 * login screen, game proxy and bob, and each one starts from the state the one before left, so the
 * @Order sequence must be kept. bob's handler queues every message it receives, and next consumes
 * that queue, skipping what it is not waiting for. The game is checked through its screen, its
 * game proxy and the REST names list.
 */
package com.caldalix.hockey;

import static org.junit.jupiter.api.Assertions.*;

import com.caldalix.hockey.gui.LoginGui;
import com.caldalix.hockeyclient.HockeyClientREST;
import com.caldalix.hockeyclient.HockeyClientWebSocket;
import com.caldalix.hockeycommon.Configuration;
import com.caldalix.hockeycommon.GameProxy;
import com.caldalix.hockeycommon.PlayerProxy;
import com.caldalix.hockeycommon.PuckProxy;
import com.caldalix.hockeycommon.WebSocketMessage;
import com.caldalix.hockeycommon.WebSocketStatsProxy;
import com.caldalix.hockeycommon.config.GameState;
import com.caldalix.hockeyserver.HockeyServerStub;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.websocket.ClientEndpointConfig;
import jakarta.websocket.Endpoint;
import jakarta.websocket.EndpointConfig;
import jakarta.websocket.MessageHandler;
import jakarta.websocket.Session;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.glassfish.tyrus.client.ClientManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.zenmero.engine.sound.SoundManager;

/**
 * The game as main starts it, logged in as alice on the server stand-in, against bob, a plain
 * WebSocket client of the test. The game is driven through the calls its screens make.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OnlineTest {

    /**
     * One mapper parses bob's incoming messages, the game data inside them and the REST names
     * response.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Static because JUnit makes a new test instance per method, while the ordered tests must
     * share one server, game and opponent.
     */
    private static HockeyServerStub server;
    private static HockeyGame game;
    private static LoginGui loginGui;
    private static GameProxy gameProxy;
    private static Opponent bob;

    /**
     * The other player: sends messages and keeps those it receives.
     */
    static class Opponent extends Endpoint {
        /**
         * Filled on the WebSocket thread by the handler and drained on the test thread by next;
         * the blocking queue lets the two threads pass messages without further locking.
         */
        private final BlockingQueue<WebSocketMessage> received = new LinkedBlockingQueue<>();
        /**
         * Stored in onOpen, so send can only be called after the connection has opened.
         */
        private Session session;

        @Override
        public void onOpen(Session session, EndpointConfig config) {
            this.session = session;
            // The cast picks the whole-text handler overload; each text frame is parsed into one
            // WebSocketMessage.
            session.addMessageHandler(String.class, (MessageHandler.Whole<String>) text -> {
                try {
                    received.add(objectMapper.readValue(text, WebSocketMessage.class));
                } catch (Exception e) {
                    // A message that cannot be parsed is never queued, so a next call waiting for
                    // it ends in its timeout.
                    throw new IllegalStateException(e);
                }
            });
        }

        void send(WebSocketMessage message) throws Exception {
            session.getBasicRemote().sendText(message.toJsonString());
        }

        /**
         * The next message of this resource and action; others received before it are dropped.
         */
        WebSocketMessage next(String resource, String action) throws InterruptedException {
            // A 10-second deadline, checked again after every 100 ms poll. A message that does not
            // match is consumed and lost, so a later next call will not find it.
            long end = System.currentTimeMillis() + 10_000;
            while (System.currentTimeMillis() < end) {
                WebSocketMessage message = received.poll(100, TimeUnit.MILLISECONDS);
                if (message != null && resource.equals(message.getResource()) && action.equals(message.getAction())) {
                    return message;
                }
            }
            throw new AssertionError("bob received no " + resource + "/" + action);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // The server must be up before bob connects below.
        server = HockeyServerStub.start();
        game = GameRun.start();
        loginGui = game.getLoginGui();
        gameProxy = game.getGameProxy();
        bob = new Opponent();
        // bob only opens a WebSocket connection here; he logs in by sending a message in the first
        // test.
        ClientManager.createClient().connectToServer(bob, ClientEndpointConfig.Builder.create().build(),
                URI.create(Configuration.getInstance().getBaseUrlWS()));
    }

    @AfterAll
    static void stop() {
        // Only the server is stopped here; the game's window is closed by the last test.
        server.stop();
    }

    private static WebSocketMessage message(String resource, String action, Map<String, String> parameters, Object data) {
        return new WebSocketMessage(resource, action, parameters, data);
    }

    /**
     * Asks the REST address /players/names directly with the JDK client, not the game's client, so
     * the check reads the server's own list; the body is a JSON array of names.
     */
    private static List<String> names() throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create(Configuration.getInstance().getBaseUrlREST() + "/players/names")).build(),
                HttpResponse.BodyHandlers.ofString());
        return List.of(objectMapper.readValue(response.body(), String[].class));
    }

    /**
     * What the login screen's Login button does.
     */
    private static void login(String pseudo) {
        // Does the same steps as the button in the same order: name the human player and side 1 of
        // the game proxy, log in over WebSocket, refresh the list, then set the proxy ONLINE.
        HumanPlayer human = loginGui.getHumanPlayer();
        human.setName(pseudo);
        gameProxy.setName1(pseudo);
        assertTrue(HockeyClientWebSocket.getInstance().login(human));
        loginGui.refreshList();
        gameProxy.setState(GameState.ONLINE);
    }

    @Test
    @Order(1)
    void loginListsThePlayersAndTheServerPushesARefresh() throws Exception {
        login("alice");
        // Polls until the server's list, read through the game's REST client, contains alice.
        GameRun.waitFor(() -> HockeyClientREST.getInstance().getPlayerNamesList().contains("alice"));

        // The count is taken before bob logs in, so the wait below passes only when at least one
        // more message reaches alice's client after bob's login.
        long received = HockeyClientWebSocket.getInstance().getStats().getNbMessagesReceived();
        bob.send(new WebSocketMessage("player", "login", new PlayerProxy("bob", 2, -1.4f, 1.15f, 0)));
        GameRun.waitFor(() -> HockeyClientWebSocket.getInstance().getStats().getNbMessagesReceived() > received);
        // The list is sorted because the order the server returns is not fixed.
        assertEquals(List.of("alice", "bob"), HockeyClientREST.getInstance().getPlayerNamesList().stream().sorted().toList());
    }

    @Test
    @Order(2)
    void anInvitationReachesTheOtherPlayer() throws Exception {
        // alice invites bob; her screen reports the request, her proxy is sending, and bob
        // receives a game/connect carrying alice as name1.
        assertTrue(HockeyClientWebSocket.getInstance().connect("alice", "bob"));

        GameRun.waitFor(() -> "Request sent to bob".equals(loginGui.getErrorMessage()));
        assertTrue(gameProxy.isSending());
        GameProxy invitation = objectMapper.readValue(bob.next("game", "connect").getDataJsonString(), GameProxy.class);
        assertEquals("alice", invitation.getName1());
        assertTrue(invitation.isSending());
    }

    @Test
    @Order(3)
    void acceptingStartsTheOnlineGameWithTheSenderOnSide1() throws Exception {
        // bob answers with player/connect, naming himself name1 and alice name2.
        bob.send(message("player", "connect", Map.of("name1", "bob", "name2", "alice"), null));

        GameRun.waitFor(() -> game.getPlayer2() instanceof RemotePlayer);
        assertEquals("Connected with bob", loginGui.getErrorMessage());
        assertTrue(gameProxy.isPlaying());
        assertEquals(1, game.getPlayer1().getSide());
        assertEquals("bob", game.getPlayer2().getName());
        assertEquals(2, game.getPlayer2().getSide());
        // bob also receives the game in the playing state.
        assertTrue(objectMapper.readValue(bob.next("game", "connect").getDataJsonString(), GameProxy.class).isPlaying());
    }

    @Test
    @Order(4)
    void movesAndThePuckReachTheOtherClient() throws Exception {
        // Close: the screen is hidden and the game runs.
        loginGui.setVisible(false);
        // With the GUI hidden, the game runs.
        game.getWindow().setDisplayGUI(false);

        bob.send(new WebSocketMessage("player", "update", new PlayerProxy("bob", 2, -1.2f, 1.15f, 0.3f)));
        // The float comparison is exact: the wait ends only once the remote player holds the very
        // z value bob sent.
        GameRun.waitFor(() -> game.getPlayer2().getPosition().z == 0.3f);

        // alice's own update must reach bob with her name and side 1, the side of the player who
        // sent the invitation.
        assertTrue(HockeyClientWebSocket.getInstance().update(game.getPlayer1()));
        PlayerProxy alice = objectMapper.readValue(bob.next("player", "update").getDataJsonString(), PlayerProxy.class);
        assertEquals("alice", alice.getName());
        assertEquals(1, alice.getSide());

        // A puck sent into alice's half goes on there, and alice sends it on.
        Map<String, Object> puck = Map.of("x", 0.3f, "y", 1.15f, "z", 0.2f, "dx", 1f, "dy", 0f, "dz", 0f, "speed", 1f);
        // The puck starts at x 0.3 and moves toward +x (dx 1) at speed 1.
        bob.send(message("puck", "update", Map.of("name", "bob", "sideOfTheGoal", "0"), puck));
        WebSocketMessage moved = bob.next("puck", "update");
        PuckProxy alicePuck = objectMapper.readValue(moved.getDataJsonString(), PuckProxy.class);
        // x above 0.3 shows that alice's game moved the puck on before sending it back; the
        // direction stays unchanged and sideOfTheGoal comes back as "0".
        assertTrue(alicePuck.getX() > 0.3f);
        assertEquals(1f, alicePuck.getDx());
        assertEquals("0", moved.getParameter("sideOfTheGoal"));

        // A goal in bob's end, computed by bob: alice wins it and the puck goes to bob's side.
        Map<String, Object> goal = Map.of("x", -1.8f, "y", 1.15f, "z", 0f, "dx", -1f, "dy", 0f, "dz", 0f, "speed", 1f);
        bob.send(message("puck", "update", Map.of("name", "bob", "sideOfTheGoal", "2"), goal));
        // Exact values again: the wait needs the game's puck at x -1 and at rest.
        GameRun.waitFor(() -> game.getPuck().getPosition().x == -1f && game.getPuck().getSpeed() == 0);
        assertTrue(SoundManager.getInstance().getSoundSource("player1-win").isPlaying());
    }

    @Test
    @Order(5)
    void abortingBringsBothBackToABotGame() throws Exception {
        // bob leaves the game; alice gets a bot back as player 2, stays ONLINE and sees the login
        // screen again.
        bob.send(message("player", "disconnect", Map.of("name", "bob"), null));
        GameRun.waitFor(() -> game.getPlayer2() instanceof BotPlayer);
        assertEquals("Disconnected", loginGui.getErrorMessage());
        assertEquals(GameState.ONLINE, gameProxy.getState());
        assertTrue(loginGui.isVisible());

        // bob invites alice, alice accepts and plays on side 2, then aborts.
        bob.send(message("player", "connect", Map.of("name1", "bob", "name2", "alice"), null));
        // This time bob invites, so alice's proxy is in the receiving state.
        GameRun.waitFor(() -> "bob wants to connect".equals(loginGui.getErrorMessage()));
        assertTrue(gameProxy.isReceiving());
        // alice accepts by calling connect with the name the login screen has selected.
        assertTrue(HockeyClientWebSocket.getInstance().connect("alice", loginGui.getSelectedName()));
        GameRun.waitFor(() -> game.getPlayer2() instanceof RemotePlayer);
        // Unlike the third test, alice accepted rather than invited, so she plays on side 2.
        assertEquals(2, game.getPlayer1().getSide());

        gameProxy.setState(GameState.ONLINE);
        // newGame is given GameState.OFFLINE; the setState calls before and after it leave the
        // proxy ONLINE when the disconnect is sent.
        game.newGame(GameMode.HUMAN_VERSUS_BOT, GameState.OFFLINE);
        gameProxy.setState(GameState.ONLINE);
        assertTrue(HockeyClientWebSocket.getInstance().disconnect("alice"));
        // bob receives the disconnect, naming alice.
        assertEquals("alice", bob.next("player", "disconnect").getParameter("name"));
    }

    @Test
    @Order(6)
    void theServersStatisticsCountPlayersAndGames() {
        WebSocketStatsProxy stats = HockeyClientREST.getInstance().getServerStats();

        // alice and bob are both still logged in, and no game is running after the abort.
        assertEquals(2, stats.getNbOnlinePlayers());
        assertEquals(0, stats.getNbOnlineGames());
        assertTrue(stats.getNbMessagesReceived() > 0);
    }

    @Test
    @Order(7)
    void logoutForgetsThePlayer() throws Exception {
        // alice logs out and her proxy goes back to OFFLINE.
        assertTrue(HockeyClientWebSocket.getInstance().logout("alice"));
        gameProxy.setState(GameState.OFFLINE);

        // Waiting for the refresh also drops any older messages still queued for bob.
        bob.next("game", "refreshListOfOnlinePlayers");
        assertEquals(List.of("bob"), names());
    }

    @Test
    @Order(8)
    void closingTheWindowLogsOut() throws Exception {
        // alice logs in again, and the refresh bob receives confirms it.
        login("alice");
        bob.next("game", "refreshListOfOnlinePlayers");

        // Closing the game's window must log alice out; the second refresh and the names list
        // prove it.
        GameRun.close();

        bob.next("game", "refreshListOfOnlinePlayers");
        assertEquals(List.of("bob"), names());
    }
}
