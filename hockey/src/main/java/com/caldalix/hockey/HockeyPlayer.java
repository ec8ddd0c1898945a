/*
 * Models a striker that moves within its own half of the table and pushes the shared puck. The
 * constructor and setSide set the X bounds and the defense line from the side, with side 1 on the
 * positive-X half and side 2 on the negative half. Subclasses supply input, update and isRemote.
 * Each frame a subclass passes the old and wanted positions to checkCollisionWithPuck or
 * checkCollisionWithPuckV2. These move the striker and, on contact, rewrite the puck's direction
 * and speed. toJson and toJsonString report the same five fields.
 */
package com.caldalix.hockey;

import com.caldalix.hockeycommon.PlayerProxy;
import com.caldalix.hockeycommon.config.PuckDimension;
import com.caldalix.hockeycommon.config.StrikerDimension;
import com.caldalix.hockeycommon.config.TableDimension;
import com.caldalix.hockeycommon.helpers.CollisionCalculator;
import com.fasterxml.jackson.annotation.JsonValue;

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

public abstract class HockeyPlayer extends Entity {

    /**
     * Puck shared with the game loop; the collision checks change its direction and speed, and in
     * the V2 check also its position.
     */
    HockeyPuck puck;
    /**
     * Striker speed in units per second, recomputed on each checkCollisionWithPuck call from the
     * distance moved and capped by maxAttackSpeed.
     */
    private float speed;

    float maxAttackSpeed;

    float maxDefenseSpeed;

    /**
     * When true, checkCollisionWithPuck prints one line per call naming the case taken; init
     * resets it to false.
     */
    boolean trace;

    int side;

    /**
     * Set by setSide: 0.1 to about 1.7 for side 1 and about -1.7 to -0.1 for side 2, so a 0.2 band
     * around the centre line is out of reach.
     */
    float strikerMinX;
    float strikerMaxX;
    float strikerMinZ;
    float strikerMaxZ;
    /**
     * Equals the outer edge of the X range: strikerMaxX on side 1 and strikerMinX on side 2.
     */
    float defenseLine;

    private String name;
    private CollisionCalculator collisionCalculator;

    /**
     * The side field still holds its default 0 when setSide runs, so passing 1 or 2 always sets
     * the X bounds.
     */
    public HockeyPlayer(String id, String modelId, int side, HockeyPuck puck) {
        super(id, modelId);
        this.name = id;
        this.puck = puck;
        this.speed = 0;
        this.maxAttackSpeed = 100.0f;
        this.maxDefenseSpeed = 100.0f;
        this.strikerMinZ = StrikerDimension.STRIKER_MIN_Z;
        this.strikerMaxZ = StrikerDimension.STRIKER_MAX_Z;
        this.trace = false;
        setSide(side);
        collisionCalculator = new CollisionCalculator(StrikerDimension.STRIKER_RAY, PuckDimension.PUCK_RAY);
    }

    public void setPosition(PlayerProxy player) {
        getPosition().x = player.getX();
        getPosition().y = player.getY();
        getPosition().z = player.getZ();
    }

    public void hide() {
        setPosition(StrikerDimension.HIDDEN_POSITION.x, StrikerDimension.HIDDEN_POSITION.y, StrikerDimension.HIDDEN_POSITION.z);
    }

