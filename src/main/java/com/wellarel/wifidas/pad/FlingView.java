/*
 * Shows one photo at a time, with swipes and animations to its neighbours. Photos come either from
 * an array of bitmaps or from a photo playlist built out of Env.curFileList. draw paints the
 * current slot shifted by offsetX and, depending on the sign, the next or previous slot beside it.
 * handleScroll moves offsetX during a drag, onFling decides whether to turn the page, and
 * MyAnimation carries offsetX to a full width or back to 0. onAnimationEnd then rotates the slots,
 * updates position and loads the missing neighbour, and slideshow runs chain an out effect with an
 * in effect.
 */
package com.wellarel.wifidas.pad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.wellarel.manager.SettingsManager;
import com.wellarel.manager.SlideshowEffectManager;
import com.wellarel.slideshow.SlideshowEffect;
import com.wellarel.util.MediaContent;
import com.wellarel.util.MediaUtil;
import com.wellarel.util.NetUtil;

import java.util.ArrayList;

/**
 * Swipeable photo viewer with three slots: current (bitmap), next (nextBitmap) and previous
 * (prevBitmap). A negative offsetX reveals the next photo, a positive one the previous.
 */
public class FlingView extends View {

	public int offsetX = 0;
	public int offsetY = 0;

	public int viewWidth = 0;
	public int viewHeight = 0;

	/**
	 * The array is the photo source only when fromMediaContent is false; otherwise playList is.
	 */
	private Bitmap[] bitmaps;
	private Bitmap bitmap, nextBitmap, prevBitmap;

	/**
	 * ListSize is the count that position wraps against, and position indexes playList or the
	 * array.
	 */
	public int ListSize = 0;
	public int position = 0;
	public boolean fromMediaContent = false;

	/**
	 * isFling tells MyAnimation to slide a full width instead of springing back. The direction
	 * flags tell onAnimationEnd which way to rotate the slots.
	 */
	boolean isFling = false;
	boolean isFlingRight = false;
	boolean isFlingLeft = false;
	public boolean isSlideShow = false;
  public boolean slideshowStart = false;
  public boolean slideshowEnd = false;
  
	private ArrayList<String> playList;

	public FlingView(Context context) {
		super(context);

		// Set before loading so getBitmap routes to the playlist. prevBitmap stays null here,
		// whereas init() fills it.
		fromMediaContent = true;
		createPlayList();
		ListSize = playList.size();

		bitmap = getPlayListBitmap(position);
		nextBitmap = getPlayListBitmap(position + 1);
	}
	
	public FlingView(Context context, Bitmap[] bitmaps) {
		super(context);
		this.bitmaps = bitmaps;

		// An empty array leaves both slots null, because getArrayBitmap returns null past the end.
		ListSize = bitmaps.length;
		bitmap = getBitmap(0);
		nextBitmap = getBitmap(1);
	}

	public FlingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps only non-directory photo entries. position becomes the filtered index of the entry at
	 * Env.MediaCurrentPosition. If that entry is filtered out, position keeps its old value.
	 */
	private void createPlayList() {
		playList = new ArrayList<String>();
		int mediaType = MediaUtil.mediaType_Photo;
	  // i counts every entry, skipped ones included, so it can be compared with
	  // Env.MediaCurrentPosition, which indexes curFileList.
	  for (int i = 0; i < Env.curFileList.size(); i++) {
	    MediaContent mc = Env.curFileList.get(i);
	    if ("1".equals(mc.Dir)){
	      continue;
	    }    
	    if(mediaType == MediaUtil.getMediaType(mc.Name)){
	    	if (Env.MediaSource == Env.MediaSource_Wifi) {//wifi
          playList.add(Env.WiFi_PlayRoot + mc.Path.replaceFirst(Env.WiFi_RootPath,""));
	    	} else {
	    		playList.add(mc.Path);
	    	}
	      
	      if (i == Env.MediaCurrentPosition){
	        position = playList.size() - 1;
	      }
	    }
	  }
	}

