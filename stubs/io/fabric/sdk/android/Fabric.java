// Stand-in for Fabric's initializer: records nothing, logs the kits.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final Fabric instance = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "Kit " + kit.getClass().getSimpleName());
        }
        return instance;
    }
}
