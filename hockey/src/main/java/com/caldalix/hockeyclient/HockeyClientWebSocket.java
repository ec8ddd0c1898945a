/*
 * Keeps one shared WebSocket client connection to the hockey server. getInstance creates it lazily
 * and connects it through the Tyrus ClientManager to the URL from Configuration. Incoming text is
 * parsed into a WebSocketMessage and dispatched by its resource name to the game, player or puck
 * handler. Outgoing helpers build "player" or "puck" messages and pass them to
 * sendMessage(WebSocketMessage), which hands off to the current shared instance, reconnects a
 * closed session and records timing in stats. Closing clears the shared instance so the next
 * getInstance connects again, and lastErrorMessage holds the latest failure text.
 */
package com.caldalix.hockeyclient;

import com.caldalix.hockey.HockeyGame;
import com.caldalix.hockey.HockeyPlayer;
import com.caldalix.hockey.HockeyPuck;
import com.caldalix.hockey.wsresources.GameWebSocketResource;
import com.caldalix.hockey.wsresources.PlayerWebSocketResource;
import com.caldalix.hockey.wsresources.PuckWebSocketResource;
import com.caldalix.hockey.wsresources.WebSocketResource;
import com.caldalix.hockeycommon.Configuration;
import com.caldalix.hockeycommon.MouseMoveProxy;
import com.caldalix.hockeycommon.WebSocketMessage;
import com.caldalix.hockeycommon.helpers.WebSocketStatsHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.websocket.ClientEndpoint;
import jakarta.websocket.CloseReason;
import jakarta.websocket.OnClose;
import jakarta.websocket.OnError;
import jakarta.websocket.OnMessage;
import jakarta.websocket.OnOpen;
import jakarta.websocket.Session;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import org.glassfish.tyrus.client.ClientManager;

@ClientEndpoint
public class HockeyClientWebSocket {

	private static final boolean TRACE = false;

	/**
	 * Used only to parse incoming text; outgoing messages serialize themselves through
	 * toJsonString.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper();
	/**
	 * Immutable lookup from a message's resource name to its handler; a name not in the map is
	 * logged and the message dropped.
	 */
	private static final Map<String, WebSocketResource> resources = Map.of("game", new GameWebSocketResource(),
			"player", new PlayerWebSocketResource(), "puck", new PuckWebSocketResource());

	/**
	 * Volatile so a write made inside the lock in getInstance, or a reset in onClose or
	 * closeConnection, is seen by threads reading it outside the lock.
	 */
	private static volatile HockeyClientWebSocket instance = null;

	/**
	 * Belongs to one instance, so timings restart whenever a new instance replaces a closed one.
	 */
	private WebSocketStatsHelper stats;
	/**
	 * Filled in by onOpen when the connection opens; null until then.
	 */
	private Session session;
	private String lastErrorMessage = null;
	
	/**
	 * 1000 / 33 ≈ 30 puck updates per second at most while throttling applies.
	 */
	private static final long MIN_DELTA_MS = 33; // 30 hz 
	/**
	 * Time and x position of the last puck update actually handed to sendMessage, used only by the
	 * throttle in update(String, HockeyPuck, int).
	 */
	private long lastCallPuckUpdate = 0;
	private float lastCallPuckX = 0f;

	/**
	 * If the connection attempt fails, the instance is still returned, with lastErrorMessage set
	 * and no open session; sendMessage retries init later.
	 */
	public static HockeyClientWebSocket getInstance() {
		if (instance == null) {
			synchronized (HockeyClientWebSocket.class) {
				if (instance == null) {
					instance = new HockeyClientWebSocket();
					instance.init();
				}
			}

		}
		return instance;
	}
	
	private HockeyClientWebSocket() {
		stats = new WebSocketStatsHelper();
	}

