// A text and its type byte.
public class Token {
    public String text;
    public byte type;

    public Token(String text, int type) {
        this.text = text;
        // The cast keeps the low eight bits: 0x1E stays 30 and 0x9E becomes -98.
        this.type = (byte) type;
    }
}
