/*
 * Exercises TerminalCanvas by painting it into a 640 by 480 off-screen image, then counting or
 * sampling pixel colors. Each test gets a fresh canvas in a packed frame, and most call
 * setFrozen(false) first so that drawing shows. Focus changes are simulated by calling the
 * canvas's own focus listeners, and printed output is captured by swapping System.out. show, count
 * and printedBy are static so the applet test can reuse them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ResourceBundle;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TerminalCanvasTest {

    private Frame frame = new Frame();
    /**
     * JUnit builds a new test instance per test, so no canvas state carries over between tests.
     */
    private TerminalCanvas canvas = new TerminalCanvas(ResourceBundle.getBundle("TerminalMessages"));

    @Before
    public void addToFrame() {
        // The awaitInit test relies on packing in a frame to release its waiters.
        frame.add(canvas);
        frame.pack();
    }

    @After
    public void dispose() {
        frame.dispose();
    }

    // What the canvas shows.
    static BufferedImage show(TerminalCanvas canvas) {
        // paint draws into the image's graphics, so the result is whatever the canvas currently
        // shows.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        canvas.paint(g);
        g.dispose();
        return image;
    }

    private int at(int x, int y) {
        // getRGB carries alpha in the top byte, so masking with 0xFFFFFF lets results compare to
        // plain 0xRRGGBB values.
        return show(canvas).getRGB(x, y) & 0xFFFFFF;
    }

    static int count(BufferedImage image, int rgb) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if ((image.getRGB(x, y) & 0xFFFFFF) == rgb)
                    n++;
        return n;
    }

    // What the task prints.
    static String printedBy(Runnable task) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The true argument flushes on each println, so nothing stays buffered when the stream is
        // swapped back.
        System.setOut(new PrintStream(printed, true));
        try {
            task.run();
        } finally {
            // Restoring in finally keeps System.out intact even when the task throws.
            System.setOut(out);
        }
        return printed.toString();
    }

    private void focus(boolean gained) {
        // The listeners are called directly rather than through the event queue, so the effect is
        // in place before the next assertion.
        FocusEvent e = new FocusEvent(canvas, gained ? FocusEvent.FOCUS_GAINED : FocusEvent.FOCUS_LOST);
        for (FocusListener l : canvas.getFocusListeners()) {
            if (gained)
                l.focusGained(e);
            else
                l.focusLost(e);
        }
    }

    @Test
    public void awaitInitWakesEveryWaiterOnceTheBuffersExist() throws Exception {
        // This canvas has no bundle and no frame yet, so its waiters must block.
        TerminalCanvas waited = new TerminalCanvas(null);
        Thread[] waiters = new Thread[2];
        for (int i = 0; i < 2; i++) {
            waiters[i] = new Thread(waited::awaitInit);
            waiters[i].start();
        }
        // The waiters must be blocked in WAITING before the frame is packed; otherwise the test
        // could pass without any wake-up.
        for (Thread t : waiters)
            while (t.getState() != Thread.State.WAITING)
                Thread.sleep(10);
        Frame other = new Frame();
        other.add(waited);
        other.pack();
        // The timeout makes a missing wake-up fail the assertion instead of hanging the run.
        for (Thread t : waiters)
            t.join(5000);
        other.dispose();
        assertTrue(!waiters[0].isAlive() && !waiters[1].isAlive());
    }

    @Test
    public void drawsTheRoutinesIntoTheShownBuffer() {
        canvas.setFrozen(false);
        canvas.fillRegion(0, 0);

        // A filled box covers its corners less the right and bottom edges; an outline the same.
        canvas.drawBox(10, 10, 20, 20, 15, 1);
        BufferedImage image = show(canvas);
        // The box from 10 to 20 excludes x and y 20, so it covers 10 by 10 = 100 pixels and
        // includes 19,19.
        assertEquals(100, count(image, 0xFFFFFF));
        assertEquals(0xFFFFFF, image.getRGB(19, 19) & 0xFFFFFF);
        canvas.drawBox(10, 10, 20, 20, 0, 1);
        canvas.drawBox(10, 10, 20, 20, 14, 0);
        image = show(canvas);
        // The outline is the border of that 10 by 10 square: 100 - 8 * 8 = 36 pixels.
        assertEquals(36, count(image, 0xFFFF00));
        assertEquals(0xFFFF00, image.getRGB(19, 19) & 0xFFFFFF);
        canvas.drawBox(10, 10, 20, 20, 0, 1);
        // Refilling the same box in color 0 removes the whole outline, so the outline lies inside
        // the filled area.
        assertEquals(0, count(show(canvas), 0xFFFF00));

        canvas.drawLine(0, 100, 9, 100, 12);
        canvas.drawPoint(50, 100, 12);
        canvas.drawPolyline(3, 12, new int[] { 100, 109, 109 }, new int[] { 100, 100, 109 });
        canvas.setColorIndex(10, 0);
        canvas.drawPolygon(3, 0, 0, new int[] { 200, 240, 200 }, new int[] { 100, 100, 140 });
        canvas.drawPolygon(3, 0, 1, new int[] { 300, 340, 300 }, new int[] { 100, 100, 140 });
        image = show(canvas);
        // Color 12 covers the line's 10 pixels, the single point, and the polyline's 10 + 10 - 1 =
        // 19 pixels, since its corner at 109,100 is shared.
        assertEquals(10 + 1 + 19, count(image, 0xFF0000));
        assertEquals(0x000000, image.getRGB(205, 105) & 0xFFFFFF);
        assertEquals(0x00FF00, image.getRGB(305, 105) & 0xFFFFFF);
        // The filled triangle has legs of 40, so its area is 800.
        assertTrue(count(image, 0x00FF00) > 800);

        // A region includes both of its corners.
        canvas.setRegion(400, 400, 409, 409, 0, 3);
        canvas.fillRegion(3, 9);
        assertEquals(100, count(show(canvas), 0x0000FF));
    }

    @Test
    public void setPaletteDimsByTheBrightness() {
        canvas.setFrozen(false);
        canvas.setBrightness(50);
        canvas.setPalette(new int[] { 200, 0 }, new int[] { 100, 0 }, new int[] { 50, 0 });
        // setPalette clears to the first color, (200, 100, 50) = 0xC86432. At 50 percent
        // brightness the dimmed buffer holds (100, 50, 25) = 0x643219.
        assertEquals(0xC86432, at(0, 0));
        focus(false);
        assertEquals(0x643219, at(0, 0));
    }

    @Test
    public void drawsTextOnlyWithAFont() {
        canvas.setFrozen(false);
        canvas.fillRegion(0, 0);
        canvas.setColorIndex(15, 0);
        canvas.drawText(10, 20, "MMMM");
        canvas.setFontIndex(3);
        canvas.drawText(10, 60, "MMMM");
        BufferedImage image = show(canvas);
        int white = count(image, 0xFFFFFF);
        assertTrue(white > 20);
        // Every white pixel lies in the top 30 rows, so the text at y 60, drawn with font index 3,
        // drew nothing.
        assertEquals(white, count(image.getSubimage(0, 0, 640, 30), 0xFFFFFF));
    }

    @Test
    public void showsTheDimmedBufferWithoutFocus() {
        canvas.setFrozen(false);
        canvas.fillRegion(0, 15);
        focus(false);
        // Without focus the dimmed buffer shows white as 0xBFBFBF.
        assertEquals(0xBFBFBF, at(0, 0));
        focus(true);
        assertEquals(0xFFFFFF, at(0, 0));
    }

    @Test
    public void snapshotSwapsBlackAndWhiteOnlyWhereBlackIsMostFrequent() {
        canvas.setFrozen(false);
        canvas.fillRegion(0, 0);
        canvas.drawBox(0, 0, 10, 10, 15, 1);
        // Black fills all but the 10 by 10 white box, so the snapshot swaps them: the background
        // shows white and the box black.
        canvas.toggleSnapshot(true);
        assertEquals(0xFFFFFF, at(100, 100));
        assertEquals(0x000000, at(0, 0));
        canvas.toggleSnapshot(false);
        assertEquals(0x000000, at(100, 100));

        // Color 1 is 0x000080 and now fills most of the screen, so the small black box does not
        // trigger the swap and both samples keep their drawn colors.
        canvas.fillRegion(0, 1);
        canvas.drawBox(0, 0, 10, 10, 0, 1);
        canvas.toggleSnapshot(true);
        assertEquals(0x000080, at(100, 100));
        assertEquals(0x000000, at(0, 0));
    }

    @Test
    public void logsMessagesOfTheBundleAndShowsThemWhileFrozen() {
        String[] lines = printedBy(() -> {
            // A known key is formatted from the bundle with its arguments, and an unknown key is
            // printed as it stands.
            canvas.log("lines", new int[] { 3 });
            canvas.log("no such message", null);
        }).split("\n");
        assertTrue(lines[0], lines[0].endsWith("Showing 3 lines"));
        assertTrue(lines[1], lines[1].endsWith("no such message"));
        // The canvas is never unfrozen here; its image has 0x0000A0 in the corner and white text
        // from the log.
        BufferedImage image = show(canvas);
        assertEquals(0x0000A0, image.getRGB(639, 479) & 0xFFFFFF);
        assertTrue(count(image, 0xFFFFFF) > 50);
    }

    @Test
    public void suspendAndResumeTellTheListenerAndFreeze() {
        final StringBuilder told = new StringBuilder();
        canvas.setListener(new Listener() {
            public void resumed() { told.append("resumed "); }
            public void suspended() { told.append("suspended "); }
        });
        // The fill happens before resume, and the test reads it only after resume.
        canvas.fillRegion(0, 2);
        canvas.resume();
        assertEquals(0x00BF00, at(0, 0));
        canvas.suspend();
        assertEquals(0x0000A0, at(0, 0));
        // Each transition tells the listener exactly once, in call order.
        assertEquals("resumed suspended ", told.toString());
    }
}