	@Override
	public void draw(Canvas canvas) {
	  // Only the Context constructor and init() set playList; the bitmap-array one shows no name.
	  if (playList != null)
	    PhotoFling.FileName.setText(getFileName(playList.get(position)));
	  
	  Paint paint = new Paint();
		Rect rect = new Rect();
		
		canvas.drawColor(Color.TRANSPARENT);

		if (bitmap != null) {
			
			Rect newSize = reSizeImage(bitmap);

			// A photo narrower than the view is shifted right by half the leftover width. For
			// example, a 600 px photo in a 1000 px view at offsetX 0 starts at 200.
			int left = offsetX;
			if (newSize.width() < viewWidth) {
				left = left + (viewWidth - newSize.width()) / 2;
			}
			int top = offsetY;
			if (newSize.height() < viewHeight) {
				top = top + (viewHeight - newSize.height()) / 2;
			}
			int right = left + newSize.width();
			int bottom = top + newSize.height();

			rect.set(left, top, right, bottom);
			canvas.drawBitmap(bitmap, null, rect, paint);
		}

		if (offsetX < 0) {
			// During a slideshow, at the last photo the next slot wraps to the first photo.
			if(isSlideShow && nextBitmap == null && position == ListSize - 1){
				nextBitmap = getBitmap(0);
			}
			
			if(nextBitmap != null){
				Rect newSize = reSizeImage(nextBitmap);

				// The next photo sits one view width to the right. At offsetX -200 in a 1000 px
				// view its frame starts at 800 before centring.
				int left = viewWidth + offsetX;
				if (newSize.width() < viewWidth) {
					left = left + (viewWidth - newSize.width()) / 2;
				}
				int top = offsetY;
				if (newSize.height() < viewHeight) {
					top = top + (viewHeight - newSize.height()) / 2;
				}
				int right = left + newSize.width();
				int bottom = top + newSize.height();

				rect.set(left, top, right, bottom);
				canvas.drawBitmap(nextBitmap, null, rect, paint);	
			}
			
		} else if (offsetX > 0) {
			if (prevBitmap != null) {
			    Rect newSize = reSizeImage(prevBitmap);
				  
				// The previous photo sits one width to the left and enters as offsetX grows.
				int left = -viewWidth + offsetX;
				if (newSize.width() < viewWidth) {
					left = left + (viewWidth - newSize.width()) / 2;
  			}
				int top = offsetY;;
				if (newSize.height() < viewHeight) {
				  top = top + (viewHeight - newSize.height()) / 2;
				}
				int right = left + newSize.width();
				int bottom = top + newSize.height();
				
				rect.set(left, top, right, bottom);
				canvas.drawBitmap(prevBitmap, null, rect, paint);
			}
		}
	}

	public Bitmap getBitmap(int currentPos) {
		return fromMediaContent ? getPlayListBitmap(currentPos) : getArrayBitmap(currentPos);
	}
	
	/**
	 * Returns null past the end and resets both offsets only when the index is in range.
	 */
	public Bitmap getArrayBitmap(int currentPos) {
		if (currentPos > bitmaps.length - 1)
			return null;
		Bitmap b = bitmaps[currentPos];
		offsetX = 0;
		offsetY = 0;
		return b;
	}
	
