/*
 * Hosts the Music, Artist, Album and Favorite tabs and saves the selected tab under "curtab" so it
 * is restored next time. The options menu picks a folder filter, asks for a media rescan, or
 * exits. Exit sends the finish broadcast, which FinishReceiver here and the tabs' own receivers
 * act on, and stops the player service. ScanReceiver reacts to media scanner start and finish: it
 * records the track count, shows a progress dialog, reloads the data on a worker thread, and then
 * reports through mHandler whether the count changed.
 */
package org.dorlerio.buveyplayer.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.dorlerio.buveyplayer.R;
import org.dorlerio.buveyplayer.application.DorlerioApplication;
import org.dorlerio.buveyplayer.model.ID3;
import org.dorlerio.buveyplayer.service.DorlerioPlayerService;
import org.dorlerio.buveyplayer.util.FileUtils;
import org.dorlerio.buveyplayer.util.SharedPref;

public class TabHome extends TabActivity {
	
	private static final int FOLDER = Menu.FIRST;
	private static final int RESCAN = Menu.FIRST + 1;
	private static final int EXIT = Menu.FIRST + 2;
	
	/**
	 * The what code that the scan worker thread sends to mHandler.
	 */
	private static final int SCAN_FINISH = 1017;
	
	private TabHost tabHost;
	private DorlerioApplication mInstance;
	/**
	 * startSize and endSize are written by ScanReceiver before and after a scan and compared in
	 * mHandler.
	 */
	private int startSize;
	private int endSize;
	private ScanReceiver scanReceiver;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabhost);
		mInstance = DorlerioApplication.getInstance();
		
		Resources res = this.getResources();	
		tabHost = this.getTabHost();
		TabHost.TabSpec tabSpec = tabHost.newTabSpec("Music")
				.setIndicator(this.getString(R.string.tab_music), res.getDrawable(R.drawable.title))
				.setContent(new Intent().setClass(this, TabTitleList.class));
		tabHost.addTab(tabSpec);
				
		tabSpec = tabHost.newTabSpec("Artist")
				.setIndicator(this.getString(R.string.tab_artist), res.getDrawable(R.drawable.artist))
				.setContent(new Intent().setClass(this, TabArtistList.class));
		tabHost.addTab(tabSpec);
		
		tabSpec = tabHost.newTabSpec("Album")
				.setIndicator(this.getString(R.string.tab_album), res.getDrawable(R.drawable.album))
				.setContent(new Intent().setClass(this, TabAlbumList.class));	
		tabHost.addTab(tabSpec);
		
		tabSpec = tabHost.newTabSpec("Favorite")
				.setIndicator(this.getString(R.string.tab_favorite), res.getDrawable(R.drawable.favorite))
				.setContent(new Intent().setClass(this, TabFavoriteList.class));
		tabHost.addTab(tabSpec);
		
		SharedPreferences sharedPref = SharedPref.getSharedPref(this);
		// Restores the tab index that onDestroy saved; the default of 0 opens the Music tab, which
		// was added first.
		tabHost.setCurrentTab(sharedPref.getInt("curtab", 0));
		
		// Both receivers are unregistered in onDestroy.
		registerFinishReceiver();
		registerMediaReceiver();
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// Saves the current tab before the activity goes so the next onCreate can restore it.
		SharedPref.setIntPref(this, "curtab", tabHost.getCurrentTab());
		unregisterReceiver(finishReceiver);
		unregisterReceiver(scanReceiver);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, FOLDER, 1, R.string.folder).setIcon(R.drawable.favorite);
		menu.add(0, RESCAN, 2, R.string.rescan).setIcon(R.drawable.album);
		menu.add(0, EXIT, 3, R.string.exit).setIcon(R.drawable.artist);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case FOLDER:
			displayFolder();
			break;
		case RESCAN:
			rescanMusic();
			break;
		case EXIT:
			// Every activity that registered for this action, this one included, finishes; the
			// service is then stopped.
			sendBroadcast(new Intent(SharedFunc.ACTION_BROADCAST_FINISH));
			stopService(new Intent(this, DorlerioPlayerService.class));
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	/**
	 * Builds the choices: index 0 is the all-music label, then each distinct parent folder, with
	 * its trailing slash, in order of first appearance, so "/sdcard/music/a.mp3" gives
	 * "/sdcard/music/".
	 */
	private void displayFolder() {
		List<String> pathList = new ArrayList<String>();
		pathList.add(this.getString(R.string.all_music));
		// Collect the distinct parent folders of all known tracks
		for(ID3 id3 : mInstance.getAllID3List()) {
			String str = id3.getFilePath();
			// A path without "/" gives lastIndexOf -1, so the substring is empty.
			str = str.substring(0, str.lastIndexOf("/") + 1);
			if(!pathList.contains(str)) {
				pathList.add(str);
			}
		}
		final String[] pathArray = pathList.toArray(new String[pathList.size()]);
		
		String folderPath = SharedPref.getStringPref(this, "folderpath");
		// If the saved folder matches no entry, the dialog preselects index 0, the all-music
		// entry.
		int selected = 0;
		for(int i=0; i<pathArray.length; i++) {
			if(folderPath.equals(pathArray[i])) {
				selected = i;
				break;
			}
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);		
		dialog.setTitle(R.string.choice).setIcon(R.drawable.title)
			  .setSingleChoiceItems(pathArray, selected, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Index 0 clears the folder filter and requests an all-music refresh; any
					// other index stores the folder, loads its track list and requests a folder
					// refresh.
					if(which == 0) {
						SharedPref.deletePref(TabHome.this, "folderpath");
						sendBroadcast(new Intent(SharedFunc.ACTION_BROADCAST_REFRESH_ALLMUSIC));
					} else {
						SharedPref.setStringPref(TabHome.this, "folderpath", pathArray[which]);
						mInstance.loadFolderID3List(pathArray[which]);
						sendBroadcast(new Intent(SharedFunc.ACTION_BROADCAST_REFRESH_FOLDER));
					}
					dialog.dismiss();
				}
			  })
			  .setNegativeButton(R.string.cancel, null)
			  .show();
	}
	
	private class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(SharedFunc.ACTION_BROADCAST_FINISH)) {
				finish();
			}
		}
	}
	
	private FinishReceiver finishReceiver;
	private void registerFinishReceiver() {
		finishReceiver = new FinishReceiver();
		IntentFilter finishfilter = new IntentFilter(SharedFunc.ACTION_BROADCAST_FINISH);
		this.registerReceiver(finishReceiver, finishfilter);
	}
	
	private void rescanMusic() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setTitle(R.string.alert_dialog);
		dialog.setMessage(R.string.alert_rescan);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The scanner start and finish broadcasts that follow are handled by ScanReceiver.
				Uri uri = Uri.parse("file://" + FileUtils.getSDCardRoot());  
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));  
			}
		});
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.show();
	}
	
	private void registerMediaReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Scanner broadcasts carry a file: URI, and an IntentFilter with no data scheme will not
		// match intents that have data.
		intentFilter.addDataScheme("file");
		scanReceiver = new ScanReceiver();
		registerReceiver(scanReceiver, intentFilter);
	}
	
	/**
	 * This field is created with the activity, so the Handler uses the main thread's looper and
	 * its toasts run there even though SCAN_FINISH is sent from a worker thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCAN_FINISH:
				// Only counts are compared: 120 tracks before and after shows no_change, even if
				// individual files differ.
				if(startSize == endSize) {
					Toast.makeText(TabHome.this, R.string.no_change, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TabHome.this, R.string.scan_finish, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private class ScanReceiver extends BroadcastReceiver {
		/**
		 * Created lazily on the first scan start and reused for later scans.
		 */
		private ProgressDialog dialog;
		@Override  
		public void onReceive(Context context, Intent intent) {  
			String action = intent.getAction();         
			if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {  
				// The count is taken before any reload, as the baseline for the finish toast.
				startSize = mInstance.getAllID3List().size();
				if(dialog == null) {
					dialog = new ProgressDialog(context);  
				}			            
				dialog.setProgress(0);  
				dialog.setMessage(TabHome.this.getString(R.string.scanning));  
				dialog.setIcon(R.drawable.title);  
				dialog.setIndeterminate(true);  
				dialog.setCancelable(false);  
				dialog.show();  
			} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {  
				// The reload runs off the main thread after a sleep of 3000 ms.
				new Thread() {
					public void run() {
						try {
							Thread.sleep(1000 * 3);
							mInstance.loadAllID3List(TabHome.this);
							mInstance.loadID3Picker(true);
							// After a rescan the folder filter is cleared, so the views go back to
							// all music.
							SharedPref.deletePref(TabHome.this, "folderpath");
							sendBroadcast(new Intent(SharedFunc.ACTION_BROADCAST_REFRESH_ID3PICKER));
							// No dialog exists when the scan began before this screen opened.
							if(dialog != null) {
								dialog.dismiss();
							}
							// Read after the reload so the comparison in mHandler sees the new
							// total.
							endSize = mInstance.getAllID3List().size();				
							mHandler.sendEmptyMessage(SCAN_FINISH);
						} catch (InterruptedException e) {					
							// If the sleep is interrupted, the reload, dialog dismissal and finish
							// toast are all skipped.
							e.printStackTrace();
						}
					};
				}.start();
			}  
		}     
    }  
		
}
