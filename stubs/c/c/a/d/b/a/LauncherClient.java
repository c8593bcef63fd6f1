package c.c.a.d.b.a;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the overlay client of another app, which binds to that app's overlay service.
 * No service binds here: the client remembers what the launcher told it.
 */
public class LauncherClient {
    /** The options the launcher asks the overlay for. */
    public static class ClientOptions {
        public final boolean enableOverlay;
        public final boolean enableHotword;
        public final boolean enablePrediction;

        public ClientOptions(boolean enableOverlay, boolean enableHotword, boolean enablePrediction) {
            this.enableOverlay = enableOverlay;
            this.enableHotword = enableHotword;
            this.enablePrediction = enablePrediction;
        }
    }

    public final LauncherClientCallbacks callbacks;
    public final ClientOptions options;
    /** The lifecycle calls in the order they came: start, resume, attach, pause, stop, detach, destroy. */
    public final List<String> calls = new ArrayList<>();
    public boolean scrolling;
    public float scrollProgress;
    public boolean overlayShown;

    public LauncherClient(Activity activity, LauncherClientCallbacks callbacks, ClientOptions options) {
        this.callbacks = callbacks;
        this.options = options;
    }

    public void onStart() {
        calls.add("start");
    }

    public void onResume() {
        calls.add("resume");
    }

    public void attachToWindow() {
        calls.add("attach");
    }

    public void onPause() {
        calls.add("pause");
    }

    public void onStop() {
        calls.add("stop");
    }

    public void detachFromWindow() {
        calls.add("detach");
    }

    public void destroy() {
        calls.add("destroy");
    }

    public void onScrollInteractionBegin() {
        scrolling = true;
    }

    public void onScroll(float progress) {
        scrollProgress = progress;
    }

    public void onScrollInteractionEnd() {
        scrolling = false;
    }

    public void showOverlay(boolean animate) {
        overlayShown = true;
    }
}
