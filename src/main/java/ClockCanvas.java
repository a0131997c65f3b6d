/*
 * Draws a full-screen clock on a MIDP GameCanvas, showing either an analogue face or a binary LED
 * face, with all drawing and input handled by one background thread. run() first loads a saved
 * daylight-saving flag from a record store and may show a notice. It then loads images and polls
 * keys in a menu loop until a face is picked. The main loop then repaints every frame: it reads
 * held keys to save the daylight flag, swap faces or open a scrollable help screen, reads the
 * current time from Calendar, draws the chosen face and sleeps. Key holds are measured with one
 * shared frame counter that any frame with no keys pressed resets. The owning midlet must be
 * passed to the constructor, and start() must be called before anything is drawn.
 */
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public class ClockCanvas extends GameCanvas implements Runnable
{
    /**
     * Owning midlet, used for the platform request in the menu and to destroy the app; run() sets
     * it to null after calling destroyApp.
     */
    MidletB parent;

    /**
     * Full-screen mode is set here so that the width and height read in run() cover the whole
     * display.
     */
    public ClockCanvas(MidletB midlet)
    {
        // Passing true suppresses key events for the game keys, so input is read only by polling
        // getKeyStates in run().
        super(true);

        this.parent = midlet;

        this.setFullScreenMode(true);
    }

    /**
     * Each call starts another thread running run(); the caller returns at once while that thread
     * owns all drawing and input.
     */
    public void start()
    {
        Thread runner = new Thread(this);
        runner.start();
    }

    /**
     * Runs three phases in order: load the preference and images, block in the menu loop, then
     * loop drawing the clock. All state is kept in local variables, so the loop sections share it
     * only through these locals.
     */
    public void run()
    {
        //Load the daylight saving preference
        RecordStore rStore = null;

        boolean keepTicking = true;

        // Controls whether the analogue face draws the figures 1 to 12 round the dial; nothing in
        // this method changes it.
        boolean showFigures = true;

        // The menu sets exactly one of showAnalogue and showBinary to true, and every later toggle
        // flips both together, so exactly one face is drawn per frame.
        boolean showAnalogue = false;
        boolean showDigital = false;
        boolean showBinary = true;

        Graphics g = getGraphics();

        // "GMT" means standard time and "DAY" means one hour is added; this string is the only
        // record of the mode and is compared case-insensitively every frame.
        String useDaylight = "GMT";

        // Number of consecutive frames a key has been held; it is compared against 7 for Up and
        // Down and against 4 for the other keys.
        int buttonDelay = 0;

        Image backImage = null;
        Image ledOn = null;

        Image splash = null;
        Image downArrow = null;
        Image rightArrow = null;
        Image menuArrow = null;

        //Work out the clock radius
        double radius = ((this.getWidth() / 2) - 5);

        //but if the width appears to be the height...
        if (this.getHeight() < this.getWidth())
        {
            //make the height the radius
            radius = ((this.getHeight() / 2) - 5);
        }

        //subtract the font height as we need to add the numbers
        radius -= g.getFont().getHeight();

        // The dial is centred on the screen; the radius above is half the smaller side minus a 5
        // px margin, taken with integer division, minus one font height for the figures. For
        // example, at 240x320 it is 240/2 - 5 = 115, less the font height.
        int clockX = this.getWidth() / 2;
        int clockY = this.getHeight() / 2;

        // Menu cursor x position; it moves in 44 px steps through four slots at 1, 45, 89 and 133.
        int arrowX = 1;

        int minutes = 0;
        int hours = 0;
        // Holds the 12-hour value from 1 to 12 for the binary face, while hours holds 0 to 23 for
        // the analogue face.
        int hoursForBinClock = 0;
        int seconds = 0;

        byte[] byteArray;

        try
        {
            // Record 1 of this store holds one byte: 0 means standard time and 1 means daylight
            // time. The store is created if it does not exist.
            rStore = RecordStore.openRecordStore("myRecordStore", true);

            try
            {
                // In a newly created store record 1 does not exist and getRecord throws, so the
                // empty catch below keeps the default "GMT".
                byteArray = rStore.getRecord(1);
            }
            finally
            {
                // The store is closed in finally so that it is released even when the record is
                // missing.
                rStore.closeRecordStore();
            }

            // Any byte value other than 0 or 1 leaves the default mode in place.
            if (byteArray[0] == 0) useDaylight = "GMT";
            if (byteArray[0] == 1) useDaylight = "DAY";
        }
        catch (Exception e)
        {

        }

        if (useDaylight != null)
        {
            // In daylight mode a four-line notice is shown for two seconds before the images load.
            if (useDaylight.equalsIgnoreCase("DAY"))
            {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());

                g.setColor(255, 255, 255);

                int fontHeight = g.getFont().getHeight();

                // Lines are stacked by adding one font height per line; anchor 0 places each
                // string by its top-left corner.
                g.drawString("BINARY CLOCK IS SET", 0, 0, 0);
                g.drawString("TO ADD AN HOUR TO", 0, fontHeight, 0);
                fontHeight += g.getFont().getHeight();
                g.drawString("THE TIME FOR DAYLIGHT", 0, fontHeight, 0);
                fontHeight += g.getFont().getHeight();
                g.drawString("SAVINGS.", 0, fontHeight, 0);
                fontHeight += g.getFont().getHeight();

                this.flushGraphics();

                try
                {
                    Thread.sleep(2000);
                }
                catch (Exception ex)
                {

                }
            }
        }

        try
        {
            // Images load from the JAR root: backImage and ledOn for the binary face, splash and
            // menuArrow for the menu, and downArrow for the help screen.
            backImage = Image.createImage("/ck.png");
            ledOn = Image.createImage("/n.png");

            splash = Image.createImage("/splash.png");
            downArrow = Image.createImage("/down.png");
            rightArrow = Image.createImage("/right.png");
            menuArrow = Image.createImage("/arrow2.png");
        }
        catch (IOException ex)
        {
            // A load failure only prints a note, and startup continues.
            System.out.println("NOLED");
        }

        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        //Show menu
        boolean started = false;

        // Polls every 150 ms. Only the first two slots set started; the other two act on the
        // parent midlet instead.
        while (!started)
        {
            //Get user selection
            int iKey = this.getKeyStates();

            // getKeyStates latches presses made since the last call, so a tap between polls still
            // moves the cursor by one 44 px slot.
            if ((iKey & this.LEFT_PRESSED) != 0)
            {
                if (arrowX > 1) arrowX -= 44;
            }

            if ((iKey & this.RIGHT_PRESSED) != 0)
            {
                // From 1 the cursor steps to 45, 89 and 133; 133 is not below 132, so it stops
                // there. Left stops at 1 in the same way.
                if (arrowX < 132) arrowX += 44;
            }

            //User has chosen
            if ((iKey & this.FIRE_PRESSED) != 0)
            {
                // First slot opens the binary face.
                if (arrowX == 1)
                {
                    showAnalogue = false;
                    showBinary = true;
                    started = true;
                }

                // Second slot opens the analogue face.
                if (arrowX == 1 + 44)
                {
                    showAnalogue = true;
                    showBinary = false;
                    started = true;
                }

                // Third slot passes a request to the platform. A true result means the midlet must
                // exit before the request can be served, so the app is destroyed.
                if (arrowX == 1 + 88)
                {
                    boolean needToClose = false;

                    try
                    {
                        needToClose = this.parent.platformRequest("http://freeclockapps.example/");
                    }
                    catch (ConnectionNotFoundException ex)
                    {
                        ex.printStackTrace();
                    }

                    if (needToClose)
                    {
                        this.parent.destroyApp(false);
                        this.parent = null;
                    }
                }

                // Fourth slot closes the app through the parent midlet and drops the reference to
                // it.
                if (arrowX == 1 + 132)
                {
                    this.parent.destroyApp(false);
                    this.parent = null;
                }
            }

            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());

            // The splash is drawn at the top-left with the cursor image at y 31 over it; both use
            // fixed pixel positions that are not scaled to the screen.
            g.drawImage(splash, 0, 0, 0);
            g.drawImage(menuArrow, arrowX, 31, 0);

            this.flushGraphics();

            try
            {
                Thread.sleep(150);
            }
            catch (Exception ex)
            {

            }
        }

        // Each pass clears the screen, handles held keys, reads the time, draws one face and
        // sleeps 200 ms inside that face's branch.
        while (keepTicking)
        {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());

            g.setColor(255, 255, 255);

            //Get button actions
            int iKey = this.getKeyStates();

            // Resetting on an empty key state means a hold must be continuous. Because the counter
            // is shared, switching keys without releasing carries the count over to the new key.
            if (iKey == 0)
            {
                buttonDelay = 0;
            }

            //store daylight clock preference
            if ((iKey & this.UP_PRESSED) != 0)
            {
                // Holding Up for more than 7 consecutive frames turns daylight time on and saves
                // it. The counter is then reset, so a continued hold writes the record again every
                // 8 frames.
                buttonDelay++;

                //wait for a few seconds before changing the view
                if (buttonDelay > 7)
                {
                    try
                    {
                        buttonDelay = 0;

                        try
                        {
                            // The store is reopened here because it was closed after the first
                            // load.
                            rStore = RecordStore.openRecordStore("myRecordStore", true);
                        }
                        catch (Exception e)
                        {
                            System.out.println("foooook " + e);
                        }

                        //Loaded daylight time
                        useDaylight = "DAY";

                        // The in-memory mode has already switched, so it takes effect this frame
                        // even if writing the byte below fails.
                        byteArray = new byte[1];
                        byteArray[0] = 1;

                        // In a new store the first added record gets ID 1, so later getRecord(1)
                        // and setRecord(1) calls find it.
                        if (rStore.getNumRecords() == 0)
                        {
                            rStore.addRecord(byteArray, 0, byteArray.length);
                        }
                        else
                        {
                            rStore.setRecord(1, byteArray, 0, byteArray.length);
                        }

                        rStore.closeRecordStore();
                    }
                    catch (Exception e)
                    {
                        System.out.println("foooook " + e);
                    }
                }
            }

            //store daylight clock preference
            if ((iKey & this.DOWN_PRESSED) != 0)
            {
                // Down is the mirror of Up: after the same hold it switches to standard time and
                // writes byte 0.
                buttonDelay++;

                if (buttonDelay > 7)
                {
                    try
                    {
                        buttonDelay = 0;

                        try
                        {
                            rStore = RecordStore.openRecordStore("myRecordStore", true);
                        }
                        catch (Exception e)
                        {
                            System.out.println(" " + e);
                        }

                        //Loaded standard time
                        useDaylight = "GMT";

                        byteArray = new byte[1];
                        byteArray[0] = 0;

                        if (rStore.getNumRecords() == 0)
                        {
                            rStore.addRecord(byteArray, 0, byteArray.length);
                        }
                        else
                        {
                            rStore.setRecord(1, byteArray, 0, byteArray.length);
                        }

                        rStore.closeRecordStore();
                    }
                    catch (Exception e)
                    {
                        System.out.println(" " + e);
                    }
                }
            }

            // Holding Left or Right for more than 4 frames swaps the face; both keys do the same
            // thing.
            if ((iKey & this.LEFT_PRESSED) != 0)
            {
                buttonDelay++;

                //wait for a few seconds before changing the view
                if (buttonDelay > 4)
                {
                    buttonDelay = 0;

                    if (showAnalogue)
                    {
                        showAnalogue = false;
                        showBinary = true;
                    }
                    else
                    {
                        showAnalogue = true;
                        showBinary = false;
                    }
                }
            }

            if ((iKey & this.RIGHT_PRESSED) != 0)
            {
                buttonDelay++;

                if (buttonDelay > 4)
                {
                    buttonDelay = 0;

                    if (showAnalogue)
                    {
                        showAnalogue = false;
                        showBinary = true;
                    }
                    else
                    {
                        showAnalogue = true;
                        showBinary = false;
                    }
                }
            }

            // Holding FIRE for more than 4 frames opens the help screen. Its loop runs inside this
            // frame and blocks the clock until FIRE is pressed again.
            if ((iKey & this.FIRE_PRESSED) != 0)
            {
                buttonDelay++;

                if (buttonDelay > 4)
                {
                    //Help screen
                    boolean keepReading = true;

                    // Scroll offsets are subtracted from every line's position, so raising them
                    // moves the text left or up.
                    int textX = 0;
                    int textY = 0;

                    // Marks the first pass, which hides the arrow and waits before any key is
                    // read.
                    boolean pauseOnce = true;

                    buttonDelay = 0;

                    while (keepReading)
                    {
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, this.getWidth(), this.getHeight());

                        g.setColor(255, 255, 255);

                        // Each line's y is found by adding one font height per line drawn so far,
                        // minus textY.
                        int fontHeight = g.getFont().getHeight();

                        g.drawString("Press FIRE to go back to the clock.", 0 - textX, 0 - textY, 0);
                        g.drawString("Hold L and R to switch between", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();
                        g.drawString("binary and analogue clocks.", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();

                        g.drawString("In the summer, depending on", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();
                        g.drawString("your phone's manufacturer, you", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();
                        g.drawString("may need to manually add an hour", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();
                        g.drawString("to the time. This can be done by", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();
                        g.drawString("holding the Up button for a few", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();
                        g.drawString("seconds. Holding the Down button", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();
                        g.drawString("will return the clock to standard", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();
                        g.drawString("time. This setting will be saved", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();
                        g.drawString("for the next time you use the", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();
                        g.drawString("clock. The letters 'DST' will be", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();
                        g.drawString("displayed at the top of the screen.", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();

                        g.drawString("......", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();

                        g.drawString("Working out the time in binary:", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();
                        g.drawString("Add together the numbers above each", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();
                        g.drawString("lit LED. For example, if 8 and 2 are", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();
                        g.drawString("lit on the hours row and 32,4 and 1", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();
                        g.drawString("are lit on the minutes row, the time", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();
                        g.drawString("will be: 10:37.", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();

                        g.drawString("To exit, hold down your phones Back", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();
                        g.drawString("or Red Phone button.", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();

                        g.drawString("Visit www.freeclockapps.example for", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();
                        g.drawString("more free applications and games", 0 - textX, fontHeight - textY, 0);
                        fontHeight += g.getFont().getHeight();
                        g.drawString("for the phone and desktop.", 0 - textX, fontHeight - textY, 0);

                        //Draw the down arrow
                        g.setColor(0, 0, 0);
                        // Blanks the bottom 38 px so that scrolled text does not run under the
                        // arrow area.
                        g.fillRect(0, this.getHeight() - 38, this.getWidth(), this.getHeight());

                        if (!pauseOnce)
                        {
                            // The arrow is placed 32 px left of the centre, 34 px above the bottom
                            // edge.
                            g.drawImage(downArrow, (this.getWidth() / 2) - 32, this.getHeight() - 34, 0);
                        }

                        this.flushGraphics();

                        //give the user a second to read the help
                        if (pauseOnce)
                        {
                            // The one-second wait stops the FIRE press that opened the help from
                            // being read as the closing press; FIRE is also ignored on this first
                            // pass.
                            iKey = 0;
                            try
                            {
                                Thread.sleep(1000);
                            }
                            catch (Exception ex)
                            {

                            }

                            iKey = 0;
                        }

                        //Allow movement using the various directionals
                        iKey = this.getKeyStates();

                        // Up and Left scroll back only while the offset is above 0. Offsets move
                        // in 4 px steps from 0, so they never go negative; Down and Right have no
                        // upper limit.
                        if ((iKey & this.UP_PRESSED) != 0)
                        {
                            if (textY > 0) textY -= 4;
                        }

                        if ((iKey & this.DOWN_PRESSED) != 0)
                        {
                            textY += 4;
                        }

                        if ((iKey & this.LEFT_PRESSED) != 0)
                        {
                            if (textX > 0) textX -= 4;
                        }

                        if ((iKey & this.RIGHT_PRESSED) != 0)
                        {
                            textX += 4;
                        }

                        // FIRE closes the help only after the first pass. The screen is cleared,
                        // and the same clock frame then goes on to read the time.
                        if (!pauseOnce)
                        {
                            //Finish up once FIRE pressed for a second time
                            if ((iKey & this.FIRE_PRESSED) != 0)
                            {
                                keepReading = false;

                                g.setColor(0, 0, 0);
                                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                                this.flushGraphics();
                            }
                        }

                        // Cleared after the first pass so that later passes show the arrow and
                        // accept FIRE.
                        pauseOnce = false;

                        try
                        {
                            Thread.sleep(150);
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                }
            }

            //Loaded GMT time
            if (useDaylight.equalsIgnoreCase("GMT"))
            {
                // Standard mode: HOUR_OF_DAY gives 0 to 23 and HOUR gives 0 to 11.
                hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                hoursForBinClock = Calendar.getInstance().get(Calendar.HOUR);
            }

            //Loaded daylight time
            if (useDaylight.equalsIgnoreCase("DAY"))
            {
                // Daylight mode adds one hour: 23 becomes 24, which wraps to 0. HOUR 11 becomes 12
                // and 0 becomes 1, so the binary value is already between 1 and 12.
                hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1;

                if (hours == 24) hours = 0;

                hoursForBinClock = Calendar.getInstance().get(Calendar.HOUR) + 1;
            }

            // In standard mode HOUR 0, at midnight or noon, is shown as 12, so the binary hours
            // always fall between 1 and 12.
            if (hoursForBinClock == 0) hoursForBinClock = 12;

            minutes = Calendar.getInstance().get(Calendar.MINUTE);
            seconds = Calendar.getInstance().get(Calendar.SECOND);

            int day = Calendar.getInstance().get(Calendar.DATE);

            String dayString = "" + day;

            // Pads single-digit days to two characters; for example, day 7 becomes "07".
            if (dayString.length() == 1)
            {
                dayString = "0" + dayString;
            }

            // Hand and mark angles come from (value - 15) * 360 / 60 in whole degrees, 6 degrees
            // per unit, so that 0 points up. For value 0 the angle is -90 degrees, with cos 0 and
            // sin -1, which puts the end at clockY - r, the top of the screen, because y grows
            // downward.
            if (showAnalogue)
            {
                //get the cartesian width ( x axis ) coordinates
                double secondX = (clockX + ((radius - 5) * Math.cos(Math.toRadians((seconds - 15) * 360 / 60))));
                //get the cartesian height ( y axis ) coordinates
                double secondY = (clockY + ((radius - 5) * Math.sin(Math.toRadians((seconds - 15) * 360 / 60))));

                // The minute hand is 10 px shorter than the second hand, at radius - 15 against
                // radius - 5.
                double minuteX = (clockX + ((radius - 15) * Math.cos(Math.toRadians((minutes - 15) * 360 / 60))));
                double minuteY = (clockY + ((radius - 15) * Math.sin(Math.toRadians((minutes - 15) * 360 / 60))));

                // Scales the hour to the 60-unit dial. For example, 15:30 gives 75 + 30/12 = 77,
                // and (77 - 15) * 6 = 372 degrees, the same as 12 degrees, just past the 3
                // position; 24-hour values wrap through cos and sin. hours is reset from Calendar
                // before its next use.
                hours = hours * 5;

                // Integer division adds 0 to 4 units, so the hour hand moves one sixtieth of the
                // dial every 12 minutes.
                if (minutes > 0)
                {
                    //alter the position of the hours hand so it moves around
                    //during the hour as well
                    hours += minutes / 12;
                }

                // The hour hand is half the radius long.
                double hourX = (clockX + (radius / 2) * Math.cos(Math.toRadians((hours - 15) * 360 / 60)));
                double hourY = (clockY + (radius / 2) * Math.sin(Math.toRadians((hours - 15) * 360 / 60)));

                //day of month box
                g.setColor(200, 200, 200);
                g.setColor(255, 255, 255);

                // The day box sits 20 px right of the centre, sized from the font height so the
                // two digits fit.
                g.fillRect(clockX + 20, clockY - (g.getFont().getHeight() / 2), g.getFont().getHeight() + 8, g.getFont().getHeight() + 4);

                g.setColor(0, 0, 0);
                g.drawString(dayString, clockX + 24, clockY - (g.getFont().getHeight() / 2), 0);

                //draw the minute marks
                for(int i = 0; i < 60; i++)
                {
                    g.setColor(255, 255, 255);
                    // Minute ticks run from radius - 8 to radius - 3 at all 60 positions.
                    double minLinesX =(clockX + ((radius - 3) * Math.cos(Math.toRadians((i - 15) * 360 / 60))));
                    double minLinesY =(clockY + ((radius - 3) * Math.sin(Math.toRadians((i - 15) * 360 / 60))));
                    double minLinesX2 =(clockX + ((radius - 8) * Math.cos(Math.toRadians((i - 15) * 360 / 60))));
                    double minLinesY2 =(clockY + ((radius - 8) * Math.sin(Math.toRadians((i - 15) * 360 / 60))));

                    g.drawLine((int)minLinesX2, (int)minLinesY2, (int)minLinesX, (int)minLinesY);
                }

                //Draw the hour marks
                for(int i = 0; i < 60; i += 5)
                {
                    g.setColor(255, 255, 255);
                    // Hour ticks at every fifth position run further inwards, to radius - 12, so
                    // they are longer than the minute ticks.
                    double minLinesX =(clockX + ((radius - 3) * Math.cos(Math.toRadians((i - 15) * 360 / 60))));
                    double minLinesY =(clockY + ((radius - 3) * Math.sin(Math.toRadians((i - 15) * 360 / 60))));
                    double minLinesX2 =(clockX + ((radius - 12) * Math.cos(Math.toRadians((i - 15) * 360 / 60))));
                    double minLinesY2 =(clockY + ((radius - 12) * Math.sin(Math.toRadians((i - 15) * 360 / 60))));

                    g.drawLine((int)minLinesX2, (int)minLinesY2, (int)minLinesX, (int)minLinesY);
                }

                //draw the numbers
                if (showFigures)
                {
                    for(int i = 0; i < 60; i += 5)
                    {
                        g.setColor(255, 255, 255);
                        // Figures are placed font height - 4 px beyond the radius, in the room
                        // left by subtracting the font height earlier. The -3 and -7 offsets
                        // roughly centre text anchored by its top-left corner.
                        double minLinesX = (clockX - 3 + (radius + (g.getFont().getHeight() - 4)) * Math.cos(Math.toRadians((i - 15) * 360 / 60)));
                        double minLinesY = (clockY - 7 + (radius + (g.getFont().getHeight() - 4)) * Math.sin(Math.toRadians((i - 15) * 360 / 60)));

                        // Position 0 is labelled "12" and moved 2 px further left for the extra
                        // digit; the others show i / 5, giving 1 to 11.
                        if (i < 5)
                        {
                            g.drawString("12", (int)minLinesX-2, (int)minLinesY, 0);
                        }
                        else
                        {
                            g.drawString("" + (i / 5), (int)minLinesX, (int)minLinesY, 0);
                        }
                    }
                }

                // The hands are drawn after the marks and figures so that they lie on top, each in
                // its own tint.
                g.setColor(255, 190, 190);
                g.drawLine(clockX, clockY, (int)secondX, (int)secondY);
                g.setColor(190, 255, 190);
                g.drawLine(clockX, clockY, (int)minuteX, (int)minuteY);
                g.setColor(190, 190, 255);
                g.drawLine(clockX, clockY, (int)hourX, (int)hourY);

                // Daylight mode is shown as "DST" in the top-left corner.
                if (useDaylight.equalsIgnoreCase("DAY"))
                {
                    g.setColor(255, 255, 255);
                    g.drawString("DST", 0, 0, 0);
                }

                this.flushGraphics();

                try
                {
                    // This 200 ms pause sets the frame rate of the analogue face and the pace of
                    // the key-hold counters.
                    Thread.sleep(200);
                }
                catch (Exception ex)
                {

                }
            }

            if (showBinary)
            {
                //Background
                g.setColor(1091664);
                // Fills with a fixed packed RGB colour, then draws backImage over it.
                g.fillRect(0, 0, this.getWidth(), this.getHeight());

                //text colour
                g.setColor(255, 255, 255);

                g.drawImage(backImage, 0, 0, 0);

                // toBinaryString has no leading zeros, so the loop walks from the last character,
                // the least significant bit, backwards, with drawPosition as the bit index. For
                // example, 37 = "100101" lights positions 0, 2 and 5, at x 90, 58 and 10; values
                // up to 59 need at most six bits.
                String secondsBin = Integer.toBinaryString(seconds);

                int bitStart = secondsBin.length() - 1;
                int bitEnd = secondsBin.length();
                String bit = null;
                int drawPosition = 0;

                while (bitEnd > 0)
                {
                    // Takes one character at a time, the bit at index bitStart.
                    bit = secondsBin.substring(bitStart, bitEnd);

                    if (bit.endsWith("1"))
                    {
                        if (drawPosition == 0) g.drawImage(ledOn, 90, 121, 0);
                        if (drawPosition == 1) g.drawImage(ledOn, 74, 121, 0);
                        if (drawPosition == 2) g.drawImage(ledOn, 58, 121, 0);
                        if (drawPosition == 3) g.drawImage(ledOn, 42, 121, 0);
                        if (drawPosition == 4) g.drawImage(ledOn, 26, 121, 0);
                        if (drawPosition == 5) g.drawImage(ledOn, 10, 121, 0);
                    }

                    bitStart--;
                    bitEnd--;
                    drawPosition++;
                }

                // The minutes row works the same way at y 73, shifted 1 px right of the seconds
                // row.
                String minutesBin = Integer.toBinaryString(minutes);

                bitStart = minutesBin.length() - 1;
                bitEnd = minutesBin.length();
                bit = null;
                drawPosition = 0;

                while (bitEnd > 0)
                {
                    bit = minutesBin.substring(bitStart, bitEnd);

                    if (bit.endsWith("1"))
                    {
                        if (drawPosition == 0) g.drawImage(ledOn, 91, 73, 0);
                        if (drawPosition == 1) g.drawImage(ledOn, 75, 73, 0);
                        if (drawPosition == 2) g.drawImage(ledOn, 59, 73, 0);
                        if (drawPosition == 3) g.drawImage(ledOn, 43, 73, 0);
                        if (drawPosition == 4) g.drawImage(ledOn, 27, 73, 0);
                        if (drawPosition == 5) g.drawImage(ledOn, 11, 73, 0);
                    }

                    bitStart--;
                    bitEnd--;
                    drawPosition++;
                }

                // Hours from 1 to 12 need at most four bits, so only positions 0 to 3 are reached.
                // For example, 10 = "1010" lights positions 1 and 3, at x 62 and 18, for weights 2
                // and 8.
                String hoursBin = Integer.toBinaryString(hoursForBinClock);

                bitStart = hoursBin.length() - 1;
                bitEnd = hoursBin.length();
                bit = null;
                drawPosition = 0;

                while (bitEnd > 0)
                {
                    bit = hoursBin.substring(bitStart, bitEnd);

                    if (bit.endsWith("1"))
                    {
                        if (drawPosition == 0) g.drawImage(ledOn, 84, 24, 0);
                        if (drawPosition == 1) g.drawImage(ledOn, 62, 24, 0);
                        if (drawPosition == 2) g.drawImage(ledOn, 40, 24, 0);
                        if (drawPosition == 3) g.drawImage(ledOn, 18, 24, 0);
                        if (drawPosition == 4) g.drawImage(ledOn, 27, 73, 0);
                        if (drawPosition == 5) g.drawImage(ledOn, 11, 73, 0);
                    }

                    bitStart--;
                    bitEnd--;
                    drawPosition++;
                }

                // On this face "DST" is drawn in black near the top right, at x 130.
                if (useDaylight.equalsIgnoreCase("DAY"))
                {
                    g.setColor(0, 0, 0);
                    g.drawString("DST", 130, 0, 0);
                }

                this.flushGraphics();

                try
                {
                    Thread.sleep(200);
                }
                catch (Exception ex)
                {

                }
            }
        }

        // Reached only once keepTicking is false; it releases the graphics and asks the parent
        // midlet to destroy the app.
        g = null;

        this.parent.destroyApp(false);
        this.parent = null;
    }
}
