/*
 * Offers the premium upgrade in an alert dialog. Accepting asks the hosting BaseActivity to start
 * the billing flow for the yearly trial product; cancel only closes the dialog.
 */
package ee.alnevia.rallytripmeter.dialogs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.activities.BaseActivity;
import ee.alnevia.rallytripmeter.billing.PremiumSku;

public final class PaidFeatureDialogs {
    private PaidFeatureDialogs() {
    }

    public static void showUpgradeDialog(final BaseActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.upgrade_title)
                .setMessage(R.string.upgrade_message)
                .setPositiveButton(R.string.upgrade_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Does nothing if BillingService is not bound yet, because
                        // launchBillingFlow checks its binder first.
                        activity.launchBillingFlow(PremiumSku.PREMIUM_YEARLY_TRIAL);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
