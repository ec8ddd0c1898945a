/*
 * Registers a fixed set of named sound sources with the engine's SoundManager and plays them at a
 * given 3D position. A single lazily created instance tracks whether registration has run, so init
 * does its work once and playSound triggers it on demand. cleanup hands release of everything to
 * SoundManager.
 */
package com.caldalix.hockey;

import org.joml.Vector3f;
import org.zenmero.engine.sound.SoundBuffer;
import org.zenmero.engine.sound.SoundManager;
import org.zenmero.engine.sound.SoundSource;

/**
 * SoundLoader is a helper of the SoundManager class. IT Loads all the sound source.
 */
public class SoundLoader {

    /**
     * Set only after all five sources are registered; it stops init from registering them a second
     * time.
     */
    private boolean initialized;
    private static SoundLoader instance = null;

    public static final SoundLoader getInstance() {
        if (instance == null) {
            instance = new SoundLoader();
        }
        return instance;
    }

    private SoundLoader() {
        initialized = false;
    }

    /**
     * Builds one buffer from the file and one source bound to that buffer's id. It then registers
     * both with SoundManager, the source under soundSourceId so that playSound can look it up by
     * that key.
     */
    private void addResource(String soundSourceId, String filename) {
        SoundManager sndMng = SoundManager.getInstance();

        SoundBuffer soundBuffer = new SoundBuffer(filename);
        SoundSource soundSource = new SoundSource(false, false);
        soundSource.setBuffer(soundBuffer.getBufferId());

        sndMng.addSoundBuffer(soundBuffer);
        sndMng.addSoundSource(soundSourceId, soundSource);
    }

    /**
     * Only needs to be called once.
     */
    public void init(){
        if (initialized) {
            return;
        }

        addResource("puck-table", "resources/sounds/BasicListeningEarcon.ogg");
        addResource("player1-win", "resources/sounds/mixkit-winning-chimes-2015.ogg");
        addResource("player1-lose", "resources/sounds/mixkit-player-losing-or-failing-2042.ogg");
        addResource("hitter-puck", "resources/sounds/Windows Pop-up Blocked.ogg");
        // hitter-puck and puck-hitter load the same file, each into its own buffer and source.
        addResource("puck-hitter", "resources/sounds/Windows Pop-up Blocked.ogg");

        initialized = true;
    }

    public void playSound(String soundSourceId, Vector3f position) {
        if (!initialized) {
            init();
        }

        SoundManager sndMng = SoundManager.getInstance();
        SoundSource soundSource = sndMng.getSoundSource(soundSourceId);
        soundSource.setPosition(position);
        sndMng.playSoundSource(soundSourceId);
    }

    public void cleanup() {
        SoundManager.getInstance().cleanup();
    }
    
}
