/*
 * Moves the puck each frame along its direction, bounces it off the walls, detects goals and slows
 * it by friction. Strikers change its direction and speed through setDirection and setMinSpeed.
 * The V2 collision instead places it directly and sets alreadyMoved, which makes input keep that
 * position for one frame. During an online game, input only computes the move when the puck is on
 * player1's side or was just placed by a hit, and then sends the result. goal plays a sound,
 * raises the score and homes the puck and both players.
 */
package com.caldalix.hockey;

import com.caldalix.hockey.gui.ScoreGui;
import com.caldalix.hockeyclient.HockeyClientWebSocket;
import com.caldalix.hockeycommon.GameProxy;
import com.caldalix.hockeycommon.PuckProxy;
import com.caldalix.hockeycommon.config.PuckDimension;
import com.caldalix.hockeycommon.config.TableDimension;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.joml.Vector3f;
import org.zenmero.engine.Window;
import org.zenmero.engine.graph.Model;
import org.zenmero.engine.graph.Render;
import org.zenmero.engine.scene.Entity;
import org.zenmero.engine.scene.ModelLoader;
import org.zenmero.engine.scene.Scene;

public class HockeyPuck extends Entity {

    /**
     * Units per second; input multiplies it by the frame time in seconds, and it drops to 0 below
     * EPSILON_SPEED.
     */
    private float speed;
    /**
     * setDirection replaces this object, while copy, home and wall bounces change it in place.
     */
    private Vector3f direction;
    private HockeyPlayer player1;
    private HockeyPlayer player2;
    /**
     * Per player id, whether that player's last collision check touched the puck; an id never
     * written reads as false.
     */
    private Map<String, Boolean> playerHitPuck;
    /**
     * Set when a striker has already placed the puck this frame; input then keeps the current
     * position once and clears the flag.
     */
    private boolean alreadyMoved;
    private ScoreGui score;

    @JsonValue
    public Map<String, Object> toJson() {
        Map<String, Object> jsonMap = new LinkedHashMap<>();
        Vector3f pos = getPosition();
        jsonMap.put("x", pos.x);
        jsonMap.put("y", pos.y);
        jsonMap.put("z", pos.z);
        jsonMap.put("dx", direction.x);
        jsonMap.put("dy", direction.y);
        jsonMap.put("dz", direction.z);
        jsonMap.put("speed", speed);
        return jsonMap;
    }

    public String toJsonString() {
        Vector3f pos = getPosition();
        return String.format(Locale.ENGLISH, "{\"x\":%f,\"y\":%f,\"z\":%f,\"dx\":%f,\"dy\":%f,\"dz\":%f,\"speed\":%f}", pos.x, pos.y, pos.z, direction.x, direction.y, direction.z, speed);
    }

    /**
     * Overwrites the position and direction components in place, keeping the same direction
     * object.
     */
    public void copy(PuckProxy puck) {
        Vector3f pos = getPosition();
        pos.x = puck.getX();
        pos.y = puck.getY();
        pos.z = puck.getZ();
        this.direction.x = puck.getDx();
        this.direction.y = puck.getDy();
        this.direction.z = puck.getDz();
        speed = puck.getSpeed();
    }

    public float getRay() {
        return PuckDimension.PUCK_RAY;
    }


    public boolean isAlreadyMoved() {
        return alreadyMoved;
    }

    public void setAlreadyMoved(boolean alreadyMoved) {
        this.alreadyMoved = alreadyMoved;
    }

    public boolean isPlayerHitPuck(String playerId) {
        return playerHitPuck.getOrDefault(playerId, false);
    }

