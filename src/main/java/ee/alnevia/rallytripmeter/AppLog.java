/*
 * Thin static wrappers over android.util.Log. error writes at error level, logInfo at info level,
 * and both log overloads at debug level. The Class overloads use the class's simple name as the
 * tag, so classes with equal simple names share a tag.
 */
package ee.alnevia.rallytripmeter;

import android.util.Log;

public final class AppLog {

    private AppLog() {
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void error(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), msg);
    }

    public static void error(Class<?> cls, String msg, Throwable t) {
        Log.e(cls.getSimpleName(), msg, t);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(Class<?> cls, String msg, Throwable t) {
        Log.d(cls.getSimpleName(), msg, t);
    }
}