	/**
	 * Synchronized on this instance so concurrent reconnect attempts from sendMessage run one at a
	 * time. Returns false and sets lastErrorMessage on any exception, including a malformed URI.
	 */
	private synchronized boolean init() {
		boolean success = false;
		try {
			// Another sender may have connected while this one waited for the lock.
			if (session != null && session.isOpen()) {
				return true;
			}
			ClientManager container = ClientManager.createClient();
			container.connectToServer(this, new URI(Configuration.getInstance().getBaseUrlWS()));
			System.out.println("Connected to server");
			success = true;
		} catch (Exception e) {
			lastErrorMessage = "⚠️ WebSocket connection failed: " + e.getMessage();
			System.out.println(lastErrorMessage);
		}
		return success;
	}
	
	public WebSocketStatsHelper getStats() {
		return stats;
	}
	
	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

	// ========================================================================================================================
	// onOpen / onClose / onError
	// ========================================================================================================================

	@OnOpen
	public void onOpen(Session session) {
		this.session = session;
		System.out.println("✅ Connected to WebSocket server.");
	}

	@OnMessage
	public void onMessage(String messageJsonString, Session session) {	
		
		// The measured time covers parsing and the handler's work, and is recorded even when
		// parsing fails.
		long begin = System.currentTimeMillis();
		try {
			// Read text as object to obtain the resource type.
			WebSocketMessage message = objectMapper.readValue(messageJsonString, WebSocketMessage.class);
			String resource = message.getResource();
			WebSocketResource handler = resources.get(resource);
			if (handler != null) {
				handler.processMessage(message, session);				
			} else {
				System.out.println("⚠️ Unknown resource: " + resource);
			}
		} catch (IOException e) {
			System.out.println("⚠️ Error processing message: " + e.getMessage());
		}		
		long end = System.currentTimeMillis();
		stats.addReceivingProcessingTime(end - begin);
	}

	@OnClose
	public void onClose(Session session, CloseReason reason) {
		lastErrorMessage = "❌ Disconnected from WebSocket server: " + reason;
		System.out.println(lastErrorMessage);
		// Clears the shared instance so the next getInstance call reconnects. Callers still
		// holding this object send their messages through the new one.
		instance = null;
	}

	@OnError
	public void onError(Session session, Throwable throwable) {
		lastErrorMessage = "⚠️ WebSocket Error: " + throwable.getMessage();
		System.out.println(lastErrorMessage);
	}
	
	// ========================================================================================================================
	// closeConnection / cleanup
	// ========================================================================================================================

	public void closeConnection() {
		// Only an open session is closed, but the finally block always clears the shared instance,
		// even when close throws or no session exists, so the next getInstance connects anew.
		try {
			if (session != null && session.isOpen()) {
				session.close();
				System.out.println("🔴 WebSocket connection closed.");
			}
		} catch (IOException e) {	
			lastErrorMessage = "⚠️ Error while closing the WebSocket: " + e.getMessage();
			System.out.println(lastErrorMessage);
		}
		finally {
			instance = null;
		}
	}

	public void cleanup() {

		// The logout for player 1 is sent before closing, because it needs the connection still
		// open.
		if (HockeyGame.getInstance().getGameProxy().isOnline())
			logout(HockeyGame.getInstance().getPlayer1().getName());

		closeConnection();
	}

	// ========================================================================================================================
	// send messages
	// ========================================================================================================================

	public boolean sendMessage(String message) {
		// Sends raw text as given, with no reconnect attempt and no stats entry.
		boolean success = false;
		try {
			if (session != null && session.isOpen()) {
				session.getBasicRemote().sendText(message);
				System.out.println("📤 Sent: " + message);			
				success = true;
			}
			else {
				lastErrorMessage = "⚠️ WebSocket is not connected.";
				System.out.println(lastErrorMessage);
			}
		} catch (IOException e) {
			lastErrorMessage = "⚠️ Error sending message: " + e.getMessage();
			System.out.println(lastErrorMessage);
		}
		return success;
	}	

