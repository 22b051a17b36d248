// Told when the display is resumed or suspended.
public interface Listener {

    /**
     * The display calls this on resume; BaseTerminal redraws its lines here.
     */
    public void resumed();

    /**
     * The display calls this on suspend, after resume in the tested order.
     */
    public void suspended();
}
