package com.wellarel.wifidas.pad;

import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wellarel.manager.SettingsManager;
import com.calsaro.skyvault.R;

/**
 * The swipe photo viewer: a FlingView over the photos of Env.curFileList, starting at
 * Env.MediaCurrentPosition. A drag moves the photo with the finger, and letting go either brings
 * in the neighbour or springs back (FlingView.onFling decides). The slideshow button shows the
 * next photo every SettingsManager.getSlideShowDelayTime() milliseconds with the effect chosen in
 * the settings.
 */
public class PhotoFling extends WifiDasFragment {
	/**
	 * The header's file name, which FlingView.draw sets to the name of the photo it shows.
	 */
	public static TextView FileName;

	View view;
	FlingView flingView;
	private Button slideshowButton;
	private GestureDetector gestureDetector;
	private boolean isFlung = false;
	private boolean isSlideShow = false;
	private Handler handler = new Handler();

	public PhotoFling() {
	}

	public PhotoFling(View v) {
		super(v);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.photofling, container, false);

		FileName = (TextView) view.findViewById(R.id.media_fileName);
		slideshowButton = (Button) view.findViewById(R.id.media_ss);
		flingView = (FlingView) view.findViewById(R.id.fling_view);
		// The layout's constructor leaves the photo list to init().
		flingView.init();

		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the last position less the new one, so a finger moving left gives a
				// positive distance and must move the photo left, to a negative offset.
				flingView.handleScroll((int) -distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				isFlung = true;
				flingView.onFling((int) velocityX);
				return true;
			}
		});

		flingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isFlung = false;
				}
				gestureDetector.onTouchEvent(event);
				// A slow drag ends without a fling; letting go settles the photo all the same.
				if (event.getAction() == MotionEvent.ACTION_UP && !isFlung) {
					flingView.onFling(0);
				}
				return true;
			}
		});

		slideshowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSlideShow(!isSlideShow);
			}
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		setSlideShow(false);
		super.onDestroyView();
	}

	/**
	 * The delay is read again before each photo, so a change in the settings applies at once.
	 */
	private void setSlideShow(boolean on) {
		isSlideShow = on;
		slideshowButton.setSelected(on);
		handler.removeCallbacks(slideShowTask);
		if (on) {
			handler.postDelayed(slideShowTask, SettingsManager.getSlideShowDelayTime());
		}
	}

	private Runnable slideShowTask = new Runnable() {
		@Override
		public void run() {
			flingView.nextSlideshow();
			handler.postDelayed(this, SettingsManager.getSlideShowDelayTime());
		}
	};
}
