package com.wellarel.wifidas.pad;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wellarel.util.MediaContent;
import com.wellarel.util.MediaUtil;
import com.wellarel.util.MsgUtil;
import com.wellarel.util.NetUtil;
import com.calsaro.skyvault.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The playlist pane: the entries of Env.PlayList, each with its delete button, played in order
 * through MediaPlayer. Drive entries play from the device's URL and phone entries from their
 * path. The repeat button cycles all (the list plays round), single (the entry repeats) and
 * random (any other entry comes next).
 */
public class PlayList extends WifiDasFragment {
	public static final int Replay_All = 0, Replay_Single = 1, Replay_Random = 2;

	private static final int[] replayDrawables = { R.drawable.playlist_all, R.drawable.playlist_single,
			R.drawable.playlist_random };
	private static final String[] replayNames = { "All", "Single", "Random" };

	View view;
	private ListView listContent;
	private TextView currentTime;
	private TextView totalTime;
	private SeekBar seekBar;
	private Button playButton;
	private Button replayButton;
	private PlayListAdapter adapter;

	MediaPlayer mediaPlayer;
	private boolean prepared = false;
	/**
	 * The index in Env.PlayList of the entry playing or paused, -1 when none.
	 */
	int playingIndex = -1;
	int replayMode = Replay_All;
	private Random random = new Random();
	private Handler handler = new Handler();

	public PlayList() {
	}

	public PlayList(View v) {
		super(v);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.playlist, container, false);

		listContent = (ListView) view.findViewById(R.id.playlist_content);
		currentTime = (TextView) view.findViewById(R.id.playlist_currentTime);
		totalTime = (TextView) view.findViewById(R.id.playlist_totalTime);
		seekBar = (SeekBar) view.findViewById(R.id.playlist_seekBar);
		playButton = (Button) view.findViewById(R.id.playlist_play);
		replayButton = (Button) view.findViewById(R.id.playlist_replay);

		listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				play(position);
			}
		});

		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchPlayPause();
			}
		});

		view.findViewById(R.id.playlist_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});

		view.findViewById(R.id.playlist_previous).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previous();
			}
		});

		replayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replayMode = (replayMode + 1) % replayDrawables.length;
				showReplayMode();
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser && mediaPlayer != null && prepared) {
					mediaPlayer.seekTo(progress);
					currentTime.setText(MultiMediaPlayer.formatTime(progress));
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

		showReplayMode();
		releasePlayer();
		// The pane is made when the app starts, so the saved playlist is back before anything is
		// added to it and saved over it.
		initPlayList();

		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Leaving the playlist pauses it; play goes on from there.
		if (hidden && mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			showPlayState();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacksAndMessages(null);
		releasePlayer();
		super.onDestroyView();
	}

	/**
	 * Fills the pane from Env.PlayList, which is first read back from playlist.xml when it is
	 * empty.
	 */
	public void initPlayList() {
		if (Env.PlayList.size() == 0) {
			loadPlayList();
		}
		adapter = new PlayListAdapter(view.getContext());
		listContent.setAdapter(adapter);
	}

	/**
	 * Reads playlist.xml in the shape Main.savePlayList writes: a File element per entry with one
	 * child per name of MediaContent.Nodes. A missing or broken file leaves the list empty.
	 */
	private void loadPlayList() {
		File f = new File(Env.DataDirectory.getAbsolutePath() + Env.PLAYLIST_NAME);
		if (!f.exists()) {
			return;
		}

		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
			NodeList files = document.getElementsByTagName("File");
			ArrayList<MediaContent> list = new ArrayList<MediaContent>();

			for (int i = 0; i < files.getLength(); i++) {
				Element emFile = (Element) files.item(i);
				MediaContent mc = new MediaContent();
				for (int j = 0; j < MediaContent.Nodes.length; j++) {
					NodeList nodes = emFile.getElementsByTagName(MediaContent.Nodes[j]);
					if (nodes.getLength() > 0) {
						mc.set(MediaContent.Nodes[j], nodes.item(0).getTextContent());
					}
				}
				list.add(mc);
			}

			Env.PlayList.addAll(list);
		} catch (Exception e) {
			WifiDasApp.printStackTrace("Read playlist fail.", e);
		}
	}

	/**
	 * Removes one entry and saves the list again. Removing the entry that plays stops it.
	 */
	void delete(int index) {
		if (index == playingIndex) {
			stop();
		} else if (index < playingIndex) {
			playingIndex--;
		}
		Env.PlayList.remove(index);
		Main.savePlayList();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Plays the entry at index from its start.
	 */
	void play(int index) {
		releasePlayer();
		playingIndex = index;
		adapter.notifyDataSetChanged();

		MediaContent mc = Env.PlayList.get(index);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					prepared = true;
					seekBar.setMax(mp.getDuration());
					totalTime.setText(MultiMediaPlayer.formatTime(mp.getDuration()));
					mp.start();
					showPlayState();
					handler.removeCallbacks(updateProgress);
					handler.post(updateProgress);
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (replayMode == Replay_Single) {
						play(playingIndex);
					} else {
						next();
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
			mediaPlayer.setDataSource(getPath(mc));
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			WifiDasApp.printStackTrace("Play playlist fail.", e);
			releasePlayer();
			MsgUtil.alert(context, getString(R.string.play_fail));
		}
	}

	/**
	 * Entries added from the drive keep the device's path, which plays from its URL.
	 */
	private String getPath(MediaContent mc) {
		if (mc.Path.startsWith(Env.WiFi_RootPath)) {
			return NetUtil.convertWiFiPlayPath(mc.Path);
		}
		return mc.Path;
	}

	/**
	 * The following entry, round to the first after the last; in random mode any other entry.
	 */
	private void next() {
		int size = Env.PlayList.size();
		if (size == 0) {
			return;
		}
		if (replayMode == Replay_Random && size > 1) {
			int i = random.nextInt(size - 1);
			play(i >= playingIndex ? i + 1 : i);
		} else {
			play((playingIndex + 1) % size);
		}
	}

	/**
	 * The entry before, round to the last before the first.
	 */
	private void previous() {
		int size = Env.PlayList.size();
		if (size == 0) {
			return;
		}
		play(playingIndex <= 0 ? size - 1 : playingIndex - 1);
	}

	/**
	 * Play with nothing chosen starts at the first entry.
	 */
	private void switchPlayPause() {
		if (mediaPlayer == null) {
			if (Env.PlayList.size() > 0) {
				play(playingIndex < 0 ? 0 : playingIndex);
			}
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

	private void stop() {
		releasePlayer();
		playingIndex = -1;
	}

	private void releasePlayer() {
		handler.removeCallbacks(updateProgress);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
		seekBar.setProgress(0);
		currentTime.setText(MultiMediaPlayer.formatTime(0));
		totalTime.setText(MultiMediaPlayer.formatTime(0));
		showPlayState();
	}

	private void showPlayState() {
		boolean playing = mediaPlayer != null && prepared && mediaPlayer.isPlaying();
		playButton.setText(playing ? "Pause" : "Play");
		playButton.setCompoundDrawablesWithIntrinsicBounds(playing ? R.drawable.pause : R.drawable.play, 0, 0, 0);
	}

	private void showReplayMode() {
		replayButton.setText(replayNames[replayMode]);
		replayButton.setCompoundDrawablesWithIntrinsicBounds(replayDrawables[replayMode], 0, 0, 0);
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
				currentTime.setText(MultiMediaPlayer.formatTime(current));
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Rows of Env.PlayList on filelist_row: no check box, the type's icon, the name, and the
	 * delete button. The entry that plays is marked.
	 */
	private class PlayListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		PlayListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return Env.PlayList.size();
		}

		@Override
		public Object getItem(int position) {
			return Env.PlayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = inflater.inflate(R.layout.filelist_row, parent, false);
			}
			MediaContent mc = Env.PlayList.get(position);

			row.findViewById(R.id.List_Check).setVisibility(View.GONE);
			((ImageView) row.findViewById(R.id.List_Icon)).setImageResource(ListAdapter.getIcon(mc));
			((TextView) row.findViewById(R.id.List_Text)).setText(mc.Name);
			row.setBackgroundColor(position == playingIndex ? 0x5533B5E5 : Color.TRANSPARENT);

			View del = row.findViewById(R.id.List_Del);
			del.setVisibility(View.VISIBLE);
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete(position);
				}
			});
			return row;
		}
	}
}
