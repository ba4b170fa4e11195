/*
 * Shows MediaItem objects as one horizontal row in a custom View that does its own scrolling, hit
 * testing and drawing. onMeasure derives item width, pitch and text height, onLayout then gives
 * every item its bounds, and onDraw paints only the index range visible at scrollX. Dragging moves
 * scrollX directly; on release a Scroller settles or flings it within 0..maxScroll, and
 * computeScroll applies that frame by frame. A tap either reports the item or toggles its
 * selection, depending on mode, and a long press switches between those modes; it is detected
 * through a Handler that createHandler must set up. Removal compacts the items array and replays a
 * 1024-to-0 animation whose value is passed to each item's draw.
 */
package com.android.carl.Media.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.android.carl.Media.bitmap.FileIconCache;
import com.android.carl.Media.thumbnail.Bounds;
import com.android.carl.Media.thumbnail.ImageItem;
import com.android.carl.Media.thumbnail.MediaItem;
import com.android.carl.carllib.util.FileTypeClassifier;

/**
 * Scrolling is kept in its own scrollX field rather than View's scroll; every draw translates the
 * canvas by -scrollX, and touch hit tests add it back.
 */
public class MyGallery extends View {
    /**
     * Runs an int from 1024 down to 0 over animDuration with deceleration; each frame's value
     * lands in animOffset.
     */
    ValueAnimator animator;
    int animOffset;
    /**
     * Duration in milliseconds shared by every Scroller scroll and by the removal animator.
     */
    final int animDuration = 250;
    /**
     * Horizontal content offset in pixels. A drag can push it below 0 or past maxScroll;
     * settleScroll pulls it back on release.
     */
    private int scrollX;
    VelocityTracker velocityTracker;
    /**
     * lastPoint holds the previous touch event's position, so ACTION_MOVE can scroll by the
     * difference. downPoint keeps the ACTION_DOWN position for the tap index and the long-press
     * distance check.
     */
    PointF lastPoint;
    PointF downPoint;
    MediaItem[] items;
    /**
     * Added to each item's layer to form its flags in setItems.
     */
    int idOffset;
    public OnItemClickListener itemClickListener;
    int count;     /* number of used slots in items */
    int maxScroll; /* maximum scroll offset */
    /**
     * Vertical space reserved for two text lines under each item; it is 0 when layoutHelper
     * reports unrestricted.
     */
    int textHeight;
    public int itemWidth;
    /**
     * Horizontal step between the left edges of neighbouring items, set in onMeasure to itemWidth
     * + 5.
     */
    public int itemPitch;
    Scroller scroller;
    FileTypeClassifier layoutHelper;
    int scrollState;
    int stateFling = 1;
    int stateIdle = 0;
    boolean dragging;
    /**
     * True only between ACTION_DOWN and ACTION_UP; checkLongPress acts only while it holds.
     */
    boolean pressed = false;
    boolean longPressed=false;
    /**
     * 10005 makes a tap report the item, 10006 makes a tap toggle its selection, and 10007 (via
     * setMDALL) counts every item as selected.
     */
    int mode = 10005;
    final int longPressDelay = 600;
    int selectedCount;
    FileIconCache mediaConfig;

    /**
     * Only this constructor sets idOffset and a background colour; the attribute-set constructor
     * leaves idOffset at 0.
     */
    public MyGallery(Context context, int idOffset) {
        super(context);
        this.idOffset = idOffset;
        init();
        setBackgroundColor(-6632142);
    }

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Items sit at a fixed pitch after a 15 px margin, so index 2 with pitch 105 gets left 225. A
     * null item uses itemWidth as its height, which lets callers ask for a slot position only. The
     * rectangle is centred vertically in the measured height.
     */
    private Bounds computeItemBounds(MediaItem item, int index) {
        Bounds res = new Bounds();
        int left = 15 + (index*itemPitch);
        int height = itemWidth;
        if(item != null) {
            height = item.computeItemHeight(itemWidth, textHeight);
        }
        int top = (getMeasuredHeight()-height) >> 1;
        res.setRect(left, top, left + itemWidth, top + height);
        res.key = index;
        return res;
    }

