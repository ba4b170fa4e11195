/*
 * Holds one post read from a JsonObject, with helpers that serialise its editable fields back to
 * JSON text, format its age, and expand its comma-separated image list into full URLs. Counters
 * from the server are clamped to zero, and the image list is parsed once and cached.
 */
package com.belronix.apps.data;

import android.content.Context;

import com.android.carl.carllib.util.StringHandle;
import com.app.cache.JsonObject;
import com.app.cache.JsonPair;
import com.belronix.apps.AppResources;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Post{
    public String desc;
    public String uuid;
    public String url;
    public String imgs;
    public long cid;
    public int hide;
    public int type;
    public long length;
    public int tid, good, bad, commentCount;
    public long time;
    public String userName;
    public String userIcon;
    public long uid;
    public boolean expanded;
    public int providerKey;
    public String[] imageUrls;

    public Post(){
    }

    public Post(JsonObject map){

        desc = map.getString("desc");
        // Turns each literal backslash-n into a real newline and then removes any remaining
        // backslashes, so an escaped quote \" becomes a plain quote. A null desc becomes empty.
        desc = desc == null ? "" : desc.replace("\\n", "\n");
        desc = desc == null ? "" : desc.replace("\\", "");

        uuid = map.getString("uuid");
        url = map.getString("url");
        imgs = map.getString("imgs");
        cid = map.getLong("cid");
        hide = map.getInt("hide");
        type = map.getInt("type");
        // length is read as an int and widened to long.
        length = map.getInt("length");
        good = map.getInt("good");
        bad = map.getInt("bad");
        tid = map.getInt("tid");
        // Negative tid, good, bad and comment counts are all clamped to zero.
        if (tid < 0){
            tid = 0;
        }

        if (good < 0){
            good = 0;
        }

        if (bad < 0){
            bad = 0;
        }

        time = map.getLong("time");
        userName = map.getString("uname");
        userIcon = map.getString("uicon");
        if (userIcon != null){
            userIcon = userIcon.replace("\\", "");
        }

        commentCount = map.getInt("cmtn");
        if (commentCount < 0){
            commentCount = 0;
        }

        uid = map.getLong("uid");
    }

    public String toFormData(){
        JsonObject object = new JsonObject();
        // String fields are written only when non-null, cid, hide and type always, and length only
        // when positive. Time, counters and user data are never sent.
        if (desc != null) object.addPair(new JsonPair("desc", desc));
        if (uuid != null) object.addPair(new JsonPair("uuid", uuid));
        if (url != null) object.addPair(new JsonPair("url", url));
        if (imgs != null) object.addPair(new JsonPair("imgs", imgs));

        object.addPair(new JsonPair("cid", cid));
        object.addPair(new JsonPair("hide", hide));
        object.addPair(new JsonPair("type", type));
        if (length > 0) object.addPair(new JsonPair("length", length));

        object.build();
        StringBuilder buffer = new StringBuilder();
        object.appendTo(buffer);
        return buffer.toString();
    }

    public String timeAgo(Context context){
        if (time <= 0){
            return context.getString(AppResources.string.time_gap_unknow);
        }

        final long millis = time;
        final long now = System.currentTimeMillis();
        // Whole minutes elapsed, with a future time counting as now. Under 60 minutes shows
        // minutes, under 24 hours whole hours, up to 7 days days, and anything older a
        // month-and-day date. Example: 90 minutes gives 1 hour.
        final long diff = (System.currentTimeMillis() - time) / 60000; // minutes
        final String text;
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

    public String[] getImageUrls() {
        if (imgs == null){
            return null;
        }
        // The list is parsed only once, so later changes to imgs or providerKey do not reach the
        // cached array.
        if (imageUrls == null){
            imageUrls = StringHandle.split(imgs, ",");
            for (int i = 0, size = imageUrls.length; i < size; ++i){
                // Each part is passed through withSchemeAndPort with this post's providerKey.
                imageUrls[i] = StringHandle.withSchemeAndPort(imageUrls[i], 1, providerKey);
            }
        }
        return imageUrls;
    }

    @Override
    public boolean equals(Object other){
        if (other == null || other.getClass() != Post.class){
            return false;
        }
        Post right = (Post)other;

        // Equality uses only cid, tid, good and bad. A change in votes makes two copies of a post
        // unequal, while text changes do not.
        return right.cid == cid && right.tid == tid && right.good == good && bad == right.bad;
    }
}
