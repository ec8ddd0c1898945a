/*
 * Declares the single entry point through which a received web-socket message is handed to its
 * handler.
 */
package com.caldalix.hockey.wsresources;

import com.caldalix.hockeycommon.WebSocketMessage;

import jakarta.websocket.Session;

public interface WebSocketResource {

	void processMessage(WebSocketMessage request, Session session);
}