    public float getDefenseLine() {
        return this.defenseLine;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSide() {
        return this.side;
    }

    /**
     * Acts only when the side changes; a value other than 1 or 2 is stored but leaves the X bounds
     * and defense line as they were.
     */
    public final void setSide(int side) {
        if (side != this.side) {
            if (side == 1) {
                this.strikerMinX = 0.1f;
                this.strikerMaxX = 1.6999999f;
                this.defenseLine = 1.6999999f;
            } else if (side == 2) {
                this.strikerMinX = -1.6999999f;
                this.defenseLine = -1.6999999f;
                this.strikerMaxX = -0.1f;
            }
            this.side = side;
        }
    }

    /**
     * Jackson serializes the player as this map; the LinkedHashMap keeps the key order name, side,
     * x, y, z.
     */
    @JsonValue
    public Map<String, Object> toJson() {
        Vector3f pos = getPosition();
        Map<String, Object> jsonMap = new LinkedHashMap<>();
        jsonMap.put("name", this.name);
        jsonMap.put("side", this.side);
        jsonMap.put("x", pos.x);
        jsonMap.put("y", pos.y);
        jsonMap.put("z", pos.z);
        return jsonMap;
    }

    /**
     * Builds the same fields by hand; Locale.ENGLISH keeps a dot as the decimal separator whatever
     * the default locale is.
     */
    public String toJsonString() {
        Vector3f pos = getPosition();
        return String.format(Locale.ENGLISH, "{\"name\":\"%s\",\"side\":%d,\"x\":%f,\"y\":%f,\"z\":%f}", name, side, pos.x, pos.y, pos.z);
    }

    public float getRay() {
        return StrikerDimension.STRIKER_RAY;
    }

    public HockeyPuck getPuck() {
        return puck;
    }

    public float getMaxAttackSpeed() {
        return this.maxAttackSpeed;
    }

    public void setMaxAttackSpeed(float maxAttackSpeed) {
        this.maxAttackSpeed = maxAttackSpeed;
    }

    public float getMaxDefenseSpeed() {
        return this.maxDefenseSpeed;
    }

    public void setMaxDefenseSpeed(float maxDefenseSpeed) {
        this.maxDefenseSpeed = maxDefenseSpeed;
    }

    /**
     * Loads the striker model only when the scene has none under that id, so both players can call
     * this and share one model.
     */
    public void init(Window window, Scene scene, Render renderer) {
        if (scene.getModel("cogneur-model") == null) {
            Model model = ModelLoader.loadModel("cogneur-model", "resources/models/cogneur/cogneur.dae", scene.getTextureCache(), scene.getMaterialCache(), false);
            scene.addModel(model);
        }
        this.trace = false;
    }

    /**
     * A side other than 1 or 2 leaves the position unchanged.
     */
    public void home() {
        if (this.side == 1) {
            setPosition(TableDimension.SIDE1_INIT_STRIKER, TableDimension.GAME_FIELD_HEIGHT, 0f);
        } else if (this.side == 2) {
            setPosition(TableDimension.SIDE2_INIT_STRIKER, TableDimension.GAME_FIELD_HEIGHT, 0f);
        }
    }

    public abstract boolean isRemote();

    public abstract void input(Window window, Scene scene, long diffTimeMillis, boolean inputConsumed);

    public abstract void update(Window window, Scene scene, long diffTimeMillis);

    /**
     * Test intersection of the player with the puck, take speed of the player in account.
     *
     * @param A               : the position of the player
     * @param B               : the desired position of the player
     * @param diffTimeMillis
     */
    boolean checkCollisionWithPuckV2(Vector3f A, Vector3f B, long diffTimeMillis) {
        boolean collision;
        // Hands the striker's path and the puck's current motion to the calculator, which decides
        // on contact and computes the puck's state after the hit.
        collisionCalculator.set(A, B, puck.getPosition(), puck.getDirection(), puck.getSpeed(), diffTimeMillis);
        collision = collisionCalculator.checkCollision();
        // The flag for this player id is written on every call, so it reads false again on the
        // first frame without contact.
        puck.setPlayerHitPuck(getId(), collision);
        if (collision) {
            puck.getPosition().set(collisionCalculator.getPuckNewPosition());
            puck.getDirection().set(collisionCalculator.getPuckNewDirection());
            puck.setSpeed(collisionCalculator.getPuckNewSpeed());
            // Tells HockeyPuck.input to use the position set here for this frame instead of
            // advancing the puck again.
            puck.setAlreadyMoved(true);
        }
        // In this variant the striker always reaches B, even on contact.
        getPosition().set(B);
        return collision;
    }

    /**
     * Test intersection of the player with the puck, take speed of the player in account.
     *
     * @param A               : the position of the player
     * @param B               : the desired position of the player
     * @param diffTimeMillis
     */
    boolean checkCollisionWithPuck(Vector3f A, Vector3f B, long diffTimeMillis) {
        // Zero frame time would divide by zero in the speed below; HumanPlayer.input returns early
        // on zero, so it never calls this with zero.
        if (diffTimeMillis == 0) {
            throw new RuntimeException("Hitter.checkCollisionWithPuck():diffTimeMillis=0");
        }
        boolean collision = false;
        float raySum = puck.getRay() + getRay();
        Vector3f AB = new Vector3f(B).sub(A);
        Vector3f P = puck.getPosition();
        // Speed example: ab = 0.02 covered in 10 ms gives 1000 * 0.02 / 10 = 2 units per second,
        // lowered to maxAttackSpeed if that is smaller.
        float ab = AB.length();

        // Hitter's speed:
        speed = Math.min(1000.0f * ab / diffTimeMillis, maxAttackSpeed);

        Vector3f AP = new Vector3f(P).sub(A);
        float ap = AP.length();

        Vector3f BP = new Vector3f(P).sub(B);
        float bp = BP.length();

        // The motion vector AB is too short to give a direction here, so only the end position B
        // is tested against the puck.
        if (ab < StrikerDimension.EPSILON_DIST) {
            // The hitter (almost) did not move.
            if (bp < raySum) {
                collision = true;
                // The puck is pushed straight away from the striker's centre; the new vector
                // replaces the puck's direction object.
                Vector3f direction = new Vector3f(BP).normalize();
                puck.setDirection(direction);
                puck.setMinSpeed(speed); // after collision, hitter can eventually hit the puck away
            }
            if (this.trace) {
                System.out.println(String.format(
                    "%d: %s: Case 0: collision=%b A=(%7.3f,%7.3f,%7.3f) B=(%7.3f,%7.3f,%7.3f) ab=%7.3f P=(%7.3f,%7.3f,%7.3f) diffTimeMillis=%d speed=%7.3f puckSpeed=%7.3f",
                    System.currentTimeMillis(), getId(), collision, A.x, A.y, A.z, B.x, B.y, B.z, ab, P.x, P.y, P.z, diffTimeMillis, speed, puck.getSpeed()));
            }
            setPosition(B.x, B.y, B.z);
            // Only this branch updates the puck's hit flag; the other branches leave the previous
            // value in place.
            puck.setPlayerHitPuck(getId(), collision);
            return collision;
        }

        // Projection parameter of P on the segment: 0 when P's foot falls on A, 1 on B, negative
        // before A and above 1 past B. Example: A=(0,0,0), B=(1,0,0) and P=(0.5,0,0.2) give coefH
        // = 0.5.
        float coefH = (AP.dot(AB)) / AB.lengthSquared();

        // The puck lies behind the start point and out of reach of A, so a striker moving away
        // cannot touch it.
        if (coefH < 0 && ap > raySum) {
            if (this.trace) {
                System.out.println(String.format(
                    "%d: %s: Case <: collision=%b A=(%7.3f,%7.3f,%7.3f) B=(%7.3f,%7.3f,%7.3f) ab=%7.3f P=(%7.3f,%7.3f,%7.3f) diffTimeMillis=%d speed=%7.3f puckSpeed=%7.3f",
                    System.currentTimeMillis(), getId(), collision, A.x, A.y, A.z, B.x, B.y, B.z, ab, P.x, P.y, P.z, diffTimeMillis, speed, puck.getSpeed()));
            }
            setPosition(B.x, B.y, B.z);
            return collision;
        } else if (coefH > 1 && bp > raySum) {
            if (this.trace) {
                System.out.println(String.format(
                    "%d: %s: Case >: collision=%b A=(%7.3f,%7.3f,%7.3f) B=(%7.3f,%7.3f,%7.3f) ab=%7.3f P=(%7.3f,%7.3f,%7.3f) diffTimeMillis=%d speed=%7.3f puckSpeed=%7.3f",
                    System.currentTimeMillis(), getId(), collision, A.x, A.y, A.z, B.x, B.y, B.z, ab, P.x, P.y, P.z, diffTimeMillis, speed, puck.getSpeed()));
            }
            setPosition(B.x, B.y, B.z);
            return collision;
        }
        // Find the nearest point H on the line of motion of the hitter
        Vector3f H = new Vector3f(AB).mul(coefH).add(A);

        // H is the point on the motion line nearest to P, and hp is the least distance between the
        // striker's centre path and the puck.
        Vector3f HP = new Vector3f(P).sub(H);
        float hp = HP.length();

        // The path passes farther away than the sum of the radii, so the two discs never overlap.
        if (hp > raySum) {
            setPosition(B.x, B.y, B.z);
            if (this.trace) {
                System.out.println(String.format(
                    "%d: %s: Case /: collision=%b A=(%7.3f,%7.3f,%7.3f) B=(%7.3f,%7.3f,%7.3f) ab=%7.3f P=(%7.3f,%7.3f,%7.3f) diffTimeMillis=%d speed=%7.3f puckSpeed=%7.3f",
                    System.currentTimeMillis(), getId(), collision, A.x, A.y, A.z, B.x, B.y, B.z, ab, P.x, P.y, P.z, diffTimeMillis, speed, puck.getSpeed()));
            }
            return collision;
        }
        // In the right triangle H, M, P the hypotenuse is raySum, and hm is how far before H the
        // striker first touches the puck. Example: raySum 0.1 and hp 0.06 give hm = sqrt(0.01 -
        // 0.0036) = 0.08.
        collision = true; // there will be a collision
        // hm is the small "h" of the Pythagorus theorem.
        float hm = (float) Math.sqrt(raySum * raySum - hp * hp);

        // Find the point M the point on the line of motion of the hitter at which the hitter touch the puck:
        Vector3f HM = new Vector3f(AB).mul(-hm / ab);
        // M is H stepped back by hm along the unit direction AB/ab, which is the first point where
        // the two centres are exactly raySum apart.
        Vector3f M = new Vector3f(H).add(HM);

        // Since |P - M| equals raySum, dividing by raySum gives a unit vector from the touch point
        // to the puck centre.
        Vector3f direction = new Vector3f(P).sub(M).div(raySum); // MP_OVER_MT
        if (this.trace) {
            System.out.println(String.format(
                "%d: %s: Case X: collision=%b A=(%7.3f,%7.3f,%7.3f) B=(%7.3f,%7.3f,%7.3f) ab=%7.3f P=(%7.3f,%7.3f,%7.3f) diffTimeMillis=%d speed=%7.3f puckSpeed=%7.3f",
                System.currentTimeMillis(), getId(), collision, A.x, A.y, A.z, B.x, B.y, B.z, ab, P.x, P.y, P.z, diffTimeMillis, speed, puck.getSpeed()));
        }

        puck.setDirection(direction);
        puck.setMinSpeed(speed); // after collision, hitter can eventually hit the puck away
        // The striker stops at the touch point M rather than at B, so it does not overlap the puck
        // this frame.
        setPosition(M.x, M.y, M.z);
        return collision;
    }
}
