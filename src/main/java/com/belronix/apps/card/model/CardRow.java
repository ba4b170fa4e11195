/*
 * Groups event items into one horizontal row and builds and binds the views that show them. For a
 * one-item row, createView makes a single text or image view. Otherwise it makes a horizontal
 * LinearLayout with one child per text (type 8) or image (type 6) item. It stores a holder in each
 * view's tag. bindView must then receive the view createView returned, since it finds children by
 * position in the same order. addItem enforces maxPerRow by starting a new row when this one is
 * full.
 */
package com.belronix.apps.card.model;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.carl.carllib.util.BaseViewHolder;
import com.belronix.apps.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向展示Item
 */
public class CardRow {

    /**
     * Zero means no limit; the no-argument constructor uses it.
     */
    int maxPerRow = 0;
    public List<EventItem> items;
    
    public CardRow() {
        super();
        this.items = new ArrayList<EventItem>();
        maxPerRow = 0;
    }

    public CardRow(int mpr) {
        super();
        items = new ArrayList<EventItem>(mpr);
        maxPerRow = mpr;
    }

    private void bindItem(View root, EventItem m) {
        // Views with no holder tag, such as the unsupported-type TextView, are skipped.
        if(root == null || root.getTag() == null)
            return;
        BaseViewHolder<EventItem> holder = (BaseViewHolder<EventItem>) root.getTag();
        holder.bind(m, m.dataType);
    }

    private View createUnsupportedView(ViewGroup parent) {
        TextView v = new TextView(parent.getContext());
        v.setText(AppResources.string.txt_unsupported);
        v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        return v;
        
    }
    
    public int size() {
        return items == null ? 0 : items.size();
    }
    
    public View createView(ViewGroup parent) {
        View root;
        // A null list yields an empty placeholder View; an empty list falls to the last branch and
        // yields an empty LinearLayout.
        if(this.items == null) {
            //容错处理
            root = new View(parent.getContext());
            
        } else if(items.size() == 1) {
            //单个
            EventItem m = items.get(0);
            if(m.dataType == 8) {
                root = TextItem.createTextView(parent);
                ((TextView)root).setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                root.setTag(new TextHolder(root, items.get(0).dataType));
                
            } else if(m.dataType == 6) {
                ImageView imageView = ImageItem.createImageView(parent);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                root = imageView;
                root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                root.setTag(new ImageHolder(root, items.get(0).dataType));
            } else {
                // Any other single item type gets a plain unsupported-text view with no holder,
                // which bindView then skips.
                root = createUnsupportedView(parent);
            }
        }
        else {
            Context ctx = parent.getContext();
            LinearLayout layout = new LinearLayout(ctx);
            layout.setGravity(Gravity.CENTER);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            
            layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            
            for(EventItem item : items) {
                // Items of types other than 8 and 6 get no child at all.
                if(item.dataType == 8) {
                    View t = TextItem.createTextView(layout);
                    // Width 0 with weight 1 splits the row's width equally among the text
                    // children.
                    LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lps.weight = 1;
                    t.setTag(new TextHolder(t, item.dataType));
                    layout.addView(t, lps);
                } else if (item.dataType == 6) {
                    // A type-6 item must be an ImageItem for this cast.
                    ImageItem t = (ImageItem)item;
                    ImageView v = ImageItem.createImageView(layout);
                    // Positive imageWidth and imageHeight are used as pixel sizes; zero or
                    // negative falls back to WRAP_CONTENT for that side.
                    LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(t.imageWidth > 0 ? t.imageWidth : LinearLayout.LayoutParams.WRAP_CONTENT,
                            t.imageHeight > 0 ? t.imageHeight : LinearLayout.LayoutParams.WRAP_CONTENT);
                    v.setTag(new ImageHolder(v, item.dataType));
                    layout.addView(v, lps);
                }
            }
            root = layout;
        }
        return root;
    }

    public void bindView(View container) {
        if (this.items == null || this.items.size() == 0 || container == null)
            return;
        //单个 
        if (this.items.size() == 1) {
            bindItem(container, items.get(0));
        } else if (container instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) container;
            int index = 0;
            for (EventItem m : items) {
                if (m.dataType == 8
                        || m.dataType == 6) {
                    // The child index advances only for types 8 and 6, matching the children
                    // createView added. For example, items typed 8, 3 and 6 bind to children 0 and
                    // 1.
                    bindItem(vg.getChildAt(index++), m);
                }
            }

        }
    }
    
    /**
     * Replaces all items with this one, without checking maxPerRow.
     */
    public void setSingle(EventItem item) {
        items.clear();
        items.add(item);
    }

    /**
     * Callers must use the returned row. When this row already holds maxPerRow items, the item
     * goes into a fresh row with the same limit and this row is unchanged. With maxPerRow 3 and
     * three items, a fourth call returns a new row holding only that item.
     */
    public CardRow addItem(EventItem item) {
        if(maxPerRow == 0) {//无限制
            items.add(item);
        } else if (items.size() >= maxPerRow) {
            return new CardRow(maxPerRow).addItem(item);
            
        } else {
            items.add(item);
        }
        return this;
    }
    
    
}
