// A stand-in for the maker's library, written from the canvas's calls: what the canvas asks of
// its sound player.
package com.capcomeuro.midp;

public interface SoundManager {
    // Four tables indexed by sound: the channel it plays on, the number of its file, its
    // priority, and how many times it plays.
    void configure(byte[] channels, byte[] files, byte[] priorities, byte[] repeats);

    // Per sound, its loudness as a percent of the volume.
    void setLevels(byte[] levels);

    // The volume, 0 to 100.
    void setVolume(byte volume);

    int getVolume();

    // Queues the sound to start at the next update; it plays as many times as its repeat entry.
    void play(byte sound);

    // Queues the sound to start at the next update, looping until stopped.
    void playLooped(byte sound);

    // Starts what is queued now, without waiting for the next update.
    void playQueued();

    // Queues the sound looped again unless it is already playing on its channel.
    void resume(byte sound);

    // Stops every sound and drops what is queued.
    void stop();

    // Called once a frame: starts what is queued.
    void update();
}
