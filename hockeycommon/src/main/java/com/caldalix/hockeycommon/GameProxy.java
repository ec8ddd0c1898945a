package com.caldalix.hockeycommon;

import com.caldalix.hockeycommon.config.GameState;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.io.JsonStringEncoder;

import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Objects;

/**
 * Sides are identified only by name1 and name2. The players, puck and history are never sent by
 * toJsonString.
 */
public class GameProxy extends AbstractProxy
{
    public static final long REQUEST_TIMEOUT = 10_000L;

    public static final long HISTORY_DURATION = 10_000L;

    /**
     * player1 and player2 are not set by either constructor; they stay null until their setters
     * are called.
     */
    @JsonIgnore
    private PlayerProxy player1;

    @JsonIgnore
    private PlayerProxy player2;

    @JsonIgnore
    private PuckProxy puck;

    @JsonProperty
    private ArrayDeque<AbstractProxy> history;

    @JsonProperty("name1")
    private String name1;

    @JsonProperty("name2")
    private String name2;

    @JsonProperty("state")
    private GameState state;

    public GameProxy()
    {
        name1 = null;
        name2 = null;

        state = GameState.OFFLINE;

        puck = new PuckProxy();

        history = new ArrayDeque<AbstractProxy>();
    }

    public GameProxy(String name1, String name2, GameState state)
    {
        this.name1 = name1;
        this.name2 = name2;
        this.state = state;

        puck = new PuckProxy();

        history = new ArrayDeque<AbstractProxy>();
    }

    /**
     * Returns false whenever any of the four names is null. Otherwise the order of the names does
     * not matter.
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean success = false;

        if (obj != null && obj instanceof GameProxy)
        {
            GameProxy game = (GameProxy) obj;

            if (name1 != null && name2 != null && game.name1 != null && game.name2 != null)
            {
                // two games are equal if they are between the same players

                if (name1.equals(game.name1) && name2.equals(game.name2))
                {
                    success = true;
                }
                else if (name1.equals(game.name2) && name2.equals(game.name1))
                {
                    success = true;
                }
                else
                {
                    success = false;
                }
            }
        }

        return success;
    }

    @Override
    public int hashCode()
    {
        // two games are equal if they are between the same players
        // so hashcodes must be returned equal as well

        int hash = 3;

        // The two name hashes are added, so swapping the names keeps the hash, as equals requires.
        // Example: with both names null the hash is 47*3 + 0 = 141.
        hash = 47 * hash + (Objects.hashCode(name1) + Objects.hashCode(name2));

        return hash;
    }

    /**
     * Copies only the creation timestamp, names and state. The update timestamp, players, puck and
     * history keep their current values.
     */
    public void copyAll(GameProxy game)
    {
        this.creationTimestamp = game.creationTimestamp;
        this.name1 = game.name1;
        this.name2 = game.name2;
        this.state = game.state;
    }

    /**
     * Copy a game that was sent to (client) to the gui of (client) with
     * potential inversion of sides
     * 
     * @param serverGame The game received from the server
     */

    public void copyFromServerToClient(GameProxy serverGame)
    {
        // game was received for a given player
        // client does not know if its proxy in server is "game 1" or "game 2"
        // so we need to make sure client always get game I am in in topside

        creationTimestamp = serverGame.creationTimestamp;
        // Names are assigned after this line, so state is taken from the server whichever branch
        // runs.
        state = serverGame.state;

        if (name1 != null && name1.equals(serverGame.name2))
        {
            // I am side2: so reverse sides for gui

            name1 = serverGame.name2;
            name2 = serverGame.name1;
        }
        else
        {
            name1 = serverGame.name1;
            name2 = serverGame.name2;
        }
    }

    /**
     * Throws IllegalStateException unless this game and serverGame are both playing. It never
     * returns false.
     */
    private boolean syncPlaying(GameProxy serverGame)
    {
        if (isPlaying() == false || serverGame == null || serverGame.isPlaying() == false)
        {
            throw new IllegalStateException("We can only sync client game with server game if status is \"playing\"");
        }

        creationTimestamp = serverGame.creationTimestamp;

        return true;
    }

    private boolean syncSending(GameProxy serverGame)
    {
        // client is sending invitation to server

        boolean success = false;

        if (equals(serverGame) == true)
        {
            // only thing we retrieve here is game state

            setState(serverGame.state);
            success = true;
        }

        return success;
    }

    private boolean syncReceiving(GameProxy serverGame)
    {
        // succeeds if client is one of the two players of the server game

        boolean success = false;

        if (serverGame != null)
        {
            if (name1.equals(serverGame.name1))
            {
                success = true;
            }

            if (name1.equals(serverGame.name2))
            {
                success = true;
            }
        }

        return success;
    }

    private boolean syncOnline(GameProxy serverGame)
    {
        // server is sending client a game where they are both online
        // client can then either accept or reject the proposal

        boolean success = false;

        if (serverGame != null)
        {
            // Both checks can match when the server names are the same; the second then wins, so
            // name2 becomes serverGame.name1.
            if (name1.equals(serverGame.name1))
            {
                // client is first player

                name2 = serverGame.name2;
                setState(GameState.RECEIVING);
                success = true;
            }

            if (name1.equals(serverGame.name2))
            {
                // client is second player

                name2 = serverGame.name1;
                setState(GameState.RECEIVING);
                success = true;
            }
        }

        return success;
    }

