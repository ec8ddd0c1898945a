/*
 * Owns the OpenAL device and context for the whole program, together with the buffers and named
 * sources registered with it. The first getInstance call opens the device. cleanup releases the
 * sources, then the buffers, then the context and the device. The listener is set from outside,
 * and updateListenerPosition moves it to follow a camera.
 */
package org.zenmero.engine.sound;

import static org.lwjgl.openal.ALC10.*;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALCCapabilities;
import org.zenmero.engine.scene.Camera;

/**
 * The default OpenAL device and its sources, buffers and listener. Created on the first call.
 */
public class SoundManager {

    private static SoundManager instance = null;

    private final long device;
    private final long context;
    private final List<SoundBuffer> soundBufferList;
    private final Map<String, SoundSource> soundSourceMap;
    private SoundListener listener;

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    private SoundManager() {
        soundBufferList = new ArrayList<>();
        soundSourceMap = new HashMap<>();

        device = alcOpenDevice((ByteBuffer) null);
        if (device == 0L) {
            throw new IllegalStateException("Failed to open the default OpenAL device.");
        }
        // Device capabilities are read before a context exists; AL capabilities can only be
        // created once the context is current.
        ALCCapabilities deviceCaps = ALC.createCapabilities(device);
        context = alcCreateContext(device, (IntBuffer) null);
        if (context == 0L) {
            throw new IllegalStateException("Failed to create OpenAL context.");
        }
        alcMakeContextCurrent(context);
        AL.createCapabilities(deviceCaps);
    }

    public void addSoundBuffer(SoundBuffer soundBuffer) {
        soundBufferList.add(soundBuffer);
    }

    /**
     * A second source under the same name replaces the first in the map.
     */
    public void addSoundSource(String name, SoundSource soundSource) {
        soundSourceMap.put(name, soundSource);
    }

    public void cleanup() {
        // Sources go first because OpenAL refuses to delete a buffer still attached to a source;
        // the context is released from the thread before it is destroyed.
        soundSourceMap.values().forEach(SoundSource::cleanup);
        soundSourceMap.clear();
        soundBufferList.forEach(SoundBuffer::cleanup);
        soundBufferList.clear();
        alcMakeContextCurrent(0L);
        alcDestroyContext(context);
        alcCloseDevice(device);
    }

    public SoundSource getSoundSource(String name) {
        return soundSourceMap.get(name);
    }

    /**
     * A source that is already playing is not restarted.
     */
    public void playSoundSource(String name) {
        SoundSource soundSource = soundSourceMap.get(name);
        if (soundSource != null && !soundSource.isPlaying()) {
            soundSource.play();
        }
    }

    public void setListener(SoundListener listener) {
        this.listener = listener;
    }

    /**
     * The listener stands where the camera is and faces along its view.
     */
    public void updateListenerPosition(Camera camera) {
        // setListener must have been called first. The inverse of the view matrix holds the
        // camera's world position in its translation, and invert writes into a new matrix, leaving
        // the camera's own untouched.
        Matrix4f viewMatrix = camera.getViewMatrix();
        listener.setPosition(viewMatrix.invert(new Matrix4f()).getTranslation(new Vector3f()));
        // positiveZ gives the camera's backward axis in world space, so it is negated to get the
        // facing direction.
        Vector3f at = viewMatrix.positiveZ(new Vector3f()).negate();
        Vector3f up = viewMatrix.positiveY(new Vector3f());
        listener.setOrientation(at, up);
    }
}
