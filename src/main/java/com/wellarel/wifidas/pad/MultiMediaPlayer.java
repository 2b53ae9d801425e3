package com.wellarel.wifidas.pad;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wellarel.manager.SettingsManager;
import com.wellarel.util.MediaContent;
import com.wellarel.util.MediaUtil;
import com.wellarel.util.MsgUtil;
import com.wellarel.util.NetUtil;
import com.calsaro.skyvault.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The content pane's player. It shows the item of Env.curFileList at Env.MediaCurrentPosition:
 * music and video play through MediaPlayer, video on the surface, and photos show in the image
 * view with rotate left and a slideshow. The list, the position and the source are taken when the
 * pane is made, so browsing elsewhere while it plays does not change what next and previous step
 * through. The player is released when the pane goes.
 */
public class MultiMediaPlayer extends WifiDasFragment {

	/**
	 * One picture per volume level, from 0 (off) to 4 (full).
	 */
	private static final int[] volumeDrawables = { R.drawable.volume_off, R.drawable.volume_01,
			R.drawable.volume_02, R.drawable.volume_03, R.drawable.volume_04 };

	View view;
	private ImageView mediaImage;
	private SurfaceView mediaSurface;
	private View mediaFooter;
	private TextView fileName;
	private TextView currentTime;
	private TextView totalTime;
	private SeekBar seekBar;
	private Button playButton;
	private Button slideshowButton;
	private Button volumeButton;
	private Button rotateButton;

	MediaPlayer mediaPlayer;
	private boolean prepared = false;
	private boolean surfaceReady = false;
	private Bitmap bitmap;

	private ArrayList<MediaContent> fileList;
	private int position;
	private int mediaSource;
	private int mediaType = MediaUtil.mediaType_Unknow;
	private int volumeLevel = 4;
	private boolean isSlideShow = false;

	private Handler handler = new Handler();

	public MultiMediaPlayer() {
	}

	public MultiMediaPlayer(View v) {
		super(v);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.multimediaplayer, container, false);

		mediaImage = (ImageView) view.findViewById(R.id.media_image);
		mediaSurface = (SurfaceView) view.findViewById(R.id.media_surface);
		mediaFooter = view.findViewById(R.id.media_footer);
		fileName = (TextView) view.findViewById(R.id.media_fileName);
		currentTime = (TextView) view.findViewById(R.id.media_currentTime);
		totalTime = (TextView) view.findViewById(R.id.media_totalTime);
		seekBar = (SeekBar) view.findViewById(R.id.media_seekBar);
		playButton = (Button) view.findViewById(R.id.media_play);
		slideshowButton = (Button) view.findViewById(R.id.media_ss);
		volumeButton = (Button) view.findViewById(R.id.media_volume);
		rotateButton = (Button) view.findViewById(R.id.media_rotate_left);

		fileList = Env.curFileList;
		position = Env.MediaCurrentPosition;
		mediaSource = Env.MediaSource;

