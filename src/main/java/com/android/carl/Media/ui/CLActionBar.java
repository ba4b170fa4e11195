/*
 * Action bar built on a linear grid view: setMenuItems wraps parallel arrays of string, drawable
 * and view ids in an adapter that makes one TextView per entry, with the icon above its label and
 * the given view id set on it.
 */
package com.android.carl.Media.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.view.CLLinearGridView;

public class CLActionBar extends CLLinearGridView {

    public CLActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CLActionBar(Context context) {
        super(context);
    }

    public void setMenuItems(int[] labelIds, int[] iconIds, int[] viewIds) {
        // Null label or icon arrays, or arrays of different lengths, leave the current adapter in
        // place; viewIds is not checked but is read at each position, so it needs at least as many
        // entries.
        if(labelIds == null || iconIds == null) {
            return;
        }
        if(labelIds.length != iconIds.length) {
            return;
        }
        setAdapter(new ActionAdapter(labelIds, iconIds, viewIds));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        TagLogger.logError(this, "~~~ " + getMeasuredHeight() + "   " + getBottom());
    }

    class ActionAdapter extends BaseAdapter {

        int[] labelIds;
        int[] iconIds;
        int[] viewIds;

        public ActionAdapter(int[] ids, int[] icons, int[] views) {
            labelIds = ids;
            iconIds = icons;
            viewIds = views;
        }

        @Override
        public int getCount() {
            return labelIds.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Resources r = getContext().getResources();
            // A new TextView is made on every call, and convertView is not reused.
            TextView itemView = new TextView(parent.getContext());
            // An entry whose view id is 0 yields an empty TextView with no label, icon or id, so
            // its slot stays blank.
            if (viewIds[position] != 0) {
                itemView.setText(r.getString(labelIds[position]));
                itemView.setGravity(Gravity.CENTER_HORIZONTAL);
                itemView.setCompoundDrawablesWithIntrinsicBounds(0, iconIds[position], 0, 0);
                itemView.setId(viewIds[position]);
            }
            return itemView;
        }
    }

}
