import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Runs the real MidletB and ClockCanvas in MicroEmulator headless, with a new in-memory record
 * store for each test, and uses the app as a person would: keys in, then the painted screen, the
 * record store or the MIDlet's end out.
 */
public class ClockTest
{
    //colours of the blank placeholder images
    static final int BACK = 0xC0C0C0;
    static final int LED = 0xFF0000;
    static final int SPLASH = 0x000080;
    static final int POINTER = 0xFFFF00;
    static final int DOWN_ARROW = 0x808080;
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

    @Test
    public void leftAndRightMoveThePointerWithinTheFourOptions()
    {
        this.waitForMenu(false);

        this.tap(Canvas.LEFT);
        this.move(Canvas.RIGHT, 45);
        this.move(Canvas.RIGHT, 89);
        this.move(Canvas.RIGHT, 133);

        this.tap(Canvas.RIGHT);
        this.move(Canvas.LEFT, 89);
        this.move(Canvas.LEFT, 45);
        this.move(Canvas.LEFT, 1);
    }

    @Test
    public void firstOptionShowsTheBinaryClock()
    {
        this.choose(1);

        this.checkBinary(0);
    }

    @Test
    public void secondOptionShowsTheAnalogueClockWithTheDay()
    {
        this.choose(2);

        this.waitFor(() -> this.analogueShowsToday(this.screen()));
    }

    @Test
    public void thirdOptionAsksThePlatformToOpenTheSite()
    {
        StringBuffer heard = new StringBuffer();
        Message.addListener((level, title, text, e) -> heard.append(text));

        this.choose(3);

        this.waitFor(() -> heard.indexOf("http://freeclockapps.example/") >= 0);

        //the app goes on in its menu
        this.move(Canvas.LEFT, 45);
        assertTrue(MIDletBridge.getCurrentMIDlet() == this.midlet);
    }

    @Test
    public void fourthOptionEndsTheMidlet()
    {
        this.choose(4);

        this.waitFor(() -> MIDletBridge.getCurrentMIDlet() != this.midlet);
    }

    @Test
    public void holdingLeftOrRightSwitchesTheClock()
    {
        this.choose(1);
        this.waitFor(() -> this.showsBinary(this.screen()));

        this.hold(Canvas.LEFT, () -> this.analogueShowsToday(this.screen()));
        this.hold(Canvas.RIGHT, () -> this.showsBinary(this.screen()));
    }

    @Test
    public void holdingUpSavesDaylightTimeAndDownStandardTime() throws Exception
    {
        this.choose(1);
        this.waitFor(() -> this.showsBinary(this.screen()));

        this.hold(Canvas.UP, () -> this.saved() == 1);
        this.waitFor(() -> this.showsDst(this.screen()));
        this.checkBinary(1);
        assertEquals(1, RecordStore.openRecordStore("myRecordStore", false).getNumRecords());

        this.hold(Canvas.DOWN, () -> this.saved() == 0);
        this.waitFor(() -> !this.showsDst(this.screen()));
        assertEquals(1, RecordStore.openRecordStore("myRecordStore", false).getNumRecords());

        //DST on the analogue clock, where the hour is one more
        this.hold(Canvas.LEFT, () -> this.analogueShowsToday(this.screen()));
        this.hold(Canvas.UP, () -> this.saved() == 1);
        this.waitFor(() -> this.analogueShowsDst(this.screen()));
    }

    @Test
    public void startWithDaylightTimeSavedShowsTheNoticeFirst() throws Exception
    {
        this.waitForMenu(false);

        RecordStore.openRecordStore("myRecordStore", true).addRecord(new byte[] {1}, 0, 1);
        this.restart();
        this.waitForMenu(true);

        RecordStore.openRecordStore("myRecordStore", true).setRecord(1, new byte[] {0}, 0, 1);
        this.restart();
        this.waitForMenu(false);
    }

    @Test
    public void holdingFireShowsTheHelpWhichScrollsDownOnly()
    {
        this.choose(1);
        this.waitFor(() -> this.showsBinary(this.screen()));

        this.hold(Canvas.FIRE, () -> this.showsHelp(this.screen()));
        this.waitFor(() -> at(this.screen(), W / 2, H - 5) == DOWN_ARROW);
        int[] top = this.screen();

        //UP at the top stays put, so UP then DOWN leaves the text 4 px up
        this.tap(Canvas.UP);
        this.tap(Canvas.DOWN);
        this.waitFor(() -> !this.sameRows(this.screen(), top, 0));
        assertTrue(this.sameRows(this.screen(), top, 4));

        this.tap(Canvas.FIRE);
        this.waitFor(() -> this.showsBinary(this.screen()));
    }

    //helpers

    void waitForStart(MIDlet before)
    {
        this.waitFor(() -> MIDletBridge.getCurrentMIDlet() != before
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MidletB")
                && this.display().getCurrent() != null
                && this.display().getCurrent().getClass().getName().equals("ClockCanvas"));

        this.midlet = MIDletBridge.getCurrentMIDlet();
    }

    void restart()
    {
        MIDlet before = this.midlet;

        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);

        this.waitForStart(before);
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

