// Cell structure.
public class Cell {
    /**
     * As a short, the value ranges from -32768 to 32767.
     */
    public short column;
    public short row;
    /**
     * As a signed byte, values above 127 read back negative.
     */
    public byte foreground;
    public byte background;
    public byte flags;
}
