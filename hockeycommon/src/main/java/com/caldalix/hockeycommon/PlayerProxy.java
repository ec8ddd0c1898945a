/*
 * Holds one player's name, side and 3D position together with the inherited creation and update
 * timestamps, plus a session reference and a last-read time that are kept out of JSON. Jackson
 * serialises it through toJson, while toJsonString builds a shorter hand-formatted object. copy
 * pulls in another player's name, side and position and stamps both the update time and the
 * last-read time with the current clock.
 */
package com.caldalix.hockeycommon;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.core.io.JsonStringEncoder;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.joml.Vector3f;

public class PlayerProxy extends AbstractProxy implements Comparable<PlayerProxy>
{
    /*
     * Timeout for a pending request
     */
    public static final long REQUEST_TIMEOUT = 10_000L;

    /**
     * Private, so it changes only through copy or its setter; it is left out of JSON and appears
     * only in toString.
     */
    @JsonIgnore
    private long lastReadTimestamp;

    /*
     * Reference to a web socket session
     */

    @JsonIgnore
    private Object session;

    @JsonProperty("name")
    private String name;

    /*
     * 3D position
     */

    @JsonProperty("x")
    float x;

    @JsonProperty("y")
    float y;

    @JsonProperty("z")
    float z;

    /*
     * Side
     */

    @JsonProperty("side")
    int side;

    public PlayerProxy()
    {
        name = null;
        session = null;

        x = y = z = 0;
        side = 0;
    }

    public PlayerProxy(String name, int side, float x, float y, float z)
    {
        this.session = null;
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
        this.side = side;
    }

    public PlayerProxy(Object session, String name, int side, float x, float y, float z)
    {
        this.session = session;
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
        this.side = side;
    }

    @Override
    public String toString()
    {
        return String.format(Locale.ENGLISH, "%s %s %d (%7.3f,%7.3f,%7.3f) lastReadTimestamp=%d", session, name, getSide(), x, y, z,
            lastReadTimestamp);
    }

    /**
     * Jackson uses the returned map as the whole JSON form, so the field annotations above are
     * bypassed and only these seven keys are written, in insertion order because of LinkedHashMap;
     * session and lastReadTimestamp never appear.
     */
    @JsonValue
    public Map<String, Object> toJson()
    {
        Map<String, Object> jsonMap = new LinkedHashMap<String, Object>();

        jsonMap.put("creationTimestamp", getCreationTimestamp());
        jsonMap.put("updateTimestamp", getUpdateTimestamp());
        jsonMap.put("name", name);
        jsonMap.put("side", side);
        jsonMap.put("x", x);
        jsonMap.put("y", y);
        jsonMap.put("z", z);

        return jsonMap;
    }

    public String toJsonString()
    {
        // Leaves out both timestamps. The name is escaped for a JSON string, and a null name
        // becomes the text null inside quotes because of String.valueOf; floats use %f, so 1.5f is
        // written as 1.500000.
        return String.format(Locale.ENGLISH, "{\"name\":\"%s\",\"side\":%d,\"x\":%f,\"y\":%f,\"z\":%f}",
            new String(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(name))), side, x, y, z);
    }

    public void copy(PlayerProxy player)
    {
        // update timestamp is also recorded as last read timestamp
        
        this.name = player.name;
        this.side = player.side;

        this.x = player.x;
        this.y = player.y;
        this.z = player.z;
        
        // The time comes from the clock, not from player, so this object's creation time is kept
        // and the update time marks when this copy happened.
        this.setUpdateTimestamp(System.currentTimeMillis());
        this.lastReadTimestamp = getUpdateTimestamp();
    }

    @Override
    public int compareTo(PlayerProxy player)
    {
        // Orders players alphabetically by name with String.compareTo, so a null name on this
        // object throws NullPointerException.
        return name.compareTo(player.name);
    }

    @JsonIgnore
    public long getLastReadTimestamp()
    {
        return lastReadTimestamp;
    }

    @JsonIgnore
    public void setLastReadTimestamp(long lastReadTimestamp)
    {
        this.lastReadTimestamp = lastReadTimestamp;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @JsonIgnore
    public Object getSession()
    {
        return session;
    }

    @JsonIgnore
    public void setSession(Object session)
    {
        this.session = session;
    }

    @JsonIgnore
    public Vector3f getPosition()
    {
        // A new vector is built on each call, so changing it does not move the player.
        return new Vector3f(this.x, this.y, this.z);
    }

    public float getX()
    {
        return x;
    }

    public void setX(float x)
    {
        this.x = x;
    }

    public float getY()
    {
        return y;
    }

    public void setY(float y)
    {
        this.y = y;
    }

    public float getZ()
    {
        return z;
    }

    public void setZ(float z)
    {
        this.z = z;
    }

    public int getSide()
    {
        return side;
    }

    public void setSide(int side)
    {
        this.side = side;
    }
}
