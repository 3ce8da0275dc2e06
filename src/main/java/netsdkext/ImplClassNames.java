package netsdkext;

/**
 * Class names of the service implementations.
 */
public final class ImplClassNames {
    public static final String NW_CACHE_MANAGER_IMPL = "app.rallerel.RalleRelBridge";

    private ImplClassNames() {
    }
}
