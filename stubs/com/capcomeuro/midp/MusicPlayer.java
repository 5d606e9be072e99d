// A stand-in for the maker's library, written from the canvas's calls: plays the game's sounds,
// the WAV resources /snd/N.wav, through javax.microedition.media.
package com.capcomeuro.midp;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer implements SoundManager {
    private byte[] channels;
    private byte[] files;
    private byte[] priorities;
    private byte[] repeats;
    private byte[] levels;
    private int volume = 100;
    // Per channel: its player, the sound that player plays (-1 none), and the sound queued on it
    // (-1 none) with whether it loops.
    private Player[] players;
    private int[] playing;
    private int[] queued;
    private boolean[] queuedLoops;

    // priorityCount: the priority table's values run from 0 to priorityCount - 1.
    // soundCount: the length of the tables; every sound plays at full level until setLevels.
    // channelCount: how many sounds play at once, one on each channel; a sound started on a
    // channel stops the one playing there.
    public MusicPlayer(int priorityCount, int soundCount, int channelCount) {
        levels = new byte[soundCount];
        for (int i = 0; i < soundCount; i++)
            levels[i] = 100;
        players = new Player[channelCount];
        playing = new int[channelCount];
        queued = new int[channelCount];
        queuedLoops = new boolean[channelCount];
        for (int i = 0; i < channelCount; i++) {
            playing[i] = -1;
            queued[i] = -1;
        }
    }

    public void configure(byte[] channels, byte[] files, byte[] priorities, byte[] repeats) {
        this.channels = channels;
        this.files = files;
        this.priorities = priorities;
        this.repeats = repeats;
    }

    public void setLevels(byte[] levels) {
        this.levels = levels;
    }

    public void setVolume(byte volume) {
        this.volume = volume;
        for (int c = 0; c < players.length; c++)
            applyLevel(c);
    }

    public int getVolume() {
        return volume;
    }

    public void play(byte sound) {
        queue(sound, false);
    }

    public void playLooped(byte sound) {
        queue(sound, true);
    }

    public void playQueued() {
        for (int c = 0; c < players.length; c++) {
            int sound = queued[c];
            if (sound < 0)
                continue;
            queued[c] = -1;
            // A sound of lower priority does not cut one that is still playing.
            if (isPlaying(c) && priorities[playing[c]] > priorities[sound])
                continue;
            start(c, sound, queuedLoops[c]);
        }
    }

    public void resume(byte sound) {
        int c = channels[sound];
        if (playing[c] != sound || !isPlaying(c))
            queue(sound, true);
    }

    public void stop() {
        for (int c = 0; c < players.length; c++) {
            close(c);
            queued[c] = -1;
        }
    }

    public void update() {
        playQueued();
    }

    // Of two sounds queued on a channel before they start, the one of higher priority stays.
    private void queue(int sound, boolean loop) {
        int c = channels[sound];
        if (queued[c] < 0 || priorities[sound] >= priorities[queued[c]]) {
            queued[c] = sound;
            queuedLoops[c] = loop;
        }
    }

    private boolean isPlaying(int c) {
        return players[c] != null && players[c].getState() == Player.STARTED;
    }

    private void start(int c, int sound, boolean loop) {
        close(c);
        try {
            Player player = Manager.createPlayer(
                    getClass().getResourceAsStream("/snd/" + files[sound] + ".wav"), "audio/x-wav");
            players[c] = player;
            playing[c] = sound;
            player.realize();
            applyLevel(c);
            int count = loop ? -1 : repeats[sound];
            if (count != 1)
                player.setLoopCount(count);
            player.start();
        } catch (Exception e) {
        }
    }

    // Where the channel's player has a volume control, sets it to the volume times the sound's
    // level; a player that has closed itself may refuse.
    private void applyLevel(int c) {
        if (players[c] == null)
            return;
        try {
            VolumeControl control = (VolumeControl) players[c].getControl("VolumeControl");
            if (control != null)
                control.setLevel(volume * levels[playing[c]] / 100);
        } catch (Exception e) {
        }
    }

    private void close(int c) {
        if (players[c] != null) {
            players[c].close();
            players[c] = null;
            playing[c] = -1;
        }
    }
}
