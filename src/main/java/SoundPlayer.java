/*
 * Queues up to three sound requests and plays them on two MMAPI players, with sounds 0 to 2 on one
 * channel and 3 upward on the other. addSound fills the queue, and each run call takes one step.
 * That step either purges queued sound 2 when clearRequested is set, or tries the head entry,
 * which is removed only once it succeeds, so a busy channel leaves it for a later run.
 * currentSound records what each channel holds, so a repeated sound is rewound rather than
 * reloaded. stopAll closes both players and empties the queue.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
    implements Runnable
{

    private static MissionsCanvas game;
    /**
     * Write index for addSound, held at 2 or below; once it reaches 2, every further add lands in
     * row 2.
     */
    private byte queueSize;
    /**
     * When true, the next run call spends its step removing every queued sound 2 instead of
     * playing, then clears the flag.
     */
    boolean clearRequested;
    /**
     * Sound id loaded in each channel's player, or -1 when that player is empty.
     */
    private byte currentSound[];
    /**
     * Three rows of {sound, interrupt}, where a sound of -1 marks an empty row. Rows are rotated
     * rather than copied, so the same three row arrays are reused.
     */
    private byte queue[][];
    /**
     * Volume for each soundLevel 0 to 3: row 0 is used for sounds below 11 and row 1 for the rest.
     * Level 0 maps to volume 0.
     */
    private byte volumeLevels[][];
    /**
     * One player per channel; being static, the array is shared by every instance.
     */
    static Player players[];

    SoundPlayer(MissionsCanvas gameCanvas)
    {
        currentSound = new byte[2];
        volumeLevels = new byte[2][4];
        game = gameCanvas;
        queue = new byte[3][2];
        queue[0][0] = -1;
        queue[1][0] = -1;
        queue[2][0] = -1;
        currentSound[0] = -1;
        currentSound[1] = -1;
        players = new Player[2];
        volumeLevels[0][0] = 0;
        volumeLevels[0][1] = 60;
        volumeLevels[0][2] = 95;
        volumeLevels[0][3] = 65;
        volumeLevels[1][0] = 0;
        volumeLevels[1][1] = 70;
        volumeLevels[1][2] = 100;
        volumeLevels[1][3] = 100;
    }

    public final void run()
    {
        try
        {
            if(clearRequested)
            {
                try
                {
                    for(int i = 0; i < 3; i++)
                    {
                        if(queue[i][0] != 2)
                        {
                            continue;
                        }
                        queue[i][0] = -1;
                        queueSize--;
                        byte removed[] = queue[i];
                        for(int j = i; j < 2; j++)
                        {
                            queue[j] = queue[j + 1];
                        }

                        queue[2] = removed;
                        queue[2][0] = -1;
                        // The next row has moved into slot i, so slot i is checked again.
                        i--;
                    }

                    // queueSize can count fewer rows than are filled, so removing three matches
                    // from a count of 2 would reach -1; the count is clamped back to 0.
                    if(queueSize < 0)
                    {
                        queueSize = 0;
                    }
                }
                catch(Exception exception)
                {
                    MissionsCanvas.log((new StringBuffer()).append("removeAllAssault: ").append(exception).toString());
                }
                clearRequested = false;
            } else
            if(queue[0][0] != -1)
            {
                // Sounds numbered below 50 are played; 50 and above are only loaded ahead of time
                if(queue[0][0] < 50)
                {
                    if(tryPlaySound(queue[0][0], queue[0][1]))
                    {
                        removeFirstSound();
                    }
                } else
                if(prepareSound(queue[0][0]))
                {
                    removeFirstSound();
                }
            }
        }
        catch(Exception e)
        {
            MissionsCanvas.log((new StringBuffer()).append("gamesound run: ").append(e).toString());
        }
    }

    /**
     * Nothing is queued while soundLevel is 0. A nonzero interrupt lets this sound cut off
     * whatever is playing when its turn comes.
     */
    public final void addSound(byte sound, byte interrupt)
    {
        try
        {
            if(game.soundLevel != 0)
            {
                queue[queueSize][0] = sound;
                queue[queueSize][1] = interrupt;
                if(queueSize < 2)
                {
                    queueSize++;
                }
            }
        }
        catch(Exception exception)
        {
            MissionsCanvas.log((new StringBuffer()).append("addSound: ").append(exception).toString());
        }
    }

    /**
     * Moves rows 1 and 2 forward and puts the old head row at the back, blanked, so no row array
     * is lost.
     */
    private void removeFirstSound()
    {
        try
        {
            byte first[] = queue[0];
            queue[0] = queue[1];
            queue[1] = queue[2];
            queue[2] = first;
            queue[2][0] = -1;
            queue[2][1] = 0;
            queueSize--;
            if(queueSize < 0)
            {
                queueSize = 0;
            }
        }
        catch(Exception exception)
        {
            MissionsCanvas.log((new StringBuffer()).append("addSound: ").append(exception).toString());
        }
    }

    /**
     * Returns true once the sound has started, and false when it must wait or loading failed,
     * which leaves it at the head of the queue. For example, sound 5 goes to channel 1 and loads
     * /res/5.wav, and sound 12 loads /res/12.mid.
     */
    private boolean tryPlaySound(byte sound, byte interrupt)
    {
        byte channel = sound >= 3 ? (byte)1 : 0;
        try
        {
            // Without the interrupt flag, a sound that is still playing is not cut off
            if(interrupt == 0 && (players[0] != null && players[0].getState() == Player.STARTED || players[1] != null && players[1].getState() == Player.STARTED))
            {
                return false;
            }
            // Both channels are stopped and awaited until they leave STARTED, so only one
            // sound is ever audible.
            if(players[0] != null && players[0].getState() == Player.STARTED)
            {
                players[0].stop();
            }
            for(; players[0] != null && players[0].getState() == Player.STARTED; Thread.sleep(1L));
            if(players[1] != null && players[1].getState() == Player.STARTED)
            {
                players[1].stop();
            }
            for(; players[1] != null && players[1].getState() == Player.STARTED; Thread.sleep(1L));
            // A different sound closes the channel's old player and loads a new one; the same
            // sound skips this and is only rewound.
            if(sound != currentSound[channel])
            {
                if(players[channel] != null)
                {
                    players[channel].close();
                    players[channel] = null;
                }
                if(sound <= 11)
                {
                    players[channel] = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer().append("/res/").append(sound).append(".wav").toString()), "audio/x-wav");
                } else
                {
                    players[channel] = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer().append("/res/").append(sound).append(".mid").toString()), "audio/midi");
                }
                players[channel].realize();
                // Busy-waits until the player reaches REALIZED.
                for(; players[channel] != null && players[channel].getState() != Player.REALIZED; Thread.sleep(1L));
            }
            VolumeControl volumecontrol = (VolumeControl)players[channel].getControl("VolumeControl");
            // Sound 11 loads as wav but takes row 1 levels. With soundLevel 2, sound 4 plays at 95
            // and sound 20 at 100.
            if(sound < 11)
            {
                volumecontrol.setLevel(volumeLevels[0][game.soundLevel]);
            } else
            {
                volumecontrol.setLevel(volumeLevels[1][game.soundLevel]);
            }
            // Rewinding lets a player that already holds this sound start again from the
            // beginning.
            players[channel].setMediaTime(0L);
            players[channel].start();
            // Recorded only after a successful start, so an exception leaves the id unchanged.
            currentSound[channel] = sound;
            return true;
        }
        catch(Exception exception)
        {
            MissionsCanvas.log((new StringBuffer()).append("tryPlaySound: ").append(exception).toString());
        }
        return false;
    }

    /**
     * Loads the sound id minus 50 into its channel without playing it, so a later play of that id
     * skips loading. For example, 53 becomes sound 3 on channel 1. A playing channel returns false
     * and leaves the request queued.
     */
    private boolean prepareSound(byte sound)
    {
        try
        {
            sound -= 50;
            byte channel = sound >= 3 ? (byte)1 : 0;
            if(players[channel] != null && players[channel].getState() == Player.STARTED)
            {
                return false;
            }
            if(sound != currentSound[channel])
            {
                if(players[channel] != null)
                {
                    players[channel].close();
                    players[channel] = null;
                }
                if(sound <= 11)
                {
                    players[channel] = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer().append("/res/").append(sound).append(".wav").toString()), "audio/x-wav");
                } else
                {
                    players[channel] = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer().append("/res/").append(sound).append(".mid").toString()), "audio/midi");
                }
                // Unlike tryPlaySound, this does not wait for the player to reach REALIZED.
                players[channel].realize();
                currentSound[channel] = sound;
            }
            return true;
        }
        catch(Exception exception)
        {
            MissionsCanvas.log((new StringBuffer()).append("prepareSound: ").append(exception).toString());
        }
        return false;
    }

    /**
     * Stop errors are ignored so the player is still closed. Afterwards every channel is empty,
     * and the next play of any sound reloads it from its resource.
     */
    public final void stopAll()
    {
        for(int i = 0; i < 2; i++)
        {
            if(players[i] != null)
            {
                if(players[i].getState() == Player.STARTED)
                {
                    try
                    {
                        players[i].stop();
                    }
                    catch(Exception e) { }
                }
                players[i].close();
            }
            players[i] = null;
            currentSound[i] = -1;
        }

        queue[0][0] = -1;
        queue[1][0] = -1;
        queue[2][0] = -1;
        queue[0][1] = 0;
        queue[1][1] = 0;
        queue[2][1] = 0;
        queueSize = 0;
    }
}
