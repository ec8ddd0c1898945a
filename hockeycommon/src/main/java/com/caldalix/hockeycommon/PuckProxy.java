package com.caldalix.hockeycommon;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The puck as it is sent between the clients: position, direction and speed.
 */
public class PuckProxy extends AbstractProxy
{
    /*
     * 3D position
     */

    @JsonProperty("x")
    private float x;

    @JsonProperty("y")
    private float y;

    @JsonProperty("z")
    private float z;

    /*
     * Direction of the motion
     */

    @JsonProperty("dx")
    private float dx;

    @JsonProperty("dy")
    private float dy;

    @JsonProperty("dz")
    private float dz;

    @JsonProperty("speed")
    private float speed;

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public float getZ()
    {
        return z;
    }

    public float getDx()
    {
        return dx;
    }

    public float getDy()
    {
        return dy;
    }

    public float getDz()
    {
        return dz;
    }

    public float getSpeed()
    {
        return speed;
    }
}
