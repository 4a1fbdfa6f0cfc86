/*
 * Lists representative materials page by page in a pull-to-refresh list and gives the list adapter
 * a download helper. onCreate, onRefresh and onLoadMore all call getDocList, which fetches one
 * page on a worker thread and posts it to the main-thread handler: code 100 for page 1 replaces
 * the list and adapter, 102 appends a later page, and 101 reports a failed request. pagenum holds
 * the next page to load and grows only when a later page brings items. The download helper is
 * registered in onResume and unregistered in onPause.
 */
package com.evvanor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.adapter.ConferenceMeterialListAdapter;
import com.bean.ConferenceDoc;
import com.example.smartwuhan.R;
import com.myView.MyListView2;
import com.server.DownMeterial;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.util.ArrayList;

public class RepresentMeterialActivity extends Activity implements MyListView2.IXListViewListener{
    private DownMeterial downMeterial;
    private ProgressDialog dialog;
    private MyListView2 listView;
    private ArrayList<ConferenceDoc> doclist;
    private ConferenceMeterialListAdapter adapter;
    /**
     * Next page for load-more; it starts at 2 because page 1 is fetched on create and on refresh.
     * For example, after page 1 it is 2, a non-empty page 2 makes it 3, and an empty page 3 leaves
     * it at 3.
     */
    private int pagenum=2;
    private String companyId;
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // Every message dismisses the dialog, including appends and failures, so whichever
            // reply arrives first closes it.
            dialog.dismiss();
            if(msg.what==100){
                doclist=(ArrayList<ConferenceDoc>) msg.obj;
                adapter=new ConferenceMeterialListAdapter(getApplicationContext(), doclist,downMeterial);
                listView.setAdapter(adapter);
                // A refresh restarts paging, so the next load-more asks for page 2 again.
                pagenum=2;
                if(doclist.size()==0){
                    Toast.makeText(getApplicationContext(),"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2",Toast.LENGTH_SHORT).show();
                }
            }else if(msg.what==102){
                ArrayList<ConferenceDoc> list=(ArrayList<ConferenceDoc>) msg.obj;
                if(list.size()==0){
                    Toast.makeText(getApplicationContext(),"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd",Toast.LENGTH_SHORT).show();
                }else{
                    // Appends to the same list the adapter holds, so notifyDataSetChanged shows
                    // the new rows; this needs an earlier code 100 reply to have created doclist
                    // and adapter.
                    doclist.addAll(list);
                    adapter.notifyDataSetChanged();
                    pagenum++;
                }
            }else if(msg.what==101){
                Toast.makeText(getApplicationContext(),"\ufffd\ufffd\ufffd\u0672\ufffd\ufffd\ufffd\ufffd\ufffd",Toast.LENGTH_SHORT).show();
            }
            // Both list spinners stop after any reply, whatever its code.
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_represent_meterial);
        SysApplication.getInstance().addActivity(this);
        downMeterial=new DownMeterial(getApplicationContext());
        companyId="1cd3a9bf-99c8-337c-583e-afd8e8d2edf9";
        listView=(MyListView2)findViewById(R.id.meterials);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // Cancelable indeterminate dialog that stays up until the first handler message dismisses
        // it.
        dialog=ProgressDialog.show(RepresentMeterialActivity.this, " ", "", true,true);
        getDocList(1);

    }

    private void getDocList(final int pagenum){
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                HttpServer httpServer=new HttpServer();
                // Uses the parameter, not the field, so each request keeps the page number it
                // started with.
                String url= GlobalVar.serverConferenceClient+"getRepresentMeterialList?companyId="+companyId+"&pagenum="+pagenum;

                String result=httpServer.getData(url);

                if(result!=null){
                    ArrayList<ConferenceDoc> doclist= httpServer.getConferenceMeterials(result);
                    // A null parse result sends no message, so the dialog and the list spinners
                    // stay until another request replies.
                    if(doclist!=null){
                        if(pagenum==1)
                            handler.sendMessage(handler.obtainMessage(100, doclist));
                        else
                            handler.sendMessage(handler.obtainMessage(102, doclist));
                    }
                }else{

                    handler.sendMessage(handler.obtainMessage(101));

                }

            }
        };
        new Thread(runnable).start();
    }



    @Override
    public void onRefresh() {
        getDocList(1);
    }

    @Override
    public void onLoadMore() {
        getDocList(pagenum);
    }


    @Override
    protected void onPause() {
        // Unregistered here and registered again in onResume, so the helper is registered only
        // while this screen is resumed.
        downMeterial.unregist();
        super.onPause();
    }

    @Override
    protected void onResume() {
        downMeterial.regist();
        super.onResume();
    }
}