    void choose(int option)
    {
        this.waitForMenu(false);

        for (int i = 1; i < option; i++)
        {
            this.move(Canvas.RIGHT, 1 + i * 44);
        }

        this.tap(Canvas.FIRE);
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

    int code(int action)
    {
        return ((Canvas) this.display().getCurrent()).getKeyCode(action);
    }

    //A press and release between two polls is seen by exactly one poll, which clears the latch.
    void tap(int action)
    {
        Object canvas = this.display().getCurrent();
        this.display().keyPressed(this.code(action));
        this.display().keyReleased(this.code(action));

        this.waitFor(() ->
        {
            try
            {
                Field latched = GameCanvas.class.getDeclaredField("latchedKeyState");
                latched.setAccessible(true);
                return latched.getInt(canvas) == 0;
            }
            catch (ReflectiveOperationException e)
            {
                throw new RuntimeException(e);
            }
        });
    }

    //taps a menu key and waits for the pointer at x
    void move(int action, int x)
    {
        this.tap(action);
        this.waitFor(() -> this.pointer(this.screen()) == x);
    }

    void hold(int action, BooleanSupplier until)
    {
        this.display().keyPressed(this.code(action));
        this.waitFor(until);
        this.display().keyReleased(this.code(action));
    }

    int saved()
    {
        try
        {
            return RecordStore.openRecordStore("myRecordStore", false).getRecord(1)[0];
        }
        catch (Exception e)
        {
            return -1;
        }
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

    boolean showsHelp(int[] s)
    {
        return at(s, 2, H - 2) == 0 && has(s, 60, 0, W, fontHeight(), WHITE);
    }

    boolean showsDst(int[] s)
    {
        return has(s, 130, 0, W, fontHeight(), 0);
    }

    //whether the text rows of s are those of t moved up by shift
    boolean sameRows(int[] s, int[] t, int shift)
    {
        for (int y = 0; y < 150; y++)
        {
            for (int x = 0; x < W; x++)
            {
                if (at(s, x, y) != at(t, x, y + shift)) return false;
            }
        }

        return true;
    }

    static final int[] HOUR_X = {84, 62, 40, 18};
    static final int[] MINUTE_X = {91, 75, 59, 43, 27, 11};
    static final int[] SECOND_X = {90, 74, 58, 42, 26, 10};

    boolean showsBinary(int[] s)
    {
        return at(s, 2, H - 2) == BACK;
    }

    /**
     * Waits for the binary clock, then checks every frame for a second and a half: each must show
     * the time of this second or, drawn a moment ago, of the one before, with the hour moved on
     * by dst.
     */
    void checkBinary(int dst)
    {
        this.waitFor(() -> this.showsBinary(this.screen()));

        long end = System.currentTimeMillis() + 1500;

        while (System.currentTimeMillis() < end)
        {
            int[] s = this.screen();
            Calendar now = Calendar.getInstance();
            Calendar before = (Calendar) now.clone();
            before.add(Calendar.SECOND, -1);

            assertTrue(binaryShows(s, now, dst) || binaryShows(s, before, dst));
        }
    }

    static boolean binaryShows(int[] s, Calendar now, int dst)
    {
        int hour = (now.get(Calendar.HOUR_OF_DAY) + dst) % 12;

        return leds(s, HOUR_X, 24, hour == 0 ? 12 : hour)
                && leds(s, MINUTE_X, 73, now.get(Calendar.MINUTE))
                && leds(s, SECOND_X, 121, now.get(Calendar.SECOND));
    }

    static boolean leds(int[] s, int[] xs, int y, int value)
    {
        for (int bit = 0; bit < xs.length; bit++)
        {
            if ((at(s, xs[bit] + 8, y + 8) == LED) != ((value >> bit & 1) == 1)) return false;
        }

        return true;
    }

    /**
     * The day's box is drawn again with today's two digits, and each black or white pixel of the
     * screen's box must match it; pixels in a hand's colour are passed over.
     */
    boolean analogueShowsToday(int[] s)
    {
        int day = Calendar.getInstance().get(Calendar.DATE);
        int fh = fontHeight();
        int x0 = W / 2 + 20;
        int y0 = H / 2 - fh / 2;

        Image expected = Image.createImage(W, H);
        Graphics g = expected.getGraphics();
        g.setColor(0);
        g.drawString((day < 10 ? "0" : "") + day, x0 + 4, y0, 0);
        int[] e = pixels(expected);

        for (int y = y0; y < y0 + fh + 4; y++)
        {
            for (int x = x0; x < x0 + fh + 8; x++)
            {
                int p = at(s, x, y);
                if ((p == 0 || p == WHITE) && p != at(e, x, y)) return false;
            }
        }

        return at(s, 2, H - 2) == 0 && has(s, x0, y0, x0 + fh + 8, y0 + fh + 4, 0);
    }

    //"DST" at the top left, and the hour hand where the hour one more points
    boolean analogueShowsDst(int[] s)
    {
        Calendar now = Calendar.getInstance();
        double ticks = (now.get(Calendar.HOUR_OF_DAY) + 1) * 5 + now.get(Calendar.MINUTE) / 12;
        double radius = W / 2 - 5 - fontHeight();
        int x = (int) (W / 2 + radius / 3 * Math.cos(Math.toRadians((ticks - 15) * 6)));
        int y = (int) (H / 2 + radius / 3 * Math.sin(Math.toRadians((ticks - 15) * 6)));

        return has(s, 0, 0, 30, fontHeight(), WHITE) && has(s, x - 2, y - 2, x + 3, y + 3, 0xBEBEFF);
    }
}