	/**
	 * Returns true only when the text was handed to the session without an IOException.
	 */
	public boolean sendMessage(WebSocketMessage message) {
		long begin = System.currentTimeMillis();
		boolean success = false;
		if (message != null && message.getResource() != null) {
			// A closed instance is no longer the shared one: the shared one sends instead.
			if (instance != this) {
				return getInstance().sendMessage(message);
			}
			// A dropped or never-opened session gets one reconnect attempt before sending.
			if(session == null || !session.isOpen()) {
				init();
			}
			
			try {		
				if (session != null && session.isOpen()) {
					String jsonMessage = message.toJsonString();
					session.getBasicRemote().sendText(jsonMessage);
					success = true;
				} else {
					lastErrorMessage = "⚠️ WebSocket is not connected.";
					System.out.println(lastErrorMessage);
				}
			} catch (IOException e) {
				lastErrorMessage =  "⚠️ Error sending message: " + e.getMessage();
				System.err.println(lastErrorMessage);
			}
			// The recorded sending time includes any reconnect time spent in init.
			long end = System.currentTimeMillis();			
			stats.addSendingProcessingTime(end - begin);
		}
		else {
			lastErrorMessage = "HockeyClientWebSocket.sendObject : resource must not be Null";
			System.out.println(lastErrorMessage);
		}
		return success;
	}

	public boolean login(HockeyPlayer hockeyPlayer) {
		WebSocketMessage message = new WebSocketMessage("player", "login", hockeyPlayer);
		return this.sendMessage(message);
	}

	public boolean logout(String playerName) {
		WebSocketMessage message = new WebSocketMessage("player", "logout", "name", playerName);
		return this.sendMessage(message);
	}

	/**
	 * Both player names travel as parameters "name1" and "name2".
	 */
	public boolean connect(String name1, String name2) {
		WebSocketMessage message = new WebSocketMessage("player", "connect", "name1", name1);
		message.setParameter("name2", name2);
		return this.sendMessage(message);
	}

	public boolean disconnect(String playerName) {
		WebSocketMessage message = new WebSocketMessage("player", "disconnect", "name", playerName);
		return this.sendMessage(message);
	}

	public boolean move(String playerName, MouseMoveProxy mouseMove) {
		WebSocketMessage message = new WebSocketMessage("player", "move", mouseMove);
		message.setParameter("name", playerName);
		return this.sendMessage(message);
	}

	public boolean update(HockeyPlayer hockeyPlayer) {
		WebSocketMessage message = new WebSocketMessage("player", "update", hockeyPlayer);
		return this.sendMessage(message);
	}

	/**
	 * An update is skipped, returning false, only when all three hold: under 33 ms since the last
	 * sent update, the old and new x have the same sign (product above 0), and sideOfTheGoal is 0.
	 * Example: sent at t=1000 with x=0.4, then a call at t=1020 with x=0.5 and side 0 gives 20 <
	 * 33 and 0.2 > 0, so it is skipped; with x=-0.1 the product is -0.04 and it is sent.
	 */
	public boolean update(String name, HockeyPuck puck, int sideOfTheGoal) {
		
		long now = System.currentTimeMillis();
		long deltams = now - lastCallPuckUpdate;
		// Throttle updates while the puck stays on the same side and no goal was scored
		if(deltams < MIN_DELTA_MS && lastCallPuckX * puck.getPosition().x > 0 && sideOfTheGoal == 0) {
			return false;
		}		

		WebSocketMessage message = new WebSocketMessage("puck", "update", puck);
		message.setParameter("name", name);
		message.setParameter("sideOfTheGoal", String.valueOf(sideOfTheGoal));
		
		// Recorded before sending, so a failed send still starts a new throttle window.
		lastCallPuckUpdate = now;
		lastCallPuckX = puck.getPosition().x;
		
		return this.sendMessage(message);
	}

}
