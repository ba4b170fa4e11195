/*
 * Shows a list of rows built from event items that another screen left in in-memory preferences
 * under "paper_content_data". setupViews reads that list and groupItems packs it into CardRow
 * rows. Runs of image items are split into width-fitted rows by regroup. Each row's item list is
 * registered with the TypeIdAllocator before PaperListAdapter is attached, and the adapter serves
 * one row per list position with its view type looked up from the same registry. The memory entry
 * is removed when the user leaves with back.
 */
package com.belronix.apps;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.carl.carllib.ac.BaseAC;
import com.android.carl.carllib.loader.ImageLoader;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.util.TagLogger;
import com.belronix.apps.card.TypeIdAllocator;
import com.belronix.apps.card.model.CardRow;
import com.belronix.apps.card.model.EventItem;
import com.belronix.apps.card.model.ImageItem;

import java.util.LinkedList;
import java.util.List;

public class PaperAC extends BaseAC {
    private static int VIEW_TYPE_HEADER = 0;
    private static int VIEW_TYPE_ITEM = 1;
    private static int VIEW_TYPE_FOOTER = 2;
    private static int VIEW_TYPE_SPACER = 3;
    List<EventItem> paperItems;

    ListView listView;
    TextView loadingText;
    /**
     * 200 dp in pixels, passed to ImageItem.scaleTo as the target item width.
     */
    int itemWidth;
    /**
     * Display width in pixels; an image row is closed once the running width of its items reaches
     * this value.
     */
    int screenWidth2;
    List<CardRow> pageGroups;
    TypeIdAllocator viewTypeRegistry;

    // Splits a run of image items into rows that fit the screen width.
    private CardRow regroup(List<CardRow> groups, CardRow currentGroup) {
        // totalWidth is the summed scaled width of the open row. For example, with screenWidth2
        // 1080 and scaled widths 400, 500, 300, the first two share a row (900), and the third
        // brings it to 1200, so it opens a new row with totalWidth 300.
        int totalWidth = 0;
        CardRow lastGroup = currentGroup;
        List<EventItem> items = lastGroup.items;
        // The row passed in is not added to groups; its items are redistributed into fresh rows
        // appended to groups.
        currentGroup = new CardRow();
        groups.add(currentGroup);
        for (EventItem item : items) {
            int width = ((ImageItem)item).imageWidth;
            // An item without a positive width gets a row of its own, after any non-empty row is
            // closed; the next item starts a new row.
            if (width <= 0) {
                if (currentGroup.size() > 0) {
                    currentGroup = new CardRow();
                    groups.add(currentGroup);
                }
                currentGroup.setSingle(item);
                totalWidth = screenWidth2;
            } else {
                ((ImageItem)item).scaleTo(screenWidth2, itemWidth);
                width = ((ImageItem)item).imageWidth;
                totalWidth += width;
                if (totalWidth < screenWidth2) {
                    // addItem may hand back a different row; when it does, that row is appended
                    // and becomes the open one.
                    CardRow subGroup = currentGroup.addItem(item);
                    if (subGroup != currentGroup) {
                        groups.add(subGroup);
                        currentGroup = subGroup;
                    }
                } else {
                    currentGroup = new CardRow();
                    groups.add(currentGroup);
                    currentGroup = currentGroup.addItem(item);
                    totalWidth = width;
                }
            }
        }
        // The caller keeps filling this empty row, which is not yet in groups.
        return new CardRow();
    }

