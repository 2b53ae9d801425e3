package com.wellarel.wifidas.pad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellarel.util.MediaContent;
import com.wellarel.util.MediaUtil;
import com.wellarel.util.NetUtil;
import com.calsaro.skyvault.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The rows of one folder, either a folder of the phone or a folder of the device's drive (the
 * dir.cgi URL). Each row shows an icon by media type and the name; in EditMode and
 * AddPlayListMode it also shows a check box bound to the checked list of the adapter's side.
 */
public class ListAdapter extends BaseAdapter {
	public static final int FileListMode = 0, EditMode = 1, AddPlayListMode = 2;

	private LayoutInflater inflater;
	private String url;
	private File folder;
	private int mode;
	private boolean hiddenDotFile = false;
	private ArrayList<MediaContent> mediaList = new ArrayList<MediaContent>();

	/**
	 * A folder of the drive: url is the dir.cgi request, read by createAdapter.
	 */
	public ListAdapter(Context context, String url, int mode) {
		this.inflater = LayoutInflater.from(context);
		this.url = url;
		this.mode = mode;
	}

	/**
	 * A folder of the phone, read by createAdapter.
	 */
	public ListAdapter(Context context, File folder, int mode) {
		this.inflater = LayoutInflater.from(context);
		this.folder = folder;
		this.mode = mode;
	}

	/**
	 * Names starting with "." are left out of the list when set. Must be called before
	 * createAdapter.
	 */
	public void hiddenDotFile(boolean hidden) {
		hiddenDotFile = hidden;
	}

	/**
	 * True for a list of the phone's files, false for one of the drive.
	 */
	private boolean isPad() {
		return folder != null;
	}

	/**
	 * The checked list of this adapter's side, read from Env each time so that the list Main
	 * reads is the one the rows change.
	 */
	private ArrayList<MediaContent> getCheckedList() {
		return isPad() ? Env.PadCheckedList : Env.WiFiCheckedList;
	}

	/**
	 * Reads the folder into the rows, then gives its side a new checked list: the checked items
	 * are names in the shown folder, which Main's Delete, Rename and Upload join to
	 * Env.getCurrentPath(), so nothing checked in another folder may stay. With SelectMode_ALL
	 * in EditMode or AddPlayListMode every row starts checked. A listing that can't be read
	 * leaves the folder empty; the failure is only logged.
	 */
	public void createAdapter() {
		mediaList = new ArrayList<MediaContent>();
		try {
			if (isPad()) {
				readFolder();
			} else {
				readDirList();
			}
		} catch (Exception ex) {
			WifiDasApp.printStackTrace("ListAdapter - createAdapter Fail.", ex);
		}

		ArrayList<MediaContent> checkedList = new ArrayList<MediaContent>();
		int selectMode = isPad() ? Env.PadSelectMode : Env.WiFiSelectMode;
		if (mode != FileListMode && selectMode == Env.SelectMode_ALL) {
			checkedList.addAll(mediaList);
		}
		if (isPad()) {
			Env.PadCheckedList = checkedList;
		} else {
			Env.WiFiCheckedList = checkedList;
		}
	}

	/**
	 * Folders first, then files, each by name. Path is the absolute path and Size the length in
	 * bytes.
	 */
	private void readFolder() {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (hiddenDotFile && file.getName().startsWith(".")) {
				continue;
			}
			MediaContent mc = new MediaContent();
			mc.Name = file.getName();
			mc.Path = file.getAbsolutePath();
			mc.Dir = file.isDirectory() ? "1" : "0";
			mc.Size = String.valueOf(file.isDirectory() ? 0 : file.length());
			mediaList.add(mc);
		}
		Collections.sort(mediaList, new Comparator<MediaContent>() {
			@Override
			public int compare(MediaContent a, MediaContent b) {
				if (!a.Dir.equals(b.Dir)) {
					return "1".equals(a.Dir) ? -1 : 1;
				}
				return a.Name.compareToIgnoreCase(b.Name);
			}
		});
	}

	/**
	 * Parses the device's listing, in the device's order: every File element gives one row, with
	 * the text of its MediaContent.Nodes children.
	 */
	private void readDirList() throws Exception {
		InputStream in = NetUtil.doRequest(url);
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			NodeList files = document.getElementsByTagName("File");
			for (int i = 0; i < files.getLength(); i++) {
				Element file = (Element) files.item(i);
				MediaContent mc = new MediaContent();
				for (String name : MediaContent.Nodes) {
					NodeList nodes = file.getElementsByTagName(name);
					if (nodes.getLength() > 0) {
						mc.set(name, nodes.item(0).getTextContent());
					}
				}
				if (hiddenDotFile && mc.Name.startsWith(".")) {
					continue;
				}
				mediaList.add(mc);
			}
		} finally {
			in.close();
		}
	}

	public ArrayList<MediaContent> getMediaList() {
		return mediaList;
	}

	@Override
	public int getCount() {
		return mediaList.size();
	}

	@Override
	public Object getItem(int position) {
		return mediaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The row icon: a folder, or the file's media type.
	 */
	static int getIcon(MediaContent mc) {
		if ("1".equals(mc.Dir)) {
			return R.drawable.icon_folder;
		}
		switch (MediaUtil.getMediaType(mc.Name)) {
		case MediaUtil.mediaType_Photo:
			return R.drawable.icon_photo;
		case MediaUtil.mediaType_Music:
			return R.drawable.icon_music;
		case MediaUtil.mediaType_Video:
		case MediaUtil.mediaType_UnknowStream:
			return R.drawable.icon_movie;
		default:
			return R.drawable.icon_file;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(R.layout.filelist_row, parent, false);
		}
		final MediaContent mc = mediaList.get(position);

		((ImageView) row.findViewById(R.id.List_Icon)).setImageResource(getIcon(mc));
		((TextView) row.findViewById(R.id.List_Text)).setText(mc.Name);

		CheckBox check = (CheckBox) row.findViewById(R.id.List_Check);
		// A reused row keeps its old listener, so it is dropped before the state is set.
		check.setOnCheckedChangeListener(null);
		if (mode == EditMode || mode == AddPlayListMode) {
			check.setVisibility(View.VISIBLE);
			check.setChecked(getCheckedList().contains(mc));
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					ArrayList<MediaContent> checkedList = getCheckedList();
					if (isChecked) {
						if (!checkedList.contains(mc)) {
							checkedList.add(mc);
						}
					} else {
						checkedList.remove(mc);
					}
				}
			});
		} else {
			check.setVisibility(View.GONE);
		}
		return row;
	}
}
