import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

// Implementation of the Display interface which draws into off-screen buffers:
// a bright one shown while focused, a dimmed one shown without focus, and a log
// buffer shown while frozen.  Also provides log(), suspend(), resume() and setFrozen().
public class TerminalCanvas extends Canvas implements Display, FocusListener {

    // Bright palette (shown while focused) and dimmed palette (shown without focus).
    private Color[] palette = {
        new Color(0x00, 0x00, 0x00), new Color(0x00, 0x00, 0x80), new Color(0x00, 0xBF, 0x00), new Color(0x00, 0xBF, 0xBF),
        new Color(0x80, 0x00, 0x00), new Color(0x80, 0x00, 0x80), new Color(0x80, 0x80, 0x00), new Color(0xC0, 0xC0, 0xC0),
        new Color(0x80, 0x80, 0x80), new Color(0x00, 0x00, 0xFF), new Color(0x00, 0xFF, 0x00), new Color(0x00, 0xFF, 0xFF),
        new Color(0xFF, 0x00, 0x00), new Color(0xFF, 0x00, 0xFF), new Color(0xFF, 0xFF, 0x00), new Color(0xFF, 0xFF, 0xFF)
    };
    private Color darkPalette[] = {
        new Color(0x00, 0x00, 0x00), new Color(0x00, 0x00, 0x60), new Color(0x00, 0x8F, 0x00), new Color(0x00, 0x8F, 0x8F),
        new Color(0x60, 0x00, 0x00), new Color(0x60, 0x00, 0x60), new Color(0x60, 0x60, 0x00), new Color(0x8F, 0x8F, 0x8F),
        new Color(0x60, 0x60, 0x60), new Color(0x00, 0x00, 0xBF), new Color(0x00, 0xBF, 0x00), new Color(0x00, 0xBF, 0xBF),
        new Color(0xBF, 0x00, 0x00), new Color(0xBF, 0x00, 0xBF), new Color(0xBF, 0xBF, 0x00), new Color(0xBF, 0xBF, 0xBF)
    };
    private float brightness = 0.5f;

    // Regions defined by the caller.
    private Region regions[];

    // Current font, palette color and attribute mode.
    private int fontIndex;
    private int colorIndex;
    private int attributeMode = 0;

    // Off-screen buffers: the bright drawing buffer, the dimmed drawing buffer and the log buffer.
    private Image brightBuffer, darkBuffer, logBuffer;
    private Graphics brightGraphics, darkGraphics, logGraphics;

    private boolean frozen = true; // While frozen, the log buffer is shown.
    private boolean showingSnapshot = false; // Whether to show the snapshot
    private boolean focusRequestPending = true; // Whether focus should be requested on the next paint.
    private boolean initialized = false; // Set once the buffers exist.
    private final Object initLock = new Object(); // For waiting for the initialized flag to go true in one thread.
    private boolean hasFocus = true; // Whether the canvas has keyboard focus.

    private Listener listener = null; // Told when the display is resumed or suspended.
    private Image snapshot; // An image of the buffer only if it has been enabled.
    Dimension preferredSize = new Dimension( 640, 480 );

    // Colors and font of the log buffer.
    private final Color textColor = new Color( 0xFF, 0xFF, 0xFF );
    private final Color backgroundColor = new Color( 0x00, 0x00, 0xA0 );
    private Font font = new Font( labels[3], Font.PLAIN, 12);

    private int cursorY;
    private int lineHeight;
    private SimpleDateFormat timeFormat = new SimpleDateFormat( labels[2] );
    private ResourceBundle messages = null; // Resource bundle to find the log messages.

    // Drawing routines.

    // Draws both a box and a filled box.  A filled box can be used to "delete" including
    // starting and ending pixels.
    public void drawBox(int aX, int aY, int bX, int bY, int colorIndex, int fill) {

        // Set the color of the lines being drawn, and draw them between coordinate points.
        brightGraphics.setColor( palette[colorIndex] );
        darkGraphics.setColor( darkPalette[colorIndex] );

        if (fill == 1) { // Draw filled.
            brightGraphics.fillRect(aX, aY, bX - aX, bY - aY);
            darkGraphics.fillRect(aX, aY, bX - aX, bY - aY);

        } else { // Draw line outline.
            brightGraphics.drawRect(aX, aY, bX - aX - 1, bY - aY - 1);
            darkGraphics.drawRect(aX, aY, bX - aX - 1, bY - aY - 1);
        }
    }

