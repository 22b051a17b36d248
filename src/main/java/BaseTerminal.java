/*
 * Ties the applet's lifecycle to a TerminalCanvas. init builds the canvas, registers the applet as
 * its listener and lays it out. start waits for the canvas to be ready and then resumes it, and
 * the canvas calls resumed back, which redraws everything from the parameters. stop suspends the
 * canvas.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.util.ResourceBundle;

// Applet showing a terminal on a TerminalCanvas.  Each line of the parameter text
// becomes an element, created by the subclass, in the colors of the parameter type.
public abstract class BaseTerminal extends Applet implements Listener {

    protected TerminalCanvas display;

    // Creates the element of the text from offsetL to offsetR, in row index.
    protected abstract Widget createElement(Display terminal, String text, int typeByte, int index, int offsetL, int offsetR);

    public void init() {
        display = new TerminalCanvas(ResourceBundle.getBundle("TerminalMessages"));
        display.setListener(this);
        setLayout(new BorderLayout());
        add(display);
    }

    public void start() {
        display.awaitInit();
        display.resume();
    }

    public void stop() {
        display.suspend();
    }

    // Clears the screen and draws one element for each line of the text.
    public void resumed() {
        display.fillRegion(0, 0);

        String text = getParameter("text");
        String type = getParameter("type");
        // A missing type gives 7, which is foreground 7 on background 0 under the low and high
        // four bits. Integer.decode reads hex, so "0x1E" is 30, and it throws on malformed text.
        int typeByte = (type == null) ? 7 : Integer.decode(type);
        int lines = 0;

        if (text != null) {
            // The test is <= rather than <, so text ending in a newline, or the empty string,
            // still yields one final empty line. For "same\nsame" the lines are offsets 0 to 4 and
            // 5 to 9.
            for (int start = 0, end; start <= text.length(); start = end + 1) {
                end = text.indexOf('\n', start);
                if (end < 0)
                    end = text.length();
                createElement(display, text, typeByte, lines++, start, end).draw();
            }
        }

        // The count goes to the bundle's "lines" message, which is printed as "Showing 2 lines".
        display.log("lines", new int[] { lines });
    }

    // The canvas freezes and logs by itself.
    public void suspended() {
    }
}
