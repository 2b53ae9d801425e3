/*
 * Browses a remote folder listing over Wi-Fi and opens tapped files. onCreateView inflates the
 * layout and takes the CGI address and root path from Env. getXML then binds a ListAdapter for one
 * folder's URL and records the shown path in Env, which inHome and inRoot later read. Tapping a
 * folder calls getXML again; tapping a file goes to openUrl, which downloads it to the cache with
 * AsyncTaskDownload, hands a stream URL to another app, or passes the adapter and position through
 * Env to an in-app player.
 */
package com.wellarel.wifidas.pad;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellarel.dialog.LoadingDialog;
import com.wellarel.util.CompatibilityUtil;
import com.wellarel.util.FileUtil;
import com.wellarel.util.FragmentUtil;
import com.wellarel.util.MediaContent;
import com.wellarel.util.MediaUtil;
import com.wellarel.util.MsgUtil;
import com.wellarel.util.NetUtil;
import com.calsaro.skyvault.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WiFiList extends WifiDasFragment {

	public WiFiList() {
		super();
	}

	public WiFiList(View v) {
		super(v);
	}

	public TextView wifi_Path;
	private String wifi_CGI;
	private String wifi_RootPath;
	View view;

	/**
	 * A leading slash is dropped, so "/Music" and "Music" both request wifi_CGI + "Music";
	 * Uri.encode keeps ':', '/' and '?' so the address stays usable. view must already be inflated
	 * before this runs.
	 */
	public void getXML(String path) {

		if (path.length() > 0 && path.substring(0, 1).equals("/")) {
			path = path.substring(1);
		}

		if (wifi_CGI == null) {
			wifi_CGI = Env.WiFi_CGI;
		}
		final String newUrl = Uri.encode(wifi_CGI + path, ":/?");

		list_WiFi = (ListView) view.findViewById(R.id.ListContent);
		// Edit mode wins when both the edit and add-to-playlist flags are set.
		if (Env.isEditMode) {
			listAdapter = new ListAdapter(view.getContext(), newUrl, ListAdapter.EditMode);
		} else if (Env.isAddPlayListMode) {
			listAdapter = new ListAdapter(view.getContext(), newUrl, ListAdapter.AddPlayListMode);
		} else {
			listAdapter = new ListAdapter(view.getContext(), newUrl, ListAdapter.FileListMode);
		}

		{
			listAdapter.hiddenDotFile(true);
			listAdapter.createAdapter();
			list_WiFi.setAdapter(listAdapter);

			if ("".equals(path)) {
				wifi_Path.setText("/");
			} else {
				wifi_Path.setText("/" + path);
			}
			String strWifi_Path = wifi_Path.getText().toString();
			
			if (Env.isSelectMode) {
				Env.UploadTarget = strWifi_Path;
			} else {
				Env.WiFiCurrentPath = strWifi_Path;
			}

			Env.WiFiCurrentPath = strWifi_Path;

			list_WiFi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> list, View itemView, int position, long id) {

					MediaContent mc;

					try {
						// Taps do nothing in edit mode unless select mode is also on.
						if (!Env.isEditMode || Env.isSelectMode) {
							mc = (MediaContent) list.getItemAtPosition(position);
							// Dir "1" marks a folder; its path minus the first match of
							// wifi_RootPath becomes the next folder, and replaceFirst treats
							// wifi_RootPath as a regular expression.
							if ("1".equals(mc.Dir)) {
								getXML(mc.Path.replaceFirst(wifi_RootPath, ""));
							} else {
								openUrl(position);
							}
						}
					} catch (Exception ex) {
						// Any exception while opening the item is shown as a permission-denied
						// alert.
						MsgUtil.alert(itemView.getContext(), WiFiList.this.getString(R.string.alert_permission_denied));
						WifiDasApp.printStackTrace(ex);
					}
				}
			});
		}
	}

	/**
	 * True when the tracked path is unset or equals the root path taken from Env; select mode
	 * checks the upload target instead of the browsing path.
	 */
	public boolean inHome() {
		boolean result = false;

		if (Env.isSelectMode) {
			if (Env.UploadTarget == null || Env.UploadTarget.equals(this.wifi_RootPath)) {
				result = true;
			} else {
				result = false;
			}
		} else {
			if (Env.WiFiCurrentPath == null || Env.WiFiCurrentPath.equals(this.wifi_RootPath)) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	private void initWiFiContent() {

		wifi_Path = (TextView) view.findViewById(R.id.ListPath);

		if (Env.WiFiCurrentPath == null || Env.WiFiCurrentPath.equals("")) {
			getXML("");
		} else {
			getXML(Env.WiFiCurrentPath);
		}
	}

	public boolean inRoot() {

		boolean result = false;

		if (Env.isSelectMode) {
			if (Env.UploadTarget == null || Env.UploadTarget.equals("/"))
				result = true;
		} else {
			if (Env.WiFiCurrentPath == null || Env.WiFiCurrentPath.equals("/"))
				result = true;
		}

		return result;
	}

	/**
	 * view, wifi_RootPath and wifi_CGI are set before initWiFiContent because getXML and the click
	 * handler read them; load errors are only logged and the layout is still returned.
	 */
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.filelist, container, false);

		wifi_RootPath = Env.WiFi_RootPath;
		wifi_CGI = Env.WiFi_CGI;

		try {
			initWiFiContent();
		} catch (Exception ex) {
			WifiDasApp.e("WiFiList \nonCreateView Error:\n" + ex.toString());
		}

		return view;
	}

	private void openUrl(int position) {

		MediaContent mc;
		mc = (MediaContent) listAdapter.getItem(position);

		int mediaType = MediaUtil.getMediaType(mc.Name);
		// Files with no known player are downloaded to the cache and opened once done, with the
		// preview fragment shown meanwhile.
		if (mediaType == MediaUtil.mediaType_Unknow) {

			FragmentUtil.replaceFragment(((Main) getActivity()).preview, getActivity().getSupportFragmentManager());

			AsyncTaskDownload downloadTask = new AsyncTaskDownload();
			downloadTask.execute(mc);
		} else if (mediaType == MediaUtil.mediaType_UnknowStream || mediaType == MediaUtil.mediaType_Video) {
			FragmentUtil.replaceFragment(((Main) getActivity()).preview, getActivity().getSupportFragmentManager());

			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri u = Uri.parse(NetUtil.convertWiFiPlayPath(mc.Path));
			WifiDasApp.d("WiFiList - openUrl Uri: " + u.toString());
			intent.setDataAndType(u, MediaUtil.getMIMEType(mc.Name));
			startActivity(Intent.createChooser(intent, getString(R.string.open_select_application)));

		} else {
			// Play Content
			Env.MediaList = listAdapter;
			// The player fragments read the adapter, list, position and source from Env, so these
			// are set before either fragment is created.
			Env.curFileList = listAdapter.getMediaList();
			Env.MediaCurrentPosition = position;
			Env.MediaSource = Env.MediaSource_Wifi;

			// Photos use PhotoFling only when def_photofling is on; every other playable type goes
			// to MultiMediaPlayer.
			if (mediaType == MediaUtil.mediaType_Photo && Env.def_photofling) {
				{
					PhotoFling fragment_Gallery = new PhotoFling(getActivity().findViewById(R.id.content));
					FragmentUtil.replaceFragment(fragment_Gallery, getFragmentManager());
				}
			} else {
				MultiMediaPlayer fragment_Content = new MultiMediaPlayer(getActivity().findViewById(R.id.content));
				FragmentUtil.replaceFragment(fragment_Content, getFragmentManager());
			}
			if (CompatibilityUtil.isPhone()) {
				getActivity().findViewById(R.id.left).setVisibility(View.GONE);
				getActivity().findViewById(R.id.top).setVisibility(View.GONE);
				getActivity().findViewById(R.id.content).setVisibility(View.VISIBLE);
			}
		}
	}

	ListAdapter listAdapter;
	ListView list_WiFi;

	private class AsyncTaskDownload extends AsyncTask<MediaContent, Void, Void> {

		final LoadingDialog loadingDialog = LoadingDialog.createDialog(context, true);

		MediaContent mc;
		File cacheFile;

		@Override
		protected Void doInBackground(MediaContent... mediaContents) {

			mc = mediaContents[0];

			// The root is removed from the path, each segment is encoded with '/' kept, and the
			// result is appended to Env.WiFi_PlayRoot.
			String Url = Env.WiFi_PlayRoot + Uri.encode(mc.Path.replaceFirst(Env.WiFi_RootPath, ""), "/");

			// The cache name is the full path with slashes turned to underscores: "/Music/a.mp3"
			// becomes "_Music_a.mp3".
			cacheFile = new File(Env.CacheDirectory, mc.Path.replace("/", "_"));
			// An existing copy is reused only if its length equals mc.Size, so a partial one is
			// fetched again.
			if (!cacheFile.exists() || cacheFile.length() != Long.valueOf(mc.Size)) {
				// An existing file that cannot be written is kept and opened as it is.
				if (!cacheFile.exists() || cacheFile.canWrite()) {
					FileUtil.deleteCacheFiles();

					FileOutputStream out = null;
					InputStream in = null;
					int bytesRead = -1, bufferSize = 1024 * 32;
					byte[] buffer = new byte[bufferSize]; // 1024x32 = 32KB
					try {
						in = NetUtil.doRequest(Url);
						out = new FileOutputStream(cacheFile.getAbsolutePath());
						while ((bytesRead = in.read(buffer)) != -1) {
							// On cancel the partial file is closed and kept; AsyncTask then skips
							// onPostExecute.
							if (isCancelled()) {
								out.flush();
								out.close();
								return null;
							}

							out.write(buffer, 0, bytesRead);
						}
					} catch (Exception e) {

						// Remove corrupt files.
						// Removing the partial file keeps onPostExecute from opening it.
						cacheFile.delete();

						WifiDasApp.printStackTrace(e);
					} finally {
						// Runs on every exit from the try, even after the cancel branch has
						// already closed the stream; close errors are ignored.
						if (out != null) {
							try {
								out.flush();
								out.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loadingDialog.dismiss();

			// Nothing opens when the catch has removed a failed download.
			if (cacheFile.exists()) {
				// Open File
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String path = Uri.encode(cacheFile.getAbsolutePath(), "/");
				Uri u = Uri.parse("file://" + path);
				intent.setDataAndType(u, MediaUtil.getMIMEType(mc.Name));
				startActivity(Intent.createChooser(intent, getString(R.string.open_select_application)));
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			// Cancel interrupts the task; doInBackground sees isCancelled between 32 KB chunks.
			loadingDialog.setLoadingDialogListener(new LoadingDialog.LoadingDialogListener() {
				@Override
				public void onCancelClick(DialogInterface dialog) {
					AsyncTaskDownload.this.cancel(true);
				}
			});
			loadingDialog.show();
			super.onPreExecute();
		}
	}
}
