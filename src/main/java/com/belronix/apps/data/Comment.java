/*
 * Holds one comment read from a JsonObject and formats its age as relative text.
 */
package com.belronix.apps.data;

import android.content.Context;

import com.app.cache.JsonObject;
import com.belronix.apps.AppResources;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Comment{
    public long cid;
    public long uid;
    public int tid;
    public int hide;
    public String userName;
    public String data;
    public int good;
    public long time;
    public long replyTo;
    public long cmid;
    public CharSequence text;

    public Comment(){

    }

    public Comment(JsonObject map){
        uid = map.getLong("uid");
        cid = map.getLong("cid");
        tid = map.getInt("tid");
        hide = map.getInt("hide");
        userName = map.getString("uname");
        data = map.getString("data");
        good = map.getInt("good");
        time = map.getLong("time");
        replyTo = map.getLong("replyto");
        cmid = map.getLong("cmid");
    }

    public String timeAgo(Context context){
        // A time of zero or less is reported as unknown.
        if (time <= 0){
            return context.getString(AppResources.string.time_gap_unknow);
        }

        final long millis = time;
        final long now = System.currentTimeMillis();
        // time is in epoch milliseconds. A time in the future gives a difference below 1 and shows
        // as now.
        final long diff = (System.currentTimeMillis() - time) / 60000; // minutes
        final String text;
        // Bands are minutes under an hour, whole hours under a day, days up to 7, then a
        // month-and-day date. Example: 150 minutes gives 2 hours, while 10 days (14400 minutes)
        // gives 10 > 7 and so a date.
        if (diff < 60){
            text = diff < 1 ?
                    context.getString(AppResources.string.time_gap_now) :
                    diff + context.getString(AppResources.string.time_gap_min);
        }
        else if (diff / 60 < 24){
            text = diff / 60 + context.getString(AppResources.string.time_gap_hour);
        }
        else{
            if ((diff / 60) / 24 <= 7){
                text = (diff / 60) / 24 + context.getString(AppResources.string.time_gap_day);
            }
            else{
                final SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.CHINA);
                text = format.format(time);
            }
        }

        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }
}
