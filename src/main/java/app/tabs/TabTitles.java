package app.tabs;

/** The tabs' titles. */
public final class TabTitles {
    public static final String MAIN = "main";

    private TabTitles() {
    }
}
