// The drawing routines of a terminal's screen.
public interface Display {

    // Draws a box, filled when fill is 1.
    public void drawBox(int aX, int aY, int bX, int bY, int colorIndex, int fill);

    // After this call, text is drawn with the specified font index.
    public void setFontIndex(int fontIndex);

    // Draws a line between two points.
    public void drawLine(int aX, int aY, int bX, int bY, int colorIndex);

    // After this call, polygons and text use the specified color index.
    public void setColorIndex(int index, int type);

    // Draws a polygon and fills it when fillMode is 1.
    public void drawPolygon(int numPoints, int type, int fillMode, int[] xPoints, int[] yPoints);

    public void skip(int count);

    // After this call, text is drawn with the specified attribute mode.
    public void setAttributeMode(int mode);

    // Sets region index to the box between two points, both included.
    public void setRegion(int aX, int aY, int bX, int bY, int mode, int index);

    // Fills region index with a color.
    public void fillRegion(int index, int colorIndex);

    // Draws text at the given position with the current font, color and attribute mode.
    public void drawText(int x, int y, String text);

    // Draws a series of lines, but does not fill them.
    public void drawPolyline(int numPoints, int colorIndex, int[] xPoints, int[] yPoints);

    // Draws a single point.
    public void drawPoint(int aX, int aY, int colorIndex);

    public void ignoreInput(int index);

    // Sets the brightness in percent of the dimmed palette made by setPalette().
    public void setBrightness(int percent);

    // Replaces the palette and clears the screen in its first color.
    public void setPalette(int[] reds, int[] greens, int[] blues);
}
