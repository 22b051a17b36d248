// Terminal applet whose elements are TerminalLine objects built from a Token.
public class TerminalModeApplet extends BaseTerminal {

    // Creates a TerminalLine for the given text.
    protected Widget createElement(Display terminal, String text, int typeByte, int index, int offsetL, int offsetR) {
        
        // Wrap the text and its type in a Token and hand it to the TerminalLine constructor.
        Token token = new Token(text, typeByte);
        return new TerminalLine(terminal, token, index, offsetL, offsetR);
    }

}
