package com.caldalix.hockey.wsresources;

import com.caldalix.hockey.GameMode;
import com.caldalix.hockey.HockeyGame;
import com.caldalix.hockey.gui.LoginGui;
import com.caldalix.hockeycommon.GameProxy;
import com.caldalix.hockeycommon.WebSocketMessage;
import com.caldalix.hockeycommon.config.GameState;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.websocket.Session;

import java.io.IOException;

/**
 * Routes game messages by action name. The "connect" action drives the connection handshake shown
 * on the login screen.
 */
public class GameWebSocketResource implements WebSocketResource {

	private final static ObjectMapper objectMapper = new ObjectMapper();

	public GameWebSocketResource() {
	}

	@Override
	public void processMessage(WebSocketMessage message, Session session) {
		try {
			String action = message.getAction();
			String dataJsonString = message.getDataJsonString();

			// The game stays null when the message carries no data. Only "connect" reads it.
			GameProxy game = null;
			if (dataJsonString != null && dataJsonString.length() > 0) {
				game = objectMapper.readValue(dataJsonString,
						GameProxy.class);
			}

			switch (action) {
			case "refreshListOfOnlinePlayers":
				refreshListOfOnlinePlayers();
				break;
			case "connect":
				connect(game);
				break;
			default:
				System.out.println("⚠️ Unknown action: " + action);
			}

		} catch (IOException e) {
			System.err.println("⚠️ Error processing Player message: " + e.getMessage());
		}
	}

	/**
	 * The server websocket detects a new player, asks to refresh the list of online players
	 */
	public void refreshListOfOnlinePlayers() {
		// ask to the REST service to refresh the list of online players
		HockeyGame.getInstance().getLoginGui().refreshList();

	}

	/**
	 * Mirrors the server's game into the local GameProxy. The slot holding the local name decides
	 * the role: name1 means this client asked to connect, name2 means it was asked. If neither
	 * slot matches, the local game is left unchanged, but the login screen is still redrawn.
	 */
	public void connect(GameProxy serverGame) {
		System.out.println("GameWebSocketResource.connect " + serverGame.toJsonString());
		GameProxy clientGame = HockeyGame.getInstance().getGameProxy();
		LoginGui loginGUI = HockeyGame.getInstance().getLoginGui();
		if (clientGame.getName1().equals(serverGame.getName1())) {
			clientGame.setName2(serverGame.getName2());
			// if server has changed the game to playing, then we start the game
			if (serverGame.getState().isPlaying()) {
				loginGUI.setErrorMessage("Connected with " + serverGame.getName2());
				clientGame.setState(GameState.PLAYING);
				// The requesting side starts the online game in SENDING and the asked side in
				// RECEIVING, so the two clients begin in opposite states.
				HockeyGame.getInstance().newGame(GameMode.ONLINE, GameState.SENDING);
			} else if (serverGame.getState().isSending()) {
				// if server has changed the game to sending, then waiting for an answer
				loginGUI.setErrorMessage("Request sent to " + serverGame.getName2());
				clientGame.setState(GameState.SENDING);
			}
		} else if (clientGame.getName1().equals(serverGame.getName2())) {
			// The local name2 always ends up holding the opponent's name, whichever slot the
			// server put it in.
			clientGame.setName2(serverGame.getName1());

			// if server has changed the game to playing, then we start the game
			if (serverGame.getState().isPlaying()) {
				loginGUI.setErrorMessage("Connected with " + serverGame.getName1());
				clientGame.setState(GameState.PLAYING);
				HockeyGame.getInstance().newGame(GameMode.ONLINE, GameState.RECEIVING);
			} else if (serverGame.getState().isSending()) {
				// if server has changed the game to sending, then we display a confirmation
				// screen
				loginGUI.setErrorMessage(serverGame.getName1() + " wants to connect");
				clientGame.setState(GameState.RECEIVING);
			}
		}
		// Runs for every outcome, so the opponent stays selected after the list is refreshed.
		HockeyGame.getInstance().displayLoginScreen();
		loginGUI.setSelectedName(clientGame.getName2());
		loginGUI.refreshList();
	}

}
