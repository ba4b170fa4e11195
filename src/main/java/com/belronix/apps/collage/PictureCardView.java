/*
 * Shows a set of collage cards in one view. Measuring fixes the template size. The first layout
 * with a nonzero size builds the card array, either from the custom template or from the layout
 * helper. When cards already exist, the new list goes to updatePictures, which reuses old cards
 * and animates them into their new rects. Touch goes to the action controller. Drag events and
 * dropPicture can end in a two-slot swap animation; its completion callback exchanges selectedSlot
 * values and fires the swap listeners. Card loads and the background decode are handed to one
 * worker thread, and results are posted back to the UI thread.
 */
package com.belronix.apps.collage;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.android.carl.carllib.util.ImageUtils;
import com.android.carl.carllib.util.SerialTaskThread;
import com.android.carl.carllib.view.DiaDD;
import com.app.cache.LinkedChain;
import com.belronix.apps.AppResources;

import java.io.File;

public class PictureCardView extends View implements View.OnClickListener {

	/**
	 * Source of cards when customTemplate is true: initPictures calls toCards on it, and
	 * getPictureAmount only counts empty cards when it is non-null.
	 */
	public CollageTemplate customLayoutProvider;

	/**
	 * When false, onTouchEvent still reports every event as consumed but never passes it to the
	 * controller.
	 */
	protected boolean touchEnabled;

	/**
	 * Cards indexed by slot. It stays null until the first initPictures and is replaced as a whole
	 * by updatePictures. It is also given to the controller, whose draw order holds indexes into
	 * this array.
	 */
	protected CollageCard pictures[];

	protected PictureFilter pictureFilter;

	/**
	 * Worker started in init; card loads (startLoad) and the background decode runnable are handed
	 * to it.
	 */
	protected SerialTaskThread layoutThread;

	private View popUpView;

	private Bitmap bitmap;

	/**
	 * Template size read back from CollageTemplate after each measure; zero means not yet sized,
	 * and initPictures, drawPictures and onLayout all check it.
	 */
	protected int width;

	protected int height;

	/**
	 * Display density, used for the border stroke and for the drag-shadow width limits; for
	 * example, at 2.0 the border is 16 px wide.
	 */
	float density = 1f;


	final int defaultWidth = 320;

	final int defaultHeight = 850;

	final String logTag = "IDLayoutView:";

	Paint paint;

	Paint borderPaint;

	/**
	 * Makes onLayout run initPictures once, on the first layout pass with a nonzero template size.
	 */
	boolean needsLayout = true;

	public boolean customTemplate;

	/**
	 * Index passed to layerUtil.layout when non-custom cards are built.
	 */
	public int currentLayout = 0;

	CollageLayout layerUtil;

	CollageActionController controller;

	Bitmap alertBitmap;

	/**
	 * Built in initPictures from measured width and template width, then given to every card as
	 * its scaler and used by updatePictures to rescale new bounds.
	 */
	Ratio templateGrid;
	int toastCount = 0;
	/**
	 * totalCount is the size of the last card list; loadedCount is summed by onPictureLoaded and
	 * compared with it to decide when onLoaded fires.
	 */
	int totalCount, loadedCount;

	public interface RollBackListener {
		public void onRollBack(ImageTransform info, PictureCardView l);
	}

	// 是否支持撤销操作
	public void setRollBack(RollBackListener rollBack) {
		this.rollBackListener = rollBack;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Hit-tests every card on each location event to track the card under the drag. On drag end,
	 * the dragged card is swapped with that card if the two differ. This relies on
	 * startDragPicture having set selectedPicture, whose layer is the swap source.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onDragEvent(DragEvent event) {
		float x = event.getX();
		float y = event.getY();
		int target = -1;

		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:

			dragTargetIndex = -1;
			isDragging = true;
			Log.d("DRAG", "drag  started");
			break;

		case DragEvent.ACTION_DROP:
			Log.d("DRAG", "drag  drop");
			break;

		case DragEvent.ACTION_DRAG_ENDED:
			Log.d("DRAG", "drag  ended");
			int source = selectedPicture.getLayer();
			selectedPicture.clearTint();

			if (dragTargetIndex != -1 && dragTargetIndex != source) {
				swapPictures(source, dragTargetIndex, false);
			}

			dragTargetIndex = -1;
			isDragging = false;

			setBorderHighlighted(false);
			break;

		case DragEvent.ACTION_DRAG_ENTERED:
			Log.d("DRAG", "drag  entered");
			break;

		case DragEvent.ACTION_DRAG_LOCATION:

			for (int id = 0; id < pictures.length; id++) {
				if (pictures[id].contains(x, y)) {
					target = id;
					break;
				}
			}

			// Invalidates only when the hovered card changes, so the border follows the drag
			// without redrawing on every move; over no card the target becomes -1 and no card gets
			// the border.
			if (target != dragTargetIndex) {
				invalidate();
				dragTargetIndex = target;
			}

			break;

		case DragEvent.ACTION_DRAG_EXITED:
			Log.d("DRAG", "drag  exited");
			break;
		}

		// Returning true for every action, including DRAG_STARTED, keeps this view receiving the
		// rest of the drag events.
		return true;
	}

