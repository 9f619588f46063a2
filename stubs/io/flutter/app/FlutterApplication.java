// Plain stand-in for the Flutter engine (io.flutter), not served by any registry: an ordinary Application, no engine start-up, no native code.
package io.flutter.app;

import android.app.Activity;
import android.app.Application;

/** Base application of the app (BaseApplication extends it). Starts no Flutter engine. */
public class FlutterApplication extends Application {

    /** The activity in front; the engine does not track it here, subclasses override this. */
    public Activity getCurrentActivity() {
        return null;
    }
}