    // After this call, text is drawn with the specified font index.
    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    // Draws a line between two points.
    public void drawLine(int aX, int aY, int bX, int bY, int colorIndex) {
        brightGraphics.setColor( palette[colorIndex] );
        brightGraphics.drawLine(aX, aY, bX, bY);
        darkGraphics.setColor( darkPalette[colorIndex] );
        darkGraphics.drawLine(aX, aY, bX, bY);
    }

    // After this call, polygons and text use the specified color index.
    public void setColorIndex(int index, int type) {
        colorIndex = index;
    }

    // Draws a polygon and possibly fills it.
    public void drawPolygon(int numPoints, int type, int fillMode, int[] xPoints, int[] yPoints) {
        brightGraphics.setColor( palette[colorIndex] );
        darkGraphics.setColor( darkPalette[colorIndex] );
        brightGraphics.drawPolygon(xPoints, yPoints, numPoints);
        darkGraphics.drawPolygon(xPoints, yPoints, numPoints);
        
        if(fillMode == 1) {
            brightGraphics.fillPolygon(xPoints, yPoints, numPoints);
            darkGraphics.fillPolygon(xPoints, yPoints, numPoints);
        }
    }

  
    public void skip(int count) {
        // Ignored.
    }

    // After this call, text is drawn with the specified attribute mode.
    public void setAttributeMode(int mode) {
        this.attributeMode = mode;
    }
  
    public void setRegion(int aX, int aY, int bX, int bY, int mode, int index) {
         if (index >= 0 && index < 16) {
            regions[index].left = aX;
            regions[index].top = aY;
            regions[index].right = bX + 1;
            regions[index].bottom = bY + 1;
        }
    }

    public void fillRegion(int index, int colorIndex) {
        if (index >= 0 && index < 16) {
            
            brightGraphics.setColor( palette[colorIndex] );
            darkGraphics.setColor( darkPalette[colorIndex] );
            brightGraphics.fillRect(regions[index].left, regions[index].top, 
                regions[index].right - regions[index].left, regions[index].bottom - regions[index].top);
            darkGraphics.fillRect(regions[index].left, regions[index].top, 
                regions[index].right - regions[index].left, regions[index].bottom - regions[index].top);
        }
    }

   // Draws text at the given position with the current font, color and attribute mode.
  public void drawText(int x, int y, String text) {
      TextRenderer tr = TextRenderer.forFont(fontIndex); 
      if (tr != null)
          tr.draw(palette[colorIndex], darkPalette[colorIndex], attributeMode, x, y, text, brightGraphics, darkGraphics);
  }
  
    // Draws a series of lines, but does not fill them.
    public void drawPolyline(int numPoints, int colorIndex, int[] xPoints, int[] yPoints) {
        brightGraphics.setColor( palette[colorIndex] );
        darkGraphics.setColor( darkPalette[colorIndex] );
        brightGraphics.drawPolyline( xPoints, yPoints, numPoints );
        darkGraphics.drawPolyline( xPoints, yPoints, numPoints );
    }

    // Draws a single point.
    public void drawPoint(int aX, int aY, int colorIndex) {
        brightGraphics.setColor(palette[colorIndex]);
        brightGraphics.drawLine(aX, aY, aX, aY);
        darkGraphics.setColor(darkPalette[colorIndex]);
        darkGraphics.drawLine(aX, aY, aX, aY);
    }

    public void ignoreInput(int index) {
        // Ignored.
    }

    public void setBrightness(int percent) {

        this.brightness = percent / 100f;
    }

    public void setPalette(int[] reds, int[] greens, int[] blues) {

        Color newPalette[] = new Color[reds.length];
        Color newDarkPalette[] = new Color[reds.length];

        // Build the bright palette and the dimmed one scaled by the brightness.
        for (int count = 0; count < reds.length; count++) {
            newPalette[count] = new Color(reds[count], greens[count], blues[count]);

            newDarkPalette[count] = new Color(
                (int) (brightness * reds[count]),
                (int) (brightness * greens[count]),
                (int) (brightness * blues[count])
            );
        }

        palette = newPalette;
        darkPalette = newDarkPalette;

        // Clear again in new background color.
        brightGraphics.setColor(palette[0]);
        brightGraphics.fillRect(0, 0, 640, 480);
        darkGraphics.setColor(darkPalette[0]);
        darkGraphics.fillRect(0, 0, 640, 480);
    }

