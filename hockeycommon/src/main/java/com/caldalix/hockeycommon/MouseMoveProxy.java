package com.caldalix.hockeycommon;

/**
 * Data of a "move" message of a player. Only its timestamps are sent.
 */
public class MouseMoveProxy extends AbstractProxy
{
}
