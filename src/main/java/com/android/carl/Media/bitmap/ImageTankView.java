/*
 * A full-screen image pager that keeps up to three ImageTank pages (current, previous, next)
 * around the selected position and handles dragging, pinch zooming and page turns for them. Touch
 * input moves or scales the current page against a snapshot in baseRect; on release, makeAnimation
 * or startAnimation works out a horizontal fling and a vertical correction and runs them on the
 * shared Scroller. resetPosition switches pages once the current page has left the screen.
 * setIndex clears the pages and requests 480x480 loads for nearby items, then scheduleLoad posts a
 * delayed view-size load. onLoadFinished sorts results by mode: 1 fills empty page slots, 2
 * replaces the current bitmap at view size, and 3 is the large load requested after zooming.
 */
package com.android.carl.Media.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.android.carl.Media.R;
import com.android.carl.Media.ViewerAC;
import com.android.carl.Media.thumbnail.Bounds;
import com.android.carl.Media.thumbnail.ImageItem;
import com.android.carl.Media.thumbnail.ImageTank;
import com.android.carl.Media.ui.GalleryView;
import com.android.carl.carllib.util.TagLogger;

public class ImageTankView
  implements ImageTankListener
{
  /**
   * Decoded in each constructor and shared by all instances because it is static; its size sets
   * the badge rectangle in setSize, makeTank only marks pages when it exists, and release recycles
   * it.
   */
  public static Bitmap placeholderBitmap = null;
  public static String tag = "imageTank";
  /**
   * setSize overwrites this static with edgeMargin whenever the placeholder exists.
   */
  public static int swipeThreshold = 300;
  final int gap = 20;
  final int animDuration = 500;
  final int loadSize = 480;
  final int preloadRange = 3;
  TagLogger logger = new TagLogger("ImageTankView:");
  final int modeNone = 0;
  final int modeZoom = 1;
  /**
   * Set when a second finger starts a pinch or after a view-size replacement; while set,
   * computeFling will not turn pages and makeAnimation runs the size check instead of a plain
   * settle.
   */
  boolean pinching;
  PointF touchStart = new PointF();
  PointF pinchCenter = new PointF();
  /**
   * -1 means no pinch is in progress; otherwise it holds the finger spacing when the pinch began,
   * which scaleTo divides by.
   */
  float pinchDistance;
  boolean flinging;
  ImageTank currentPage;
  ImageTank nextPage;
  ImageTank previousPage;
  BitmapLoader imageLoader;
  ImageItem[] items;
  int itemCount;
  /**
   * Starts at -1 so the first setIndex with any valid index takes the full reset branch.
   */
  int position = -1;
  /**
   * Added to every item index to form the ids given to the loader and the cache, and the ids
   * returned by getRange.
   */
  int baseId;
  /**
   * The index the pager will settle on; computeFling may move it by one and resync or setIndex
   * applies it.
   */
  int targetIndex;
  private int viewWidth;
  private int viewHeight;
  BitmapRecycler cacheManager;
  Paint paint;
  Paint fallbackPaint;
  /**
   * True while a finger is down on a page; scheduleLoad then posts nothing, and mode-2 results are
   * parked with setNextImage.
   */
  boolean touching;
  public Bounds bounds;
  int edgeMargin;
  View view;
  /**
   * At most one delayed large-load request is pending; each scheduler removes the old one before
   * posting a new one.
   */
  Runnable pendingLoad;
  Handler handler;
  FileIconCache preloader;
  Scroller scroller;
  /**
   * Snapshot of the current page's rectangle when a touch or pinch starts; scaling is applied
   * relative to it, and its scale is the base for scaleBack's ratio.
   */
  Bounds baseRect;
  ImageLoader screenMetrics;
  Context context;
  GalleryView viewerPanel;

  public ImageTankView(View paramView, ImageItem[] paramArrayOfImageItem, int paramInt)
  {
    // The view must be a GalleryView, because the cast below fails otherwise.
    this.context = paramView.getContext();
    this.viewerPanel = ((GalleryView)paramView);
    this.imageLoader = BitmapLoader.getInstance();
    this.view = paramView;
    this.baseId = paramInt;
    // A null array gives a count of zero, so the range checks in applyBitmap and setIndex reject
    // every index.
    if (paramArrayOfImageItem == null)
      this.itemCount = 0;
    else
      this.itemCount = paramArrayOfImageItem.length;
    this.items = paramArrayOfImageItem;
    this.cacheManager = BitmapRecycler.getInstance();
    this.preloader = FileIconCache.getInstance();
    this.paint = new Paint();
    this.paint.setDither(true);
    this.paint.setFilterBitmap(true);
    this.fallbackPaint = new Paint();
    this.baseRect = new Bounds();
    this.screenMetrics = ImageLoader.getInstance();
    this.handler = new Handler();
    this.edgeMargin = (int)this.context.getResources().getDimension(R.dimen.viewer_mg);
    FileIconCache.getInstance().setViewSize(1, 3);
    placeholderBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.hd_vr);
  }

  private ImageTank makeTank(String paramString, int paramInt1, Bitmap paramBitmap, int paramInt2)
  {
    // Each tank is sized to the current view, so setSize must run before any bitmap arrives.
    ImageTank localImageTank = new ImageTank(this.viewWidth, this.viewHeight);
    localImageTank.setSource(paramString);
    localImageTank.key = paramInt1;
    localImageTank.loadBitmap(paramBitmap);
    // very large images get the HD badge
    if ((placeholderBitmap != null) && ((this.items[paramInt1].width > 3000) || (this.items[paramInt1].height > 3000)))
    {
      localImageTank.showMark = true;
    }
    return localImageTank;
  }

  private void requestLarge(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // Dropped when the index no longer equals position, so a delayed request from an earlier page
    // does nothing; with no page yet it always loads, otherwise only if the page reports it needs
    // that size.
    if ((this.items != null) && (paramInt1 == this.position) && (this.items[this.position] != null)
        && ((this.currentPage != null) ? this.currentPage.needsReload(paramInt2, paramInt3) : true))
    {
      this.logger.error("!!!request to load large!!!");
      this.imageLoader.requestLoad(this, paramInt2, paramInt3, this.items[this.position].path, this.baseId + this.position, paramInt4);
    }
  }

  private void drawNeighbor(Canvas paramCanvas, int paramInt)
  {
    ImageTank localImageTank1 = this.currentPage;
    // Space to the left of the current page after the 20-pixel gap; when positive, the previous
    // page is drawn on the left, otherwise the next page may appear on the right.
    int i = localImageTank1.left - 20;
    if (i > 0)
    {
      int j = this.position - 1;
      ImageTank localImageTank2 = this.previousPage;
      // The previous page is drawn only if that space reaches past the empty margin to the right
      // of its image within its own frame.
      if ((localImageTank2 != null) && (localImageTank2.image != null) && (i > this.viewWidth - localImageTank2.right))
      {
        // Example: viewWidth 480 and current left 120 give i = 100 and k = 380, so the previous
        // frame lands at -380..100, ending 20 pixels before the current page.
        int k = this.viewWidth - i;
        paramCanvas.save();
        paramCanvas.translate(-k, 0.0F);
        localImageTank2.draw(paramCanvas, this.paint);
        paramCanvas.restore();
      }
      return;
    }
    // Right edge of the current page plus the gap; the next page is drawn from there if any of its
    // image falls in the remaining width n.
    int m = 20 + localImageTank1.right;
    int n = this.viewWidth - m;
    if (n <= 0)
      return;
    int i1 = 1 + this.position;
    ImageTank localImageTank3 = this.nextPage;
    if ((localImageTank3 != null) && (localImageTank3.image != null) && (n > localImageTank3.left))
    {
      paramCanvas.save();
      paramCanvas.translate(m, 0.0F);
      localImageTank3.draw(paramCanvas, this.paint);
      paramCanvas.restore();
    }
  }

  private void midpoint(PointF paramPointF, MotionEvent paramMotionEvent)
  {
    // Needs at least two pointers in the event; the result becomes the pinch center.
    paramPointF.set((paramMotionEvent.getX(0) + paramMotionEvent.getX(1)) / 2.0F, (paramMotionEvent.getY(0) + paramMotionEvent.getY(1)) / 2.0F);
  }

  private void applyBitmap(String paramString, Bitmap paramBitmap, int paramInt)
  {
    this.logger.error("fresh invoked.....");
    int i = this.position;
    // Fills only an empty slot whose item path matches, checking current, then previous, then
    // next; a result for a slot that is already filled is not stored.
    if ((this.currentPage == null) && (i >= 0) && (i < this.itemCount) && (paramString.equals(this.items[i].path)))
    {
      this.logger.error("make tempLP....." + this.position);
      this.currentPage = makeTank(paramString, i, paramBitmap, paramInt);
      // A flag of -1 marks the page as fully loaded and shows the badge whatever the image size.
      if ((paramInt == -1) && (this.currentPage != null))
      {
        this.currentPage.loaded = true;
        this.currentPage.showMark = true;
      }
      // Only the current page triggers a redraw; neighbours show when a drag reveals them.
      this.view.postInvalidate();
      return;
    }
    if (this.previousPage == null)
    {
      int j = -1 + this.position;
      if ((j >= 0) && (j < this.itemCount) && (paramString.equals(this.items[j].path)))
      {
        this.logger.error("make lpPre....." + this.position);
        this.previousPage = makeTank(paramString, j, paramBitmap, paramInt);
        if ((paramInt == -1) && (this.previousPage != null))
        {
          this.previousPage.loaded = true;
          this.previousPage.showMark = true;
        }
        return;
      }
    }
    if (this.nextPage == null)
    {
      int k = 1 + this.position;
      if ((k >= 0) && (k < this.itemCount) && (paramString.equals(this.items[k].path)))
      {
        this.logger.error("make lpNext....." + this.position);
        this.nextPage = makeTank(paramString, k, paramBitmap, paramInt);
        if ((paramInt == -1) && (this.nextPage != null))
        {
          this.nextPage.loaded = true;
          this.nextPage.showMark = true;
        }
      }
    }
  }

  private boolean matchesName(ImageTank paramImageTank, String paramString)
  {
    // Stops at the first tank whose source equals the path; matchPage uses this to check current,
    // previous and next in that order.
    if ((paramImageTank != null) && (paramImageTank.getSource() != null) && (paramImageTank.getSource().equals(paramString)))
    {
      paramImageTank.setSource(paramString);
      return true;
    }
    return false;
  }

  public static String cacheKey2(String paramString)
  {
    // Cache keys are the path with a "b" prefix, so put, get and remove must all go through this
    // method; "/sdcard/a.jpg" becomes "b/sdcard/a.jpg".
    return "b" + paramString;
  }

  private void scaleBack(float paramFloat)
  {
    if (this.currentPage == null)
      return;
    this.logger.error("intered in scale back");
    // The ratio of current to base scale is turned into a fixed-point integer times 100000, so the
    // scroll's x coordinate carries the scale.
    double d = this.currentPage.scale / this.baseRect.scale;
    this.logger.error("L680:scale bk: vs " + d + "  " + this.currentPage.scale + "   " + this.baseRect.scale);
    // Example: current scale 1.5, base 1.0 and target 1.0 give i = 150000, j = 100000 and a 500 ms
    // scroll of -50000.
    int i = (int)(d * 100000.0D);
    int j = (int)(100000.0F * paramFloat);
    this.logger.error("stt and ett" + i + "   " + j);
    if (i != j)
    {
      Scroller localScroller = this.scroller;
      int k = j - i;
      localScroller.startScroll(i, 0, k, 0, 500);
      this.scroller.setFinalX(j);
      this.logger.error("my request to scale back____________");
      ViewerAC.messageHandler.sendEmptyMessage(R.string.cmd_invalidate);
      return;
    }
    // Nothing to scale back, so go straight to the position settle.
    startAnimation(0);
  }

  private void drawGap(Canvas paramCanvas, int paramInt)
  {
    ImageTank localImageTank1 = this.currentPage;
    int i = this.position;
    // Left edge the page would have if centred; k > 0 means the page was dragged left of centre,
    // revealing the next page, and k < 0 means it moved right, revealing the previous one.
    int j = paramInt - localImageTank1.width() >> 1;
    int k = j - localImageTank1.left;
    int m = 20 + j;
    if (k < 0)
    {
      int n = this.position - 1;
      ImageTank localImageTank2 = this.previousPage;
      if ((localImageTank2 != null) && (localImageTank2.image != null))
      {
        int i1 = paramInt - localImageTank2.right;
        // How far the page has moved right past its centred spot plus the gap; the previous page
        // is drawn once this passes the empty margin to the right of its image.
        int i2 = localImageTank1.left - m;
        if (i2 > i1)
        {
          paramCanvas.save();
          paramCanvas.translate(i2 - this.viewWidth, 0.0F);
          localImageTank2.draw(paramCanvas, this.paint);
          paramCanvas.restore();
        }
      }
    }
    else if (k > 0)
    {
      int i1 = 1 + this.position;
      ImageTank localImageTank3 = this.nextPage;
      if ((localImageTank3 != null) && (localImageTank3.image != null))
      {
        // Mirror of the previous-page case, measured from the current page's right edge.
        int i3 = this.viewWidth - localImageTank1.right - m;
        if (i3 > localImageTank3.left)
        {
          paramCanvas.save();
          paramCanvas.translate(this.viewWidth - i3, 0.0F);
          localImageTank3.draw(paramCanvas, this.paint);
          paramCanvas.restore();
        }
      }
    }
  }

  private void handleTurn(MotionEvent paramMotionEvent)
  {
    this.logger.error("handle turning event" + this.targetIndex);
    // Only acts on ACTION_UP, and only when there is no page; a swipe longer than half the view or
    // 300 pixels steps one item, with a leftward swipe going to the next item.
    if (paramMotionEvent.getAction() == 1)
    {
      float f1 = paramMotionEvent.getX();
      float f2 = paramMotionEvent.getY();
      int i = (int)Math.abs(f1 - this.touchStart.x);
      if ((i > this.viewWidth >> 1) || (i > 300))
      {
        if (f1 < this.touchStart.x)
        {
          setIndex(1 + this.targetIndex);
          return;
        }
        setIndex(-1 + this.targetIndex);
        return;
      }
    }
  }

  private float spacing(MotionEvent paramMotionEvent)
  {
    float f1 = paramMotionEvent.getX(0) - paramMotionEvent.getX(1);
    float f2 = paramMotionEvent.getY(0) - paramMotionEvent.getY(1);
    // Euclidean distance between the first two pointers.
    return (float)Math.sqrt(f1 * f1 + f2 * f2);
  }

  private void preloadAround(int paramInt)
  {
    // Requests the item itself and up to two neighbours on each side at 480x480 in mode 1,
    // skipping indexes outside 0..itemCount-1; index 0 of 10 requests 0, 1 and 2.
    this.items[paramInt].decodeSize();
    this.imageLoader.requestLoad(this, 480, 480, this.items[paramInt].path, this.baseId + paramInt, 1);
    for (int j = 1; j < 3; j++)
    {
      int k = j + paramInt;
      if (k < this.itemCount)
      {
        this.items[k].decodeSize();
        this.imageLoader.requestLoad(this, 480, 480, this.items[k].path, this.baseId + k, 1);
      }
      int m = paramInt - j;
      if (m > -1)
      {
        this.items[m].decodeSize();
        this.imageLoader.requestLoad(this, 480, 480, this.items[m].path, this.baseId + m, 1);
      }
    }
  }

  private void startAnimation(int paramInt)
  {
    float f = 1.0F;
    this.logger.error("start ani: ____________");
    if (this.currentPage == null)
    {
      resumeLoad();
      return;
    }
    // Without a page or bitmap there is nothing to animate, so loading just resumes.
    Bitmap localBitmap = this.currentPage.image;
    if (localBitmap == null)
    {
      resumeLoad();
      return;
    }
    int i = this.currentPage.scaledWidth(localBitmap);
    int j = this.currentPage.scaledHeight(localBitmap);
    int k = Math.abs(i - this.currentPage.width());
    int m = Math.abs(j - this.currentPage.height());
    // When the page rectangle no longer matches the bitmap's scaled size within 2 pixels, the
    // current scale is recomputed and the fit-to-view scale is stored in the page's rotation
    // field.
    if ((k >= 2) || (m >= 2))
    {
      // Example: a 960x720 display in a 480x800 view gives f1 = 0.5 and f2 about 1.11, so 0.5 is
      // stored.
      this.currentPage.scale = (this.currentPage.width() * 1.0F / this.currentPage.displayWidth());
      float f1 = this.viewWidth * 1.0F / this.currentPage.displayWidth();
      float f2 = this.viewHeight * 1.0F / this.currentPage.displayHeight();
      // fit-to-view scale, never above 1
      if (!(f1 < f2))
        f1 = f2;
      float f3 = !(f1 > 1.0F) ? f1 : f;
      this.currentPage.rotation = f3;
    }
    // computeFling runs first because it may change targetIndex, and computeOffset only corrects
    // vertically when the index stays the same.
    int i3 = computeFling(paramInt);
    int n = computeOffset();
    // With nothing to move, the settle ends at once and the large load is scheduled; otherwise the
    // panel's scroll is reset and both deltas run over 500 ms.
    if ((i3 == 0) && (n == 0))
    {
      resumeLoad();
    }
    else
    {
      this.viewerPanel.setScrollPosition(0, 0);
      this.scroller.startScroll(0, 0, i3, n, 500);
      this.logger.error(" reqeust to start ani....");
    }
    ViewerAC.messageHandler.sendEmptyMessage(R.string.cmd_invalidate);
  }

  private int computeOffset()
  {
    int j = 0;
    int i = this.viewHeight;
    if (this.targetIndex == this.position)
    {
      ImageTank localImageTank = this.currentPage;
      if (localImageTank != null)
      {
        int k = localImageTank.height();
        // A page no taller than the view is centred vertically; a taller one is only pulled back
        // when it leaves a gap at the bottom or top. Example: view 800, page 600 with top 150
        // gives (200 >> 1) - 150 = -50.
        if (k <= i)
          j = (i - k >> 1) - localImageTank.top;
        else if (localImageTank.bottom < i)
          j = i - localImageTank.bottom;
        else if (localImageTank.top > 0)
          j = -localImageTank.top;
      }
    }
    return j;
  }

  private void scaleTo(int paramInt)
  {
    if (this.currentPage == null)
      return;
    // The factor is half the relative change in finger spacing: from 200 to 300 pixels gives 100 /
    // 2 / 200 + 1 = 1.25, applied to baseRect around pinchCenter.
    this.currentPage.interpolate(this.baseRect, (paramInt - this.pinchDistance) / 2.0F / this.pinchDistance + 1.0F, this.pinchCenter);
  }

  private void resetPosition()
  {
    this.logger.error("request to reset CID&&&&&&&&&&&&&&&  " + this.position);
    if (this.pendingLoad != null)
    {
      this.handler.removeCallbacks(this.pendingLoad);
      this.pendingLoad = null;
    }
    ImageTank localImageTank = this.currentPage;
    if (localImageTank == null)
    {
      this.logger.debug("tempLP is null ");
      return;
    }
    // Runs on touch down: a page that has left the screen completely is swapped for its neighbour
    // so the drag keeps going on the new page.
    if (localImageTank.right < 0)
    {
      int j = 1 + this.position;
      int k = this.itemCount;
      if (j < k)
      {
        this.targetIndex = j;
        // Width and edge are read before setIndex, because setIndex drops the old page.
        int m = this.currentPage.width();
        int n = localImageTank.right;
        setIndex(this.targetIndex);
        // setIndex clears the pages, so the offset below only applies if a page for the new index
        // is already in place when it returns.
        if (this.currentPage == null)
        {
          this.logger.error("tempLp is null L776");
          return;
        }
        // Places the new page where it would sit after the gap: its centring margin (if narrower
        // than the view) plus 20 pixels past the old page's right edge.
        if (m <= this.viewWidth)
          n = n + (this.viewWidth - m >> 1) + 20;
        else
          n += 20;
        this.currentPage.offsetX(n);
        this.logger.error("tempLP id" + this.currentPage.key + "   " + this.position);
      }
    }
    else
    {
      if (localImageTank.left <= this.viewWidth)
        return;
      int i = -1 + this.position;
      if (i >= 0)
      {
        this.targetIndex = i;
        int i1 = this.currentPage.width();
        int i2 = localImageTank.left;
        setIndex(this.targetIndex);
        if (this.currentPage == null)
        {
          this.logger.error("tempLp is null L809");
          return;
        }
        // Mirror for the previous page, moved one view width further left so it continues from the
        // old page's left edge.
        if (i1 <= this.viewWidth)
        {
          int i4 = i2 - (20 + (this.viewWidth - i1 >> 1));
          this.currentPage.offsetX(i4 - this.viewWidth);
          this.logger.error("tempLP id" + this.currentPage.key + "   " + this.position);
          return;
        }
        int i3 = i2 - 20;
        this.currentPage.offsetX(i3 - this.viewWidth);
        this.logger.error("tempLP id" + this.currentPage.key + "   " + this.position);
      }
    }
  }

  private void scheduleLoad()
  {
    if (this.pendingLoad != null)
    {
      this.handler.removeCallbacks(this.pendingLoad);
      this.pendingLoad = null;
    }
    // While a finger is down this only cancels; resumeLoad or setIndex schedules again later.
    if (this.touching)
      return;
    // The position is captured now, so requestLarge ignores the request if the page changed during
    // the 300 ms delay.
    final int i = this.position;
    this.pendingLoad = new Runnable()
    {
      public void run()
      {
        ImageTankView.this.requestLarge(i, ImageTankView.this.viewWidth, ImageTankView.this.viewHeight, 2);
      }
    };
    this.handler.postDelayed(this.pendingLoad, 300L);
  }

  private void loadCurrent()
  {
    this.logger.debug("load current");
    // Without a page, a 480x480 thumbnail is requested; with one, a view-size load is scheduled
    // unless showPending reports one for mode 2.
    if (this.currentPage == null)
    {
      int i = this.position;
      this.imageLoader.requestLoad(this, 480, 480, this.items[i].path, this.baseId + i, 1);
    }
    else if (!this.currentPage.showPending(2, this.viewWidth, this.viewHeight))
    {
      scheduleLoad();
    }
    // Missing neighbours are requested again at thumbnail size.
    if (this.nextPage == null)
    {
      int k = 1 + this.position;
      if (k < this.itemCount)
        this.imageLoader.requestLoad(this, 480, 480, this.items[k].path, this.baseId + k, 1);
    }
    if (this.previousPage == null)
    {
      int j = -1 + this.position;
      if (j > -1)
        this.imageLoader.requestLoad(this, 480, 480, this.items[j].path, this.baseId + j, 1);
    }
  }

  public String cacheKey(String paramString)
  {
    return cacheKey2(paramString);
  }

  public void resync()
  {
    this.logger.error("set NID form out L86");
    // Applies the index chosen by the last fling; if it equals position this only reloads.
    setIndex(this.targetIndex);
  }

  public void zoom(float paramFloat)
  {
    this.logger.error("<<<<request to scale:s>>>" + paramFloat + "   base " + this.currentPage.rotation);
    // Unlike scaleTo, the factor is absolute relative to baseRect; currentPage must not be null
    // here.
    this.currentPage.interpolate(this.baseRect, paramFloat, this.pinchCenter);
  }

  public void setIndex(int paramInt)
  {
    this.logger.error("&&SET NID&& " + paramInt);
    // Every call ends any drag state, restores bitmap filtering and empties baseRect, even when
    // the index is out of range.
    this.touching = false;
    this.paint.setFilterBitmap(true);
    this.baseRect.setRect(0, 0, 0, 0);
    this.targetIndex = paramInt;
    if (paramInt == this.position)
    {
      loadCurrent();
    }
    else if ((paramInt >= 0) && (paramInt < this.itemCount))
    {
      this.logger.error("-------RECYCLE AND SET ALL NULL--------------------");
      // Only the current page's bitmap is recycled here; the neighbour references are just
      // dropped.
      if (this.currentPage != null)
        this.currentPage.recycle();
      this.currentPage = null;
      this.previousPage = null;
      this.nextPage = null;
      this.position = paramInt;
      this.preloader.updateFlags(this.baseId, this.position);
      preloadAround(paramInt);
      scheduleLoad();
      // Asks the activity's handler to check bounds, with arg1 set to 2.
      Message localMessage = new Message();
      localMessage.what = R.string.cmd_check_bounds;
      localMessage.arg1 = 2;
      ViewerAC.messageHandler.sendMessage(localMessage);
    }
  }

  public void setSize(int paramInt1, int paramInt2)
  {
    this.viewWidth = paramInt1;
    this.viewHeight = paramInt2;
    if (placeholderBitmap != null)
    {
      swipeThreshold = this.edgeMargin;
      // The badge rectangle sits edgeMargin in from the top-left corner and is as large as the
      // placeholder; with no placeholder, bounds is left as it was.
      this.bounds = new Bounds(swipeThreshold, this.edgeMargin, swipeThreshold + placeholderBitmap.getWidth(), placeholderBitmap.getHeight() + this.edgeMargin);
    }
  }

  public void moveBy(int paramInt1, int paramInt2, boolean paramBoolean)
  {
    if (this.currentPage == null)
      return;
    // vertical moves only when the page is taller than the view, unless forced
    if ((this.currentPage.height() > this.viewHeight) || (!paramBoolean))
      this.currentPage.offsetY(paramInt2);
    this.currentPage.offsetX(paramInt1);
  }

  public void matchPage(int paramInt, String paramString)
  {
    if ((!matchesName(this.currentPage, paramString)) && (!matchesName(this.previousPage, paramString)))
      matchesName(this.nextPage, paramString);
  }

  public void onLoadFinished(Bitmap paramBitmap, String paramString, int paramInt1, int paramInt2, int paramInt3)
  {
    this.logger.error("IMT  on load finished" + paramString + "  " + paramInt1 + "   " + paramInt3 + "  " + paramInt2);
    if (paramString == null)
      return;
    // paramInt1 is the item key, paramInt2 is the flag passed on to the page and cache, and
    // paramInt3 is the load mode.
    switch (paramInt3)
    {
    case 1:
      if ((paramBitmap != null) && (!paramBitmap.isRecycled()))
      {
        this.logger.error(">>>>>bit map loaded" + paramBitmap.getWidth() + "   " + paramBitmap.getHeight() + "  base" + this.baseId);
        // Results with flag -1 are not cached but are still placed in a page slot.
        if (paramInt2 != -1)
          this.cacheManager.put(cacheKey2(paramString), this.baseId + paramInt1, paramBitmap, 1, paramInt2);
        applyBitmap(paramString, paramBitmap, paramInt2);
      }
      break;
    case 2:
      if ((paramBitmap == null) || (paramBitmap.isRecycled()))
        break;
      // A view-size result for any path other than the current item is recycled.
      if (!paramString.equals(this.items[this.position].path))
      {
        paramBitmap.recycle();
        break;
      }
      if (this.currentPage == null)
      {
        this.currentPage = new ImageTank(this.viewWidth, this.viewHeight);
        this.currentPage.setSource(paramString);
        this.currentPage.key = paramInt1;
      }
      else if (!this.currentPage.differsFrom(paramBitmap))
      {
        paramBitmap.recycle();
        break;
      }
      // During a drag the new bitmap waits in the page until the touch ends.
      if (this.touching)
      {
        this.currentPage.setNextImage(paramBitmap);
        break;
      }
      // When replacement reports a layout change, the page is laid out again around the view
      // centre and the panel's scroll is settled instead of redrawing.
      if (this.currentPage.replaceBitmap(paramBitmap, this.baseRect, paramInt3, this.viewWidth, this.viewHeight))
      {
        this.pinching = true;
        this.pinchCenter.set(this.viewWidth >> 1, this.viewHeight >> 1);
        this.currentPage.layoutInto(this.baseRect, this.viewWidth, this.viewHeight);
        this.viewerPanel.settleScroll();
        break;
      }
      this.view.postInvalidate();
      break;
    case 3:
      // A missing or mismatched large image undoes the zoom with scaleBack(1.0F); this branch
      // assumes currentPage exists.
      if ((paramBitmap != null) && (!paramBitmap.isRecycled()))
      {
        if (!paramString.equals(this.items[this.position].path))
        {
          paramBitmap.recycle();
          scaleBack(1.0F);
          break;
        }
        this.currentPage.replaceBitmap(paramBitmap, this.baseRect, paramInt3, this.viewWidth, this.viewHeight);
        this.view.postInvalidate();
        break;
      }
      scaleBack(1.0F);
      break;
    default:
      break;
    }
  }

  public void draw(Canvas paramCanvas)
  {
    if (this.currentPage == null)
      return;
    this.currentPage.draw(paramCanvas, this.paint);
    // Wider pages reveal neighbours beyond their edges; narrower ones reveal them in the centring
    // gap.
    int i = this.currentPage.width();
    if (i > this.viewWidth)
    {
      drawNeighbor(paramCanvas, i);
      return;
    }
    drawGap(paramCanvas, this.viewWidth);
  }

  public void onTouchMove(MotionEvent paramMotionEvent)
  {
    float f = 0.0F;
    // With no page, the events only drive the swipe-to-turn check.
    if (this.currentPage == null)
    {
      handleTurn(paramMotionEvent);
      return;
    }
    float f1 = paramMotionEvent.getX();
    float f2 = paramMotionEvent.getY();
    if (paramMotionEvent.getPointerCount() == 1)
    {
      float f3 = f1 - this.touchStart.x;
      float f4 = f2 - this.touchStart.y;
      // right after a pinch the first single-finger move is not applied horizontally
      if (this.pinchDistance != -1.0F)
        f3 = 0.0F;
      else
        f = f4;
      this.pinchDistance = -1.0F;
      moveBy((int)f3, (int)f, true);
    }
    else
    {
      // The first two-finger event only records the base rectangle, centre and spacing and returns
      // without updating touchStart; later ones scale.
      if (this.pinchDistance == -1.0F)
      {
        this.baseRect.copyFrom(this.currentPage);
        midpoint(this.pinchCenter, paramMotionEvent);
        this.pinching = true;
        this.pinchDistance = (int)spacing(paramMotionEvent);
        return;
      }
      scaleTo((int)spacing(paramMotionEvent));
    }
    // Deltas are per event, because the start point moves to each new position.
    this.touchStart.set(f1, f2);
  }

  public void setScroller(Scroller paramScroller)
  {
    this.scroller = paramScroller;
  }

  public void onBitmapReady(LocalBitmapCache paramLocalBitmapCache, Bitmap paramBitmap, int paramInt)
  {
  }

  public void setItems(ImageItem[] paramArrayOfImageItem, int paramInt)
  {
    this.items = paramArrayOfImageItem;
    // The count is taken from the argument, not the array, so it must not exceed the array's
    // length.
    this.itemCount = paramInt;
    loadCurrent();
  }

  public boolean onTouchDown(float paramFloat1, float paramFloat2)
  {
    boolean bool = false;
    // A new touch stops any running settle or scale animation, then swaps pages if the old one had
    // scrolled off.
    this.scroller.abortAnimation();
    resetPosition();
    this.touchStart.set(paramFloat1, paramFloat2);
    this.pinchDistance = -1.0F;
    // Returns false when there is no page to drag, so the load just resumes.
    if (this.currentPage == null)
    {
      this.touching = false;
      this.paint.setFilterBitmap(true);
      scheduleLoad();
    }
    else
    {
      this.baseRect.copyFrom(this.currentPage);
      this.pinching = false;
      this.flinging = true;
      this.touching = true;
      // Filtering is turned off while dragging; scheduleLoad only cancels here because touching is
      // already true, and any view-size load for the current path is cancelled.
      this.paint.setFilterBitmap(false);
      scheduleLoad();
      this.imageLoader.cancelLoad(this.items[this.position].path, 2);
      bool = true;
    }
    return bool;
  }

  public boolean loadFromCache(String paramString, int paramInt)
  {
    boolean bool = true;
    // Looks up the thumbnail-size entry (mode 1) by path key and id; a hit is placed with flag 1
    // and the result says whether the cache held a usable bitmap.
    Bitmap localBitmap = this.cacheManager.getBitmap(cacheKey2(paramString), 1, paramInt);
    this.logger.debug("load from cache " + paramString + "   " + paramInt);
    if ((localBitmap != null) && (!localBitmap.isRecycled()))
    {
      applyBitmap(paramString, localBitmap, 1);
    }
    else
    {
      this.logger.error("not there");
      bool = false;
    }
    return bool;
  }

  public boolean canPrefetch(String paramString, int paramInt1, int paramInt2, int paramInt3)
  {
    return false;
  }

  public void resumeLoad()
  {
    this.touching = false;
    this.paint.setFilterBitmap(true);
    this.logger.error("up invoked;;;;;");
    scheduleLoad();
  }

  public void setCount(int paramInt)
  {
    this.itemCount = paramInt;
  }

  public void reset(int paramInt1, int paramInt2, boolean paramBoolean)
  {
    this.itemCount = paramInt2;
    // Setting position first makes setIndex take its same-index branch, so only loadCurrent runs;
    // paramBoolean decides whether the current page is dropped and reloaded, while neighbours are
    // always dropped.
    this.position = paramInt1;
    if (paramBoolean)
    {
      if (this.currentPage != null)
        this.currentPage.recycle();
      this.currentPage = null;
    }
    this.previousPage = null;
    this.nextPage = null;
    setIndex(paramInt1);
  }

  public int computeFling(int paramInt)
  {
    if (this.currentPage == null)
      return 0;
    Bounds localBounds = new Bounds(this.currentPage);
    int i = -1 + this.itemCount;
    // The fling velocity sign projects the page 250 pixels per unit; -2 projects it 500 pixels
    // left.
    int j = paramInt * 250;
    localBounds.offsetX(j);
    int k = localBounds.width();
    int m = (int)(this.viewWidth * 1.0F / 4.0F);
    int n = (int)(this.viewWidth * 3.0F / 4.0F);
    if (k > this.viewWidth)
    {
      // A wide page turns to the next item when its projected right edge is left of three quarters
      // of the view, or to the previous one when its left edge passes one quarter; otherwise it is
      // clamped to the view edges or slides by the projection.
      if ((localBounds.right < n) && (this.position != i) && (!this.pinching))
      {
        this.targetIndex = (1 + this.position);
        // Moves the page fully off the left plus the gap.
        j = -(this.currentPage.right + 20);
      }
      else if ((localBounds.left > m) && (this.position != 0) && (!this.pinching))
      {
        this.targetIndex = (-1 + this.position);
        j = this.viewWidth - this.currentPage.left + 20;
      }
      else if (localBounds.right < this.viewWidth)
      {
        j = this.viewWidth - this.currentPage.right;
      }
      else if (localBounds.left > 0)
      {
        j = -this.currentPage.left;
      }
      return j;
    }
    // For a narrow page, i2 is how far the projection left the centred spot; more than a quarter
    // of the view turns the page, otherwise the page recentres. Example: viewWidth 480, width 400,
    // left 40, velocity -1: i2 = 40 + 210 = 250 > 120, so it returns -(60 + 440) = -500.
    int i1 = 20 + (this.viewWidth - localBounds.width() >> 1);
    int i2 = (this.viewWidth - localBounds.width()) / 2 - localBounds.left;
    if (i2 > 0)
    {
      if ((i2 > m) && (this.position != i) && (!this.pinching))
      {
        this.targetIndex = (1 + this.position);
        return -(i1 + this.currentPage.right);
      }
      int i9 = (this.viewWidth - k >> 1) - this.currentPage.left;
      this.targetIndex = this.position;
      return i9;
    }
    if (i2 < 0)
    {
      if ((-i2 > m) && (this.position != 0) && (!this.pinching))
      {
        this.targetIndex = (-1 + this.position);
        return i1 + (this.viewWidth - this.currentPage.left);
      }
      int i4 = (this.viewWidth - k >> 1) - this.currentPage.left;
      this.targetIndex = this.position;
      return i4;
    }
    return (this.viewWidth - k >> 1) - this.currentPage.left;
  }

  public void finishScale()
  {
    this.logger.error("auto scale end ... adjust");
    // Snaps the scale to the fit scale stored in rotation when they differ by under 0.001, then
    // settles the position.
    if (Math.abs(this.currentPage.scale - this.currentPage.rotation) < 0.001D)
      this.currentPage.scale = this.currentPage.rotation;
    startAnimation(0);
  }

  /**
   * Returns 2 when a plain settle started or the size limit is unknown, 1 when a scale-back
   * animation started, and -1 when there is no page, source, size or bitmap, or the check gives an
   * unlisted result.
   */
  public int makeAnimation(int paramInt)
  {
    this.logger.error("make ani________________....");
    this.flinging = false;
    ImageTank localImageTank = this.currentPage;
    if (!this.pinching)
    {
      startAnimation(paramInt);
      return 2;
    }
    if (this.currentPage == null)
      return -1;
    String str = this.currentPage.getSource();
    if (str == null)
      return -1;
    PointF localPointF = this.screenMetrics.getOrientedSize(this.context, str, this.currentPage.getRotation());
    if (localPointF == null)
      return -1;
    // Twice the oriented size from screenMetrics is the limit; n and m are the display size at the
    // fit scale.
    int j = (int)(localPointF.x * 2.0F);
    int k = (int)(2.0F * localPointF.y);
    if (this.currentPage.image == null)
      return -1;
    int n = (int)(this.currentPage.displayWidth() * this.currentPage.rotation);
    int m = (int)(this.currentPage.displayHeight() * this.currentPage.rotation);
    if ((j == -1) || (k == -1))
      return 2;
    switch (this.screenMetrics.checkSize(str, localImageTank, n, m, j, k, this.currentPage.loaded))
    {
    case 0:
      // For result 0, the large image is requested at 1600x1200 in mode 3 while the position
      // settles.
      requestLarge(this.position, 1600, 1200, 3);
      startAnimation(0);
      return 2;
    case 1:
    {
      // For result 1, the page scales back until its width equals the limit j, as a ratio of the
      // base rectangle's width.
      float f1 = j * 1.0F / this.baseRect.width();
      this.logger.error("make ani: scale back 2 mx   nscale" + f1 + "  max: " + j + "   min:" + n + "  mwd" + this.currentPage.width() + " mlp  " + this.baseRect.width());
      scaleBack(f1);
      return 1;
    }
    case 2:
      this.logger.error("make ani: scale back 2 base");
      scaleBack(n * 1.0F / this.baseRect.width());
      return 1;
    default:
      return -1;
    }
  }

  public void release()
  {
    if (this.currentPage != null)
      this.currentPage.recycle();
    // The placeholder is static, so this affects every instance until a constructor decodes it
    // again.
    if (placeholderBitmap != null)
      placeholderBitmap.recycle();
  }

  public void recycleCurrent()
  {
    String str = this.items[this.position].path;
    // The cached thumbnail for the current path is removed too, so loadCurrent requests it from
    // the loader again.
    BitmapRecycler.getInstance().remove(this.context, cacheKey2(str), 1);
    if (this.currentPage != null)
    {
      this.currentPage.recycle();
      this.currentPage = null;
    }
    loadCurrent();
  }

  public int getIndex()
  {
    return this.position;
  }

  public Context getContext()
  {
    return this.context;
  }

  public Point getRange()
  {
    // Ids of the previous and next items with baseId added: baseId 100 and position 5 give (104,
    // 106); at either end one value lies outside the item range.
    return new Point(-1 + this.position + this.baseId, 1 + this.position + this.baseId);
  }
}