	/**
	 * Indexes wrap: with 3 photos, 3 becomes 0 and -1 becomes 2. On an empty playlist the get call
	 * throws, the catch logs it and null is returned. The offsets reset only after a successful
	 * read.
	 */
	public Bitmap getPlayListBitmap(int currentPos) {
		Bitmap b = null;
		try {
			// take from beginning
			if (currentPos > playList.size() - 1)
				currentPos = 0;

			// take from last
			if (currentPos < 0)
				currentPos = playList.size() - 1;

			System.gc();
			String tmpPath = playList.get(currentPos);
			if (NetUtil.isWifiDasUrl(tmpPath)) {
			  WifiDasApp.d("show photo from wifidas:" + tmpPath);
			  // The address keeps its ":" and "/"; names with spaces, "&", "+", "%" or "#" are
			  // asked for as they are.
			  tmpPath = Uri.encode(tmpPath, ":/");
				b = MediaUtil.getBitmapByURL(tmpPath);
			} else {
        WifiDasApp.d("show photo from device:" + tmpPath);
			  b = MediaUtil.getBitmap(tmpPath);
			}

			offsetX = 0;
			offsetY = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Returns the text after the last "/". "a/b/c.jpg" gives "c.jpg", a name with no "/" comes
	 * back whole, and a trailing "/" gives "".
	 */
	private String getFileName(String path) {
		String fileName;
		int i = path.lastIndexOf("/");

		if (i == -1) {
			fileName = path;
		} else {
			fileName = path.substring(i + 1, path.length());
		}

		return fileName;
	}

	/**
	 * Both branches add distanceX to offsetX, since subtracting -distanceX is adding it.
	 */
	public void handleScroll(int distanceX) {
		WifiDasApp.d("FlingView-handleScroll");
		if (distanceX > 0) {
			offsetX -= -distanceX;
		} else {
			offsetX += distanceX;
		}
		invalidate();
	}

	/**
	 * Rebuilds the playlist from the current Env state and refills all three slots around
	 * position.
	 */
	public void init() {
		fromMediaContent = true;
		createPlayList();
		ListSize = playList.size();

		bitmap = getPlayListBitmap(position);
		nextBitmap = getPlayListBitmap(position + 1);
		// As onAnimationEnd fills it: the first photo has none before it.
		if (position > 0)
			prevBitmap = getPlayListBitmap(position - 1);
	}

	/**
	 * Any distance other than -1 turns to the next photo. The offset of 1 or -1 picks which
	 * neighbour draw shows and which way MyAnimation slides. The neighbour slot is not checked
	 * here.
	 */
	public void nextAnimation(int distance) {
		if (distance != -1) {
			// left
			offsetX = -1;
			isFling = true;
			isFlingLeft = true;
		} else {
			// right
			offsetX = 1;
			isFling = true;
			isFlingRight = true;
		}
		startAnimation(new MyAnimation());
	}
	
	
	SlideshowEffect slideshowEffect;
	/**
	 * Always moves forward: offsetX -1 makes draw show the next slot, which wraps to the first
	 * photo at the end.
	 */
	public void nextSlideshow() {
		isSlideShow = true;
		slideshowStart = true;
		offsetX = -1;
		isFling = true;
		isFlingLeft = true;
		slideshowEffect = SlideshowEffectManager.getSlideshowEffect(SettingsManager.getSlideShowEffect(), getContext());
		// When the effect's out animation ends, onAnimationEnd rotates the slots and starts the in
		// animation.
		startAnimation(slideshowEffect.getOutAnimation());
	}
	
	@Override
	protected void onAnimationEnd() {
	  WifiDasApp.d("onAnimationEnd 1. position=" + position);
		Bitmap b;
		// On a left turn the current photo becomes the previous one, the next becomes current, and
		// the next slot is emptied for reloading below. A right turn does the mirror image.
		if (isFlingRight) {
			b = bitmap;
			bitmap = prevBitmap;
			nextBitmap = b;
			prevBitmap = null;
			position--;
    } else if (isFlingLeft) {
			b = bitmap;
			bitmap = nextBitmap;
			prevBitmap = b;
			nextBitmap = null;
			position++;
		}
		WifiDasApp.d("onAnimationEnd 2. position=" + position);
		isFlingRight = false;
		isFlingLeft = false;
		isFling = false;
		offsetX = 0;

		// Only the slot emptied by the rotation is refilled. A position below 0 wraps to the last
		// photo, and one past the end wraps to the first. At the first photo no previous one is
		// loaded, and at the last photo the next slot wraps to the first only during a slideshow.
		if (prevBitmap == null && offsetX == 0) {
			// take from last
			if (position < 0) {
				position = ListSize - 1;
			}
			// take before one
			if(position > 0)
				prevBitmap = getBitmap(position - 1);
		} else if (nextBitmap == null && offsetX == 0) {
			// take from begin
			if (position > ListSize - 1) {
				position = 0;
			}
			// take next one
			if(position < ListSize - 1)
				nextBitmap = getBitmap(position + 1);
			else if(isSlideShow){
			  nextBitmap = getBitmap(0);
			}
		}

		clearAnimation();
		// The last frame was drawn before the slots turned, so draw once more for the new name.
		invalidate();
		if(isSlideShow){
		  // Cleared before the in animation starts. When that animation ends, no slots rotate
		  // because the direction flags are already false, and no further animation starts.
		  isSlideShow = false;
		  startAnimation(slideshowEffect.getInAnimation());
		}
	}

	public void onFling(int velocity) {
		WifiDasApp.d("FlingView-onFling");
		// A drag past a fifth of the width turns the page if that neighbour exists, for example
		// more than 200 px in a 1000 px view. Otherwise isFling stays false and the animation
		// springs back to 0.
		if (offsetX > (viewWidth / 5)) {
			if (prevBitmap != null) {
				isFling = true;
				isFlingRight = true;
			}
		} else if (offsetX < -(viewWidth / 5)) {
			if (nextBitmap != null) {
				isFling = true;
				isFlingLeft = true;
			}
		}
		startAnimation(new MyAnimation());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		WifiDasApp.d("FlingView-onSizeChanged, width=" + w + " ,height=" + h);
		// draw, reSizeImage and the fling threshold all use these, and they stay 0 until the first
		// layout.
		viewWidth = w;
		viewHeight = h;
	}

	/**
	 * Returns a size, not a position: the bitmap scaled down to fit the view. In a 1000x800 view,
	 * a 2000x1000 bitmap has a width scale of 2 against a height scale of 1.25, so it becomes
	 * 1000x500.
	 */
	public Rect reSizeImage(Bitmap b){
		
		Rect r = null;
		r = new Rect();
		
		double W_scale = 1;
		double H_scale = 1;
		
		int bitW = b.getWidth();
		int bitH = b.getHeight();
		
		if (bitW > viewWidth) {
			 W_scale = (double) bitW / viewWidth;
		}
		if (bitH > viewHeight) {
			 H_scale = (double) bitH / viewHeight;
		}

		if (W_scale > H_scale) {
			bitW = viewWidth;
			bitH = (int) (bitH / W_scale);
		} else if(H_scale > 1){
			// The height overflows at least as much as the width.
			bitH = viewHeight;
			bitW = (int) (bitW / H_scale);
		}
		
		// A photo smaller than the view is enlarged only if one side would grow by less than 1.5
		// times, and then by the smaller factor. For 800x700 the factors are 1.25 and about 1.14,
		// giving 914x800; for 400x300 they are 2.5 and about 2.67, so it stays as it is.
		if (bitW < viewWidth && bitH < viewHeight) {
			W_scale = (double) viewWidth / bitW;
			H_scale = (double) viewHeight / bitH;

			if(W_scale < 1.5 || H_scale < 1.5){
				if(W_scale > H_scale){
					bitH = viewHeight;
					bitW = (int) (bitW * H_scale);
				}else{
					bitW = viewWidth;
					bitH = (int) (bitH * W_scale);
				}
			}
		}
		
		r.set(0, 0, bitW, bitH);
		
		return r;
	}

	/**
	 * Runs for 300 ms with linear timing and reads isFling on each frame to choose its target.
	 */
	public class MyAnimation extends Animation {
		private int startOffsetX;

		public void initialize(int width, int height,
				int parentWidth, int parentHeight) {
			// The start is captured when the animation is initialized, so the motion begins at the
			// drag offset at release.
			startOffsetX = offsetX;
			super.initialize(width, height, parentWidth, parentHeight);
			setDuration(300);
			setFillAfter(true);
			setInterpolator(new LinearInterpolator());

		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// A fling moves from the start toward +viewWidth or -viewWidth according to the
			// start's sign; from -300 in a 1000 px view it reaches -650 halfway. Without a fling
			// the offset shrinks toward 0, so 200 becomes 100 halfway.
			if (isFling) {
				if (startOffsetX > 0) {
					offsetX = (int) (startOffsetX  + ((viewWidth - startOffsetX) * interpolatedTime));
				} else {
					offsetX = (int) (startOffsetX  + ((-viewWidth - startOffsetX) * interpolatedTime));
				}
			} else {
				offsetX = (int) (startOffsetX * (1 - interpolatedTime));
			}
			invalidate();

		}
	}
}
