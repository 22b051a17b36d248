// One line of a token's text, the characters from offsetL to offsetR, in row index.
// Its colors come from the token's type byte: foreground in the low four bits,
// background in the next four.
public class TerminalLine extends Widget {

    // Rows are 16 pixels high and columns 8 wide; the baseline lies 12 pixels into a row.
    private static final int ROW_HEIGHT = 16;
    private static final int COLUMN_WIDTH = 8;
    private static final int BASELINE = 12;

    /**
     * The offsets index into the shared token.text, so one token can supply several lines.
     */
    private Token token;
    private int offsetL;
    private int offsetR;
    /**
     * The cell's column stays 0, so every line starts at the left edge.
     */
    private Cell cell = new Cell();

    public TerminalLine(Display display, Token token, int index, int offsetL, int offsetR) {
        super(display);
        this.token = token;
        this.offsetL = offsetL;
        this.offsetR = offsetR;
        cell.row = (short) index;
        cell.column = 0;
        cell.foreground = (byte) (token.type & 0x0F);
        // Masking after the shift undoes sign extension of the byte. Type 0x9E is stored as -98,
        // -98 >> 4 is -7, and -7 & 0x0F gives background 9.
        cell.background = (byte) ((token.type >> 4) & 0x0F);
    }

    // Fills the whole row with the background color and draws the text on it.
    public void draw() {
        // Row 1 gives top 16, a box from y 16 to 32 and a baseline at y 28.
        int top = cell.row * ROW_HEIGHT;
        display.drawBox(0, top, 640, top + ROW_HEIGHT, cell.background, 1);
        display.setColorIndex(cell.foreground, 0);
        // This needs 0 <= offsetL <= offsetR <= text length, otherwise substring throws.
        display.drawText(cell.column * COLUMN_WIDTH, top + BASELINE, token.text.substring(offsetL, offsetR));
    }
}
