// Stand-in for EasyPermissions: checks, asks with a rationale dialog, and runs the host's
// @AfterPermissionGranted methods once everything asked for is granted.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.lang.reflect.Method;

public class EasyPermissions {

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(final Activity host, String rationale, final int requestCode, final String... perms) {
        if (hasPermissions(host, perms)) {
            runGranted(host, requestCode);
            return;
        }
        // The rationale dialog is always shown and has only an OK button; EasyPermissions shows it
        // only when Android advises a rationale and offers cancel.
        new AlertDialog.Builder(host)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(host, perms, requestCode);
                    }
                })
                .show();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Only annotated methods run; PermissionCallbacks are not notified of granted or denied
        // permissions.
        for (Object receiver : receivers) {
            runGranted(receiver, requestCode);
        }
    }

    private static void runGranted(Object receiver, int requestCode) {
        for (Method method : receiver.getClass().getMethods()) {
            AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
            if (annotation != null && annotation.value() == requestCode && method.getParameterTypes().length == 0) {
                try {
                    method.invoke(receiver);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Cannot run " + method, e);
                }
            }
        }
    }
}
