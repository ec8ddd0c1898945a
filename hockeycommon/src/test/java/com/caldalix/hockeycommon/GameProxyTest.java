/*
 * Checks three parts of GameProxy. Two games are equal, with the same hash, when they hold the
 * same pair of names in either order, whatever their state. toJsonString puts the given player
 * first and gives null for a player who is not in the game. copyFromServerToClient puts the
 * client's own name first.
 */
package com.caldalix.hockeycommon;

import static org.junit.jupiter.api.Assertions.*;

import com.caldalix.hockeycommon.config.GameState;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class GameProxyTest {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    @Test
    void gamesAreEqualByTheirPairOfNamesInEitherOrder() {
        GameProxy game = new GameProxy("alice", "bob", GameState.SENDING);

        assertEquals(game, new GameProxy("bob", "alice", GameState.PLAYING));
        assertEquals(game.hashCode(), new GameProxy("bob", "alice", GameState.PLAYING).hashCode());
        assertNotEquals(game, new GameProxy("alice", "carol", GameState.SENDING));
        // Games holding a null name are not equal even with identical fields.
        assertNotEquals(new GameProxy(null, "bob", GameState.SENDING), new GameProxy(null, "bob", GameState.SENDING));
    }

    @Test
    void jsonPutsTheGivenPlayerFirstAndIsReadBack() throws Exception {
        GameProxy game = new GameProxy("alice", "bob", GameState.PLAYING);

        GameProxy swapped = objectMapper.readValue(game.toJsonString("bob"), GameProxy.class);
        assertEquals("bob", swapped.getName1());
        assertEquals("alice", swapped.getName2());
        assertEquals(GameState.PLAYING, swapped.getState());
        // carol is in neither slot, so there is nothing to write.
        assertNull(game.toJsonString("carol"));

        // The server sends games written by Jackson; the client reads them the same way.
        GameProxy sent = objectMapper.readValue(objectMapper.writeValueAsString(game), GameProxy.class);
        assertEquals("alice", sent.getName1());
        assertTrue(sent.isPlaying());
    }

    @Test
    void aGameFromTheServerShowsTheClientFirst() {
        GameProxy bobsGame = new GameProxy("bob", null, GameState.ONLINE);
        // bob is name2 in the server's game; after the copy he is name1, alice is name2, and the
        // playing state is taken over.
        bobsGame.copyFromServerToClient(new GameProxy("alice", "bob", GameState.PLAYING));
        assertEquals("bob", bobsGame.getName1());
        assertEquals("alice", bobsGame.getName2());
        assertTrue(bobsGame.isPlaying());

        GameProxy alicesGame = new GameProxy("alice", null, GameState.ONLINE);
        // alice is already first, so the order is kept.
        alicesGame.copyFromServerToClient(new GameProxy("alice", "bob", GameState.PLAYING));
        assertEquals("alice", alicesGame.getName1());
        assertEquals("bob", alicesGame.getName2());
    }
}