    /**
     * The extra 10 + 5 leaves a 15 px trailing margin: right 1000 in an 800 px view gives
     * maxScroll 215. A null bounds keeps the previous limit, and the result is clamped to 0 so
     * short rows cannot scroll.
     */
    private void updateScrollLimit(Bounds bounds) {
        if(bounds != null) {
            int right = bounds.right + 10;
            maxScroll = right + 5 - getMeasuredWidth();
        }
        if(maxScroll<0) maxScroll = 0;
    }

    /**
     * Both axes must differ by strictly less than 10 px, scaled through FileIconCache.
     */
    private boolean isNearPoint(PointF p1, PointF p2) {
        final int diff = 10;
        final int phi = FileIconCache.getInstance().scale(diff);
        return Math.abs(p1.x-p2.x) < phi && Math.abs(p1.y-p2.y) < phi;
    }

    /**
     * The target is scrollX - offset, so a positive offset moves the content toward its start.
     */
    private void scrollBy(int offset) {
        scroller.startScroll(scrollX, 0, -offset, 0, animDuration);
    }

    /**
     * An out-of-range scrollX snaps back to 0 or maxScroll. Otherwise the velocity is clamped so
     * the target stays in range; for example, scrollX 100, maxScroll 300 and velocity -500 give
     * delta -200, so the scroll ends exactly at 300.
     */
    private void settleScroll(int velocity) {
        if (scrollX < 0) {
            scroller.startScroll(scrollX, 0, -scrollX, 0, animDuration);
        } else if (scrollX > maxScroll) {
            int delta = maxScroll - scrollX;
            scroller.startScroll(scrollX, 0, delta, 0, animDuration);
        } else {
            if (velocity == 0) {
                onScrollEnd();
            } else {
                if (velocity < 0) {
                    int delta = scrollX - maxScroll;
                    if (velocity <= delta)
                        velocity = delta;
                } else if (velocity > 0) {
                    if (velocity >= scrollX)
                        velocity = scrollX;
                }
                scrollBy(velocity);
            }
        }
    }

    /**
     * Not clamped; limits are enforced only when settleScroll runs at touch release.
     */
    private void offsetScroll(int dx) {
        scrollX += dx;
    }

    /**
     * Example: x 300, scrollX 100 and pitch 105 give (300 - 15 + 100) / 105 = 3. The 5 px gap
     * after an item maps to that item.
     */
    private int positionToIndex(int x) {
        /* inverse of the left edge computed in computeItemBounds */
        x -= 15;
        x += scrollX;
        return x/itemPitch;
    }

    private void init() {
        mediaConfig = FileIconCache.getInstance();
        scrollX = 0;
        lastPoint = new PointF();
        downPoint = new PointF();
        scroller = new Scroller(getContext());
        velocityTracker = VelocityTracker.obtain();
        layoutHelper = new FileTypeClassifier();

        animator = ValueAnimator.ofInt(1024, 0);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(animDuration);
    }

    /**
     * Returns a half-open index range. With scrollX 0, width 800 and pitch 105, start is -15/105 =
     * 0 and end is ceil(785 / 105) = 8. onDraw skips negative indexes and stops at count.
     */
    private Point getRenderintids() {
        int left = scrollX;
        int right = left + getMeasuredWidth();
        int startInd = (int) (left-15)/itemPitch;
        int endInd = (int) (Math.ceil((right-15)*1.0f/itemPitch));
        return new Point(startInd, endInd);
    }

    /**
     * Also rewrites each item's layer to its array index, which removeItem and removeItemByPath
     * later rely on. The last item's bounds then set maxScroll.
     */
    private void layoutAll() {
        Bounds last = null;
        Context context = getContext();
        for(int i=0; i<count; i++) {
            MediaItem item = this.items[i];
            item.layer = i;
            last = computeItemBounds(item, i);
            item.setBounds(last);
        }
        updateScrollLimit(last);
    }

    /**
     * Reached when a settle has zero velocity or an idle scroll reaches its final x; it currently
     * does nothing.
     */
    private void onScrollEnd() {
    }

