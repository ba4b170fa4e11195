/*
 * A vertical LinearLayout that acts as a nested-scrolling parent: when its scrolling child
 * scrolls, the container scrolls itself by 0 to hideHeight pixels so the header views above the
 * child slide out of sight and back. onMeasure resolves the hide views and the nested child, sums
 * the hide views' heights into hideHeight and stretches the nested child so it still fills the
 * container when fully scrolled. onNestedPreScroll consumes vertical deltas while the scroll
 * position is inside that range. On touch release or fling, AutoScroller animates to 0 or
 * hideHeight through hideAnimator, whose values come back through onAnimationUpdate. hideOffset
 * records an extra shift of the hide views, and HideCallback and HideStateListener receive
 * progress fractions and the final hidden state.
 */
package com.android.carl.carllib.view.nested;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedList;

public class CLNestedContainer extends LinearLayout implements ValueAnimator.AnimatorUpdateListener, NestedScrollingParent {
  /**
   * Sum of the measured heights plus vertical margins of the visible hide views; scrollTo uses it
   * as the upper bound of the scroll position.
   */
  int hideHeight = 0;
  float touchSlop = 0;
  /**
   * A release that moved less than this in both axes since ACTION_DOWN counts as a tap in
   * dispatchTouchEvent.
   */
  float doubleTouchSlop = 0;

  /**
   * Number of leading entries of hideViews that the measuring and visibility-mask loops index;
   * these loops count from 0, so null entries are expected only at the end of the array.
   */
  int hideViewCount = 0;
  String logTag = "CLNEST";
  /**
   * Height size of the last measure pass; a different size forces the hide views to be measured
   * again, and -1 forces a retry.
   */
  int lastMeasuredHeight;
  /**
   * Direct children of this container that contain at least one hide view; gathered during
   * measureHideViews.
   */
  private LinkedList<View> collectedViews = new LinkedList<>();
  /**
   * Delay in milliseconds before a posted AutoScroller starts its animation.
   */
  int autoAnimateGap = 0 ;
  int[] hideViewIds;
  View[] hideViews;

  float lastY;

  float dragDistance;
  boolean touchIntercepted;
  float flingDistance;

  Field groupFlagsField;
  int disallowInterceptFlag;

  private boolean packageAllowed;
  /**
   * The hide views sit -hideOffset pixels lower than their laid-out position, so getScrollY() +
   * hideOffset is how much of the header is actually hidden; 0 means they move with the scroll
   * alone.
   */
  private int hideOffset;
  private ValueAnimator offsetAnimator;
  /**
   * Copied from AutoScroller when an animation starts; when true, animated values go to
   * applyHideOffset instead of scrollTo.
   */
  private boolean offsetMode;
  private boolean attachedToWindow;
  private boolean flingEnabled;

  boolean useNativeNesting;
  /**
   * When true, an upward scroll reveals the header even while the child can still scroll up
   * itself.
   */
  boolean preferChildScroll;
  /**
   * 0 disables the snap on release, 1 snaps to whichever end is nearer, and 2 snaps to hidden only
   * past the halfway point.
   */
  int autoScrollMode;
  NestedScrollingParentHelper nestedScrollHelper;
  boolean scrollDownToHide;
  boolean scrollUpToShow;
  ValueAnimator hideAnimator;

  /**
   * Animation length in milliseconds, 200 by default; flingAutoScroll also uses it to estimate how
   * far a fling travels.
   */
  int animationDuration;
  float touchDownY;
  float lastX;
  float touchDownX;
  View nestedChild;
  int nestedChildId;
  int horizontalPadding;
  boolean layoutDirty;
  /**
   * Bit i is set while hideViews[i] is visible; a change marks the layout dirty.
   */
  int visibilityMask;
  /**
   * While true, onMeasure measures like a plain LinearLayout.
   */
  boolean layoutLocked;
  AutoScroller autoScroller;

  boolean gestureStarted;

  /**
   * When set and the release is not a tap, children receive ACTION_CANCEL instead of ACTION_UP.
   */
  boolean pendingCancel;