		// A video waits for its surface; the surface goes with the pane or when it is hidden.
		mediaSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceReady = true;
				if (mediaType == MediaUtil.mediaType_Video && mediaPlayer == null) {
					openPlayer();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				surfaceReady = false;
				if (mediaType == MediaUtil.mediaType_Video) {
					releasePlayer();
				}
			}
		});

		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchPlayPause();
			}
		});

		view.findViewById(R.id.media_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});

		view.findViewById(R.id.media_previous).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previous();
			}
		});

		rotateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rotate left is a quarter turn against the clock: 0, 270, 180, 90, 0.
				Env.ImageRotate = (Env.ImageRotate + 270) % 360;
				showBitmap();
			}
		});

		slideshowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSlideShow(!isSlideShow);
			}
		});

		volumeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps down one level a tap, and from off back to full.
				volumeLevel = (volumeLevel + volumeDrawables.length - 1) % volumeDrawables.length;
				setVolume();
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Only the user's own moves seek; the timer's updates just follow the playback.
				if (fromUser && mediaPlayer != null && prepared) {
					mediaPlayer.seekTo(progress);
					currentTime.setText(formatTime(progress));
					// The seconds count on from the new place.
					handler.removeCallbacks(updateProgress);
					handler.postDelayed(updateProgress, 1000);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});

		setVolume();
		playMedia();

		return view;
	}

	@Override
	public void onPause() {
		// Nothing plays on while the app is in the background; play resumes it.
		if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			showPlayState();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacksAndMessages(null);
		releasePlayer();
		clearMediaImageView();
		super.onDestroyView();
	}

	/**
	 * The MediaUtil type of the item shown, mediaType_Unknow before the first.
	 */
	public int getCurrentMediaType() {
		return mediaType;
	}

	/**
	 * Full screen keeps the picture and the header, with the file name and the button that
	 * switches back; the controls below are hidden.
	 */
	public void setFullScreenLayout(boolean fullScreen) {
		mediaFooter.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
	}

	/**
	 * Stops the slideshow and lets the photo go, as the pane is left.
	 */
	public void clearMediaImageView() {
		setSlideShow(false);
		mediaImage.setImageDrawable(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Shows the item at position: a photo at once, music as soon as the player is prepared, and a
	 * video when its surface exists as well.
	 */
	private void playMedia() {
		releasePlayer();

		MediaContent mc = fileList.get(position);
		mediaType = MediaUtil.getMediaType(mc.Name);
		fileName.setText(mc.Name);
		showControls();

		if (mediaType == MediaUtil.mediaType_Photo) {
			clearImage();
			// Each photo starts upright.
			Env.ImageRotate = 0;
			String path = getPath(mc);
			if (NetUtil.isWifiDasUrl(path)) {
				bitmap = MediaUtil.getBitmapByURL(path);
			} else {
				bitmap = MediaUtil.getBitmap(path);
			}
			showBitmap();
			if (bitmap == null) {
				MsgUtil.alert(context, getString(R.string.play_fail));
			}
		} else {
			clearImage();
			if (mediaType == MediaUtil.mediaType_Music) {
				mediaImage.setImageResource(R.drawable.icon_music);
			}
			if (mediaType != MediaUtil.mediaType_Video || surfaceReady) {
				openPlayer();
			}
		}
	}

	/**
	 * A drive item plays from the device's URL, a phone item from its path.
	 */
	private String getPath(MediaContent mc) {
		if (mediaSource == Env.MediaSource_Wifi) {
			return NetUtil.convertWiFiPlayPath(mc.Path);
		}
		return mc.Path;
	}

	/**
	 * Photos show rotate and slideshow; music and video show play, the times, the seek bar and
	 * the volume. Only a video shows the surface.
	 */
	private void showControls() {
		boolean isPhoto = mediaType == MediaUtil.mediaType_Photo;
		boolean isVideo = mediaType == MediaUtil.mediaType_Video;
		int photoControls = isPhoto ? View.VISIBLE : View.GONE;
		int playerControls = isPhoto ? View.GONE : View.VISIBLE;

		rotateButton.setVisibility(photoControls);
		slideshowButton.setVisibility(photoControls);
		playButton.setVisibility(playerControls);
		currentTime.setVisibility(playerControls);
		totalTime.setVisibility(playerControls);
		seekBar.setVisibility(playerControls);
		volumeButton.setVisibility(playerControls);

		mediaSurface.setVisibility(isVideo ? View.VISIBLE : View.GONE);
		mediaImage.setVisibility(isVideo ? View.GONE : View.VISIBLE);
	}

	private void openPlayer() {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					prepared = true;
					seekBar.setMax(mp.getDuration());
					totalTime.setText(formatTime(mp.getDuration()));
					mp.start();
					showPlayState();
					handler.removeCallbacks(updateProgress);
					handler.post(updateProgress);
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Plays on through the folder's later items of the same type and stops after
					// the last one.
					int i = findItem(1, false);
					if (i >= 0) {
						position = i;
						playMedia();
					} else {
						showPlayState();
					}
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					releasePlayer();
					MsgUtil.alert(context, getString(R.string.play_fail));
					return true;
				}
			});
			mediaPlayer.setDataSource(getPath(fileList.get(position)));
			if (mediaType == MediaUtil.mediaType_Video) {
				mediaPlayer.setDisplay(mediaSurface.getHolder());
			}
			setVolume();
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			WifiDasApp.printStackTrace("Play media fail.", e);
			releasePlayer();
			MsgUtil.alert(context, getString(R.string.play_fail));
		}
	}

	private void releasePlayer() {
		handler.removeCallbacks(updateProgress);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
		seekBar.setProgress(0);
		currentTime.setText(formatTime(0));
		totalTime.setText(formatTime(0));
		showPlayState();
	}

	/**
	 * Play starts a released player again (after an error, or a video whose surface came back).
	 */
	private void switchPlayPause() {
		if (mediaPlayer == null) {
			playMedia();
		} else if (prepared) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			} else {
				mediaPlayer.start();
				handler.removeCallbacks(updateProgress);
				handler.post(updateProgress);
			}
			showPlayState();
		}
	}

	/**
	 * The play button offers what a tap does: pause while playing, play otherwise.
	 */
	private void showPlayState() {
		boolean playing = mediaPlayer != null && prepared && mediaPlayer.isPlaying();
		playButton.setText(playing ? "Pause" : "Play");
		playButton.setCompoundDrawablesWithIntrinsicBounds(playing ? R.drawable.pause : R.drawable.play, 0, 0, 0);
	}

	private void setVolume() {
		volumeButton.setCompoundDrawablesWithIntrinsicBounds(volumeDrawables[volumeLevel], 0, 0, 0);
		if (mediaPlayer != null) {
			float volume = (float) volumeLevel / (volumeDrawables.length - 1);
			mediaPlayer.setVolume(volume, volume);
		}
	}

	/**
	 * Refreshes the seek bar and the current time every second while a prepared player exists.
	 */
	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && prepared) {
				int current = mediaPlayer.getCurrentPosition();
				seekBar.setProgress(current);
				currentTime.setText(formatTime(current));
				handler.postDelayed(this, 1000);
			}
		}
	};

	private void next() {
		int i = findItem(1, true);
		if (i >= 0) {
			position = i;
			playMedia();
		}
	}

	private void previous() {
		int i = findItem(-1, true);
		if (i >= 0) {
			position = i;
			playMedia();
		}
	}

	/**
	 * The index of the nearest file of the shown item's type, a step of 1 looking forward and -1
	 * back; folders and other types are passed over. With wrap, the search goes on round the list
	 * to the item before the shown one. -1 when there is none.
	 */
	private int findItem(int step, boolean wrap) {
		int size = fileList.size();
		int i = position;
		for (int n = 1; n < size; n++) {
			i += step;
			if (i < 0 || i >= size) {
				if (!wrap) {
					return -1;
				}
				i = (i + size) % size;
			}
			MediaContent mc = fileList.get(i);
			if (!"1".equals(mc.Dir) && MediaUtil.getMediaType(mc.Name) == mediaType) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The photo turned by Env.ImageRotate degrees.
	 */
	private void showBitmap() {
		if (bitmap == null) {
			mediaImage.setImageDrawable(null);
		} else if (Env.ImageRotate == 0) {
			mediaImage.setImageBitmap(bitmap);
		} else {
			Matrix matrix = new Matrix();
			matrix.postRotate(Env.ImageRotate);
			mediaImage.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
		}
	}

	private void clearImage() {
		mediaImage.setImageDrawable(null);
		bitmap = null;
	}

	/**
	 * While on, the next photo comes every SettingsManager.getSlideShowDelayTime() milliseconds,
	 * the delay being read again for each photo.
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
			next();
			handler.postDelayed(this, SettingsManager.getSlideShowDelayTime());
		}
	};

	/**
	 * Milliseconds as minutes and seconds, e.g. 83000 as "01:23".
	 */
	static String formatTime(int millis) {
		int seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
