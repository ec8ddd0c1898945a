/*
 * Sends a message with parameters and player data through toJsonString and reads it back with
 * Jackson, including the data through getDataJsonString. It also checks that parameters can be
 * added after building from a map, that a missing parameter reads as null or fails as an int, and
 * that setting a null value removes the key.
 */
package com.caldalix.hockeycommon;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.junit.jupiter.api.Test;

class WebSocketMessageTest {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    @Test
    void parametersAndDataSurviveTheJsonText() throws Exception {
        // The four-argument constructor takes one parameter, as a name and value.
        WebSocketMessage message = new WebSocketMessage("puck", "update", "name", "alice");
        message.setParameter("sideOfTheGoal", "2");
        message.setData(new PlayerProxy("alice", 1, 1.5f, 1.15f, -0.25f));

        WebSocketMessage received = objectMapper.readValue(message.toJsonString(), WebSocketMessage.class);

        assertEquals("puck", received.getResource());
        assertEquals("update", received.getAction());
        assertEquals("alice", received.getParameter("name"));
        // The parameter travels as the text "2" and is read back as the integer 2.
        assertEquals(2, received.getIntParameter("sideOfTheGoal"));
        PlayerProxy player = objectMapper.readValue(received.getDataJsonString(), PlayerProxy.class);
        assertEquals("alice", player.getName());
        assertEquals(-0.25f, player.getZ());

        // Built from an immutable Map.of; the setParameter call after it must still succeed.
        WebSocketMessage built = new WebSocketMessage("player", "connect", Map.of("name1", "bob"), null);
        built.setParameter("name2", "alice");
        assertEquals("bob", built.getParameter("name1"));
        assertEquals("alice", built.getParameter("name2"));
    }

    @Test
    void missingParametersAndNullValues() {
        WebSocketMessage message = new WebSocketMessage("game", "refreshListOfOnlinePlayers");

        assertNull(message.getParameter("name"));
        // A missing parameter gives no default as an int: getIntParameter throws
        // NumberFormatException.
        assertThrows(NumberFormatException.class, () -> message.getIntParameter("sideOfTheGoal"));

        message.setData("x");
        message.setData(null);
        message.setResource(null);
        // Null values remove their keys instead of keeping them with null.
        assertFalse(message.containsKey("data"));
        assertFalse(message.containsKey("resource"));
    }
}
