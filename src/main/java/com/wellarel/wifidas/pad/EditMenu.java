/*
 * Holds the edit menu's rename, upload and download buttons and switches which of them show for
 * the current media source. Items on the device (Env.MediaSource_Pad) get rename and upload, and
 * every other source gets only download.
 */
package com.wellarel.wifidas.pad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calsaro.skyvault.R;

public class EditMenu extends WifiDasFragment {

	Button btn_Download;
	Button btn_Upload;
	private Button btn_Rename;

	public EditMenu() {
	}

  public EditMenu(View fragment_container){
    super(fragment_container);
  }
  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.edit_menu, container, false);
		btn_Rename = (Button)v.findViewById(R.id.btn_Rename);
		btn_Upload = (Button)v.findViewById(R.id.btn_Upload);
		btn_Download = (Button)v.findViewById(R.id.btn_Download);
		return v;
	}
	
  /**
   * Call this only after onCreateView, because the buttons are null until then. Any value other
   * than MediaSource_Pad, including 0 after Env.reset(), takes the download branch.
   */
  public void setMediaSource(int type){
    if(type == Env.MediaSource_Pad){
      btn_Rename.setVisibility(View.VISIBLE);
      btn_Upload.setVisibility(View.VISIBLE);
      btn_Download.setVisibility(View.GONE);
    }else{
      btn_Rename.setVisibility(View.GONE);
      btn_Upload.setVisibility(View.GONE);
      btn_Download.setVisibility(View.VISIBLE);
    }
  }
}
