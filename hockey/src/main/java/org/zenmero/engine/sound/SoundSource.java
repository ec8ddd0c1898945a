/*
 * Wraps one OpenAL source whose looping and relative flags are fixed at creation; a buffer is
 * attached by id, and the source is played, stopped or queried.
 */
package org.zenmero.engine.sound;

import static org.lwjgl.openal.AL10.*;

import org.joml.Vector3f;

/**
 * An OpenAL source. A relative source is placed relative to the listener.
 */
public class SoundSource {

    private final int sourceId;

    public SoundSource(boolean loop, boolean relative) {
        sourceId = alGenSources();
        alSourcei(sourceId, AL_LOOPING, loop ? AL_TRUE : AL_FALSE);
        alSourcei(sourceId, AL_SOURCE_RELATIVE, relative ? AL_TRUE : AL_FALSE);
    }

    public void cleanup() {
        stop();
        alDeleteSources(sourceId);
    }

    public boolean isPlaying() {
        // Paused, stopped and never-played sources all report false.
        return alGetSourcei(sourceId, AL_SOURCE_STATE) == AL_PLAYING;
    }

    public void play() {
        alSourcePlay(sourceId);
    }

    public void setBuffer(int bufferId) {
        // Stopping first matters because OpenAL rejects a buffer change on a playing or paused
        // source.
        stop();
        alSourcei(sourceId, AL_BUFFER, bufferId);
    }

    public void setPosition(Vector3f position) {
        alSource3f(sourceId, AL_POSITION, position.x, position.y, position.z);
    }

    public void stop() {
        alSourceStop(sourceId);
    }
}
