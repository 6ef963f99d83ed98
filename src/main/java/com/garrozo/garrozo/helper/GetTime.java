/*
 * Turns the gap between two second counts into a localized relative label such as "5 minutes ago".
 */
package com.garrozo.garrozo.helper;

import android.content.Context;

import com.garrozo.garrozo.R;

public class GetTime {

    public String calculateTime(Context context, int timefrom, int timeto) {

        String suffix;
        Integer time = timeto - timefrom;
        suffix = " " + context.getString(R.string.ago);

        // A negative gap (timefrom after timeto) is made positive and loses the "ago" suffix, so
        // it reads like "2 hours ".
        if (time < 0) {
            time = Math.abs(time);
            suffix = " ";
        }

        if (time < 60) {

            return context.getString(R.string.just_now);
            
        } else if (time < 3600) {

            // Integer division truncates: a gap of 150 seconds gives 2 minutes, and 7199 seconds
            // gives 1 hour.
            time = time / 60;
            return time + " " + context.getString(R.string.minutes) + suffix;

        } else if (time >= 3600 && time < 86400) {

            time = time / 3600;
            return time + " " + context.getString(R.string.hours) + suffix;

        } else if (time >= 86400) {

            time = time / 86400;
            return time + " " + context.getString(R.string.days) + suffix;

        } else {

            return "";

        }
    }
}