    public TerminalCanvas(ResourceBundle b) {
        messages = b;
        addFocusListener(this);
    }


    public void setListener(Listener k) {
  	    listener = k;
    }

    public void setFrozen(boolean f) {
        if (f == frozen) return; // Only repaint if status has been changed.
        frozen = f;
        repaint();
    }

    // Initialize the three back buffers and the regions.
    public void initBuffers() {
        brightBuffer = createImage(640, 480);
        brightGraphics = brightBuffer.getGraphics();
        darkBuffer = createImage(640, 480);
        darkGraphics = darkBuffer.getGraphics();
        logBuffer = createImage(640, 480);
        logGraphics = logBuffer.getGraphics();
        clearBuffer();
        
        // Region 0 covers the whole screen; the others start empty.
        regions = new Region[16];
        for(int count = 0; count < 16; count++) {
            regions[count] = new Region();
        }
        regions[0].right = 640;
        regions[0].bottom = 480;

        initialized = true;
    }

    // Overridden so that no screen clear occurs before painting.
    @Override
	public void update(Graphics g) {
        paint(g);
    }

    // While frozen, show the log buffer; otherwise the snapshot if shown, else the
    // bright buffer with focus or the dimmed buffer without it.
    public void paint(Graphics graphics) {

        // Request focus on the first paint.
        if (focusRequestPending) {
            focusRequestPending = false;
            requestFocus();
        }

        // Then draw the buffers if necessary.
        if (frozen) {
            graphics.drawImage(logBuffer, 0, 0, this);
        } else if(showingSnapshot && snapshot != null) {
            graphics.drawImage(snapshot, 0, 0, this);
        }else if (hasFocus) {
            graphics.drawImage(brightBuffer, 0, 0, this);
        } else {
            graphics.drawImage(darkBuffer, 0, 0, this);
        }
  	}

    public void toggleSnapshot(boolean mode){ 

        if(initialized && !frozen){ // Need buffer to exist for that image to be drawn and snapshot to be taken.

            // Take a new snapshot when asked to show one that is not shown yet; otherwise throw it away.
        	if (mode && !showingSnapshot) {
        		snapshot = swapBlackAndWhite(brightBuffer);
            	showingSnapshot = true;
            } else {
  		        snapshot = null;
            	showingSnapshot = false;
            }

            // Indicate that we want the new image.
            repaint();
        }
    }

