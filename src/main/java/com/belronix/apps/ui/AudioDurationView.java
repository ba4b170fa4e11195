/*
 * Shows an audio length as text, with a music icon on the left, a small progress bar on the right,
 * and a background SoundCardDrawable whose gradient fill grows across the card. setProgress pushes
 * one fraction to both drawables. playFrom and playFromStart animate that fraction up to 1 over
 * `duration` ms and swap the left icon for a stop icon, which resetIcon swaps back. onLayout tells
 * the background which horizontal span its fill covers.
 */
package com.belronix.apps.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belronix.apps.AppResources;

public class AudioDurationView extends TextView{
	SoundCardDrawable soundDrawable;
	ProgressBarDrawable progressDrawable;
	Drawable iconDrawable;
	/**
	 * Fraction from 0 to 1; at 1 the background fill covers its whole bounds.
	 */
	float progress;
	/**
	 * Animation length in ms for both play methods; it starts at 0 and only
	 * SoundCardDrawable.setOffset assigns it.
	 */
	int duration;
	ValueAnimator animator;
	
	public AudioDurationView(Context context,AttributeSet attr){
		super(context, attr);
		init(context);
	}
	
	public AudioDurationView(Context context){
		super(context);
		init(context);
	}

	/**
	 * progress is still 0 here, so both drawables start empty.
	 */
	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		setSingleLine();
		setCompoundDrawablePadding((int)(5*density));
		soundDrawable = new SoundCardDrawable(context);
		soundDrawable.updateProgress(progress);
		progressDrawable = new ProgressBarDrawable(context.getResources(),new int[]{AppResources.mipmap.prg_bar_bg,AppResources.mipmap.prg_bar_frt});
		progressDrawable.updateProgress(progress);
		iconDrawable = getResources().getDrawable(AppResources.drawable.feed_card_music);
		setCompoundDrawablesWithIntrinsicBounds(iconDrawable,null, progressDrawable, null);
		setBackgroundDrawable(soundDrawable);
	}
	
	public void stopPlayback(){
		soundDrawable.stop();
		resetProgress();
	}
	
	/**
	 * The old animator is cancelled first so two animations don't write progress at once. From p =
	 * 0.4 the remaining 0.4 to 1 is spread over the whole duration, not over a proportional part
	 * of it.
	 */
	public void playFrom(float p){
		Resources resource = getResources();
		setCompoundDrawablesWithIntrinsicBounds(resource.getDrawable(AppResources.mipmap.feed_music_stop), null, progressDrawable, null);
		if(animator !=null)animator.cancel();

		animator = ValueAnimator.ofFloat(p,1f);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float n = (Float) animation.getAnimatedValue();
				setProgress(n);
			}
		});
		animator.start();
	}
	
	public void playFromStart(){
		Resources resource = getResources();
		setCompoundDrawablesWithIntrinsicBounds(resource.getDrawable(AppResources.mipmap.feed_music_stop), null, progressDrawable, null);
		if(animator !=null)animator.cancel();

		animator = ValueAnimator.ofFloat(0f,1f);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float n = (Float) animation.getAnimatedValue();
				setProgress(n);
			}
		});
		animator.start();
	}
	
	public void resetIcon(){
		// Cancelled only while running; the left icon is restored either way.
		if(animator != null && animator.isRunning() && animator.isStarted()){
			animator.cancel();
		}
		setCompoundDrawablesWithIntrinsicBounds(iconDrawable,null, progressDrawable, null);
		
	}
	
	public void resetProgress(){
		setProgress(0);
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Example: width 300, right padding 20, indicator 40 gives setRange(240, 280), so offset
		// 240 and range 40.
		int rightPadding = getPaddingRight();
		int indicatorWidth = progressDrawable.getIntrinsicWidth();
		int w = getMeasuredWidth();
		soundDrawable.setRange(w-rightPadding-indicatorWidth, w-rightPadding);
	}
	
	public void setProgress(float p){
		progress = p;
		soundDrawable.updateProgress(p);
		progressDrawable.updateProgress(p);
	}
	
	/**
	 * Draws a white rounded background and a left-to-right gradient on top; the gradient's right
	 * edge sits at offset + range × progress, or at the full bounds once progress reaches 1.
	 */
	public class SoundCardDrawable extends AnimationDrawable{
		GradientDrawable backgroundShape,progressShape;
		float scale = 1.0f;
		Rect bounds = new Rect();
		int range,offset;
		
		float progressValue;
		
		public SoundCardDrawable(Context context){
			backgroundShape = (GradientDrawable)context.getResources().getDrawable(AppResources.drawable.dr_sound_card);
			progressShape = (GradientDrawable)context.getResources().getDrawable(AppResources.drawable.dr_sound_frt);
			
			backgroundShape.setColor(Color.WHITE);
			initColors();
		}
		
		private void initColors() {
			int startColor = 0xFF15D7BF;
			int endColor = 0xFF18B1FE;
			progressShape.setColors(new int[]{startColor,endColor});
			progressShape.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
		}
		
		public void updateProgress(float p){
			progressValue = p;
			// Does nothing until bounds have width; setBounds replays the stored value later.
			if(bounds.width()>0){
				if(p < 1){
					if(scale == 1.0f){
						scale = 1-bounds.height()/2.0f/range;
					}
					
					// With offset 240, range 40 and p 0.5, the fill ends at x = 260.
					int clip = (int)(range*progressValue);
					if(p == 0){
						// r is half the height, so height 30 gives 15. Radii are in top-left,
						// top-right, bottom-right, bottom-left pairs, so only the bottom-left
						// corner is rounded here.
						int r = bounds.height()>>1;
						progressShape.setCornerRadii(new float[]{1,1,1,1,1,1,r,r});
					}
					clip = clip + offset;
					progressShape.setBounds(bounds.left, bounds.top,clip , bounds.bottom);
				}else{
					int r = bounds.height()>>1;
					// At full progress the top-right, bottom-right and bottom-left corners take
					// radius r.
					progressShape.setCornerRadii(new float[]{1,1,r,r,r,r,r,r});
					progressShape.setBounds(bounds);
				}
				
				Callback callback = getCallback();
				if(callback != null){
					callback.invalidateDrawable(progressShape);
				}
			}
			
		}
		
		public void setOffset(int offs){
			duration = offs;
		}
		
		/**
		 * start and end are x coordinates, as passed from onLayout.
		 */
		public void setRange(int start,int end){
			offset = start;
			range = end - start;
		}
		
		@Override
		public void draw(Canvas canvas) {
			backgroundShape.draw(canvas);
			progressShape.draw(canvas);
		}
		
		@Override
		public int getIntrinsicWidth() {
			return backgroundShape != null ? backgroundShape.getIntrinsicWidth():super.getIntrinsicWidth();
		}
		
		@Override
		public int getOpacity() {
			return 0;
		}
		
		@Override
		public void run() {
			if(duration == 0);
		}
		
		/**
		 * Any frame switch from AnimationDrawable resets the view's progress to 0 instead of
		 * changing frames.
		 */
		@Override
		public boolean selectDrawable(int idx) {
			resetProgress();
			return true;
		}
		
		@Override
		public void setAlpha(int alpha) {
		}
		
		@Override
		public void setBounds(int l, int t, int r, int b) {
			super.setBounds(l, t, r, b);
			// A copy is kept because updateProgress reads these bounds; progress is recomputed
			// before the background takes its bounds.
			bounds.set(l, t, r, b);
			updateProgress(progressValue);
			backgroundShape.setBounds(l, t, r, b);
		}
		
		@Override
		public void setColorFilter(ColorFilter cf) {
		}
		
		@Override
		public void start() {
			super.start();
			playFromStart();
		}
		
		@Override
		public void stop() {
			super.stop();
			scale = 1.0f;
			resetIcon();
		}
	}

	/**
	 * Two layers share the same bounds; the foreground is clipped to intrinsic width × progress,
	 * so width 40 at 0.25 shows 10 px. Without exactly two layer ids, nothing is drawn.
	 */
	class ProgressBarDrawable extends Drawable{
		Drawable bgDrawable,frtDrawable; 
		float progress;
		private int clipWidth = 0;
		
		public ProgressBarDrawable(Resources res,int[] layers) {
			if(layers != null && layers.length == 2){
				bgDrawable = res.getDrawable(layers[0]);
				frtDrawable = res.getDrawable(layers[1]);
			}
		}
		
		public void updateProgress(float p){
			progress = p;
			
			if(bgDrawable != null){
				clipWidth = (int)(bgDrawable.getIntrinsicWidth()*progress);
			}
			
			Callback callback = getCallback();
			
			if(callback != null){
				callback.invalidateDrawable(soundDrawable);
			}
		}
		
		@Override
		public void draw(Canvas canvas) {
			if(bgDrawable != null && frtDrawable != null){
				Rect rect = bgDrawable.getBounds();
				bgDrawable.draw(canvas);
				// At 0 progress only the background layer is drawn.
				if(clipWidth >0){
					canvas.save();
					canvas.clipRect(rect.left, rect.top, clipWidth + rect.left, rect.bottom);
					frtDrawable.draw(canvas);
					canvas.restore();
				}
			}
		}

		@Override
		public int getIntrinsicHeight() {
			return bgDrawable!=null ? bgDrawable.getIntrinsicHeight() : super.getIntrinsicHeight();
		}

		@Override
		public int getIntrinsicWidth() {
			return bgDrawable!=null ? bgDrawable.getIntrinsicWidth() : super.getIntrinsicWidth();
		}
		@Override
		public int getOpacity() {
			return 0;
		}

		@Override
		public void setAlpha(int alpha) {
			
		}

		@Override
		public void setBounds(int left, int top, int right, int bottom) {
			bgDrawable.setBounds(left, top, right, bottom);
			frtDrawable.setBounds(left, top, right, bottom);
			super.setBounds(left, top, right, bottom);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			
		}
		
	}
	
}
