/*
 * Callback base for network score and level events; by default it ignores them.
 */
package netmanager;

public abstract class NetStateListener {

    public void onNetEvent(int networkScore, int networkLevel) {
    }
}
