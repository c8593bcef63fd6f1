package c.c.a.d.b.a;

/**
 * Stand-in for the overlay client's callbacks (another app's library).
 */
public interface LauncherClientCallbacks {
    void onOverlayScrollChanged(float progress);

    void onServiceStateChanged(boolean overlayAttached, boolean hotwordActive);
}
