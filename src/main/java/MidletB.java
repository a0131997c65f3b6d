import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The app's MIDlet, the class the phone's runtime starts. It hands the screen to one ClockCanvas,
 * which runs the whole app on its own thread.
 */
public class MidletB extends MIDlet
{
    ClockCanvas canvas;

    public void startApp()
    {
        //startApp runs again after each pauseApp, so the canvas and its thread are made only once
        if (this.canvas == null)
        {
            this.canvas = new ClockCanvas(this);

            Display.getDisplay(this).setCurrent(this.canvas);

            this.canvas.start();
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        this.notifyDestroyed();
    }
}