    /**
     * Swaps black and white in the image if black is its most frequent color;
     * otherwise returns the image unchanged.
     * @param image the source image
     */
    private Image swapBlackAndWhite(Image image){
        int width, height;
        int pixels[];
        Image newImage = null;

        // Grab the pixels from the source.
        PixelGrabber pg = new PixelGrabber(image, 0, 0, -1, -1, true);
        try {
            if (!pg.grabPixels()) {
                return null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }

        width  = pg.getWidth();
        height = pg.getHeight();
        pixels = (int[]) pg.getPixels();

        // Count up the colors so we can find the most numerous.
        Hashtable colorCounts = new Hashtable();
        Integer count;
        Integer color = 0;
        Integer highestCount = 0;
        int highestColor = 0;
        int blackCount = 0;
        int whiteCount = 0;

        int c;
        for (int i = 0, len = pixels.length; i < len; ++i) {
            c = 0x00FFFFFF & pixels[i]; // mask off the alpha value
            if ( 0x00000000 == c ) {
                pixels[i] |= 0xFFFFFF; // black becomes white
                ++blackCount;
            } else if ( 0x00FFFFFF == c ) {
                pixels[i] &= 0xFF000000; // white becomes black
                ++whiteCount;
            } else {
                color = new Integer(c);

                count = (Integer) colorCounts.get(color);

                // First count for this color.
                if (count == null) {
                    count = new Integer(1);
                } else {
                    count = new Integer(count.intValue() + 1);
                }

                // Update our master hashtable.
                colorCounts.put(color, count);

                // Highest count?
                if (count.intValue() > highestCount.intValue()) {
                    highestCount = count;
                    highestColor = c;
                }
            }
        }
        
        if(blackCount > highestCount){
            highestColor = 0x00000000;
            highestCount = blackCount;
        }
        if(whiteCount > highestCount){
            highestColor = 0x00FFFFFF;
            highestCount = whiteCount;
        }
        
        // Only swap when black is the most frequent color.
        if( 0x00000000 != highestColor )
            return(image);


        newImage = this.getToolkit().createImage(
                         new MemoryImageSource(width, height, pixels, 0, width));
        MediaTracker mt = new MediaTracker(this);
        mt.addImage(newImage, 0);
        try {
            mt.waitForAll();
        } catch (InterruptedException e) {
        }
        return newImage;

    }


   /**
    * Wait for the back buffers to have been initialized.
    * This is important because otherwise we'll get an exception
    * if we try to draw from another thread.
    */
    public void awaitInit() {
        if (!initialized) {
            try {
                synchronized (initLock) {
                    // Woken by addNotify() once initBuffers() has run.
                    while (!initialized)
                        initLock.wait(); 
                }
            } catch (InterruptedException e) {}
        }
    }

    public Dimension getMinimumSize() {
        return preferredSize;
    }

    public Dimension getPreferredSize() {
        return preferredSize;
    }
    
    public Dimension getMaximumSize() {
        return preferredSize;
    }

    /** Notified when the component is created. */
    public void addNotify(){
        super.addNotify();
        // We need to initialize the buffers only if they are not already initialized
        if(!initialized){
            initBuffers();

            // Wake the threads waiting in awaitInit().
            synchronized(initLock){ 
                initLock.notifyAll(); 
            }
        }
    }

    public void focusGained(FocusEvent e) {
        if (!hasFocus) {
            hasFocus = true;
            repaint();
        }
    }

    public void focusLost(FocusEvent e) {
        if (hasFocus) {
            hasFocus = false;
            repaint();
        }
    }

    private void clearBuffer() {
        logGraphics.setColor(backgroundColor);
        logGraphics.fillRect(0, 0, 640, 480);
        logGraphics.setFont(font);
        logGraphics.setColor(textColor);
        lineHeight = logGraphics.getFontMetrics(font).getHeight();
        cursorY = lineHeight;
    }

  /** For logging messages or other pre-defined output from the applet. */
    public void log(String text, int[] options) {

        if (text != null && messages != null) {
            try {
                text = messages.getString(text);
            } catch (MissingResourceException mre) {
                // Ignore and leave alone.
            }
        } else if (text == null) {
            text = "";
        }

        if (options != null && options.length > 0) {
            Object[] params = new Object[options.length];

            // Copy contents to Objects.
            for (int count = 0; count < options.length; count++) {
                params[count] = new Integer(options[count]);
            }

            // Try to format the text with MessageFormat.
            try {
                text = MessageFormat.format(text, params);
            } catch(IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }

        text = timeFormat.format(new Date()) + " " + text;
        System.out.println(text);

        // Synchronize the cursor update and the drawing; when the log buffer is full,
        // it is cleared and writing starts again at the top.
        synchronized(this) {
            if (cursorY > 480) {
                clearBuffer();
            }

            logGraphics.drawString(text, 10, cursorY);
            cursorY += lineHeight;
        }

        // Repaint only while the log buffer is shown.
        if(frozen)
            repaint();
    }

    public void resume() {
  	    if(listener != null)
  		    listener.resumed();
        log(labels[0], null);
        setFrozen(false);
    }

    public void suspend() {
  	    if(listener != null)
  		    listener.suspended();
        log(labels[1], null);
        setFrozen(true);
    }

    private static String labels[] = {
        d(""),
        d(""),
        d(""),
        d("")
    };

    // Decodes a string by XOR with a repeating five-character key.
    private static String d(String str) {
        String ret = "";
        int len = str.length();
        for (int count = 0; count < len; count++) {
            switch(count % 5) {
                case 0: ret += (char) (str.charAt(count)^'3'); break;
                case 1: ret += (char) (str.charAt(count)^'T'); break;
                case 2: ret += (char) (str.charAt(count)^'m'); break;
                case 3: ret += (char) (str.charAt(count)^'_'); break;
                default: ret += (char) (str.charAt(count)^0x10); break;
            }
        }

        return ret.intern();
    }
}
