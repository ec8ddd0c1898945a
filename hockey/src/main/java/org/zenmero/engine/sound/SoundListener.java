package org.zenmero.engine.sound;

import static org.lwjgl.openal.AL10.*;

import org.joml.Vector3f;

/**
 * The OpenAL listener: where the sounds are heard from, and which way it faces.
 */
public class SoundListener {

    public SoundListener(Vector3f position) {
        alListener3f(AL_POSITION, position.x, position.y, position.z);
        alListener3f(AL_VELOCITY, 0, 0, 0);
    }

    public void setOrientation(Vector3f at, Vector3f up) {
        float[] data = new float[]{at.x, at.y, at.z, up.x, up.y, up.z};
        alListenerfv(AL_ORIENTATION, data);
    }

    public void setPosition(Vector3f position) {
        alListener3f(AL_POSITION, position.x, position.y, position.z);
    }
}