	CollageCard selectedPicture;

	CollageCard focusedPicture;
	/**
	 * Packed ARGB colours for borderPaint: the first is set by setBorderHighlighted(true), the
	 * second at init and on every reset.
	 */
	int selectedBorderColor = -16713062;
	int normalBorderColor = -15858;

	public PictureCardView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();

	}

	/**
	 * Density must be read before the border width is computed and before PictureDragShadow is
	 * built, since its width limits use it. Calling setBackgroundColor here also marks the
	 * background as loaded, so loadBackground stays idle until setBackGround supplies a path.
	 */
	private void init() {

		touchEnabled = true;

		paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);

		setBackgroundColor(Color.WHITE);
		density = this.getContext().getResources().getDisplayMetrics().density;

		int borderWidth = (int) (density * 8);

		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(normalBorderColor);

		controller = new CollageActionController(getContext());

		layoutThread = new SerialTaskThread("ID_Layout_View");
		layoutThread.start();

		alertBitmap = BitmapFactory.decodeResource(getResources(),
				AppResources.mipmap.resolution_alert);

		setOnClickListener(this);

		// On older platforms dragShadowBuilder stays null, so startDragPicture can only run on
		// Honeycomb or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			dragShadowBuilder = new PictureDragShadow();

	}

	/**
	 * Accepts only 0 to length-1; for example, index 3 with 3 cards throws.
	 */
	private void checkIndex(int index) {
		int length = pictures.length;

		if (index < 0 || index >= length)
			throw new IndexOutOfBoundsException("Index " + index
					+ " is out of bounds!" + length);

	}

	/**
	 * Reuses existing cards for a new layout and animates them into place. When shrinking, old
	 * cards whose remembered slot fits are packed in order until the new length is filled, and
	 * extra cards holding a picture go into a pool. Afterwards, empty new slots take pooled cards.
	 * When growing or keeping the size, old cards stay at their indexes and the extra cards come
	 * from newPics. Example: 4 old cards with slot -1 shrinking to 2 keeps cards 0 and 1, and
	 * cards 2 and 3 are pooled if they have a path.
	 */
	private void updatePictures(final CollageCard[] newPics) {
		if (newPics == null)
			return;

		for (CollageCard p : newPics)
			p.rescaleBounds(templateGrid);

		int newLength = newPics.length;
		int oldLength = pictures.length;
		CollageCard newList[] = new CollageCard[newPics.length];

		if (newLength < oldLength) {
			LinkedChain<CollageCard> pool = new LinkedChain<CollageCard>();
			int offset = 0;

			for (int i = 0; i < oldLength; i++) {
				if (pictures[i] == null)
					continue;

				int slot = pictures[i].selectedSlot;

				if (slot >= newLength || offset >= newLength) {

					if (pictures[i].path == null)
						continue;

					pool.push(pictures[i]);
				} else {
					if (slot == -1) {
						// A card that has never been moved takes its own old index as its
						// remembered slot.
						pictures[i].selectedSlot = i;
					}

					pictures[i].setSlotIndex(offset);
					newList[offset] = pictures[i];
					offset++;
				}
			}

			for (int i = 0; i < newLength; i++) {
				if (newList[i].path == null) {

					CollageCard local = pool.pop();
					if (local == null)
						continue;
					// The pooled card takes over the empty card's index and remembered slot, so
					// its picture fills that position.
					local.setSlotIndex(newList[i].getLayer());
					local.selectedSlot = newList[i].selectedSlot;

					newList[i] = local;
				}
			}

		} else {

			for (int i = 0; i < newLength; i++) {

				if (i < oldLength) {// the picture is exist.

					newList[i] = pictures[i];

				} else {// new picture,create it and load it.

					// Extra cards are set up as in initPictures, except startLoad receives false.
					newList[i] = newPics[i];

					newList[i].setScaler(templateGrid);

					newList[i].setView(this);
					newList[i].setSlotIndex(i);

					newList[i].startLoad(layoutThread, false);

					newList[i].setBitmapSlots(tiles, tileIndex);
					newList[i].setCallback(pictureFilter);
				}

			}

		}

		this.pictures = newList;
		controller.setItems(pictures);

		// Only the first min(new, old) cards get animation slots; for example, growing from 2 to 4
		// animates indexes 0 and 1 only.
		int slotCount = newLength < oldLength ? newLength : oldLength;

		controller.setSlotCount(slotCount);

		for (int i = 0; i < slotCount; i++) {

			// Each animated card moves from its current rect to the rect of the new card at its
			// remembered slot, falling back to its own index.
			int slot = pictures[i].selectedSlot;

			if (slot == -1)
				slot = i;

			controller.setSlot(i, pictures[i], pictures[i].toRect(),

			newPics[slot].toRect());
		}

		controller.startAnimation(new CollageActionController.PhaseListener() {
			@Override
			public void onAnimationPhase(int phase) {
				// Any phase other than 2 resets every card's slots, reports onChanged and clears
				// the border highlight.
				if (phase == 2)
					return;

				for (CollageCard pic : pictures) {
					if (pic != null)
						pic.resetSlots();
				}

				if (loadFinishListener != null)
					loadFinishListener.onChanged();

				setBorderHighlighted(false);

			}
		});

	}

	/**
	 * Builds the card list for the current template. If cards already exist the list goes to
	 * updatePictures; otherwise it is adopted and every card that is not already loading starts
	 * loading.
	 */
	protected void initPictures() {

		needsLayout = false;

		// Building cards against a zero template width is refused with an exception.
		if (width == 0)
			throw new NullPointerException("template has a dwd of 0");

		templateGrid = new Ratio(getMeasuredWidth(), width);

		CollageCard list[] = null;

		if (customTemplate) {
			list = customLayoutProvider.toCards();

		} else {

			if (layerUtil == null)
				return;

			int childWidth = getMeasuredWidth();
			int childHeight = getMeasuredHeight();

			list = layerUtil.layout(currentLayout, childWidth, childHeight);
		}

		// With no list, the controller is cleared and the current array is left as it is.
		if (list == null) {
			controller.setItems(null);
			return;
		}

		// For a new set of cards loadedCount starts at 0, so onLoaded is posted once every card
		// has reported.
		totalCount = loadedCount = list.length;

		if (this.pictures != null) {// pictures already exist: update them,
									// otherwise load new pictures

			final CollageCard[] newPics = list;

			// Posted, so the reuse and animation run on the UI thread after the current layout
			// pass.
			this.post(new Runnable() {
				@Override
				public void run() {
					updatePictures(newPics);
				}
			});

		} else {
			this.pictures = list;

			loadedCount = 0;
			// Checks completion at once: with an empty list this posts onLoaded immediately, while
			// a nonempty list waits for the card reports.
			onPictureLoaded(0, 0);

			int currentIndex = 0;

			for (CollageCard b : pictures) {

				b.setScaler(templateGrid);

				b.setView(this);
				b.setSlotIndex(currentIndex++);

				if (!b.isLoading())
					b.startLoad(layoutThread, true);

				b.setBitmapSlots(tiles, tileIndex);

				b.setCallback(pictureFilter);

			}

			controller.setItems(pictures);
		}

	}

	public void showMessage(int msg) {
		DiaDD.showToastRes(getContext(), msg, 1000);
	}

	/**
	 * Adds newConfig to loadedCount and ignores the first argument. Synchronized so that reports
	 * arriving together do not lose counts. Example: with totalCount 3 and three reports of 1,
	 * onLoaded and the toast are posted on the third report.
	 */
	protected synchronized void onPictureLoaded(int confi, int newConfig) {
		loadedCount += newConfig;

		if (totalCount == loadedCount && loadFinishListener != null)
			post(new Runnable() {
				@Override
				public void run() {
					loadFinishListener.onLoaded();
					Toast.makeText(getContext(), "loaded" + (toastCount++),
							800).show();
				}
			});
	}

	/**
	 * Animates two cards into each other's rects, then resets their slots and exchanges their
	 * remembered slots, using their own index when a slot is -1. Example: first 0 with slot -1 and
	 * second 2 with slot 1 end with card 0 holding 1 and card 2 holding 0.
	 */
	public void swapPictures(final int first, final int second,
			final boolean reverse) {

		checkIndex(first);
		checkIndex(second);

		final CollageCard firstPic = pictures[first];
		final CollageCard secondPic = pictures[second];

		controller.setSlotCount(2);

		Rect a = firstPic.toRect();
		Rect b = secondPic.toRect();

		controller.setSlot(0, firstPic, a, b);
		controller.setSlot(1, secondPic, b, a);

		if (swapStartListener != null)
			swapStartListener.onSwapStart(first, second, reverse);

		controller.startAnimation(new CollageActionController.PhaseListener() {
			@Override
			public void onAnimationPhase(int phase) {

				if (phase == 2)
					return;

				for (CollageCard pic : pictures) {
					if (pic == null)
						continue;

					else if (pic.layerIndex == first || pic.layerIndex == second)
						pic.resetSlots();
				}

				int firstSlot = firstPic.selectedSlot;
				int secondSlot = secondPic.selectedSlot;

				if (firstSlot == -1)
					firstSlot = first;

				if (secondSlot == -1)
					secondSlot = second;

				firstPic.selectedSlot = secondSlot;
				secondPic.selectedSlot = firstSlot;

				if (swapEndListener != null) {
					swapEndListener.onSwapEnd(first, second, reverse);
				}

				setBorderHighlighted(false);

			}
		});

	}

	SwapStartListener swapStartListener;

	SwapEndListener swapEndListener;

	/**
	 * Draws cards in the controller's order, each clipped and translated to its own rect so it
	 * draws in local coordinates. While dragging, the border goes on the drag target; otherwise it
	 * goes on the selected card. In a custom template, empty cards also get a border unless one
	 * was already drawn.
	 */
	protected void drawPictures(Canvas c) {

		if (width == 0 || height == 0 || pictures == null)
			return;

		int[] drawOrder = controller.getDrawOrder();

		if (drawOrder == null)
			return;

		for (int order : drawOrder) {

			CollageCard picture = pictures[order];

			if (picture == null)
				continue;

			Rect bound = picture.toRect();

			c.save();
			c.clipRect(bound);

			c.translate(bound.left, bound.top);

			picture.draw(c);

			boolean show = false;

			if (isDragging) {
				if (picture.getLayer() == dragTargetIndex) {
					show = true;
					int w = picture.getWidth2();
					int h = picture.getHeight2();
					c.drawRect(0, 0, w, h, borderPaint);
				}
			} else {
				if (selectedPicture == picture) {
					int w = picture.getWidth2();
					int h = picture.getHeight2();
					show = true;
					c.drawRect(0, 0, w, h, borderPaint);
				}
			}

			if (customTemplate && picture.path == null && !show) {
				int w = picture.getWidth2();
				int h = picture.getHeight2();
				c.drawRect(0, 0, w, h, borderPaint);
			}

			c.restore();

		}
	}

    /**
     * Ignores null and reselecting the current card; otherwise it shows the popup at the card's
     * bounds and redraws.
     */
    public void selectPicture(CollageCard c) {
        if(c == null || c==selectedPicture )
            return ;

        this.selectedPicture = c;
        controller.showPopup(popUpView, this, selectedPicture.getBounds());

        invalidate();
    }

    /**
     * Finds the first other card under (x, y). With none, only p animates from its rect to
     * focusBounds. With one, p moves to the target's rect while the target moves to focusBounds,
     * and on completion the two exchange remembered slots as in swapPictures.
     */
    public void dropPicture(final CollageCard p, float x, float y, Rect focusBounds) {

		CollageCard targetPicture = null;

		for (CollageCard pic : pictures) {

			if (pic.equals(p))
				continue;

			if (pic.contains(x, y)) {
				targetPicture = pic;
				break;
			}
		}

		if (targetPicture == null) {
			controller.setSlotCount(1);
			controller.setSlot(0, p, p.toRect(), focusBounds);
			controller.startAnimation(new CollageActionController.PhaseListener() {
				@Override
				public void onAnimationPhase(int phase) {
					if (phase == 2)
						return;

					p.resetSlots();
					setBorderHighlighted(false);
				}
			});

		} else {

			controller.setSlotCount(2);

			controller.setSlot(0, p, p.toRect(),
					targetPicture.toRect());

			controller.setSlot(1, targetPicture, targetPicture.toRect(),
					focusBounds);

			if (swapStartListener != null) {
				swapStartListener.onSwapStart(p.getLayer(),
						targetPicture.getLayer(), false);
			}

			final CollageCard target = targetPicture;

			controller.startAnimation(new CollageActionController.PhaseListener() {

				@Override
				public void onAnimationPhase(int phase) {

					if (phase == 2)
						return;

					for (CollageCard pic : pictures) {
						if (pic == null)
							continue;

						else if (pic.layerIndex == p.getLayer()
								|| pic.layerIndex == target.getLayer())
							pic.resetSlots();
					}

					int firstSlot = p.selectedSlot;
					int secondSlot = target.selectedSlot;

					if (firstSlot == -1)
						firstSlot = p.getLayer();

					if (secondSlot == -1)
						secondSlot = target.getLayer();

					p.selectedSlot = secondSlot;
					target.selectedSlot = firstSlot;

					if (swapEndListener != null)
						swapEndListener.onSwapEnd(p.getLayer(),
								target.getLayer(), false);

					setBorderHighlighted(false);

				}
			});

		}

	}

	public interface SwapStartListener {
		public void onSwapStart(int first, int second, boolean reverse);
	}

	public interface SwapEndListener {
		public void onSwapEnd(int first, int second, boolean reverse);
	}

	RollBackListener rollBackListener;

	public void rollBack(ImageTransform info) {

		if (rollBackListener != null) { // 如果父布局将支持撤销

			rollBackListener.onRollBack(info, this);
		}

	}

	/**
	 * Changes only the paint colour and does not invalidate, so the new colour appears on the next
	 * draw.
	 */
	public void setBorderHighlighted(boolean value) {
		if (value)
			borderPaint.setColor(selectedBorderColor);
		else
			borderPaint.setColor(normalBorderColor);
	}

	public void resetPictureController() {
		getController().dismissPopup();
		focusedPicture = null;
	}

	/**
	 * Marks the card as selected and renders its shadow from half its width, which renderShadow
	 * then clamps. It then starts a drag with no clip data, after which onDragEvent handles the
	 * events.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void startDragPicture(int index) {
		setBorderHighlighted(true);
		selectedPicture = pictures[index];
		int w = selectedPicture.getWidth2();
		dragShadowBuilder.renderShadow(index, w >> 1);

		startDrag(null, dragShadowBuilder, null, 0);

		Log.d("PICTURE CARD VIEW", " START DRAG" + index);
	}

	/**
	 * Switching away from another card collapses that card and dismisses the popup before the new
	 * card is selected.
	 */
	public void setDraggedPicture(CollageCard pic) {
		if (pic == null)
			return;

		if (pic == selectedPicture)
			return;

		if (selectedPicture != null) {
            selectedPicture.setExpanded(false);
			resetPictureController();
		}

		this.selectedPicture = pic;
		invalidate();
	}

	PictureDragShadow dragShadowBuilder;

	int dragTargetIndex = -1;

	boolean isDragging;

	/**
	 * Draws the card's bitmap, scaled to a clamped width, over a padded background drawable; the
	 * system is told its size and a touch point at its centre.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	class PictureDragShadow extends View.DragShadowBuilder {

		int shadowWidth = 120;
		int shadowHeight = 120;

		Bitmap shadowBitmap;

		Paint shadowPaint = new Paint();

		int shadowIndex;

		int minShadowWidth = (int) (96 * density);
		int maxShadowWidth = (int) (128 * density);

		Drawable shadowBackground;

		Rect shadowPadding;

		public PictureDragShadow() {

			shadowBackground = getContext().getResources().getDrawable(
					AppResources.drawable.d_shadow);

			shadowPadding = new Rect();

			shadowBackground.getPadding(shadowPadding);

		}

		/**
		 * Reuses the shadow when the index is unchanged. Example at density 2: the width is
		 * clamped to 192..256, so an 800x600 bitmap with width 200 gives scale 0.25 and height
		 * 150, before padding is added on each side.
		 */
		public void renderShadow(int index, int width) {
			// only get new icon if index changed
			if (shadowBitmap != null) {
				if (index == shadowIndex)
					return;
				else {
					shadowBitmap.recycle();
					shadowBitmap = null;
				}
			}

			if (width < minShadowWidth)
				width = minShadowWidth;
			else if (width > maxShadowWidth)
				width = maxShadowWidth;

			shadowIndex = index;

			Bitmap bitmap = pictures[index].getBitmap();

			// With no usable bitmap, shadowBitmap stays null and onDrawShadow draws nothing.
			if (bitmap == null || bitmap.isRecycled())
				return;

			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			float scale = width * 1f / w;
			int newHeight = (int) (h * scale);

			shadowWidth = width + shadowPadding.left + shadowPadding.right;
			shadowHeight = newHeight + shadowPadding.top + shadowPadding.bottom;

			shadowBitmap = Bitmap.createBitmap(shadowWidth, shadowHeight,
					Bitmap.Config.ARGB_8888);
			shadowBackground.setBounds(0, 0, shadowWidth, shadowHeight);

			Matrix m = new Matrix();
			m.setScale(scale, scale);
			m.postTranslate(shadowPadding.left, shadowPadding.top);

			Canvas c = new Canvas(shadowBitmap);

			shadowBackground.draw(c);
			c.drawBitmap(bitmap, m, shadowPaint);

		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			if (shadowBitmap != null) {
				Log.e("on draw ash", canvas.getWidth() + " "
						+ canvas.getHeight());
				canvas.drawBitmap(shadowBitmap, 0, 0, shadowPaint);
			}
		}

		// Defines a callback that sends the drag shadow dimensions and touch
		// point back to the
		// system.
		@Override
		public void onProvideShadowMetrics(Point size, Point touch) {
			size.set(shadowWidth, shadowHeight);
			// The touch point is the centre; for example, 200x150 gives (100, 75).
			touch.set(shadowWidth >> 1, shadowHeight >> 1);
		}
	}

	// 更新滑动
	@Override
	public void computeScroll() {
		controller.updateScroll();
	}

	/**
	 * One snapshot per card in slot order; returns null before any cards exist.
	 */
	public ImageTransform[] getAllPictureData() {
		if (pictures == null)
			return null;

		int length = pictures.length;
		ImageTransform[] collection = new ImageTransform[length];

		for (int i = 0; i < length; i++) {
			collection[i] = pictures[i].snapshot();
		}

		return collection;
	}

	public void setPopUpView(View v) {
		popUpView = v;
	}

	public CollageActionController getController() {
		return controller;
	}

	public int getCurrentLayoutIndex() {
		return currentLayout;
	}

	public int[] getLayoutModel() {
		return layerUtil != null ? layerUtil.getOffsets() : null;
	}

	/**
	 * Non-custom layouts return 5 minus layerUtil's style (5 with no helper; a style of 2 gives
	 * 3). Custom templates count the cards whose path is null.
	 */
	public int getPictureAmount() {
		int amount = 0;

		if (!customTemplate)
			amount = 5 - (layerUtil == null ? 0 : layerUtil.getStyle());
		else if (customLayoutProvider != null) {
			for (CollageCard c : pictures) {
				String path = c.getPath();
				if (path == null)
					amount++;
			}
		}

		return amount;
	}

	Bitmap[] tiles;
	int tileIndex;

	@Override
	public void onDraw(Canvas canvas) {

		drawPictures(canvas);

	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Checks needsLayout together with the template size, so that cards are built once and
		// only after measuring gives a nonzero size.
		if (needsLayout && width != 0 && height != 0) {
			initPictures();
			needsLayout = false;
		}

		// Runs on every layout pass but returns early when either background flag is set.
		loadBackground();

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		CollageTemplate.setTemplateSize(getMeasuredWidth(),
				getMeasuredHeight());

		// Width and height come back from CollageTemplate after it has been given the measured
		// size, rather than from the measure itself.
		width = CollageTemplate.getTemplateWidth();
		height = CollageTemplate.getTemplateHeight();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean value = false;

		if (touchEnabled) {
			value = controller.handleTouch(event);
			super.onTouchEvent(event);
		} else {
			value = true;
			super.onTouchEvent(event);
		}

		return value;
	}

	String backgroundPath;
	boolean backgroundLoading;
	boolean backgroundLoaded;
	Bitmap backgroundBitmap;

	/**
	 * A null or empty path shows an error and stops. A missing file shows a warning, but the path
	 * is still stored. Repeating the same path does nothing. Otherwise the drawable and the old
	 * bitmap are dropped and the background is marked unloaded, so the next onLayout decodes it.
	 */
	public void setBackGround(String path) {

		if (path == null || path.equals("")) {
			showMessage(AppResources.string.txt_warning_background_file_erro);
			return;
		}

		File f = new File(path);

		if (f == null || !f.exists()) {
			showMessage(AppResources.string.txt_warning_background_file_not_exist);
		}

		if (path.equals(backgroundPath))
			return;

		backgroundPath = path;
		super.setBackgroundDrawable(null);

		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}

		backgroundLoaded = false;

	}

	/**
	 * Drops any decoded background and its path, and marks the background as loaded so
	 * loadBackground stays idle.
	 */
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);

		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
			backgroundPath = null;
		}

		backgroundLoaded = true;

		invalidate();

	}

	/**
	 * Decodes backgroundPath on layoutThread at the measured size and draws it into a view-sized
	 * bitmap through a fit matrix. It then sets that bitmap as the background drawable on the UI
	 * thread.
	 */
	private void loadBackground() {
		if (backgroundLoaded || backgroundLoading)
			return;

		Runnable r = new Runnable() {
			@Override
			public void run() {
				int w = getMeasuredWidth();
				int h = getMeasuredHeight();

				Bitmap b = ImageUtils.decodeSampled(backgroundPath, w, h, 0.8f,
						false, true, null);

				// On decode failure backgroundLoaded stays false, so the next layout tries again.
				if (b == null) {
					backgroundLoading = false;
					return;
				}

				Matrix m = new Matrix();
				backgroundBitmap = Bitmap.createBitmap(w, h,
						Bitmap.Config.ARGB_8888);

				ImageUtils.applyFitMatrix(m, w, h, b.getWidth(), b.getHeight(),
						0, 0, 0);
				Canvas c = new Canvas(backgroundBitmap);
				c.drawBitmap(b, m, new Paint());
				b.recycle();

				post(new Runnable() {
					@Override
					public void run() {
						BitmapDrawable d = new BitmapDrawable(backgroundBitmap);
						setBackgroundDrawable(d);
						backgroundLoaded = true;
						backgroundLoading = false;
						postInvalidate();
					}
				});

			}
		};

		layoutThread.post(r);
	}

	/**
	 * Renders every card onto a white RGB_565 bitmap at template size, after calling rescaleAll on
	 * each card; any borders drawPictures draws are included too.
	 */
	private Bitmap getBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bitmap);
		Paint p = new Paint();
		p.setColor(Color.WHITE);

		c.drawRect(0, 0, width, height, p);

		if (pictures != null) {
			for (CollageCard card : pictures) {
				card.rescaleAll();
			}
		}

		drawPictures(c);

		return bitmap;
	}

	/**
	 * Returns the width and height of the card with the largest area. Ties keep the first card,
	 * and with no cards, or only zero-area cards, the result is (0, 0).
	 */
	private PointF getMax() {

		long max = 0;
		int h = 0, w = 0;

		for (CollageCard card : pictures) {

			int picWidth = card.getWidth2();
			int picHeight = card.getHeight2();

			long size = picWidth * picHeight;

			if (size > max) {
				h = picHeight;
				w = picWidth;
				max = size;
			}

		}

		return new PointF(w, h);
	}

	LoadFinishListener loadFinishListener;

	public void setLoadFinishLis(LoadFinishListener l) {
		this.loadFinishListener = l;
	}

	/**
	 * onLoaded is posted when loadedCount reaches totalCount; onChanged is called after
	 * updatePictures' animation.
	 */
	public interface LoadFinishListener {
		public void onLoaded();

		public void onChanged();
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setLayerUtil(CollageLayout layerUtil) {
		this.layerUtil = layerUtil;
	}

	public void setSwapEnd(SwapEndListener swapEnd) {
		this.swapEndListener = swapEnd;
	}

	public void setSwapStart(SwapStartListener swapStart) {
		this.swapStartListener = swapStart;
	}

	public void setCustomTemplate(boolean customTemplate) {
		this.customTemplate = customTemplate;
	}

	/**
	 * 是否支持相关图片操作
	 */
	public void setSupportActions(int flag) {

		if (controller != null)
			controller.setFlags(flag);
	}

	/**
	 * Given to every card through setCallback when the card is set up.
	 */
	public static interface PictureFilter {
		public boolean matches(CollageCard picture, int index);
	}
}
