/*
 * Starts the game once: the first startApp makes a MissionsCanvas, shows it and runs it on its own
 * thread, and quit ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MissionsMIDlet extends MIDlet
{
    static MissionsMIDlet instance;
    private MissionsCanvas canvas = null;
    private boolean started;

    public MissionsMIDlet()
    {
        instance = this;
    }

    protected void startApp()
    {
        // startApp can be called again after a pause, so this flag keeps a second canvas and
        // thread from being made.
        if(!started)
        {
            started = true;
            canvas = new MissionsCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            (new Thread(canvas)).start();
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    public final synchronized void quit()
    {
        try
        {
            destroyApp(false);
            notifyDestroyed();
        }
        catch(Exception e) { }
    }
}
