/*
 * Data object for one stage, with a no-argument constructor and getter/setter pairs. It implements
 * Parcelable, so the stage and its nested SpeedLimit list pass through Android parcels. Lengths
 * are in metres and speeds in m/s. getCurrentLimit scans the speed limits in list order for one
 * whose range holds the distance, and falls back to maxSpeedMs. areLimitsViolated compares a speed
 * with that result.
 */
package ee.alnevia.rallytripmeter.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A stage stored in the Firebase "stages" node, in metric units (metres, m/s). The stage's max
 * speed applies wherever none of its speed limits does.
 */
public class Stage implements Parcelable {
    private String uid;
    private String rallyName;
    private String stageName;
    private Long timestamp;
    private Float maxSpeedMs;
    private Float stageLengthMeters;
    /**
     * Starts empty, and setSpeedLimits turns null into an empty list, so the limit scan never
     * meets a null list.
     */
    private List<SpeedLimit> speedLimits = new ArrayList<>();

    public Stage() {
    }

    protected Stage(Parcel in) {
        uid = in.readString();
        rallyName = in.readString();
        stageName = in.readString();
        // Fields are read in exactly the order writeToParcel writes them; readValue keeps nulls
        // for the boxed fields.
        timestamp = (Long) in.readValue(Long.class.getClassLoader());
        maxSpeedMs = (Float) in.readValue(Float.class.getClassLoader());
        stageLengthMeters = (Float) in.readValue(Float.class.getClassLoader());
        // Fills the list created at the declaration.
        in.readTypedList(speedLimits, SpeedLimit.CREATOR);
    }

    /**
     * Creator that Android uses to rebuild a Stage from a parcel.
     */
    public static final Creator<Stage> CREATOR = new Creator<Stage>() {
        @Override
        public Stage createFromParcel(Parcel in) {
            return new Stage(in);
        }

        @Override
        public Stage[] newArray(int size) {
            return new Stage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(rallyName);
        dest.writeString(stageName);
        dest.writeValue(timestamp);
        dest.writeValue(maxSpeedMs);
        dest.writeValue(stageLengthMeters);
        dest.writeTypedList(speedLimits);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The limit in m/s at a distance in metres: the first speed limit whose range holds it, else
     * the stage's max speed; null if neither.
     */
    public Float getCurrentLimit(float distanceMeters) {
        // List order settles overlaps: with [0, 1000) at 15 m/s and [500, 2000) at 20 m/s, 700 m
        // gives 15 and 1000 m gives 20, because range ends are exclusive.
        for (SpeedLimit limit : speedLimits) {
            if (limit.appliesAt(distanceMeters)) {
                return limit.getLimitMs();
            }
        }
        // Beyond every range, or when no limit is usable, the stage's max speed applies; it may be
        // null.
        return maxSpeedMs;
    }

    public boolean areLimitsViolated(float speedMs, float distanceMeters) {
        Float limit = getCurrentLimit(distanceMeters);
        // The test is strictly greater: driving exactly at the limit is not a violation, and
        // having no limit at all never is.
        return limit != null && speedMs > limit;
    }

    public void setNewTimestamp() {
        // Uses device clock millis, not TimeManager.
        timestamp = System.currentTimeMillis();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRallyName() {
        return rallyName;
    }

    public void setRallyName(String rallyName) {
        this.rallyName = rallyName;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Float getMaxSpeedMs() {
        return maxSpeedMs;
    }

    public void setMaxSpeedMs(Float maxSpeedMs) {
        this.maxSpeedMs = maxSpeedMs;
    }

    public Float getStageLengthMeters() {
        return stageLengthMeters;
    }

    public void setStageLengthMeters(Float stageLengthMeters) {
        this.stageLengthMeters = stageLengthMeters;
    }

    public List<SpeedLimit> getSpeedLimits() {
        return speedLimits;
    }

    public void setSpeedLimits(List<SpeedLimit> speedLimits) {
        this.speedLimits = speedLimits != null ? speedLimits : new ArrayList<SpeedLimit>();
    }

    /**
     * A limit in m/s over the distance range [startMeters, endMeters).
     */
    public static class SpeedLimit implements Parcelable {
        /**
         * All three fields are nullable; a limit with any of them null never applies.
         */
        private Float startMeters;
        private Float endMeters;
        private Float limitMs;

        public SpeedLimit() {
        }

        /**
         * The read order must match writeToParcel below.
         */
        protected SpeedLimit(Parcel in) {
            startMeters = (Float) in.readValue(Float.class.getClassLoader());
            endMeters = (Float) in.readValue(Float.class.getClassLoader());
            limitMs = (Float) in.readValue(Float.class.getClassLoader());
        }

        /**
         * Stage(Parcel) passes this creator to readTypedList.
         */
        public static final Creator<SpeedLimit> CREATOR = new Creator<SpeedLimit>() {
            @Override
            public SpeedLimit createFromParcel(Parcel in) {
                return new SpeedLimit(in);
            }

            @Override
            public SpeedLimit[] newArray(int size) {
                return new SpeedLimit[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(startMeters);
            dest.writeValue(endMeters);
            dest.writeValue(limitMs);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * At 1000 m a range [1000, 1500) applies and a range [500, 1000) does not.
         */
        boolean appliesAt(float distanceMeters) {
            return startMeters != null && endMeters != null && limitMs != null
                    && distanceMeters >= startMeters && distanceMeters < endMeters;
        }

        public Float getStartMeters() {
            return startMeters;
        }

        public void setStartMeters(Float startMeters) {
            this.startMeters = startMeters;
        }

        public Float getEndMeters() {
            return endMeters;
        }

        public void setEndMeters(Float endMeters) {
            this.endMeters = endMeters;
        }

        public Float getLimitMs() {
            return limitMs;
        }

        public void setLimitMs(Float limitMs) {
            this.limitMs = limitMs;
        }
    }
}