  public CLNestedContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.initView();
  }

  /**
   * Measures one child against the available height and returns its measured height plus top and
   * bottom margins; LinearLayout params are MarginLayoutParams, which the cast relies on. A
   * negative available height is treated as 0. Example: 200 px available, margins 8 and 8,
   * WRAP_CONTENT gives AT_MOST 184; a child measuring 100 returns 116.
   */
  private int measureHideChild(View vTest1, int widthMeasureSpec, int heightAvailable) {
    int heightUsed = heightAvailable;
    if(heightAvailable < 0) {
      heightUsed = 0;
    }
    int innerHeight;
    int layoutHeight = vTest1.getLayoutParams().height;
    MarginLayoutParams lp = (MarginLayoutParams)vTest1.getLayoutParams();
    innerHeight = lp.topMargin + lp.bottomMargin;
    int childHeightSpec;

    int widthSpec = getChildMeasureSpec(widthMeasureSpec, this.horizontalPadding, lp.width);
    // MATCH_PARENT and WRAP_CONTENT are negative, so either one is limited to the available height
    // minus the margins; a fixed height is measured exactly.
    if(layoutHeight < 0) {
      // layout height is not specified
      childHeightSpec = MeasureSpec.makeMeasureSpec(heightUsed - innerHeight, MeasureSpec.AT_MOST);
    }
    else {
      childHeightSpec = MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY);
    }

    childHeightSpec = getChildMeasureSpec(childHeightSpec, 0, lp.height);

    vTest1.measure(widthSpec, childHeightSpec);

    return vTest1.getMeasuredHeight() + innerHeight;
  }

  // 根据快滑速度估算滚动位置，自动滚动到隐藏或显示状态
  private void flingAutoScroll(float velocityY) {
    // Estimated travel is the duration in milliseconds times the velocity in px/s divided by 1000.
    // Example: 200 ms at 1500 px/s gives 300; with scrollY 20 and hideHeight 400 (half 200), 320 >
    // 200, so the target is 400. Upward flings have negative velocity and pull the sum toward 0.
    int scrollGap = (int)(animationDuration * velocityY / 1000);
    int targetY;
    int halfVisible = hideHeight >> 1;
    if(scrollGap + getScrollY() > halfVisible) {
      targetY = hideHeight;
    }
    else {
      targetY = 0;
    }

    // scheduleScroll is false when already at the target, so only the state is reported. Otherwise
    // the queued runnable is removed first, so only one AutoScroller run is pending.
    if (autoScroller.scheduleScroll(targetY, false)) {
      cancelAutoScroll();
      autoScroller.finished = false;
      postDelayed(autoScroller, autoAnimateGap);
    }else{
      notifyHideState();
    }
  }

  /**
   * Animation path for offsetMode. nextScrollY is the wanted value of scrollY + hideOffset,
   * clamped to [0, hideHeight], and only the views move. Example: scrollY 100, hideOffset -50,
   * next 80 gives offset -30, so hideOffset becomes -20 and the views move up 30.
   */
  private void applyHideOffset(int nextScrollY) {
    if (nextScrollY < 0) {
      nextScrollY = 0;
    } else if (nextScrollY > hideHeight) {
      nextScrollY = hideHeight;
    }

    int offset = getScrollY() + hideOffset - nextScrollY;
    hideOffset -= offset;
    for (View v : hideViews) {
      v.offsetTopAndBottom(offset);
    }

    invalidate();
    if (hideCallback != null) {
      hideCallback.onHideProgress(1.0f * (hideOffset + getScrollY()) / hideHeight);
    }
  }

  /**
   * heightMeasureSpec here receives a plain height size, lastMeasuredHeight from onMeasure, not a
   * packed spec.
   */
  private void measureHideViews(int widthMeasureSpec, int heightMeasureSpec) {
    this.collectedViews.clear();
    View[] vTest2 = hideViews;
    int childWidthSpec = vTest2.length;

    for (int hideHeight = 0; hideHeight < childWidthSpec; ++hideHeight) {
      View childWidthAvailable = vTest2[hideHeight];
      if (childWidthAvailable != null && childWidthAvailable.getVisibility() == View.VISIBLE) {
        collectHideViews(childWidthAvailable);
      }
    }

    // Replaces hideViews with the collected direct children, so each later step works on whole
    // children of this container.
    this.refreshHideViews();
    this.hideHeight = 0;
    int heightAvailable;

    for (heightAvailable = 0; heightAvailable < this.hideViewCount; ++heightAvailable) {
      if (this.hideViews[heightAvailable].getVisibility() == View.VISIBLE) {
        this.hideHeight += this.measureHideChild(this.hideViews[heightAvailable], widthMeasureSpec, heightMeasureSpec);
      }
    }

    heightAvailable = this.hideHeight;
    int childWidthSpec1 = this.getChildCount();
    int remainingHeight = heightMeasureSpec - heightAvailable;

    // Children before the nested child that are visible and not hide views keep their space. The
    // nested child gets everything left plus hideHeight, so it fills the container when scrollY
    // equals hideHeight. Example: height 1000, header 150, a 50 px bar gives 800 + 150 = 950.
    // Children after the nested child are not visited.
    for (int i = 0; i < childWidthSpec1; ++i) {
      View v = this.getChildAt(i);
      if (v == this.nestedChild) {
        v.getLayoutParams().height = remainingHeight + this.hideHeight;
        break;
      }

      if (!this.isHideViewShown(v)) {
        remainingHeight -= this.measureHideChild(v, widthMeasureSpec, remainingHeight);
      }
    }

  }

  /**
   * Resets per-gesture state and stops any queued or running snap animation, so a finger on the
   * screen halts it, then forwards ACTION_DOWN to the children.
   */
  private boolean onTouchDown(MotionEvent e) {
    this.touchDownY = e.getY();
    this.lastX = e.getX();
    this.touchDownX = this.lastX;
    this.lastY = (float)((int)this.touchDownY);
    this.flingDistance = this.dragDistance = 0.0F;
    this.gestureStarted = true;
    this.touchIntercepted = false;
    this.pendingCancel = false;
    this.touchInProgress = true;
    this.childCanScrollVertically = false;
    this.cancelAutoScroll();
    this.offsetMode = false;
    return this.dispatchTouchSafely(e);
  }

  /**
   * Returns false only for a visible child that is not a hide view; gone or invisible children and
   * hide views return true, so measureHideViews skips them.
   */
  private boolean isHideViewShown(View child) {
    boolean result = true;
    if(child.getVisibility() == View.VISIBLE) {
      View[] v = this.hideViews;
      int childCount = hideViews.length;

      for(int i = 0; i < childCount; ++i) {
        View hV = v[i];
        if(hV == child) {
          return result;
        }
      }
      result = false;
    }else{
      result = true;
    }

    return result;
  }

  /**
   * Walks up from child and stops at ancent, at this container or at a null parent; true only when
   * ancent is reached, including when child is ancent itself.
   */
  private boolean isDescendantOf(ViewGroup ancent, View child) {
    View v;
    for(v = child; v != null && v != ancent && v != this; v = (View)v.getParent()) {
      ;
    }

    return v == ancent;
  }

  /**
   * 两数组相等并且每位相等
   * @param first
   * @param second
   * @return
   */
  private boolean intArraysEqual(int[] first, int[] second) {
    // A null on either side counts as unequal, so two null arrays are reported as different.
    if(first != null && second != null && first.length == second.length) {
      int childCount = 0;
      int[] arr = first;
      int len = arr.length;

      for(int i = 0; i < len; ++i) {
        int idC = arr[i];
        if(idC != second[childCount]) {
          return false;
        }

        ++childCount;
      }

      return true;
    }

    return false;
  }

  /**
   * 两view数组相等并且每位相等
   * @param first
   * @param second
   * @return
   */
  private boolean viewArraysEqual(View[] first, View[] second) {
    if(first != null && second != null && first.length == second.length) {
      int childCount = 0;
      View[] arr = first;
      int len = arr.length;

      for(int i = 0; i < len; ++i) {
        View vC = arr[i];
        if(vC != second[childCount]) {
          return false;
        }

        ++childCount;
      }

      return true;
    }

    return false;
  }

  /**
   * When the hide views carry an extra offset, scrollGap stays 0 and the container snaps back to
   * fully shown. Example: hideHeight 300 (half 150). scrollY 180 snaps to 300 in either mode.
   * scrollY 100 snaps to 0 in mode 1, while mode 2 returns without animating or notifying.
   */
  private void autoScrollOnRelease(float flingOffset) {
    int scrollGap = 0;
    if(this.hideOffset == 0) {

      /**
       * 计算自动滚动的方向和滚动到的位置
       */
      int halfVisible = this.hideHeight >> 1;
      if(this.autoScrollMode == 1) {
        if(this.getScrollY() > halfVisible) {
          scrollGap = this.hideHeight;
        }
      } else if(this.autoScrollMode == 2) {
        if(this.getScrollY() <= halfVisible) {
          return;
        }

        scrollGap = this.hideHeight;
      }
    }
    if (autoScroller.scheduleScroll(scrollGap, false)) {
      cancelAutoScroll();
      autoScroller.finished = false;
      postDelayed(autoScroller, autoAnimateGap);
    }else{
      notifyHideState();
    }
  }

  /**
   * Called after scrollTo with the animated value. With no extra offset it only reports dis /
   * hideHeight. Otherwise hideOffset becomes -dis, and the hide views are laid out with their top
   * at the current scroll position, which keeps them at the container's visible top.
   */
  private void applyScrollDelta(int dis) {
    if (hideOffset == 0) {
      if (hideCallback != null) {
        hideCallback.onHideProgress(1.0f * dis / this.hideHeight);
      }
    } else {
      int combinedOffset = dis + this.hideOffset;
      this.hideOffset = -dis;

      if (combinedOffset != 0) {
        for (View v : hideViews) {
          int parentTop = this.getScrollY();
          v.layout(v.getLeft(), parentTop, v.getRight(), parentTop + v.getHeight());
        }
      }
      if (hideCallback != null) {
        hideCallback.onHideProgress(1.0f * (hideOffset + getScrollY()) / hideHeight);
      }
    }
  }

  /**
   * 顶层节点树中收集隐藏的view
   * @param child
   */
  private void collectHideViews(View child) {
    View lastP = null; //lastParent
    for(View q = child; q != this; q = (ViewGroup)q.getParent()) {   //从Child节点向上查找直到找到父容器
      lastP = q;
    }

    // Several hide views inside the same direct child add that child only once.
    if(lastP != null && this.collectedViews.indexOf(lastP) == -1) {
      this.collectedViews.add(lastP);
    }

  }

  /**
   * An IllegalArgumentException thrown while children handle the event is swallowed and reported
   * as not handled.
   */
  private boolean dispatchTouchSafely(MotionEvent ev) {
    boolean handled = false;

    try {
      handled = super.dispatchTouchEvent(ev);
    } catch (IllegalArgumentException ignored) {
      ;
    }

    return handled;
  }

  private void initView() {
    // Together with getChildDrawingOrder, this draws the first child last, so the header is drawn
    // over the nested child that scrolls beneath it.
    this.setChildrenDrawingOrderEnabled(true);

    String packageName = this.getContext().getPackageName();
    // packageAllowed is true only when the app's package name starts with one of two fixed
    // prefixes; onMeasure does the hide-layout work only in that case.
    if(!packageName.startsWith("com.example.video") && !packageName.startsWith("com.example.sampleuser.testandroid")) {
      this.packageAllowed = false;
    } else {
      this.packageAllowed = true;
    }

    this.setOrientation(VERTICAL);

    this.layoutDirty = true;
    this.autoScrollMode = 1;
    this.autoScroller = new AutoScroller();
    this.offsetAnimator = new OffsetAnimator();
    this.offsetAnimator.setInterpolator(new AccelerateInterpolator());
    this.animationDuration = 200;
    // On API 21 and above the framework's own nested-scroll parent methods are used; below that,
    // the support helper receives the accept and stop calls.
    this.useNativeNesting = this.supportsNativeNesting();
    if (!this.supportsNativeNesting()) {
      this.nestedScrollHelper = new NestedScrollingParentHelper(this);
    }

    ViewCompat.setNestedScrollingEnabled(this, true);
    this.touchSlop = (float) ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
    this.doubleTouchSlop = this.touchSlop * 2.0F;
    // Looks up the reflective handles for ViewGroup's group flags and intercept flag.
    this.getFeild();
  }

  /**
   *滚动隐藏的view
   * @param dis
   */
  private void scrollHideBy(int dis) {
    // With no extra offset, only progress is reported. Otherwise dis == 0 resets the offset so
    // that scrollY + hideOffset is 0, and a nonzero dis adds to it; the result is clamped to
    // [-hideHeight, 0] and the views move by the change. Example: hideOffset -100 and dis 30 give
    // -70, and the views move up 30.
    if (hideOffset == 0) {
      if (hideCallback != null) {
        hideCallback.onHideProgress(1.0f * getScrollY() / hideHeight);
      }
    } else {
      int lastHide = this.hideOffset;
      if (dis == 0) {
        this.hideOffset = -getScrollY();
      } else {
        this.hideOffset += dis;
      }

      if (hideOffset > 0) {
        hideOffset = 0;
      } else if (hideOffset < -hideHeight) {
        hideOffset = -hideHeight;
      }

      int offset = hideOffset - lastHide;
      if (offset != 0) {
        for (View v : hideViews) {
          v.offsetTopAndBottom(-offset);
        }
      }
      if (hideCallback != null) {
        hideCallback.onHideProgress(1.0f * (hideOffset + getScrollY()) / hideHeight);
      }
    }
  }

  /**
   * Order of lookup: the existing nestedChild, then the configured id, then the last child, which
   * returns true at once. A found view is then replaced by the ViewGroup child of this container
   * that contains it. False means nothing was found, or the view is not inside a ViewGroup child,
   * for example a plain View added directly.
   */
  private boolean findNestedChild() {
    if (nestedChild == null) {
      if (nestedChildId > 0) {
        nestedChild = findViewById(nestedChildId);
      } else if (getChildCount() > 0) {
        nestedChild = getChildAt(getChildCount() - 1);
        return true;
      }
    }

    if (nestedChild != null) {
      for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
        View v = getChildAt(i);
        if (v instanceof ViewGroup && isDescendantOf((ViewGroup) v, nestedChild)) {
          nestedChild = v;
          return true;
        }
      }
    }
    return false;
  }

  private boolean supportsNativeNesting() {
    return Build.VERSION.SDK_INT >= 21;
  }

  private void refreshHideViews() {
    Iterator<View> iterator = this.collectedViews.iterator();

    while(iterator.hasNext()) {
      View child = iterator.next();
      // The nested child is never treated as a hide view, even when a hide view lies inside it.
      if(this.nestedChild == child) {
        iterator.remove();
      }
    }

    int hideViewSize = this.hideViews == null?0:this.hideViews.length;
    // The array is replaced when the collected views differ from its current contents.
    if(hideViewSize != this.collectedViews.size() || !this.viewArraysEqual(this.collectedViews.toArray(new View[0]), this.hideViews)) {
      this.hideViews = new View[this.collectedViews.size()];

      for(int i = 0; i < this.collectedViews.size(); ++i) {
        this.hideViews[i] = this.collectedViews.get(i);
      }
    }
    this.hideViewCount = this.collectedViews.size();

    this.updateVisibilityMask();
    // Cleared after the mask refresh, so a mask change found here does not cause another measure
    // pass.
    this.layoutDirty = false;
  }

  /**
   * Runs only while hideViews is empty. Views found by id are packed at the front, so with 3 ids
   * and 2 found the array is [a, b, null] with count 2. Without ids, a container with more than
   * one child hides its first child.
   */
  private void resolveHideViews() {
    this.hideViewCount = 0;
    if(this.hideViews == null || this.hideViews.length == 0) {
      if(this.hideViewIds != null && this.hideViewIds.length > 0) {
        // 我的隐藏栏创建入口
        this.hideViews = new View[this.hideViewIds.length];
        int[] ids = this.hideViewIds;
        int idCount = ids.length;
        int found = 0;

        for(int i = 0; i < idCount; ++i) {
          int hideId = ids[i];
          View hideView = this.findViewById(hideId);
          if(hideView != null) {
            this.hideViews[found++] = hideView;
          }
        }

        this.hideViewCount = found;

      } else if (getChildCount() > 1) {
        hideViews = new View[1];
        hideViews[0] = getChildAt(0);
        hideViewCount = 1;
      }
    }
  }

  /**
   * Scans ViewGroup's declared fields for the two names and stops once both are found. The flag
   * constant is read through getInt; if either field is missing or the read fails, groupFlagsField
   * is left null.
   */
  private void getFeild(){
    int count = 0 ;
    Field[] fs = ViewGroup.class.getDeclaredFields();
    Field temp = null ;

    for(Field f : fs){
      String fiename = f.getName();
      if (fiename.equals("mGroupFlags")) {
        count ++;
        f.setAccessible(true);
        groupFlagsField = f;
      } else if (fiename.equals("FLAG_DISALLOW_INTERCEPT")) {
        count ++;
        f.setAccessible(true);
        temp = f;
      }
      if (count == 2) {
        break;
      }
    }

    if (count == 2) {
      try {
        disallowInterceptFlag = temp.getInt(this);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
        groupFlagsField = null;
      }
    }else{
      groupFlagsField = null ;
    }

  }

  private void updateVisibilityMask() {
    int changed = 0;
    int vm = 0;
    // got things to hide
    if (hideViews != null) {
      // Example: with 3 hide views and the second gone, vm is 0b101, which is 5.
      for (changed = 0; changed < hideViewCount; changed++) {

        if (hideViews[changed].getVisibility() == View.VISIBLE) {
          vm |= 1 << changed;
        } else {
          vm &= ~(1 << changed);
        }
      }
    }

    if (vm != this.visibilityMask) {
      this.layoutDirty = true;
      this.visibilityMask = vm;
    }
  }

  //重置非法的视图
  private void pruneDetachedViews() {
    // Any null or detached entry discards the whole array, so the next onMeasure resolves the hide
    // views again.
    if (hideViews != null) {
      for (View v : hideViews) {
        if (v == null || v.getParent() == null || v.getRootView() == null) {
          hideViews = null;
          break;
        }
      }
    }

    if (nestedChild != null && (nestedChild.getParent() == null || nestedChild.getRootView() == null)) {
      nestedChild = null;
    }
  }

  private void notifyHideState() {
    if (hideStateListener != null) {
      // Reports true whenever any part of the header is scrolled away (scrollY > 0).
      hideStateListener.onHideStateChanged(isScrolled());
    }
  }

  boolean childCanScrollVertically;
  boolean touchInProgress;
  HideCallback hideCallback;
  HideStateListener hideStateListener;

  /**
   * Removes the queued runnable and cancels a running hideAnimator, which ends it through the
   * listener callbacks in AutoScroller.
   */
  public void cancelAutoScroll() {
    removeCallbacks(autoScroller);
    autoScroller.finished = true;
    if (hideAnimator != null && hideAnimator.isRunning()) {
      hideAnimator.cancel();
    }
  }

  public boolean isScrolled() {
    return getScrollY() > 0;
  }

  @Override
  public void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    boolean processed = true;
    switch (ev.getAction()) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        this.touchInProgress = false;
        float flg = ev.getY() - this.touchDownY;
        float flg2 = ev.getX() - this.touchDownX;
        // The snap runs when auto-scroll is on and either the child could not scroll up at the
        // last pre-scroll or there is no extra offset; otherwise the state is only reported.
        if (this.autoScrollMode > 0 && (!this.childCanScrollVertically || hideOffset == 0)) {
          this.autoScrollOnRelease(flg);
        } else {
          this.notifyHideState();
        }

        boolean cancelable = Math.abs(flg) < this.doubleTouchSlop && Math.abs(flg2) < this.doubleTouchSlop;

        // A moved release with pendingCancel is sent to children as ACTION_CANCEL so they do not
        // treat it as a click, and the original action is restored afterwards.
        if (pendingCancel && !cancelable) {
          int downAction = ev.getAction();
          ev.setAction(MotionEvent.ACTION_CANCEL);
          processed = dispatchTouchSafely(ev);
          ev.setAction(downAction);
        } else {
          processed = dispatchTouchSafely(ev);
        }
        break;
      case MotionEvent.ACTION_DOWN:
        // processed stays true, so the container keeps receiving the gesture whatever the children
        // return. Actions not listed, such as a second pointer going down, are not passed to
        // children.
        onTouchDown(ev);
        break;
      case MotionEvent.ACTION_MOVE:
        processed = dispatchTouchSafely(ev);
        break;
    }

    lastX = ev.getX();
    lastY = ev.getY();

    return processed;
  }

  @Override
  protected int getChildDrawingOrder(int childCount, int i) {
    // Reverses the draw order: draw slot i paints child childCount - 1 - i.
    return childCount - 1 - i;
  }

  @Override
  public boolean isNestedScrollingEnabled() {
    return true;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animator) {
    // Values come from hideAnimator, whose update listener is this container.
    int nextValue = (int) animator.getAnimatedValue();
    if (offsetMode) {
      applyHideOffset(nextValue);
    } else {
      this.scrollTo(0, nextValue);
      applyScrollDelta((int)animator.getAnimatedValue());
    }
  }

  @Override
  public void onAttachedToWindow() {
    attachedToWindow = true;
    super.onAttachedToWindow();
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    attachedToWindow = false;
    // Stops queued and running animations so nothing keeps running for a detached view.
    this.cancelAutoScroll();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // super.onLayout puts the children back at their plain positions, so the hide views' extra
    // shift of -hideOffset is applied again.
    if (hideOffset != 0 && hideViews != null) {
      for (View v : hideViews) {
        v.offsetTopAndBottom(-hideOffset);
      }
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
    // A height size of 0 skips the hide-view work, so nothing is measured against an empty height.
    if (!this.layoutLocked && this.packageAllowed && heightSize > 0){
      this.pruneDetachedViews();

      if(hideViews == null||hideViews.length == 0){
        this.resolveHideViews();
      }

      this.updateVisibilityMask();
      // Hide views are measured again only when something changed: visibility, the hide set, or
      // the height.
      if(this.layoutDirty || this.lastMeasuredHeight != heightSize) {
        this.lastMeasuredHeight = heightSize;
        this.layoutDirty = false;
        this.horizontalPadding = this.getPaddingLeft() + this.getPaddingRight();
        if(this.findNestedChild() && hideViews != null && hideViews.length > 0) {
          this.measureHideViews(widthMeasureSpec, lastMeasuredHeight);
        }else{
          // With no nested child or no hide views, the state is marked for another try on the next
          // measure.
          this.lastMeasuredHeight = -1;
          this.layoutDirty = true;
        }
      }
      // super.onMeasure then measures the nested child with the height written into its layout
      // params.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }else{
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

  }

  @Override
  public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
    // Returns false either way, so the child still performs its own fling.
    if (flingEnabled) {
      flingAutoScroll(velocityY);
    }
    return false;
  }

  @Override
  public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
    // Positive dy means content moving up. Hiding applies while not fully hidden. Showing applies
    // while partly hidden, but only when the child is already at its top unless preferChildScroll
    // is set.
    scrollDownToHide = dy > 0 && getScrollY() < hideHeight;
    scrollUpToShow = dy < 0 && getScrollY() > 0;
    childCanScrollVertically = ViewCompat.canScrollVertically(target, -1);

    scrollUpToShow = scrollUpToShow && (preferChildScroll || !childCanScrollVertically);

    if (scrollDownToHide || scrollUpToShow) {
      // The container scrolls and claims the whole dy for itself; when dy is not consumed, the
      // child scrolls and only the extra hide offset is adjusted.
      scrollTo(0, getScrollY() + dy);
      consumed[1] = dy;
      if (scrollDownToHide) {
        scrollHideBy(dy);
      } else {
        scrollHideBy(-dy);
      }
    } else {
      consumed[1] = 0;
      scrollHideBy(dy);
    }
  }

  @Override
  public void onNestedScrollAccepted(View child, View target, int axes) {
    if (useNativeNesting) {
      super.onNestedScrollAccepted(child, target, axes);
    } else {
      nestedScrollHelper.onNestedScrollAccepted(child, target, axes);
    }

  }

  @Override
  public boolean onStartNestedScroll(View child, View target, int axes) {
    boolean result;
    // 2 is the vertical scroll axis flag, so only vertical nested scrolls are accepted.
    result = (axes & 2) != 0;
    return result;
  }

  @Override
  public void onStopNestedScroll(View child) {
    if (useNativeNesting) {
      super.onStopNestedScroll(child);
    } else {
      nestedScrollHelper.onStopNestedScroll(child);
    }
  }

  @Override
  public void scrollTo(int x, int y) {
    // Every scroll path, both nested pre-scroll and animation, passes through here, so the scroll
    // position always stays within [0, hideHeight].
    if (y < 0) {
      y = 0;
    } else if (y > hideHeight) {
      y = hideHeight;
    }

    if (y != getScrollY()) {
      super.scrollTo(x, y);
    }

  }

  public void setAnimationDuration(int animationDuration) {
    this.animationDuration = animationDuration;
  }

  public void setAutoAnimateGap(int autoAnimateGap) {
    this.autoAnimateGap = autoAnimateGap;
  }

  public void setAutoScrollMode(int autoScrollMode) {
    this.autoScrollMode = autoScrollMode;
  }

  public void setFlingEnabled(boolean flingEnabled) {
    this.flingEnabled = flingEnabled;
  }

  public void setHideCallBack(HideCallback cb) {
    this.hideCallback = cb;
  }

  public void setHideStateChangeCallBack(HideStateListener callBack) {
    this.hideStateListener = callBack;
  }

  /**
   * The next measureHideViews pass overwrites this with the summed measured heights.
   */
  public void setHideViewHeight(int h) {
    this.hideHeight = h;
  }

  public void setHideViews(int... ids) {
    // Dropping the view array makes the next onMeasure resolve the ids again; the layout is marked
    // dirty only when the ids differ.
    this.layoutDirty = !this.intArraysEqual(ids, this.hideViewIds);
    this.hideViewIds = ids;
    this.hideViews = null;
  }

  public void setHideViews(View... views) {
    this.layoutDirty = !this.viewArraysEqual(views, this.hideViews);
    this.hideViews = views;
    this.hideViewCount = 0;
    View[] vT = views;
    int vTLen = views.length;
    for(int vTCount = 0; vTCount < vTLen; vTCount++) {
      if(vT[vTCount] != null) {
        hideViewCount++;
      }
    }
  }

  /**
   * Used only while no nested child view is set, because findNestedChild checks nestedChild first.
   */
  public void setNestedChild(int id) {
    this.nestedChildId = id;
  }

  public void setNestedChild(View child) {
    this.nestedChild = child;
  }

  @Override
  public void setNestedScrollingEnabled(boolean b) {
    // Below API 21 the call is ignored.
    if (supportsNativeNesting()) {
      super.setNestedScrollingEnabled(b);
    }

  }

  @Override
  public boolean startNestedScroll(int i) {
    return true;
  }

  /**
   * Works in two steps: scheduleScroll records a target and reports whether movement is needed,
   * then run, posted after autoAnimateGap, builds and starts hideAnimator. Relative mode measures
   * from getScrollY() + hideOffset.
   */
  class AutoScroller implements Animator.AnimatorListener, Runnable {
    int targetScrollY;
    int startScrollY;
    boolean relativeToOffset;
    boolean finished = true;

    public AutoScroller() {
    }

    /**
     * Returns null when the position already equals the target.
     */
    private ValueAnimator createAnimator() {
      ValueAnimator animator = null;

      int currentScrollY;
      if (this.relativeToOffset) {
        currentScrollY = getScrollY() + hideOffset;
        if(currentScrollY != targetScrollY) {
          animator = ValueAnimator.ofInt(currentScrollY, targetScrollY);
        }
      } else if (getScrollY() != targetScrollY) {
        animator = ValueAnimator.ofInt(getScrollY(), targetScrollY);
      }

      return animator;
    }

    private boolean startAnimation() {
      boolean started = false;
      // While an animation is running, a new target is not started.
      if (hideAnimator == null || !hideAnimator.isRunning()) {
        ValueAnimator animator = createAnimator();
        if (animator != null) {
          hideAnimator = animator;
          CLNestedContainer.this.hideAnimator.setInterpolator(new DecelerateInterpolator());
          CLNestedContainer.this.hideAnimator.setDuration(CLNestedContainer.this.animationDuration);
          CLNestedContainer.this.hideAnimator.addUpdateListener(CLNestedContainer.this);
          CLNestedContainer.this.hideAnimator.addListener(this);
          // Tells onAnimationUpdate which path the values of this animation take.
          offsetMode = this.relativeToOffset;
          CLNestedContainer.this.hideAnimator.start();
          started = true;
        }
      }

      return started;
    }

    public boolean scheduleScroll(int y, boolean relative) {
      boolean scheduled = false;
      if (relative) {
        this.startScrollY = getScrollY() + hideOffset;
      } else {
        this.startScrollY = getScrollY();
      }

      if (this.startScrollY != y) {
        this.targetScrollY = y;
        this.relativeToOffset = relative;
        scheduled = true;
      }

      return scheduled;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
      this.finished = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      this.finished = true;
      CLNestedContainer.this.notifyHideState();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void run() {
      this.startAnimation();
    }
  }

  class OffsetAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
    public OffsetAnimator() {
      this.addUpdateListener(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
      if (hideOffset == 0) {
        this.cancel();
      } else {
        // The animated value is a wanted scrollY + hideOffset; subtracting the scroll position
        // gives the new hideOffset, and the views move by the difference. Example: -80 to -50
        // moves them up 30. The animator cancels itself once hideOffset reaches 0.
        int nextValue = ((Integer)animation.getAnimatedValue()).intValue() - CLNestedContainer.this.getScrollY();
        int offset = hideOffset - nextValue;
        hideOffset = nextValue;
        if (offset != 0) {
          for (View v : hideViews) {
            v.offsetTopAndBottom(offset);
          }
        }
        if (CLNestedContainer.this.hideCallback != null) {
          CLNestedContainer.this.hideCallback.onHideProgress(1.0F * (hideOffset + getScrollY()) / hideHeight);
        }

        CLNestedContainer.this.invalidate();
      }

    }
  }

  public interface HideStateListener {
    void onHideStateChanged(boolean hide);
  }

  public interface HideCallback {
    void onHideProgress(float fraction);
  }
}
