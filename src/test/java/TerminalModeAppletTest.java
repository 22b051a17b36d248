/*
 * Runs TerminalModeApplet the way a browser would. A stub serves parameters from a Properties
 * object, then init, adding to a packed frame, and start are called. start's printed output is
 * captured, and the lines are drawn and the count logged before start returns. The shown canvas is
 * then checked pixel by pixel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;

public class TerminalModeAppletTest {

    private Frame frame = new Frame();

    @After
    public void dispose() {
        frame.dispose();
    }

    // Starts the applet with the given parameters and returns what it printed.
    private String start(TerminalModeApplet applet, final Properties parameters) {
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            // Missing names give null, which takes the applet down its default-type and no-text
            // paths.
            public String getParameter(String name) { return parameters.getProperty(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        applet.init();
        frame.add(applet);
        frame.pack();
        return TerminalCanvasTest.printedBy(applet::start);
    }

    // Whether the part of the image at x, y, 48 by 16 pixels wide, has a color.
    private static boolean has(BufferedImage image, int x, int y, int rgb) {
        // A 48 by 16 patch at a row's left edge holds the first six 8-pixel columns of the text.
        return TerminalCanvasTest.count(image.getSubimage(x, y, 48, 16), rgb) > 0;
    }

    @Test
    public void showsEachLineOfTheTextInTheColorsOfItsType() {
        Properties parameters = new Properties();
        parameters.setProperty("text", "same\nsame");
        // 0x1E gives foreground 14, yellow 0xFFFF00, and background 1, which is 0x000080.
        parameters.setProperty("type", "0x1E");
        TerminalModeApplet applet = new TerminalModeApplet();
        String printed = start(applet, parameters);
        BufferedImage image = TerminalCanvasTest.show(applet.display);

        for (int row = 0; row < 2; row++) {
            // The rightmost pixel at a row's top and bottom is background, so each row's box spans
            // the full width and all 16 pixel rows.
            assertEquals(0x000080, image.getRGB(639, row * 16) & 0xFFFFFF);
            assertEquals(0x000080, image.getRGB(639, row * 16 + 15) & 0xFFFFFF);
            assertTrue(has(image, 0, row * 16, 0xFFFF00));
        }
        // Two identical lines must render identically, just 16 pixels apart.
        for (int x = 0; x < 640; x++)
            for (int y = 0; y < 16; y++)
                assertEquals(image.getRGB(x, y), image.getRGB(x, y + 16));
        // Everything below the two rows stays as the clear left it: 640 * 448 black pixels.
        assertEquals(640 * 448, TerminalCanvasTest.count(image.getSubimage(0, 32, 640, 448), 0x000000));
        assertTrue(printed, printed.contains("Showing 2 lines"));
    }

    @Test
    public void drawsGrayOnBlackWithoutTypeAndNoLineWithoutText() {
        Properties parameters = new Properties();
        parameters.setProperty("text", "plain");
        TerminalModeApplet applet = new TerminalModeApplet();
        start(applet, parameters);
        BufferedImage image = TerminalCanvasTest.show(applet.display);
        // The default type 7 draws 0xC0C0C0 text on background 0, black.
        assertTrue(has(image, 0, 0, 0xC0C0C0));
        assertEquals(0x000000, image.getRGB(639, 0) & 0xFFFFFF);
        frame.dispose();

        // A fresh frame and applet isolate the run with no parameters, where text is null and no
        // line is drawn.
        frame = new Frame();
        applet = new TerminalModeApplet();
        String printed = start(applet, new Properties());
        assertTrue(printed, printed.contains("Showing 0 lines"));
    }
}
