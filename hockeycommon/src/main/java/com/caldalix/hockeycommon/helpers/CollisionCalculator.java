package com.caldalix.hockeycommon.helpers;

import org.joml.Vector3f;

/**
 * Finds whether a moving striker touches a moving puck within one time step, treating both as
 * circles in the x-z plane moving in straight lines at constant speed.
 */
public class CollisionCalculator {

    private static final float EPSILON = 1e-3f; // approximation for comparing floats

    private Vector3f A;             // striker center position at start time
    private Vector3f B;             // striker center position at end time
    private float strikerRay;       // striker ray
    private Vector3f P0;            // puck center position at start time
    private Vector3f puckDirection; // puck direction
    private float puckSpeed;        // puck speed
    private float puckRay;
    private long diffTimeMillis;

    private Vector3f puckNewPosition;
    private Vector3f puckNewDirection;
    private float puckNewSpeed;

    public static final float square(float x) {
        return x * x;
    }

    /**
     * Vectors are stored by reference and read, never modified, by checkCollision.
     */
    public CollisionCalculator(Vector3f A, Vector3f B, float strikerRay,
                               Vector3f P0, Vector3f puckDirection, float puckSpeed, float puckRay,
                               long diffTimeMillis) {
        this.A = A;
        this.B = B;
        this.strikerRay = strikerRay;
        this.P0 = P0;
        this.puckDirection = puckDirection;
        this.puckSpeed = puckSpeed;
        this.puckRay = puckRay;
        this.diffTimeMillis = diffTimeMillis;
    }

    /**
     * Initialize only striker and puck rays
     * @param strikerRay
     * @param puckRay
     */
    public CollisionCalculator(float strikerRay, float puckRay) {
        // Vectors stay null and diffTimeMillis stays 0 until set() is called, so checkCollision
        // throws before then.
        this.strikerRay = strikerRay;
        this.puckRay = puckRay;
    }

    /**
     * Set the parameters apart from striker and puck rays
     * @param A
     * @param B
     * @param P0
     * @param puckDirection
     * @param puckSpeed
     * @param diffTimeMillis
     */
    public void set(Vector3f A, Vector3f B, Vector3f P0, Vector3f puckDirection, float puckSpeed,
                    long diffTimeMillis) {
        this.A = A;
        this.B = B;
        this.P0 = P0;
        this.puckDirection = puckDirection;
        this.puckSpeed = puckSpeed;
        this.diffTimeMillis = diffTimeMillis;
    }

