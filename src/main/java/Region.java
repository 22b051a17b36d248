// A rectangle of the screen: left and top included, right and bottom excluded.
public class Region {
    /**
     * Pixel edges; the width is right minus left because right is excluded.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;
}
