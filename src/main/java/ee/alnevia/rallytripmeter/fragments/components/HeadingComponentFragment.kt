/*
 * Shows the current heading in whole degrees, updated from sticky EventBus Location events. Once
 * any fix has carried a bearing, later fixes without one keep the last heading on screen instead
 * of showing the unavailable text.
 */
package ee.alnevia.rallytripmeter.fragments.components

import android.location.Location

import ee.alnevia.rallytripmeter.R

import java.text.DecimalFormat

import org.greenrobot.eventbus.Subscribe

class HeadingComponentFragment : TextViewComponentFragment() {

    var hasHeading = false
    /**
     * The "#" pattern drops decimals by rounding, e.g. a bearing of 258.6 displays as "259".
     */
    val df = DecimalFormat("#")

    override fun getHeadingStringRes(): Int {
        return R.string.heading
    }

    override fun getMeasurableText(): CharSequence {
        return "259\u00B0"
    }

    /**
     * Being sticky, this also receives the most recently posted Location when the fragment
     * registers.
     */
    @Subscribe(sticky = true)
    fun onLocation(location: Location) {
        if (location.hasBearing()) {
            mainTextView.text = df.format(location.bearing) + "\u00B0"
            hasHeading = true
        } else if (!hasHeading) {
            // Only show "not available" until a bearing has been received once
            mainTextView.text = getString(R.string.NotAvailable)
        }
    }
}