    /**
     * Check if the paddle A->B collides with the puck P0->P1 during time diffTimeMillis
     * @return true if collision (and then get result with the accessors)
     * or false if no collision (the accessors then give the puck motion without collision)
     */
    public boolean checkCollision() {
        // Zero would divide by zero in strikerSpeed. Times are milliseconds, speeds are units per
        // second: ab 0.04 over 20 ms gives 1000 * 0.04 / 20 = 2.
        if (diffTimeMillis == 0) {
            throw new RuntimeException("Hitter.checkCollisionWithPuck():diffTimeMillis=0");
        }

        boolean trace = true;
        boolean collision = false;

        // Contact happens when the centers are raySum apart, e.g. 0.1 + 0.05 = 0.15.
        float raySum = strikerRay + puckRay;        // sum of rays in collision distance

        // Compute the striker vector AB
        Vector3f AB = new Vector3f(B).sub(A);

        // length of striker motion (length of AB)
        float ab = AB.length();

        // get the speed of the striker from its motion length and diffTimeMillis
        float strikerSpeed = 1000.0f * ab / diffTimeMillis;

        // get the length of puck motion (length of P0P1)
        float p0p1 = puckSpeed * diffTimeMillis / 1000f;

        // Compute the puck motion vector P0P1
        Vector3f P0P1 = new Vector3f(puckDirection).mul(p0p1);

        // Compute P1: position of puck center at end time
        Vector3f P1 = new Vector3f(P0).add(P0P1);

        /*
        *          P1 = P0 + puckSpeed * diffTimeMillis * puckDirection;
         *
         *          ( (B.x-A.x)*t + (A.x - P0.x - (P1.x - P0.x)*t) )^2
         *          + ( (B.z-A.z)*t + (A.z - P0.z - (P1.z - P0.z)*t) )^2
         *              = (raySum)^2
         *          t^2 * [ (B.x-A.x)^2 + (P1.x-P0.x)^2 - 2*(B.x-A.x)*(P1.x-P0.x)
         *                  + (B.z-A.z)^2 + (P1.z-P0.z)^2 - 2*(B.z-A.z)*(P1.z-P0.z) ]
         *          + 2*t * [ (B.x-A.x)*(A.x-P0.x) - (P1.x-P0.x)*(A.x-P0.x)
         *                  + (B.z-A.z)*(A.z-P0.z) - (P1.z-P0.z)*(A.z-P0.z) ]
         *          + [ (A.x-P0.x)^2 + (A.z-P0.z)^2 - raySum^2 ] = 0
         *
         *          t^2 * [ (B.x-A.x-P1.x+P0.x)^2 + (B.z-A.z-P1.z+P0.z)^2 ]
         *          + t * [ 2*(A.x-P0.x) * (B.x-A.x-P1.x+P0.x)
         *                  + 2*(A.z-P0.z) * (B.z-A.z-P1.z+P0.z) ]
         *          + [ (A.x-P0.x)^2 + (A.z-P0.z)^2 - raySum^2 ] = 0
         *
         *              = a * t^2 + b * t + c
        */
        float a = square(B.x - A.x - P1.x + P0.x) + square(B.z - A.z - P1.z + P0.z);
        // Only x and z appear, so heights are ignored. a is the squared length of the relative
        // motion over the step, so it is never negative.
        float b = 2.0f * (A.x - P0.x) * (B.x - A.x - P1.x + P0.x) + 2.0f * (A.z - P0.z) * (B.z - A.z - P1.z + P0.z);
        // c < 0 means the two already overlap at t = 0; then t1 is negative and the root chosen is
        // t2, when they separate, or none if they still overlap at t = 1.
        float c = square(A.x - P0.x) + square(A.z - P0.z) - raySum * raySum;

        // delta = b^2 -4ac
        float delta = b * b - 4f * a * c;

        // tI is the time
        float tI = -1f;
        // Roots are fractions of the step: 0 at the start, 1 after diffTimeMillis.
        float t1 = -1f;
        float t2 = -1f;

        // Almost no relative motion, so the equation is treated as linear in t.
        if (a < EPSILON) {
            // b < 0 when they approach (contact) and b > 0 when they separate; near zero b reports
            // no collision.
            if (Math.abs(b) > EPSILON) {
                // single root
                t1 = - c / b;
                if (0f <= t1 && t1 <= 1f) {
                    tI = t1;
                    collision = true;
                }
            }
            // else no collision
        } else {
            // quadratic equation
            if (delta >= 0) {
                // 1 or 2 roots
                t1 = (-b - (float)Math.sqrt(delta)) / (2f * a);
                t2 = (-b + (float)Math.sqrt(delta)) / (2f * a);
                // Keep the earliest root within [0, 1]; since a > 0, t1 <= t2.
                if (0f <= t1 && t1 <= 1f && (tI < 0f || t1 < tI)) {
                    tI = t1;
                }
                if (0f <= t2 && t2 <= 1f && (tI < 0f || t2 < tI)) {
                    tI = t2;
                }
                // collision only if a root lies within the time interval
                collision = tI >= 0f;
            }
            // else no collision
        }

        // At tI the centers are raySum apart, so the new direction points from striker center to
        // puck center. The puck keeps the faster of the two speeds for the remaining (1 - tI) of
        // the step, e.g. speed 2, 20 ms, tI 0.5 gives 2 * 20 * 0.5 / 1000 = 0.02.
        if (collision) {
            // exact collision point
            Vector3f C = new Vector3f(AB).mul(tI).add(A);

            // puck center position at collision time
            Vector3f P2 = new Vector3f(P0P1).mul(tI).add(P0);

            // compute new puck movement direction
            puckNewDirection = new Vector3f(P2).sub(C).normalize();

            // new speed is max of puck speed or striker speed
            puckNewSpeed = Math.max(strikerSpeed, puckSpeed);

            // Compute new target position of puck after collision
            puckNewPosition = new Vector3f(puckNewDirection).mul(puckNewSpeed * diffTimeMillis * (1.0f - tI) / 1000.0f).add(P2);

            // trace is always true, so every call prints to standard output.
            if (trace) {
                System.out.println(String.format(
                        "%d: collision=%b \nA=(%7.3f,%7.3f,%7.3f) B=(%7.3f,%7.3f,%7.3f) C=(%7.3f,%7.3f,%7.3f) ab=%7.3f speed=%7.3f \n" +
                                "P0=(%7.3f,%7.3f,%7.3f) P1=(%7.3f,%7.3f,%7.3f) P2=(%7.3f,%7.3f,%7.3f) puckSpeed=%7.3f\n" +
                                "CP2=%7.3f diffTimeMillis=%d",
                        System.currentTimeMillis(), collision, A.x, A.y, A.z, B.x, B.y, B.z, C.x, C.y, C.z, ab, strikerSpeed,
                        P0.x, P0.y, P0.z, P1.x, P1.y, P1.z, P2.x, P2.y, P2.z, puckSpeed, new Vector3f(P2).sub(C).length(), diffTimeMillis));
                System.out.println(String.format(
                        "puckNewPos=(%7.3f,%7.3f,%7.3f) puckNewDir=(%7.3f,%7.3f,%7.3f) puckNewSpeed=%7.3f",
                        puckNewPosition.x, puckNewPosition.y, puckNewPosition.z, puckNewDirection.x, puckNewDirection.y, puckNewDirection.z, puckNewSpeed));
            }
        } else {
            // Without contact the puck's own direction vector is handed back by reference and P1
            // is its free end position.
            puckNewDirection = puckDirection;
            puckNewSpeed = puckSpeed;
            puckNewPosition = P1;

            if (trace) {
                System.out.println(String.format(
                        "%d: collision=%b \nA=(%7.3f,%7.3f,%7.3f) B=(%7.3f,%7.3f,%7.3f) ab=%7.3f \n" +
                                "P0=(%7.3f,%7.3f,%7.3f) P1=(%7.3f,%7.3f,%7.3f)\n" +
                                "diffTimeMillis=%d speed=%7.3f puckSpeed=%7.3f",
                        System.currentTimeMillis(), collision, A.x, A.y, A.z, B.x, B.y, B.z, ab,
                        P0.x, P0.y, P0.z, P1.x, P1.y, P1.z,
                        diffTimeMillis, strikerSpeed, puckSpeed));
            }
        }
        return collision;
    }

    /**
     * Get new puck position after collision
     * @return new position vector
     */
    public Vector3f getPuckNewPosition() {
        // Null until checkCollision has run.
        return puckNewPosition;
    }

    /**
     * Get new puck direction after collision
     * @return new direction vector
     */
    public Vector3f getPuckNewDirection() {
        return puckNewDirection;
    }

    /**
     * Get new puck speed after collision
     * @return new puck speed
     */
    public float getPuckNewSpeed() {
        return puckNewSpeed;
    }

}
