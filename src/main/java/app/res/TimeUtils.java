package app.res;

import java.util.Date;

public abstract class TimeUtils {
    /**
     * A past endDate gives negative or zero fields, because division truncates toward zero.
     * Milliseconds are dropped. For example, 90061000 ms gives 1 day, 1 hour, 1 minute and 1
     * second.
     */
    public static Remaining remainingTime(Date endDate) {
        long diffTime = endDate.getTime() - new Date().getTime();
        long totalDay = diffTime / (24 * 60 * 60 * 1000);
        diffTime %= (24 * 60 * 60 * 1000);
        long hour = diffTime / (60 * 60 * 1000);
        diffTime %= (60 * 60 * 1000);
        long minute = diffTime / (60 * 1000);
        diffTime %= (60 * 1000);
        long second = diffTime / 1000;
        return new Remaining(totalDay, hour, minute, second);
    }


    public static class Remaining {
        private final long days;
        private final long hours;
        private final long minutes;
        private final long seconds;

        Remaining(long days, long hours, long minutes, long seconds) {
            this.days = days;
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
        }

        public long getDays() {
            return days;
        }

        public long getHours() {
            return hours;
        }

        public long getMinutes() {
            return minutes;
        }

        public long getSeconds() {
            return seconds;
        }
    }

}
