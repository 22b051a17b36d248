// An element of a terminal, drawn on a Display.
public abstract class Widget {

    /**
     * This is set once by the constructor; subclasses draw through it.
     */
    protected Display display;

    public Widget(Display display) {
        this.display = display;
    }

    // Draws the element on its display.
    public abstract void draw();
}
