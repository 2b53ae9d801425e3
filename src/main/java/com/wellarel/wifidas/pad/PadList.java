package com.wellarel.wifidas.pad;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellarel.util.CompatibilityUtil;
import com.wellarel.util.FragmentUtil;
import com.wellarel.util.MediaContent;
import com.wellarel.util.MediaUtil;
import com.wellarel.util.MsgUtil;
import com.calsaro.skyvault.R;

import java.io.File;

/**
 * Browses the phone's own files: folders open in the list, photos, music and video play in the
 * content pane, and any other file opens in an outside application.
 */
public class PadList extends WifiDasFragment {

	public PadList() {
		super();
	}

	public PadList(View v) {
		super(v);
	}

	/**
	 * The folder now shown.
	 */
	public File pad_CurrentFile;
	public TextView pad_Path;
	View view;
	ListAdapter listAdapter;
	ListView list_Pad;

	/**
	 * Lists one folder of the phone and shows its path. The path is stored in Env.DownloadTarget
	 * while a download target is being chosen, and in Env.PadCurrentPath otherwise.
	 */
	public void getFileDir(String path) {
		pad_CurrentFile = new File(path);

		list_Pad = (ListView) view.findViewById(R.id.ListContent);
		// Edit mode is checked first, so it wins when both mode flags are set.
		if (Env.isEditMode) {
			listAdapter = new ListAdapter(view.getContext(), pad_CurrentFile, ListAdapter.EditMode);
		} else if (Env.isAddPlayListMode) {
			listAdapter = new ListAdapter(view.getContext(), pad_CurrentFile, ListAdapter.AddPlayListMode);
		} else {
			listAdapter = new ListAdapter(view.getContext(), pad_CurrentFile, ListAdapter.FileListMode);
		}
		listAdapter.hiddenDotFile(true);
		listAdapter.createAdapter();
		list_Pad.setAdapter(listAdapter);

		pad_Path.setText(pad_CurrentFile.getPath());

		if (Env.isSelectMode) {
			Env.DownloadTarget = pad_CurrentFile.getPath();
		} else {
			Env.PadCurrentPath = pad_CurrentFile.getPath();
		}

		list_Pad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> list, View itemView, int position, long id) {
				try {
					// In edit mode taps do nothing unless select mode is also on.
					if (!Env.isEditMode || Env.isSelectMode) {
						MediaContent mc = (MediaContent) list.getItemAtPosition(position);
						if ("1".equals(mc.Dir)) {
							getFileDir(mc.Path);
						} else {
							openFile(position);
						}
					}
				} catch (Exception ex) {
					// Any failure while opening a tapped item is reported as permission denied.
					MsgUtil.alert(itemView.getContext(), PadList.this.getString(R.string.alert_permission_denied));
					WifiDasApp.printStackTrace(ex);
				}
			}
		});
	}

	/**
	 * The path of the folder shown: the download target while one is being chosen.
	 */
	private String getShownPath() {
		return Env.isSelectMode ? Env.DownloadTarget : Env.PadCurrentPath;
	}

	/**
	 * True at the phone's root, "/".
	 */
	public boolean inRoot() {
		String path = getShownPath();
		return path == null || new File(path).equals(new File("/"));
	}

	/**
	 * True at home, Env.Pad_RootPath, above which Up does not go.
	 */
	public boolean inHome() {
		String path = getShownPath();
		return path == null || new File(path).equals(new File(Env.Pad_RootPath));
	}

	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.filelist, container, false);
		pad_Path = (TextView) view.findViewById(R.id.ListPath);

		// The first listing is home, unless a folder was already being shown.
		if (Env.PadCurrentPath == null || Env.PadCurrentPath.equals("")) {
			getFileDir(Env.Pad_RootPath);
		} else {
			getFileDir(Env.PadCurrentPath);
		}

		return view;
	}

	/**
	 * Photos, music and video play in the content pane from this list (PhotoFling for a photo
	 * when Env.def_photofling is set); on phones the content pane then takes the whole screen.
	 * Any other file, streams included, goes to an application chooser.
	 */
	private void openFile(int position) {
		MediaContent mc = (MediaContent) listAdapter.getItem(position);

		int mediaType = MediaUtil.getMediaType(mc.Name);
		if (mediaType == MediaUtil.mediaType_Unknow || mediaType == MediaUtil.mediaType_UnknowStream) {
			FragmentUtil.replaceFragment(((Main) getActivity()).preview, getActivity().getSupportFragmentManager());

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(mc.Path)), MediaUtil.getMIMEType(mc.Name));
			startActivity(Intent.createChooser(intent, getString(R.string.open_select_application)));
		} else {
			Env.MediaList = listAdapter;
			Env.curFileList = listAdapter.getMediaList();
			Env.MediaCurrentPosition = position;
			Env.MediaSource = Env.MediaSource_Pad;

			if (mediaType == MediaUtil.mediaType_Photo && Env.def_photofling) {
				PhotoFling fragment_Gallery = new PhotoFling(getActivity().findViewById(R.id.content));
				FragmentUtil.replaceFragment(fragment_Gallery, getFragmentManager());
			} else {
				MultiMediaPlayer fragment_Content = new MultiMediaPlayer(getActivity().findViewById(R.id.content));
				FragmentUtil.replaceFragment(fragment_Content, getFragmentManager());
			}
			// On phones the content pane takes the whole screen.
			if (CompatibilityUtil.isPhone()) {
				getActivity().findViewById(R.id.left).setVisibility(View.GONE);
				getActivity().findViewById(R.id.top).setVisibility(View.GONE);
				getActivity().findViewById(R.id.content).setVisibility(View.VISIBLE);
			}
		}
	}
}
