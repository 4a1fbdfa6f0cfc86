/*
 * Builds list rows for conference documents, each row holding a nested list of attached materials
 * that is filled in code. For every material, getView checks whether a file named by localFileName
 * already exists in the public Downloads directory, picks an icon and label from the file
 * extension, and attaches two listeners. Down swaps the row into its in-progress state and hands
 * the URL, local file name, status label and material id to the shared DownMeterial. MeterialClick
 * opens the local file through a GetIntent helper chosen by the same extension. The existence
 * check and the download target both rely on localFileName, so the names match.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.ConferenceDoc;
import com.bean.Meterial;
import com.example.smartwuhan.R;
import com.server.DownMeterial;
import com.server.GetIntent;

import java.io.File;
import java.util.ArrayList;

public class ConferenceMeterialListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ConferenceDoc> docList;
	/**
	 * One DownMeterial instance is shared by every Down listener this adapter creates.
	 */
	private DownMeterial downMeterial;
    public  ConferenceMeterialListAdapter(Context context,ArrayList<ConferenceDoc> docList,DownMeterial downMeterial){
    	this.context=context;
    	this.docList=docList;
    	this.downMeterial=downMeterial;
    }
	/**
	 * Joins title and extension and turns both slash kinds into underscores, so a title cannot
	 * point into a subdirectory; for example "a/b" with "pdf" gives "a_b.pdf". getView, Down and
	 * MeterialClick all call this, so the file that is checked for is the file that was
	 * downloaded.
	 */
	private String localFileName(String title, String type) {
		return (title + "." + type).replace('/', '_').replace('\\', '_');
	}
	@Override
	public int getCount() {
		return docList.size();
	}

	@Override
	public Object getItem(int position) {
		return docList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not used, so every call inflates a fresh row; the nested material views
		// are rebuilt each time rather than piling up on a reused row.
		View view=LayoutInflater.from(context).inflate(R.layout.conference_meterial_item,null);
		TextView meterialtitle=(TextView) view.findViewById(R.id.meterialtitle);
		TextView loadtime=(TextView) view.findViewById(R.id.loadtime);
		LinearLayout meteriallist=(LinearLayout) view.findViewById(R.id.meteriallist);
		ConferenceDoc conferenceDoc=(ConferenceDoc) getItem(position);
		meterialtitle.setText(conferenceDoc.getDoctitle());
		loadtime.setText("\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\u48fa" + conferenceDoc.getDoctime());
		ArrayList<Meterial> meterials=conferenceDoc.getMeterials();
		// Appends one child view per material to meteriallist, in list order; an empty material
		// list leaves the nested list empty.
		for(int i=0;i<meterials.size();i++){
			Meterial meterial=meterials.get(i);
			View mView=LayoutInflater.from(context).inflate(R.layout.meterial_item,null);
			ImageView meterialImg=(ImageView) mView.findViewById(R.id.meterialimg);
			TextView down=(TextView) mView.findViewById(R.id.down);
			TextView meterialTitle=(TextView) mView.findViewById(R.id.meterialTitle);
			TextView meterialType=(TextView) mView.findViewById(R.id.meterialType);
			TextView downing=(TextView) mView.findViewById(R.id.downing);
			// Built the same way as the path in MeterialClick, so both agree on where a downloaded
			// material lives.
			String fileString=Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DOWNLOADS+"/"+localFileName(meterial.getTitle(),meterial.getType());
			File file=new File(fileString);
			// If the file is already on disk, the download label is hidden and the status label
			// shows a fixed text; otherwise the layout's default visibility is kept.
			if(file.exists()){
				down.setVisibility(View.GONE);
				downing.setVisibility(View.VISIBLE);
				downing.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			}
			meterialTitle.setText(meterial.getTitle());
			// The extension test uses exact, case-sensitive equals, so "PDF" or "Docx" falls
			// through to the generic icon, and a null type would throw NullPointerException here.
			if(meterial.getType().equals("docx")||meterial.getType().equals("doc")||meterial.getType().equals("wps")){
				meterialImg.setImageResource(R.drawable.file_type_doc);
				meterialType.setText("\ufffd\ufffd\ufffd\u0363\ufffdword\ufffd\u0135\ufffd");
			}else if(meterial.getType().equals("ppt")||meterial.getType().equals("pptx")||meterial.getType().equals("pps")){
				meterialImg.setImageResource(R.drawable.file_type_ppt);
				meterialType.setText("\ufffd\ufffd\ufffd\u0363\ufffdppt");
			}else if(meterial.getType().equals("pdf")){
				meterialImg.setImageResource(R.drawable.file_type_pdf);
				meterialType.setText("\ufffd\ufffd\ufffd\u0363\ufffdpdf");
			}else if(meterial.getType().equals("jpg")||meterial.getType().equals("png")||meterial.getType().equals("bmp")||meterial.getType().equals("gif")||meterial.getType().equals("jpeg")){
				meterialImg.setImageResource(R.drawable.file_type_bmp);
				meterialType.setText("\ufffd\ufffd\ufffd\u0363\ufffd\u037c\u01ac");
			}else if(meterial.getType().equals("xls")){
				meterialImg.setImageResource(R.drawable.file_type_xls);
				meterialType.setText("\ufffd\ufffd\ufffd\u0363\ufffdexcel");
			}else if(meterial.getType().equals("txt")){
				meterialImg.setImageResource(R.drawable.file_type_txt);
				meterialType.setText("\ufffd\ufffd\ufffd\u0363\ufffd\ufffd\u0131\ufffd\ufffd\u0135\ufffd");
			}else{
				meterialImg.setImageResource(R.drawable.file_type_ohter);
				meterialType.setText("\ufffd\ufffd\ufffd\u0363\ufffd\ufffd\ufffd\ufffd\ufffd");
			}
			// Down receives both labels so that it can swap their visibility itself when tapped.
			down.setOnClickListener(new Down(meterial.getDownloadpath(),down,downing,meterial.getId(),meterial.getTitle(),meterial.getType()));
			mView.setOnClickListener(new MeterialClick(meterial.getId(),meterial.getTitle(),meterial.getType()));
			meteriallist.addView(mView);
		}
		return view;
	}
    /**
     * Click handler for a material's download label; it holds everything downfile needs for that
     * one material.
     */
    private class Down implements View.OnClickListener{
    	private String downloadpath;
    	private TextView down;
    	private TextView downing;
    	private String meterialid;
    	private String title;
    	private String type;
    	public Down(String downloadpath,TextView down,TextView downing,String meterialid,String title,String type){
    		this.downloadpath=downloadpath;
    		this.down=down;
    		this.downing=downing;
    		this.meterialid=meterialid;
    		this.title=title;
    		this.type=type;
    	}
		@Override
		public void onClick(View v) {
			// The labels are swapped before downfile is called, so the row shows its in-progress
			// state at once; downing is also passed on to downfile together with the material id.
			down.setVisibility(View.GONE);
			downing.setVisibility(View.VISIBLE);
			downMeterial.downfile(downloadpath, localFileName(title,type), downing,meterialid);
			
		}
    	
    }
    /**
     * Click handler for a whole material row; it opens the local copy of the file if one exists.
     */
    private class MeterialClick implements View.OnClickListener { 
		private String id;
		private String title;
		private String type;
		public MeterialClick(String id,String title,String type) {
			this.id = id;
			this.title=title;
			this.type=type;
		}
		@Override
		public void onClick(View v) {
			// This toast is shown on every tap, before the file is checked for.
			Toast.makeText(context,"\ufffd\ufffd\ufffd\ufffd\u02fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			Intent intent = null;
			GetIntent getIntent=new GetIntent();
			String fileString=Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DOWNLOADS+"/"+localFileName(title,type);
			File file=new File(fileString);
			// Uses the same extension groups as the icon choice in getView, but an unknown type
			// falls back to the Word intent rather than to a generic one.
			if(file.exists()){
				if(type.equals("docx")||type.equals("doc")||type.equals("wps")){
					intent=getIntent.getWordFileIntent(fileString);
				}else if(type.equals("ppt")||type.equals("pptx")||type.equals("pps")){
					intent=getIntent.getPptFileIntent(fileString);
				}else if(type.equals("pdf")){
					intent=getIntent.getPdfFileIntent(fileString);
				}else if(type.equals("jpg")||type.equals("png")||type.equals("bmp")||type.equals("gif")||type.equals("jpeg")){
					intent=getIntent.getImageFileIntent(fileString);
				}else if(type.equals("xls")){
					intent=getIntent.getExcelFileIntent(fileString);
				}else if(type.equals("txt")){
					intent=getIntent.getTextFileIntent(fileString);
				}else{
					intent=getIntent.getWordFileIntent(fileString);
				}
				context.startActivity(intent);
			}else{
				// When no local copy exists, only a short toast is shown and no activity is
				// started.
				Toast.makeText(context,"\ufffd\ufffd\u03b4\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			}	
		}
	}
}