    /**
     * Walks paperItems once, keeping currentGroup as the open row. Items flagged inRow join it;
     * any other item closes it and starts a new one. A run of consecutive kind 6 items is tracked
     * from regroupStartIndex, and a closed row is regrouped only when it holds exactly that run
     * and more than one item.
     */
    private void groupItems() {
        List<CardRow> groups = new LinkedList<>();
        CardRow currentGroup = new CardRow();
        int itemIndex = 0;
        boolean isRegrouping = false;
        int regroupStartIndex = 0;
        for (EventItem item : paperItems) {
            boolean canBeReGroup = false;
            // a run of kind 6 (image) items may be regrouped by width
            if (item.dataType == 6) {
                if (!isRegrouping) {
                    isRegrouping = true;
                    regroupStartIndex = itemIndex;
                }
            } else if (isRegrouping) {
                // True only for the first item after a run ends, which is the moment the run's row
                // gets closed below.
                canBeReGroup = true;
                isRegrouping = false;
            }

            if (item.inRow) {
                currentGroup.addItem(item);
            } else {
                int sz = currentGroup.size();
                if (sz > 0) {
                    // The index difference equals the row size only when the row began at the
                    // run's first item. For example, a run at indices 1 to 3 sharing one row and
                    // closed by index 4 gives 4 - 1 = 3 == sz.
                    if (canBeReGroup && sz > 1 && itemIndex - regroupStartIndex == sz) {
                        currentGroup = regroup(groups, currentGroup);
                    } else {
                        groups.add(currentGroup);
                        currentGroup = new CardRow();
                    }
                }
                currentGroup.addItem(item);
            }
            itemIndex++;
        }
        int sz = currentGroup.size();
        if (sz > 0) {
            // A run that reaches the end of the list has no following item, so isRegrouping still
            // being true decides here; the empty row regroup returns is not needed.
            if (isRegrouping && sz > 1 && itemIndex - regroupStartIndex == sz) {
                regroup(groups, currentGroup);
            } else {
                groups.add(currentGroup);
            }
        }
        pageGroups = groups;
    }

    private void setLoadingText(int resId) {
        loadingText.setText(resId);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        ImageLoader.init(this);

        setContentView(AppResources.layout.ac_paper_main);

        itemWidth = dpToPx(200);
        screenWidth2 = getResources().getDisplayMetrics().widthPixels;

        Object data;
        viewTypeRegistry = new TypeIdAllocator();

        loadingText = this.findViewById(AppResources.id.paper_ac_loading_rs);
        listView = this.findViewById(AppResources.id.paper_ac_list);

        // The list comes from process memory, not the intent. Anything other than a List leaves
        // pageGroups null and the adapter unset, and the failure text is shown instead.
        data = PrefsHelper.getMemory("paper_content_data");
        if (data instanceof List) {
            paperItems = (List)data;
            groupItems();
            // registers a view type for every row
            for (CardRow group : pageGroups) {
                viewTypeRegistry.getTypeIdFor(group.items);
            }
            // Every row's type was registered above, before the adapter is attached. This ensures
            // the count from getViewTypeCount covers each id that getItemViewType returns.
            listView.setAdapter(new PaperListAdapter());
        } else {
            setLoadingText(AppResources.string.load_fail);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops the shared entry so the list is not kept in memory after this screen closes.
        PrefsHelper.removeMemory("paper_content_data");
    }

    @Override
    public void onClick(View v) {

    }

    class PaperListAdapter extends BaseAdapter {
        public CardRow getGroup(int index) {
            return pageGroups.get(index);
        }

        @Override
        public int getCount() {
            // pageGroups is null when the stored data was not a List.
            return pageGroups == null ? 0 : pageGroups.size();
        }

        @Override
        public Object getItem(int index) {
            return getGroup(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public int getViewTypeCount() {
            return viewTypeRegistry.getNextTypeId();
        }

        @Override
        public int getItemViewType(int position) {
            CardRow group = getGroup(position);
            // Each row's list was registered in setupViews, so this lookup returns an id that
            // already exists.
            return viewTypeRegistry.getTypeIdFor(group.items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            getItemViewType(position);
            CardRow group = getGroup(position);
            // ListView hands back a recycled view only of the same view type, so a view from
            // another row of that type is rebound rather than rebuilt.
            if (convertView == null) {
                convertView = group.createView(parent);
            }
            group.bindView(convertView);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TagLogger.logDebug(this, "");
                }
            });

            return convertView;
        }
    }
}
