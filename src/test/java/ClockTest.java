import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MidletB and ClockCanvas in MicroEmulator headless, with a new in-memory record
 * store for each test, and uses the app as a person would: keys in, then the painted screen, the
 * record store or the MIDlet's end out.
 */
public class ClockTest
{
    //colours of the blank placeholder images
    static final int SPLASH = 0x000080;
    static final int POINTER = 0xFFFF00;
    static final int WHITE = 0xFFFFFF;

    static final int W = 176;
    static final int H = 220;

    MIDlet midlet;

    @Before
    public void start()
    {
        MIDlet before = MIDletBridge.getCurrentMIDlet();

        Headless.main(new String[] {"--rms", "memory", "MidletB"});

        this.waitForStart(before);
    }

    @Test
    public void startShowsTheMenuAtOnceOnAnEmptyStore() throws Exception
    {
        Object canvas = this.display().getCurrent();
        assertEquals("ClockCanvas", canvas.getClass().getName());
        assertTrue(this.display().isFullScreenMode());

        this.waitForMenu(false);

        //a resume keeps the one canvas
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertTrue(this.display().getCurrent() == canvas);
    }

    void waitForStart(MIDlet before)
    {
        this.waitFor(() -> MIDletBridge.getCurrentMIDlet() != before
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MidletB")
                && this.display().getCurrent() != null
                && this.display().getCurrent().getClass().getName().equals("ClockCanvas"));

        this.midlet = MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Waits for the splash with the pointer on the first option, and checks whether the daylight
     * notice came before it.
     */
    void waitForMenu(boolean notice)
    {
        boolean[] seen = new boolean[1];

        this.waitFor(() ->
        {
            int[] s = this.screen();
            seen[0] |= this.showsNotice(s);
            return at(s, 100, 150) == SPLASH && this.pointer(s) == 1;
        });

        assertEquals(notice, seen[0]);
    }

    void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 20000;

        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            this.sleep(20);
        }
    }

    void sleep(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }

    DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * The app draws straight into the buffer that paint copies, so a copy taken mid-frame is torn:
     * this takes copies until two, 30 ms apart, are the same.
     */
    int[] screen()
    {
        int[] last = null;

        while (true)
        {
            Image image = Image.createImage(W, H);
            this.display().paint(image.getGraphics());
            int[] s = pixels(image);

            if (Arrays.equals(s, last)) return s;

            last = s;
            this.sleep(30);
        }
    }

    static int[] pixels(Image image)
    {
        int[] rgb = new int[W * H];
        image.getRGB(rgb, 0, W, 0, 0, W, H);

        return rgb;
    }

    static int at(int[] s, int x, int y)
    {
        return s[y * W + x] & 0xFFFFFF;
    }

    static int fontHeight()
    {
        return Font.getDefaultFont().getHeight();
    }

    //whether any pixel in the box has the colour
    static boolean has(int[] s, int x0, int y0, int x1, int y1, int colour)
    {
        for (int y = y0; y < y1; y++)
        {
            for (int x = x0; x < x1; x++)
            {
                if (at(s, x, y) == colour) return true;
            }
        }

        return false;
    }

    int pointer(int[] s)
    {
        for (int x = 1; x <= 133; x += 44)
        {
            if (at(s, x + 20, 39) == POINTER) return x;
        }

        return -1;
    }

    //white text at the top of an otherwise black screen
    boolean showsNotice(int[] s)
    {
        return at(s, W - 2, H - 2) == 0 && has(s, 0, 0, W, fontHeight(), WHITE);
    }
}
