package com.caldalix.hockey.wsresources;

import com.caldalix.hockey.GameMode;
import com.caldalix.hockey.HockeyGame;
import com.caldalix.hockey.HockeyPlayer;
import com.caldalix.hockey.gui.LoginGui;
import com.caldalix.hockeycommon.GameProxy;
import com.caldalix.hockeycommon.PlayerProxy;
import com.caldalix.hockeycommon.WebSocketMessage;
import com.caldalix.hockeycommon.config.GameState;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.websocket.Session;

import java.io.IOException;

/**
 * Handles player messages from the server: an opponent disconnect, or a position update for one of
 * the two local players.
 */
public class PlayerWebSocketResource implements WebSocketResource {

	private final static ObjectMapper objectMapper = new ObjectMapper();

	public PlayerWebSocketResource() {

	}

	@Override
	public void processMessage(WebSocketMessage message, Session session) {
		try {
			String action = message.getAction();
			String dataJsonString = message.getDataJsonString();

			// The player stays null when the message has no data. "disconnect" does not use it.
			PlayerProxy player = null;
			if (dataJsonString != null && dataJsonString.length() > 0) {
				player = objectMapper.readValue(dataJsonString, PlayerProxy.class);
			}

			switch (action) {
			case "disconnect":
				disconnect();
				break;
			case "update":
				update(player);
				break;
			default:
				System.out.println("⚠️ Unknown action: " + action);
			}
		} catch (IOException e) {
			System.err.println("⚠️ Error processing Player message: " + e.getMessage());
		}
	}

	/**
	 * The connected player is disconnected by the server, let's switch to a BOT game
	 */
	private void disconnect() {
		// The game is set back to ONLINE before the login screen is shown. A bot game then
		// replaces the online one, so play continues locally.
		GameProxy game = HockeyGame.getInstance().getGameProxy();
		game.setState(GameState.ONLINE);
		LoginGui loginGui = HockeyGame.getInstance().getLoginGui();
		loginGui.setErrorMessage("Disconnected");
		HockeyGame.getInstance().displayLoginScreen();
		HockeyGame.getInstance().newGame(GameMode.HUMAN_VERSUS_BOT, GameState.OFFLINE);
	}

	/**
	 * Update the content of the player
	 * 
	 * @param serverPlayer the player received from the server
	 */
	private void update(PlayerProxy serverPlayer) {
		// Matching is by name, not by slot. A received player whose name matches neither local
		// player is dropped without notice.
		HockeyPlayer player1 = HockeyGame.getInstance().getPlayer1();
		HockeyPlayer player2 = HockeyGame.getInstance().getPlayer2();
		// the player received matches the name of the player 1
		if (serverPlayer.getName().equals(player1.getName())) {
			// two possible cases :
			// - current human player matches player 1
			// - current human player matches player 2 (swap)
			player1.setPosition(serverPlayer);
		} else if (serverPlayer.getName().equals(player2.getName())) {
			player2.setPosition(serverPlayer);
		}
	}

}
