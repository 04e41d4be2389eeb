/*
 * Playback control contract: start, pause, and ask whether audio is playing.
 */
package com.bp.sdkplatform.chat;

public interface BPMusicController {
    void play();

    void pause();

    boolean isPlaying();
}
