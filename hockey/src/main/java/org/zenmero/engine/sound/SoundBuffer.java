/*
 * Decodes a whole Ogg Vorbis file into 16-bit samples and uploads them to a new OpenAL buffer,
 * which needs a current OpenAL context such as the one SoundManager creates.
 */
package org.zenmero.engine.sound;

import static org.lwjgl.openal.AL10.*;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.lwjgl.stb.STBVorbis;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.libc.LibCStdlib;

/**
 * An OpenAL buffer filled with an Ogg Vorbis file, decoded by stb_vorbis.
 */
public class SoundBuffer {

    private final int bufferId;

    public SoundBuffer(String filePath) {
        bufferId = alGenBuffers();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer channels = stack.mallocInt(1);
            IntBuffer sampleRate = stack.mallocInt(1);
            // Returns null when the file can't be read or decoded; otherwise it also fills in the
            // channel count and the sample rate.
            ShortBuffer pcm = STBVorbis.stb_vorbis_decode_filename(filePath, channels, sampleRate);
            if (pcm == null) {
                throw new RuntimeException("Could not load sound file [" + filePath + "]");
            }
            alBufferData(bufferId, channels.get(0) == 1 ? AL_FORMAT_MONO16 : AL_FORMAT_STEREO16, pcm, sampleRate.get(0));
            // OpenAL copies the samples in alBufferData, so the memory stb_vorbis allocated can be
            // freed right away.
            LibCStdlib.free(pcm);
        }
    }

    public void cleanup() {
        alDeleteBuffers(bufferId);
    }

    public int getBufferId() {
        return bufferId;
    }
}
