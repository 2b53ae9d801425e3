/*
 * Shows one of three shared download lists from Env (finished, failed or the transmission queue)
 * and lets a long-press cancel or delete one entry or all of them. showDownloadQueue picks the
 * list, binds a new adapter and schedules a one-shot updateProgress task. That task posts to the
 * handler, which calls showDownloadQueue again, so the transmission list redraws about every half
 * second while it is shown, Env.MediaSource is the queue and the page is resumed. queueListType
 * and updateProgressTimer are static and shared by every instance. onCreateView must run first,
 * because it creates both the timer and the view.
 */
package com.wellarel.wifidas.pad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.wellarel.util.NetUtil;
import com.wellarel.util.QueueListItem;
import com.calsaro.skyvault.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QueueList extends WifiDasFragment {
	/**
	 * Which list is shown: 1 is finished, 2 is failed and any other value is the transmission
	 * queue. Only 3 keeps the refresh chain going.
	 */
	static int queueListType = 0;
	/**
	 * Row index of the last long-press, passed on to openFile.
	 */
	int QueueList_Position = 0;	
	/** The entry picked by the last long-press; the lists may move on while its menu is open. */
	QueueListItem QueueList_Item;
	/**
	 * Labels of the open long-press menu, indexed by the dialog's which argument in its click
	 * listener.
	 */
	String[] listItems;
	ListView queueListContent;
	private TextView queueListTitle;
	
	View view;	
	public QueueList(){
		
	}
	
	public QueueList(View v){
		super(v);
	}

	
	// Timer that refreshes the download queue list
	static Timer updateProgressTimer;
	
	/**
	 * One-shot task: each run either ends the chain or posts one refresh, and that refresh
	 * schedules the next task.
	 */
	public class updateProgress extends TimerTask{

		@Override
		public void run() {
			updateProgressTimer.purge();	
			
			// Views can't be touched from the timer thread, so the refresh is posted to the
			// handler. A paused page is not refreshed; onResume starts the chain again.
			if(Env.MediaSource == Env.MediaSource_Queue && queueListType == 3 && isResumed()){
				Message m = new Message();
		        m.what = UpdateProgressTimer;					
		        handler.sendMessage(m);			     				          
			}
		}
	      
	  }
	
	static final int UpdateProgressTimer = 50002;
	 
	/**
	 * Built with no Looper, so messages run on the thread that created the fragment, where
	 * showDownloadQueue may touch views.
	 */
	private Handler handler = new Handler(){  
        
	    @Override  
	    public void handleMessage(Message msg) {   	    	
	        switch(msg.what){
		        case UpdateProgressTimer:
		        	// The user may have switched lists since the timer posted this.
		        	showDownloadQueue(queueListType);        	
		        default:  
		            break;   
	        }
	        super.handleMessage(msg);  
	    }  
  
	 }; 
	 
	/**
	 * Points at the Env list now shown, not a copy, so removals by cancelFile appear at the next
	 * rebind.
	 */
	List<QueueListItem> QueueList_ArrayList;	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WifiDasApp.d("QueueList Create View");
		view = null;
		view = inflater.inflate(R.layout.queuelist, container, false);
		
		// Created here; showDownloadQueue schedules on it outside its try, so calling that method
		// before onCreateView throws.
		updateProgressTimer = new Timer();
		
		return view;
	}
	
	@Override
	public void onPause() {
		// purge only drops cancelled tasks. A pending refresh still fires and, the page being
		// paused, stops itself through the check in run.
		updateProgressTimer.purge();		
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// Resuming always switches to the transmission list, whichever list was shown before, and
		// restarts the refresh chain.
		showDownloadQueue(3);
	}
	
	/**
	 * Removes the entry picked by the last long-press from the list now shown, if it is still
	 * there. For the head of the transmission list, the one the worker is sending, it also sets
	 * stopTransmission before removing.
	 */
	void cancelFile(){
		// Any type but 1 or 2 acts on the transmission queue, as in showDownloadQueue. remove
		// matches by equals, so an entry that is already gone leaves the list unchanged.
		if(queueListType == 1){
			Env.QueueList_Finish.remove(QueueList_Item);			
		}
		else if(queueListType == 2){
			Env.QueueList_Fail.remove(QueueList_Item);	
		}
		else {
			// indexOf gives -1 for a missing entry, so the flag is set only while the picked entry
			// is still first.
			if (Env.QueueList.indexOf(QueueList_Item) == 0) NetUtil.stopTransmission = true;
			Env.QueueList.remove(QueueList_Item);
		}
		
		showDownloadQueue(queueListType);
	}
	/**
	 * Empties the list now shown. For the transmission queue, stopTransmission is set even when
	 * the queue is already empty.
	 */
	void cancelAllFile(){
		if(queueListType == 1){
			Env.QueueList_Finish.clear();			
		}
		else if(queueListType == 2){
			Env.QueueList_Fail.clear();	
		}
		else{
			NetUtil.stopTransmission = true;
			Env.QueueList.clear();			
		}
				
		showDownloadQueue(queueListType);
	}

	void openFile(int position){
		MediaContent mc = new MediaContent();
			
		int mediaType = MediaUtil.getMediaType(mc.Name);
		if(mediaType == MediaUtil.mediaType_Unknow){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file://"+mc.Path);
			intent.setDataAndType(uri, MediaUtil.getMIMEType(mc.Name));
			startActivity(Intent.createChooser(intent, getString(R.string.open_select_application)));		
		}
		else{
			Env.MediaCurrentPosition = 0;
			//play media
			MultiMediaPlayer fragment_Content = new MultiMediaPlayer(getActivity().findViewById(R.id.content));
			// With the source no longer the queue, a pending updateProgress run stops instead of
			// redrawing this list.
			Env.MediaSource = Env.MediaSource_Pad;
			FragmentUtil.replaceFragment(fragment_Content,
					getFragmentManager());
			
			// On phones the side and top panes are hidden, so only the content pane stays visible.
			if (CompatibilityUtil.isPhone()) {
				getActivity().findViewById(R.id.left).setVisibility(View.GONE);
				getActivity().findViewById(R.id.top).setVisibility(View.GONE);
				getActivity().findViewById(R.id.content).setVisibility(View.VISIBLE);
			}			
		}    
	}
	
	/**
	 * The transmission list (type 3) offers cancel and cancel-all. The other lists offer delete
	 * and delete-all, the second being the delete label with " all" appended.
	 */
	private void ShowAlertDialogAndList()
    {
	    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
	    builder.setTitle(R.string.queue_longclick_title);
	    
	    ArrayList<String> items = new ArrayList<String>();
    	
    	if(queueListType == 3){
    		items.add(getString(R.string.queue_longclick_cancel));
        	items.add(getString(R.string.queue_longclick_cancelall));	    		    		
	    }
    	else{					
    		items.add(getString(R.string.menu_delete));
        	items.add(getString(R.string.menu_delete) + " all");	    		
    	}   

    	listItems = new String[items.size()];
    	for (int i=0; i<listItems.length; i++) {
    		listItems[i] = items.get(i);
    	}
		
	    DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener()
	     {
	             public void onClick(DialogInterface dialog, int which)
	             {
	                 // Actions are chosen by comparing label text, so the labels built above and
	                 // the strings tested here must stay the same.
	                 String ItemValue = listItems[which];
	                 if(ItemValue.equals(getString(R.string.queue_longclick_open))){	                	
	                	 openFile(QueueList_Position);
	                 }
		             if(ItemValue.equals(getString(R.string.queue_longclick_cancel)) ||
		            		ItemValue.equals(getString(R.string.menu_delete)) ){
	                	 cancelFile();
		             }
	                 if(ItemValue.equals(getString(R.string.queue_longclick_cancelall)) || 
	                		ItemValue.equals(getString(R.string.menu_delete) + " all")){
	                	 
	                	 cancelAllFile();
	                 }

	                 
	             	
	             }
	    };
	    
	    // Does nothing; the dialog closes by itself when a button is tapped.
	    DialogInterface.OnClickListener backButton = new DialogInterface.OnClickListener(){

	          	@Override
	          	public void onClick(DialogInterface dialog, int which)
	          	{
	          		//Cancel
	          	}
	    };

	    // A pick calls ListClick and closes the dialog.
	    builder.setItems(listItems, ListClick);
	    builder.setNeutralButton(R.string.menu_back, backButton);
	
	    builder.show();

    }	
	
	/**
	 * Switches to list queuetype (1 finished, 2 failed, else transmission), binds a new
	 * QueueAdapter over it and sets the long-press listener again. Errors inside the try, such as
	 * a missing view, are only logged.
	 */
	public void showDownloadQueue(int queuetype){	
			
		// Half a second later updateProgress checks the type set below. With 3, it posts a refresh
		// that comes back here and schedules again.
		updateProgressTimer.schedule(new updateProgress(), 500);
		
		// Set before the list is bound, because run, cancelFile and the menu all read it.
		queueListType = queuetype;
						
		try{
			int listTitle;
			
			if(queuetype == 1){
				listTitle = R.string.queue_finishList;
				QueueList_ArrayList = Env.QueueList_Finish;
			}
			else if(queuetype == 2){
				listTitle = R.string.queue_failList;
				QueueList_ArrayList = Env.QueueList_Fail;
			}
			else {
				listTitle = R.string.queue_transmissionList;
				QueueList_ArrayList = Env.QueueList;
			}
						
			queueListTitle = (TextView)view.findViewById(R.id.QueueListType);
			queueListTitle.setText(listTitle);
			
			// The adapter gets the shared Env list itself.
			QueueAdapter queueAdapter = new QueueAdapter(view.getContext(), QueueList_ArrayList);
			queueListContent = (ListView)view.findViewById(R.id.QueueListContent);
			queueListContent.setAdapter(queueAdapter);				
			
			queueListContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		            	// Saved for openFile.
		            	QueueList_Position = position;
		            	// Kept for cancelFile, which removes this entry.
		            	QueueList_Item = (QueueListItem) parent.getItemAtPosition(position);
		                ShowAlertDialogAndList();
		                // Returning true consumes the long-press, so no normal item click follows.
		                return true;
		            }
		    });			
		}
		catch(Exception ex){
			Log.d("WiFi DAS","showDownloadQueue:" + ex);
		}
	}
}