    /**
     * state must not be null, because switching on a null enum throws NullPointerException.
     * OFFLINE and any unlisted state return false.
     */
    public boolean sync(GameProxy serverGame)
    {
        boolean success = false;

        if (serverGame != null)
        {
            switch (state)
            {
                case ONLINE :
                    success = syncOnline(serverGame);
                break;

                case SENDING :
                    success = syncSending(serverGame);
                break;

                case RECEIVING :
                    success = syncReceiving(serverGame);
                break;

                case PLAYING :
                    success = syncPlaying(serverGame);
                break;

                default :
                break;
            }

            // The server game's update timestamp is refreshed even when the sync fails, but never
            // when serverGame is null.
            serverGame.setUpdateTimestamp(System.currentTimeMillis());
        }

        return success;
    }

    public PlayerProxy getPlayer1()
    {
        return player1;
    }

    public void setPlayer1(PlayerProxy player1)
    {
        this.player1 = player1;
    }

    public PlayerProxy getPlayer2()
    {
        return player2;
    }

    public void setPlayer2(PlayerProxy player2)
    {
        this.player2 = player2;
    }

    /**
     * Compares by reference. Any player other than player1, including null, gets player1.
     */
    public PlayerProxy getOponent(PlayerProxy player)
    {
        return player == player1 ? player2 : player1;
    }

    /**
     * name must not be null. Any name other than name1 gets name1.
     */
    public String getOponent(String name)
    {
        return name.equals(name1) ? name2 : name1;
    }

    public PuckProxy getPuck()
    {
        return puck;
    }

    public void setPuck(PuckProxy puck)
    {
        this.puck = puck;
    }

    public String getName1()
    {
        return name1;
    }

    public void setName1(String name)
    {
        this.name1 = name;
    }

    public String getName2()
    {
        return name2;
    }

    public void setName2(String name2)
    {
        this.name2 = name2;
    }

    public GameState getState()
    {
        return state;
    }

    public void setState(GameState state)
    {
        this.state = state;
    }

    @JsonIgnore
    public boolean isOffline()
    {
        return state.isOffline();
    }

    @JsonIgnore
    public boolean isOnline()
    {
        return state.isOnline();
    }

    @JsonIgnore
    public boolean isSending()
    {
        return state.isSending();
    }

    @JsonIgnore
    public boolean isReceiving()
    {
        return state.isReceiving();
    }

    @JsonIgnore
    public boolean isPlaying()
    {
        return state.isPlaying();
    }

    /**
     * Generate JSON string from this game, assuming player is player 1
     */

    public String toJsonString()
    {
        return toJsonString(null);
    }

    /**
     * Generate JSON string from this game. Parameter name is most likely
     * client's player name; sides are swapped if it is player 2. Returns null
     * if name is neither player.
     */

    public String toJsonString(String name)
    {
        // A null name means no swap. State is written as its numeric value, not its enum name.
        String jsonString = null;

        if (name == null || name.equals(name1) == true)
        {
            jsonString = String.format(Locale.ENGLISH,
                "{\"creationTimestamp\":%d,\"name1\":\"%s\",\"name2\":\"%s\",\"state\":%d}", creationTimestamp, jsonEscape(name1), jsonEscape(name2), state.getValue());
        }
        else if (name.equals(name2) == true)
        {
            jsonString = String.format(Locale.ENGLISH,
                "{\"creationTimestamp\":%d,\"name1\":\"%s\",\"name2\":\"%s\",\"state\":%d}", creationTimestamp, jsonEscape(name2), jsonEscape(name1), state.getValue());
        }

        return jsonString;
    }

    /**
     * String.valueOf turns a null name into the text "null", so a missing name is written as the
     * quoted string "null".
     */
    private static String jsonEscape(String value)
    {
        return new String(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(value)));
    }

    /**
     * Add event in history of a game. Automatically remove past events which are older than
     * {@value #HISTORY_DURATION}
     */

    private void addAbstractProxyEvent(AbstractProxy last)
    {
        // Keeps only events created within HISTORY_DURATION of the newest one. Example: newest at
        // 25000 ms drops an event at 14000 (11000 > 10000) and keeps one at 15000 (exactly 10000).
        history.add(last);

        AbstractProxy first = history.peekFirst();

        // Stops at the first event inside the window. Older events queued behind it stay, so
        // events are expected in creation order.
        while (last.getCreationTimestamp() - first.getCreationTimestamp() > HISTORY_DURATION)
        {
            // remove oldest event

            history.removeFirst();

            // and consider next event in queue

            first = history.peekFirst();

            if (first == null)
            {
                // queue went empty, exit

                break;
            }
        }
    }

    public void addProxyEvent(PuckProxy puck)
    {
        addAbstractProxyEvent(puck);
    }

    public void addProxyEvent(PlayerProxy player)
    {
        addAbstractProxyEvent(player);
    }
}
