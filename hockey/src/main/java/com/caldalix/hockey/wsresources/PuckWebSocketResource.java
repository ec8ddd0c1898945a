package com.caldalix.hockey.wsresources;

import com.caldalix.hockey.HockeyGame;
import com.caldalix.hockey.HockeyPuck;
import com.caldalix.hockeycommon.PuckProxy;
import com.caldalix.hockeycommon.WebSocketMessage;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.websocket.Session;

import java.io.IOException;

/**
 * Handles puck messages. The server's puck state replaces the local puck on every update.
 */
public class PuckWebSocketResource implements WebSocketResource {

	private final static ObjectMapper objectMapper = new ObjectMapper();

	public PuckWebSocketResource() {
	}

	@Override
	public void processMessage(WebSocketMessage message, Session session) {
		try {
			String action = message.getAction();
			String dataJsonString = message.getDataJsonString();

			PuckProxy puck = null;
			if (dataJsonString != null && dataJsonString.length() > 0) {
				puck = objectMapper.readValue(dataJsonString, PuckProxy.class);
			}

			switch (action) {
			case "update":
				// sideOfTheGoal comes from the message parameters, not from the puck JSON.
				update(puck, message.getIntParameter("sideOfTheGoal"));
				break;
			default:
				System.out.println("⚠️ Unknown action: " + action);
			}

		} catch (IOException e) {
			System.err.println("⚠️ Error processing Puck message: " + e.getMessage());
		}
	}

	/**
	 * Update the content of the puck
	 * 
	 * @param serverPuck the puck received from the server
	 * @param sideOfTheGoal side of the goal if a goal has been scored by the server
	 */
	private void update(PuckProxy serverPuck, int sideOfTheGoal) {
		HockeyPuck clientPuck = HockeyGame.getInstance().getPuck();
		// The server state is copied first, and goal() is then called on every update, whatever
		// value sideOfTheGoal holds.
		clientPuck.copy(serverPuck);
		// if the user received a goal, remember to the game that a goal has been scored 
		// in order to display the goal
		clientPuck.goal(sideOfTheGoal, HockeyGame.getInstance().getWindow());
	}

}