    public void setPlayerHitPuck(String playerId, boolean hit) {
        playerHitPuck.put(playerId, hit);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Only raises the speed, so a slower striker never brakes a faster puck: a puck at 3 hit by a
     * striker at 2 stays at 3.
     */
    public void setMinSpeed(float speed) {
        if (speed > this.speed) {
            this.speed = speed;
        }
    }

    public Vector3f getDirection() {
        return direction;
    }

    public void setDirection(Vector3f direction) {
        this.direction = direction;
    }

    public HockeyPlayer getPlayer1() {
        return player1;
    }

    public void setPlayer1(HockeyPlayer player) {
        this.player1 = player;
    }

    public HockeyPlayer getPlayer2() {
        return player2;
    }

    public void setPlayer2(HockeyPlayer player) {
        this.player2 = player;
    }

    /**
     * Indices match the side numbers 1 and 2; any other value throws IndexOutOfBoundsException.
     */
    public HockeyPlayer getPlayer(int i) {
        switch (i) {
            case 1:
                return player1;
            case 2:
                return player2;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public void setPlayer(int i, HockeyPlayer player) {
        switch (i) {
            case 1:
                this.player1 = player;
                break;
            case 2:
                this.player2 = player;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public HockeyPuck(ScoreGui score) {
        super("palet-entity", "palet-model");
        this.score = score;
        this.speed = 0;
        // init's call to home overwrites this with a zero vector.
        this.direction = new Vector3f(-1f, 0f, 0f);
        this.player1 = null;
        this.player2 = null;
        this.playerHitPuck = new HashMap<>();
        this.alreadyMoved = false;
    }

    public void init(Window window, Scene scene, Render renderer) {
        Model paletModel = ModelLoader.loadModel("palet-model", "resources/models/palet/palet.dae", scene.getTextureCache(), scene.getMaterialCache(), false);
        scene.addModel(paletModel);
        setScale(0.05f);

        // 0 is not side 2, so the puck starts on the side-1 start point; players not yet set are
        // not homed.
        home(0);
        updateModelMatrix();
        scene.addEntity(this);
    }

    public void home(int sideOfGoal) {
        if (sideOfGoal == 2) {
            setPosition(TableDimension.SIDE2_INIT_PUCK, TableDimension.GAME_FIELD_HEIGHT, 0f);
        } else {
            setPosition(TableDimension.SIDE1_INIT_PUCK, TableDimension.GAME_FIELD_HEIGHT, 0f);
        }
        this.speed = 0;
        this.direction.set(0, 0, 0);
        if (this.player1 != null) {
            this.player1.home();
        }
        if (this.player2 != null) {
            this.player2.home();
        }
    }

    /**
     * x exactly 0 counts as side 2.
     */
    public int getSide() {
        return getPosition().x > 0 ? 1 : 2;
    }

    public void input(Window window, Scene scene, long diffTimeMillis, boolean inputConsumed) {
        GameProxy game = HockeyGame.getInstance().getGameProxy();
        // Offline the puck is always simulated here; online only when it is on player1's side or a
        // striker has just placed it.
        boolean computeHere = !game.isPlaying();
        if (game.isPlaying()) {
            computeHere = this.alreadyMoved || (this.getSide() == this.player1.getSide());
        }
        if (!computeHere) {
            return;
        }
        // A resting puck neither moves nor sends updates.
        if (speed == 0) {
            return;
        }
        // Compute next position of the puck in which the next frame of drawing will occur:
        Vector3f move = new Vector3f(direction).mul(speed * diffTimeMillis / 1000.00f);
        // Example: speed 2 and a 16 ms frame move the puck 2 * 16 / 1000 = 0.032 along direction.
        Vector3f newPosition = new Vector3f(getPosition()).add(move);

        if (this.alreadyMoved) {
            // newPosition now aliases the real position vector, so the wall corrections below edit
            // the puck directly.
            newPosition = getPosition();
            this.alreadyMoved = false; // Move once
        }

        int sideOfTheGoal = 0;

        boolean collision = false;
        // Test if the new position will imply a collision:
        if (newPosition.z > PuckDimension.PUCK_MAX_Z) {
            // Mirrors the overshoot back inside the wall and flips the Z direction: with a limit
            // of 0.5 and z of 0.53, the puck lands at 0.47.
            newPosition.z = PuckDimension.PUCK_MAX_Z - (newPosition.z - PuckDimension.PUCK_MAX_Z);
            direction.z = -direction.z;
            collision = true;
        } else if (newPosition.z < PuckDimension.PUCK_MIN_Z) {
            newPosition.z = PuckDimension.PUCK_MIN_Z + (PuckDimension.PUCK_MIN_Z - newPosition.z);
            direction.z = -direction.z;
            collision = true;
        }

        if (newPosition.x > PuckDimension.PUCK_MAX_X) {
            // Past an end wall the puck bounces unless its Z lies inside the goal mouth, in which
            // case a goal is counted for that end: 1 at positive X and 2 at negative X.
            if (newPosition.z < PuckDimension.GOAL_MIN_Z || newPosition.z > PuckDimension.GOAL_MAX_Z) {
                newPosition.x = PuckDimension.PUCK_MAX_X - (newPosition.x - PuckDimension.PUCK_MAX_X);
                direction.x = -direction.x;
                collision = true;
            } else {
                sideOfTheGoal = 1;
            }
        } else if (newPosition.x < PuckDimension.PUCK_MIN_X) {
            if (newPosition.z < PuckDimension.GOAL_MIN_Z || newPosition.z > PuckDimension.GOAL_MAX_Z) {
                newPosition.x = PuckDimension.PUCK_MIN_X + (PuckDimension.PUCK_MIN_X - newPosition.x);
                direction.x = -direction.x;
                collision = true;
            } else {
                sideOfTheGoal = 2;
            }
        }

        // On a goal the puck is not moved to newPosition; goal homes it instead.
        if (sideOfTheGoal != 0) {
            goal(sideOfTheGoal, window);
        } else {
            setPosition(newPosition.x, newPosition.y, newPosition.z);
        }
        // Friction scales speed by 1 - coef * seconds. Example: coef 0.5 and a 20 ms frame give a
        // factor of 0.99.
        speed *= (1.0f - PuckDimension.PUCK_FRICTION_COEF * diffTimeMillis / 1000.00f);
        if (speed < PuckDimension.EPSILON_SPEED) {
            speed = 0;
        }
        if (collision) {
            // The puck has touch a wall => Play a rebound sound:
            SoundLoader.getInstance().playSound("puck-table", getPosition());
        }
    // Sends the puck state with player1's name and the goal side, which is 0 when no goal was
    // scored.
    if (game.isPlaying()) {
        HockeyClientWebSocket.getInstance().update(this.player1.getName(), this, sideOfTheGoal);
    }
    }

    public void goal(int sideOfTheGoal, Window window) {
        if (sideOfTheGoal == 0) {
            return; // No goal
        }
        // player1 gets the win sound when the goal is at the end opposite its own side, and the
        // lose sound otherwise.
        if (sideOfTheGoal == 1 && this.player1.getSide() == 2) {
            SoundLoader.getInstance().playSound("player1-win", getPosition());
        } else if (sideOfTheGoal == 2 && this.player1.getSide() == 1) {
            SoundLoader.getInstance().playSound("player1-win", getPosition());
        } else {
            SoundLoader.getInstance().playSound("player1-lose", getPosition());
        }
        score.increaseScorePlayer(sideOfTheGoal);
        // The puck restarts on the side that conceded, and both strikers return home.
        home(sideOfTheGoal);
        window.getMouseInput().center();
    }

    public void update(Window window, Scene scene, long diffTimeMillis) {
        updateModelMatrix();
    }
}
