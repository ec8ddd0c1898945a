/*
 * Checks through the camera's view matrix where a Cameraman's presets place the camera and how an
 * animated move between them ends, then checks that the camera's moves and turns follow its view.
 */
package com.caldalix.hockey;

import static org.junit.jupiter.api.Assertions.*;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.zenmero.engine.scene.Camera;

class CameramanTest {

    /**
     * Where a point of the world stands in front of the camera: x right, y up, -z ahead.
     */
    private static Vector3f seen(Camera camera, float x, float y, float z) {
        return camera.getViewMatrix().transformPosition(new Vector3f(x, y, z));
    }

    @Test
    void eachSideViewLooksAtItsStrikersHome() {
        Camera camera = new Camera();
        Cameraman cameraman = new Cameraman(camera);

        // In each side view, that side's striker home (x 1.4 for side 1, -1.4 for side 2) must lie
        // straight ahead, with 0.03 of slack in height.
        cameraman.setPosition(1, true, false);
        Vector3f home1 = seen(camera, 1.4f, 1.15f, 0);
        assertEquals(0, home1.x, 1e-4);
        assertEquals(0, home1.y, 0.03);
        assertTrue(home1.z < 0);

        cameraman.setPosition(2, true, false);
        Vector3f home2 = seen(camera, -1.4f, 1.15f, 0);
        assertEquals(0, home2.x, 1e-4);
        assertEquals(0, home2.y, 0.03);
        assertTrue(home2.z < 0);

        // From above: the centre of the table straight ahead
        cameraman.setPosition(1, false, false);
        Vector3f centre = seen(camera, 0, 1.15f, 0);
        assertEquals(0, centre.x, 1e-4);
        assertEquals(0, centre.y, 1e-4);
        assertEquals(-3.6f, centre.z, 1e-4);
    }

    @Test
    void anAnimatedMoveEndsOnThePresetAfterOneSecond() throws InterruptedException {
        Camera camera = new Camera();
        Cameraman cameraman = new Cameraman(camera);
        cameraman.setPosition(1, true, false);

        // The animated move starts from preset 1: just after the call the camera is still within
        // 0.5 of it, and after more than one second it sits exactly on preset 2.
        cameraman.setPosition(1, false, true);
        cameraman.update();
        assertTrue(camera.getPosition().distance(Cameraman.PRESET_POSITION_1) < 0.5f);

        Thread.sleep(1100);
        cameraman.update();
        assertEquals(Cameraman.PRESET_POSITION_2, camera.getPosition());
        assertEquals(Cameraman.PRESET_ROTATION_2, camera.getRotation());
    }

    @Test
    void movesFollowTheView() {
        Camera camera = new Camera();
        new Cameraman(camera).setPosition(1, true, false);

        float before = seen(camera, 1.4f, 1.15f, 0).length();
        // The point lies straight ahead, so moving forward 0.5 shortens its distance by exactly
        // 0.5, and moving left 0.5 shifts it 0.5 to the right in the view.
        camera.moveForward(0.5f);
        assertEquals(before - 0.5f, seen(camera, 1.4f, 1.15f, 0).length(), 1e-4);

        camera.moveLeft(0.5f);
        assertEquals(0.5f, seen(camera, 1.4f, 1.15f, 0).x, 1e-4);

        camera.addRotation(0, (float) Math.toRadians(-90));
        assertTrue(seen(camera, 1.4f, 1.15f, 0).x > 0);
    }
}
