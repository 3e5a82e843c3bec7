/*
 * Shows ticking time readouts: a wall clock, a countdown to the next time control, and a stage
 * stopwatch. Each readout is a fragment that redraws its main text on a main-thread Handler. The
 * shared ticker runs only between onStart and onStop, and only while the subclass's isTicking() is
 * true. Each tick draws getFormattedTimeText() and posts the next tick so that it lands on the
 * next multiple of tickFrequencyMillis() in TimeManager time. Subclasses set the heading, the
 * sample text used for sizing, and the tick period, and use EventBus subscriptions to restart the
 * ticker when their model changes.
 */
package ee.alnevia.rallytripmeter.fragments.components;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ee.alnevia.rallytripmeter.R;
import ee.alnevia.rallytripmeter.events.StageResetEvent;
import ee.alnevia.rallytripmeter.events.StartTimeSetEvent;
import ee.alnevia.rallytripmeter.dialogs.TimePickerDialog;
import ee.alnevia.rallytripmeter.models.StageTrip;
import ee.alnevia.rallytripmeter.models.TcModel;
import ee.alnevia.rallytripmeter.managers.AppManagers;
import ee.alnevia.rallytripmeter.managers.TimeManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class RallyChronometerComponent extends TextViewComponentFragment {
    private Handler mHandler = new Handler();
    /**
     * The subclass method is called once, when the fragment is constructed. The subclasses here
     * return constants, so the value is already correct at that point.
     */
    private int tickFrequency = tickFrequencyMillis();
    /**
     * Starts true, becomes false in onStart and true again in onStop. A tick that runs outside
     * that window does nothing and posts no further tick.
     */
    private boolean detached = true;
    /**
     * The ticker reschedules itself on every run. Once it sees the fragment stopped or isTicking()
     * false, it stops, and the chain starts again only through onStart or reStartTicker().
     */
    protected Runnable mTicker = new Runnable() {
        public void run() {
            if (!detached && isTicking()) {
                final TextView textView = getMainTextView();

                textView.setText(getFormattedTimeText());
                textView.invalidate();
                long now = TimeManager.getInstance().getCurrentTimeMillis();
                // Waits until the next tick boundary instead of a full period. For example, with a
                // 1000 ms period and now % 1000 = 250, the next tick comes 750 ms later, on a
                // whole second.
                long next = tickFrequency - (now % tickFrequency);

                mHandler.postDelayed(mTicker, next);
            }
        }
    };

    /**
     * Rounds the fractional seconds up when negative is false and down when it is true.
     * For example, 4.2 gives 5 or 4.
     */
    protected int normalizeSeconds(float seconds, boolean negative) {
        if (!negative) {
            return (int) Math.ceil(seconds);
        }
        return (int) Math.floor(seconds);
    }

    protected abstract String getFormattedTimeText();

    protected abstract boolean isTicking();

    protected abstract int tickFrequencyMillis();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reStartTicker();
    }

    /**
     * Removing first keeps at most one ticker chain alive, so calling this repeatedly does not
     * stack up duplicate redraws.
     */
    protected void reStartTicker() {
        mHandler.removeCallbacks(mTicker);
        mHandler.post(mTicker);
    }

    @Override
    public void onStart() {
        super.onStart();
        detached = false;
        // Starts the chain again after a stop, because the ticker stopped rescheduling once
        // detached was true.
        mHandler.post(mTicker);
    }

    @Override
    public void onStop() {
        detached = true;
        // Passing null clears every pending tick on this handler, not just mTicker.
        mHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Subscribe
    public void onNewAppTime(TimeManager timeManager) {
        reStartTicker();
    }

    /**
     * Clock that always ticks once a second and shows TimeManager's current time as hours, minutes
     * and seconds.
     */
    public static class RallyTimeComponent extends RallyChronometerComponent {
        private final String mFormat = "kk:mm:ss";

        @Override
        protected int getHeadingStringRes() {
            return R.string.currentTimeText;
        }

        @Override
        protected String getMeasurableText() {
            // Sample text handed to the auto-resizing main view to size its font, so the width
            // should match the widest output.
            return "00:00:00";
        }

        @Override
        protected boolean isTicking() {
            return true;
        }

        @Override
        protected int tickFrequencyMillis() {
            return 1000;
        }

        @Override
        protected String getFormattedTimeText() {
            return DateFormat.format(mFormat, TimeManager.getInstance().getCurrentTime()).toString();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.sublayout_rally_clock, container, false);
        }
    }

    /**
     * Counts down to the next time control of the sticky TcModel. It ticks only while that model
     * reports isComplete().
     */
    public static class NextTcInTimerComponent extends RallyChronometerComponent {
        private TcModel tcModel;

        @Override
        protected int getHeadingStringRes() {
            return R.string.time_remaining;
        }

        @Override
        protected String getMeasurableText() {
            return "00:00";
        }

        @Override
        protected boolean isTicking() {
            // If the model is missing or incomplete, the next tick ends the chain, and the text
            // stays at its last value.
            return tcModel != null && tcModel.isComplete();
        }

        @Override
        protected int tickFrequencyMillis() {
            return 1000;
        }

        @Subscribe(sticky = true)
        public void onNewTcModel(TcModel model) {
            this.tcModel = model;
            // A newly complete model restarts the ticker. An incomplete one needs no restart,
            // because the running chain stops by itself.
            if (model.isComplete()) {
                reStartTicker();
            }
        }

        @Override
        protected String getFormattedTimeText() {
            if (tcModel != null && tcModel.getNextTcInRallyCalendar() != null) {
                Context context = getContext();
                // The difference is measured against the device clock. A positive value counts
                // down to the control, and a negative value counts time since it passed.
                long difference = tcModel.getNextTcInRallyCalendar().getTimeInMillis() - System.currentTimeMillis();
                boolean negative = difference < 0;

                if (negative) {
                    difference = Math.abs(difference);
                }

                // The whole time is rounded before it is split, so 2:59.4 shows 3:00. For example,
                // 3,725,400 ms rounds up to 3,726 s: seconds 6, minutes 2 and hours 1. Hours wrap
                // at 24, so whole days are not shown.
                int totalSeconds = normalizeSeconds(difference / 1000.0f, negative);
                int intSeconds = totalSeconds % 60;
                int minutes = (totalSeconds / 60) % 60;
                int hours = (totalSeconds / (60 * 60)) % 24;

                String str;
                if (hours > 0) {
                    str = context.getString(R.string.timerLong, hours, minutes, intSeconds);
                } else {
                    str = context.getString(R.string.timerShort, minutes, intSeconds);
                }

                if (negative) {
                    // A time already past is shown with a leading minus, for example "-01:05".
                    str = "-" + str;
                }

                return str;
            } else {
                return getString(R.string.NotAvailable);
            }
        }
    }

    /**
     * Stage stopwatch. Shows "set" or the start time until 30 seconds before the start, then ticks
     * every 100 ms until the stage ends. Taps and long presses reset the stage or set a new start
     * time.
     */
    public static class StageStopperComponent extends RallyChronometerComponent {
        /**
         * Length of the window before the start in which the stopper counts down and taps act as
         * reset, in ms.
         */
        private static final long PRETICKER_DURATION =  30000;
        private static final DecimalFormat decimalFormat = new DecimalFormat("0");
        /**
         * Shared by every instance. Its time zone is set from TimeManager just before each format.
         */
        private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        private StageTrip stageTrip;
        /**
         * Kept apart from the ticker's handler and used only for the wake-up that scheduleTicker
         * plans for the 30-second window.
         */
        private final Handler handler = new Handler();

        @Override
        protected int getHeadingStringRes() {
            return R.string.set_new_value;
        }

        @Override
        protected String getMeasurableText() {
            return "00:00:0";
        }

        @Override
        protected boolean isTicking() {
            // Running or counting down within the last 30 s, and not yet ended.
            return stageTrip != null && stageTrip.isLessThanTimeToStart(PRETICKER_DURATION) && !stageTrip.hasEnded();
        }

        @Override
        protected int tickFrequencyMillis() {
            return 100;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.sublayout_stop_watch, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final View wrapper = getWrapper();

            wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inside the countdown or running window, a tap resets the stage unless the
                    // stage is locked. Outside it, a tap opens a time picker whose result is
                    // posted as a StartTimeSetEvent.
                    if (stageTrip != null && stageTrip.isLessThanTimeToStart(PRETICKER_DURATION) && !stageTrip.hasEnded()) {
                        if (!AppManagers.getInstance().isStageLocked()) {
                            EventBus.getDefault().post(new StageResetEvent());
                        }
                    } else {
                        new TimePickerDialog(getContext(), R.string.setStartTime, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(int hours, int minutes, int seconds) {
                                EventBus.getDefault().post(new StartTimeSetEvent(hours, minutes, seconds));
                            }
                        }).show();
                    }
                }
            });
            wrapper.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A locked stage can be reset only with a long press. Returning false in the
                    // other cases lets the long press fall through.
                    if (stageTrip != null && stageTrip.isLessThanTimeToStart(PRETICKER_DURATION) && !stageTrip.hasEnded()) {
                        if (AppManagers.getInstance().isStageLocked()) {
                            EventBus.getDefault().post(new StageResetEvent());
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        private void setHintText(StageTrip stageTrip) {
            TextView headingTextView = getHeadingTextView();

            if (stageTrip.isLessThanTimeToStart(PRETICKER_DURATION) && !stageTrip.hasEnded()) {
                //running or holding
                headingTextView.setText(R.string.hintTextStopStopper);
            } else {
                headingTextView.setText(R.string.hintTextSetNewStartTime);
            }
        }

        private void setText(StageTrip stageTrip) {
            final TextView textView = getMainTextView();
            // Shown while not ticking. An ended stage shows its final elapsed time, a set stage
            // shows its start time in TimeManager's zone, and an unset stage shows the "set"
            // label.
            if (stageTrip.hasEnded()) {
                //end state
                textView.setText(getFormattedTimeText());
            } else if (stageTrip.isSet()) {
                sdf.setTimeZone(TimeManager.getInstance().getTimeZone());
                textView.setText(sdf.format(new Date(stageTrip.getStartTime())));
            } else {
                textView.setText(R.string.set);
            }
        }

        private void scheduleTicker(StageTrip stageTrip) {
            final Long startTime = stageTrip.getStartTime();
            // Plans a wake-up for when the 30-second window opens. For example, a start 90 s away
            // gives a delay of 60 s. Inside the window the clamp to 0 makes the wake-up immediate.
            if (!stageTrip.isRunning() && !stageTrip.hasEnded() && startTime != null) {
                long delayMillis = stageTrip.getTimeToStart() - PRETICKER_DURATION;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Re-running the update makes isTicking() true again and hands control to
                        // the ticker.
                        onStageModelUpdate(stageTrip);
                    }
                }, Math.max(0, delayMillis));
            }
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onStop() {
            // Also drops the planned window wake-up, which onStageModelUpdate plans again when the
            // sticky StageTrip is delivered.
            handler.removeCallbacksAndMessages(null);
            super.onStop();
        }

        @Subscribe(sticky = true)
        public void onStageModelUpdate(StageTrip stageTrip) {
            //remove pending callbacks
            handler.removeCallbacksAndMessages(null);

            this.stageTrip = stageTrip;

            // While ticking, the ticker draws the text. Otherwise a static text is shown and a
            // wake-up is planned for the window's start.
            if (isTicking()) {
                reStartTicker();
            } else {
                scheduleTicker(stageTrip);
                setText(stageTrip);
            }

            setHintText(stageTrip);
        }

        @Override
        protected String getFormattedTimeText() {
            if (stageTrip == null) {
                return "";
            }

            // Negative elapsed time is the countdown before the start, and positive is the running
            // time.
            final long rawMillis = stageTrip.getElapsedTime();
            boolean negative = rawMillis < 0;
            long difference = rawMillis;
            if (negative) {
                difference = -difference;
            }

            // Example: 65,430 ms gives tenths 4, seconds 65.43 % 60 = 5.43 rounded down to 5,
            // minutes 1 and hours 0, so the short format receives 1, 5 and 4.
            int tenths = ((int) (difference % 1000)) / 100;
            float seconds = (difference / 1000.0f) % 60;

            // The flag is inverted, so running time rounds down and countdown time rounds up. For
            // example, -2,300 ms shows 3 until a full two seconds remain.
            int intSeconds = normalizeSeconds(seconds, !negative);
            int minutes = (int) ((difference / (1000 * 60)) % 60);
            int hours = (int) ((difference / (1000 * 60 * 60)) % 24);
            Context context = getContext();

            if (negative) {
                // The countdown shows whole seconds only, with no minutes or tenths.
                return decimalFormat.format(intSeconds);
            } else if (hours > 0) {
                return context.getString(R.string.stopWatchTextLong, hours, minutes, intSeconds, tenths);
            } else {
                return context.getString(R.string.stopWatchTextShort, minutes, intSeconds, tenths);
            }
        }
    }
}
