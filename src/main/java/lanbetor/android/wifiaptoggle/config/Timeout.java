package lanbetor.android.wifiaptoggle.config;

/**
 * A choice of the configuration's timeout spinner: after how many seconds the AP is switched off.
 */
public final class Timeout {

    private final String label;
    public final int seconds;

    public Timeout(String label, int seconds) {
        this.label = label;
        this.seconds = seconds;
    }

    /** What the spinner shows. */
    @Override
    public String toString() {
        return label;
    }
}