    /**
     * The index comes from the ACTION_DOWN position. In mode 10006 the listener is called after
     * the toggle even when the slot is null; other modes ignore taps.
     */
    private void handleTap() {
        int index = positionToIndex((int) downPoint.x);
        if(mode==10005){
            if (itemClickListener != null && items!=null&&(index>=0&&index<count)) {
                itemClickListener.onItemClick(items[index]);
            }
        }else if(mode==10006){
            if(index<0||index>=count)return;
            MediaItem item=items[index];
            if(item!=null){
            	selectedCount+=item.toggleMode();
            }
            if(itemClickListener!=null){
                itemClickListener.onItemClick(item);
            }
        }
       
    }	

    /**
     * Restarting from 1024 makes every item redraw with a shrinking offset until it reaches 0.
     */
    private void startAnimation() {
        if (animator.isRunning()) {
            animator.cancel();
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animOffset = (Integer) animation.getAnimatedValue();
                invalidate();
            }

        });
        animator.start();
    }

    /**
     * Only the first count slots are nulled before the array is dropped; scroll state and drawing
     * are left untouched, unlike reset.
     */
    public void clearAll() {
        for(int i=0; i<count;){
            items[i++]=null;
        }
        items = null;
        count = 0;
    }

    /**
     * The pair from getViewSize is read as the first and end index of the visible range, which
     * onDraw feeds through setViewSize. Because + binds tighter than >>, the centre is (end +
     * first) / 2, so range 3..11 gives 7. An item at index 15 is then scrolled by (15 - 7) *
     * pitch.
     */
    public void scrollToSelected(int sel) {
        Point ids = mediaConfig.getViewSize();
        int checkid = mediaConfig.getFlagsLow();
        if(checkid <= ids.x || checkid >= ids.y) {
            Bounds me = computeItemBounds(null, checkid);
            int startInd = ids.x;
            int centerId = ids.y + startInd >> 1;
            Bounds target = computeItemBounds(null, centerId);
            int deltaX = me.left - target.left;
            scroller.startScroll(scrollX, 0, deltaX, 0,animDuration);
        }
        invalidate();
    }

    /**
     * An empty gallery starts a 10-slot array and sets count to 0 so the shared increment makes it
     * 1. A full array grows by 10: with count 10 the item goes to slot 10 of a 20-slot array.
     * setItems then lays out only this new last item.
     */
    public void addItem(MediaItem item){
        if(items==null||count==0){
            items=null;
            items=new MediaItem[10];
            items[0]=item;
            count=0;
        }else if(count<items.length){
            items[count]=item;
        }else{
            MediaItem[] mediaItems=new MediaItem[count+10];
            int i=0;
            for (;i < count;i++) {
                mediaItems[i]=items[i];
                items[i]=null;
            }
            mediaItems[i]=item;
            items=null;
            items=mediaItems;
        }
        this.count+=1;
        setItems(items, this.count);
        invalidate();
    }

    /**
     * Scans every slot, including nulls past count, and removes only the first match, using its
     * layer as the index.
     */
    public void removeItemByPath(String path) {
        if(path==null||items==null||count==0)return;
        for(MediaItem item:items){
            if(item==null)continue;
            if(item.matches(path)){
                removeAt(item.layer);
                break;
            }
        }
    }

    /**
     * Only the last item gets view, bounds, layer and flags here; earlier items must already be
     * laid out. count must be at least 1 and items[count-1] non-null.
     */
    public void setItems(MediaItem[] items, int count) {
        this.count=count;
        this.items=items;
        int last = this.count-1;
        Bounds lastBounds = computeItemBounds(this.items[last], last);
        MediaItem lastItem = this.items[last];
        lastItem.setView(this);
        lastItem.setBounds(lastBounds);
        lastItem.layer = last;
        lastItem.flags=(lastItem.layer+idOffset);
        updateScrollLimit(this.items[last].bounds);
    }

    /**
     * Runs from the delayed handler message 600 ms after ACTION_DOWN. It fires only if the finger
     * is still down near where it started. Any mode other than 10005 switches to 10005.
     * clickHandled stops the coming ACTION_UP from also acting as a tap.
     */
    public void checkLongPress(){
        if(pressed&&isNearPoint(downPoint, lastPoint)){
            clickHandled=true;
            if(mode==10005){
                setMDALL(10006);
            }else{
                setMDALL(10005);
            }
        }
    }

    /**
     * Later items shift one slot left and get new bounds. With count 5, removing index 1 moves
     * items 2, 3 and 4 to slots 1, 2 and 3, and count becomes 4. Items before the gap have their
     * offsets reset. settleScroll(0) pulls scrollX back if the row became shorter than the view.
     */
    public void removeAt(int position) {
        if(position<0||position>=count)return;
        if(count==1){
            items[0]=null;
            items=null;
            count=0;
            invalidate();
        }else{
            // delete and shrink the array
            items[position]= null;
            for(int j = 0;j<position;j++){
                items[j].resetOffset();
            }
            boolean animEnabled = false;
            int i=position + 1;
            for(; i<count; ) {
                animEnabled = true;
                items[position]=items[i++];
                Bounds bounds = computeItemBounds(items[position], position);
                // position is incremented before the arguments are evaluated, so position-1 is the
                // slot just filled.
                items[position++].setPosition(position-1, bounds);
            }
            items[count-1] = null;
            count--;
            updateScrollLimit(items[count-1].bounds);
            settleScroll(0);
            if(animEnabled) {
                startAnimation();
            }
        }
    }

   /**
    * Uses the item's layer as its index, so layers must be current from layoutAll, setItems or
    * removeAt.
    */
   public void removeItem(MediaItem item) {
        if(item!=null) {
            removeAt(item.layer);
        }
    }

    /**
     * Places the current item's left edge, not its centre, at mid-view: index 10, pitch 105 and
     * width 800 give 15 + 1050 - 400 = 665. This jumps directly, without the Scroller or clamping.
     */
    public void centerOnCurrent() {
        int flagsLow = mediaConfig.getFlagsLow();
        int cpos = flagsLow;
        int halfwidth= getMeasuredWidth() >> 1;
        scrollX=15+(cpos*itemPitch)-halfwidth;
        invalidate();
    }

    /**
     * n must be at least 1. If the current item lies fully outside the view, scrollX jumps so its
     * left edge sits at mid-view, and the same delta is added to every item's offsetX. The
     * animation and settle are posted so they run after this call returns.
     */
    public void refreshItems(int n) {
        count = n;
        updateScrollLimit(items[n-1].bounds);
        int cpos = mediaConfig.getFlagsLow();
        int left = items[cpos].bounds.left;
        if(items[cpos].bounds.right - scrollX < 0 || left - scrollX > getMeasuredWidth()) {
            int targetX = items[cpos].bounds.left - (getMeasuredWidth()/2);
            int deltaX = targetX - scrollX;
            scrollX = targetX;
            for(int i=0; i<n; ) {
                items[i++].offsetX += deltaX;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                startAnimation();
                settleScroll(0);
                invalidate();
            }
        });
    }

    /**
     * In the fling state animOffset is the remaining distance divided by 1024, so 2048 px left
     * gives 2. In the idle state scrollX follows the Scroller until its final x, then calls
     * onScrollEnd. Invalidating keeps frames coming while the Scroller runs.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if(scrollState == stateFling){
                // derive the animation offset from the remaining distance
                int currX = scroller.getCurrX();
                int fixNum = currX-scroller.getFinalX();
                animOffset = fixNum>>10;
                if(currX ==0) {
                    scrollState = stateIdle;
                    animOffset = 0;
                    scroller.abortAnimation();
                }

            } else if(scrollState == stateIdle) {
                // compute new scroll position
                scrollX = scroller.getCurrX();
                if(scroller.getFinalX() == scrollX) {
                    scroller.abortAnimation();
                    onScrollEnd();
                }
            }
            invalidate();
        }
    }
    final int tapMessageCode=100;
    Handler handler;
    /**
     * Without this call handler stays null and onTouchEvent never schedules the long-press check.
     * The Handler binds to the calling thread's Looper.
     */
    public void createHandler(){
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case tapMessageCode:
                        checkLongPress();
                        break;
                    default:
                        break;
                }

            }
        };
    }

    /**
     * Nulls every slot of the array, not just the first count, and resets scrolling before
     * redrawing.
     */
    public void reset(){
        if(items!=null&&count>0){
            for(int i=0,length=items.length;i<length;){
                items[i++]=null;
            }
        }
        items=null;scrollX=0;maxScroll=0;count=0;
        invalidate();
    }

    /**
     * Same clearing as reset, but hides the view with GONE instead of redrawing.
     */
    public void clearAndHide(){
        if(items!=null){
            for(int i=0,length=items.length;i<length;){
                items[i++]=null;
            }
        }
        items=null;maxScroll=0;scrollX=0;count=0;
        setVisibility(View.GONE);
    }

    public int getChildCount() {
        return count;
    }

    /**
     * The getFlagsLow value is treated as the current item index; null is returned when it is
     * outside 0..count-1.
     */
    public MediaItem getCurrent() {
        int pos = mediaConfig.getFlagsLow();
        if(pos >= 0 && pos < count)
            return items[pos];
        else
            return null;
    }

    /**
     * Returns the backing array itself. Its length can exceed count, so reads should be bounded by
     * getChildCount.
     */
    public MediaItem[] getData(){
        return items;
    }

    public int getMD() {
        return mode;
    }

    /**
     * Returns null when there are no items; otherwise returns the path of each of the first count
     * items.
     */
    public String[] getPICS() {
        String[] pics=null;
        if(items==null||count<=0) return pics;
        pics=new String[count];
        for(int i=0;i<count;){
            pics[i]=items[i].path;
            i++;
        }
        return pics;
    }

    public int getSelctedCount() {
        return selectedCount;
    }

    /**
     * Two passes over the items: the first counts active items so the result array is exactly
     * sized, the second fills it. The result depends on isActive, not on selectedCount.
     */
    public MediaItem[]  getSelected(){
        int n=0,i=0;
        for(;i<count;){
            MediaItem item=items[i++];
            if(item!=null&&item.isActive())n+=1;
        }
        MediaItem[] selected=new MediaItem[n];
        n=0;
        i=0;
        for(;i<count;){
            MediaItem item=items[i++];
            if(item!=null&&item.isActive()){
                selected[n]=item;
                n++;
            }
        }
        return selected;
    }

    /**
     * Unlinks each item from this view once the view leaves the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(items!=null){
            for(MediaItem m:items){
                if(m!=null)m.setView(null);
            }
        }
    }

    /**
     * The visible range is published to mediaConfig before drawing, which scrollToSelected reads
     * later. The current item is drawn 8 px higher than the others. The loop returns at the first
     * index not below count.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if(items != null){
            Point range = getRenderintids();
            mediaConfig.setViewSize(range.x, range.y);
            for(int i=range.x; i<range.y;i++) {
                if(i<0) continue;
                if(i>=count) return;
                if(items[i] != null){
                    canvas.save();
                    if(i==mediaConfig.getFlagsLow())
                        canvas.translate(-scrollX, -8);
                    else
                        canvas.translate(-scrollX, 0);
                    items[i].draw(canvas, mediaConfig.getPaint(), getContext(), animOffset);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Re-lays out every item on each layout pass, using the sizes onMeasure computed.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutAll();
    }

    /**
     * The width is the spec size whatever the spec mode. When the config gives no folder width,
     * the width is split into columns with 5 px gaps: 1080 px and 4 columns give (1080 - 25) / 4 =
     * 263.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int gallery_width = MeasureSpec.getSize(widthMeasureSpec);
        itemWidth = mediaConfig.getFolderWidth();
        if(itemWidth == 0) { //compute itemwidth width height accordingly
            int padding = getPaddingLeft() + getPaddingRight();
            int galleryCloumn = mediaConfig.computeColumnCount(getResources().getDisplayMetrics());
            int space = 5 * (galleryCloumn+1);
            itemWidth = (gallery_width - (padding+space))/galleryCloumn;
            if(itemWidth<0) itemWidth = 0;
        }

        Bitmap reply = mediaConfig.getFileIcon(0);
        int itemHeight = 0;
        if(reply ==null || reply.isRecycled()){
            // With no usable icon the item height is 0.6 of the width, so 263 gives 157; otherwise
            // the icon's aspect ratio is used.
            itemHeight = (int)(itemWidth * 0.6f);
        } else {
            itemHeight = itemWidth * reply.getHeight() / reply.getWidth();
        }
        if(layoutHelper.isUnrestricted()) {
            textHeight = 0;
        } else {
            Paint.FontMetrics fm = mediaConfig.getTextPaint().getFontMetrics();
            // The cast truncates the sum before doubling: a font span of 17.6 gives 19.6, which
            // becomes 19 and then 38.
            textHeight = (int) (fm.bottom - fm.top + 2)*2;
        }
        itemPitch = itemWidth + 5;

        // The 20 px added to the height leaves a margin around the row.
        setMeasuredDimension(gallery_width, itemHeight + textHeight + 20);
    }

    /*
      * marks whether the touch was already handled as a long press
      * */
    boolean clickHandled=false;
    /**
     * Returns true for every event so the whole gesture arrives here. lastPoint is updated after
     * each event, so the first MOVE measures from the down point.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        velocityTracker.addMovement(event);
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrollState = stateIdle;
                animOffset = 0;
                longPressed=false;
                clickHandled=false;
                scroller.abortAnimation();
                downPoint.set(x, y);
                pressed = true;
                dragging = false;
                if(handler!=null){
                    // Schedules checkLongPress 600 ms later; ACTION_UP cancels it, so only a press
                    // held that long triggers it.
                    handler.sendEmptyMessageDelayed(tapMessageCode, longPressDelay);
                }
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                if(handler!=null){
                    handler.removeMessages(tapMessageCode);
                }
                // Velocity is measured in pixels per 10 ms and truncated to an int. A tap needs a
                // value below 1, no long press, and an up point near the down point.
                velocityTracker.computeCurrentVelocity(10);
                int velocity = (int)velocityTracker.getXVelocity();
                if(!clickHandled){
                    if(velocity<1){
                        if (isNearPoint(downPoint, new PointF(x, y))){
                            handleTap();
                        }
                    }
                }
                // Shifting by 4 turns the velocity into a fling distance: 3 px per 10 ms becomes
                // 48 px, clamped inside settleScroll.
                settleScroll(velocity<<4);
                clickHandled=false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // Moving the finger 20 px left adds 20 to scrollX.
                offsetScroll((int)(lastPoint.x - x));
                break;
        }
        lastPoint.set(x, y);
        invalidate();
        return true;
    }

    /**
     * Changing mode resets selectedCount to 0 for 10005 and 10006, sets it to count for 10007, and
     * leaves it unchanged for any other mode.
     */
    public void setMDALL(int md){
        for(int i=0; i<count;){
            MediaItem item=items[i++];
            if(item!=null){
                item.setViewMode(md);
            }
        }
        mode=md;
        if(mode==10005||mode==10006){
            selectedCount =0;
        }else if(mode==10007&&items!=null){
            selectedCount =count;
        }
    }

    /**
     * Recomputes bounds for a single slot from its index, for example after an item's size
     * changes.
     */
    public void setNewPosition(int position) {
        if(position >= 0 && position < count && items[position] != null){
            Bounds bounds=computeItemBounds(items[position], position);
            items[position].setPosition(position, bounds);
        }
    }

    public void setOnItemClickedListener(OnItemClickListener cb) {
        this.itemClickListener = cb;
    }

    /**
     * count becomes the full array length, so every element must be non-null. Each item is
     * registered with this view and recorded in layoutHelper as type 1 for an ImageItem or 16
     * otherwise; bounds wait for the next layout.
     */
    public void setPics(MediaItem[] items) {
        this.items=items;
        int i=0;
        if(this.items==null){
            count=0;
        }else{
            count=this.items.length;
        }
        for(;i<count;){
            MediaItem item= this.items[i++];
            item.setView(this);
            if(item instanceof ImageItem){
                layoutHelper.addType(1);
            }else{
                layoutHelper.addType(16);
            }
        }
    }

    public void setSelection(int position) {
    }

    /**
     * layoutHelper is what onMeasure checks through isUnrestricted to decide whether to reserve
     * text height.
     */
    public void setType(int type) {
        layoutHelper.setFileType(type);
    }

    /**
     * In mode 10006 the callback runs after the selection toggle and receives the slot's current
     * value.
     */
    public interface OnItemClickListener {
        public void onItemClick(MediaItem m);
    }
}
