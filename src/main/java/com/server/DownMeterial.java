/*
 * Queues file downloads with the system DownloadManager into the public Downloads folder and shows
 * each one's outcome in a TextView supplied by the caller. Three lists hold, at the same index, a
 * download id, its TextView and its material id; downfile appends to all three together so the
 * indexes stay aligned. The constructor registers a receiver for download-complete broadcasts.
 * That receiver finds the finished id, queries its status and reason, and writes a status text
 * into the matching view. Calling unregist detaches the receiver from the context.
 */
package com.server;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class DownMeterial{

	private Context context;
	private DownloadManager downloadManager;
	/**
	 * The id list is searched on each broadcast, and the index it gives is used to read downings.
	 */
	private ArrayList<Long> downloadIds;
	private ArrayList<TextView> downings;
	private ArrayList<String> meterialids;
	public DownMeterial(Context context) {
		super();
		this.context = context;
		// The receiver field initializer runs before this constructor body, so receiver is already
		// set when it is registered here.
		regist();
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		downloadIds = new ArrayList<Long>();
		downings = new ArrayList<TextView>();
		meterialids = new ArrayList<String>();
	}
	public void downfile(String downloadpath,String meterialname,TextView downing,String meterialid){
		DownloadManager.Request meterialrequest = new DownloadManager.Request(Uri.parse(downloadpath));
		// Allows Wi-Fi or mobile data but not roaming.
		meterialrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false);
		meterialrequest.setTitle(meterialname);
		meterialrequest.setDescription("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		meterialrequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, meterialname);
		long downloadid = downloadManager.enqueue(meterialrequest);
		downloadIds.add(downloadid);
		downings.add(downing);
		meterialids.add(meterialid);

	}
	public void unregist(){
		context.unregisterReceiver(receiver);
	}
	public void regist(){
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		context.registerReceiver(receiver, filter);
	}
   BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
           DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
           String action = intent.getAction();
           
           // Defaults to 0 when the extra is missing; 0 is never returned by enqueue, so such a
           // broadcast finds no index.
           long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

           
           // The long is boxed to Long, and indexOf compares with equals, so it matches by value.
           int i = downloadIds.indexOf(downloadId);
           DownloadManager.Query query = new DownloadManager.Query();
           query.setFilterById(downloadId);
           Cursor c = dm.query(query);
           // If the query returns no row, the status stays failed with reason 0, so the view shows
           // a failure text.
           int status = DownloadManager.STATUS_FAILED, reason = 0;
           if (c != null && c.moveToFirst()) {
              status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
              reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
           }
           if (c != null) {
              c.close();
           }
           // the download was not started by this instance
           if (i < 0) {
              return;
           }
           // A successful completion shows a fixed text; every other status is mapped by
           // statusMessage.
           if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) && status == DownloadManager.STATUS_SUCCESSFUL){
        	   downings.get(i).setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
           }else{
        	   downings.get(i).setText(statusMessage(status, reason));
           }
           
        }     
    };
	private final String STATUS_PAUSED = "";
	private final String STATUS_PENDING = "";
	private final String STATUS_RUNNING = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
	private final String STATUS_SUCCESSFUL = "";
	private final String INSUFFICIENT_SPACE = "";
	private final String DEVICE_NOT_FOUND = "";
   /**
    * Maps a DownloadManager status, and for failures its reason, to display text. Failure reasons
    * other than device-not-found and insufficient-space fall to the inner default branch, and
    * unrecognised status codes return "Unknown Information".
    */
   private String statusMessage(int st, int reason) {
      switch (st) {
         case DownloadManager.STATUS_FAILED:
            switch(reason) {
            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
               return DEVICE_NOT_FOUND;
            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
               return INSUFFICIENT_SPACE;
            default:
               return "";
            }
            
         case DownloadManager.STATUS_PAUSED:
            return STATUS_PAUSED;
         case DownloadManager.STATUS_PENDING:
            return STATUS_PENDING;
         case DownloadManager.STATUS_RUNNING:
            return STATUS_RUNNING;
         case DownloadManager.STATUS_SUCCESSFUL:
            return STATUS_SUCCESSFUL;
         default:
            return "Unknown Information";
      }
   }
}
