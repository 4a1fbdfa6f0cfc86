/*
 * Shows representative materials in a pull-to-refresh list that loads one page at a time.
 * getDocList runs each request on a worker thread, parses the reply into documents and posts them
 * to the main-thread handler. Code 100 for page 1 replaces the list and adapter, 102 appends a
 * later page, and 101 shows a network toast. Create and refresh ask for page 1, and load-more asks
 * for the page held in pagenum.
 */
package com.evvanor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.adapter.ConferenceDocList1Adapter;
import com.bean.ConferenceDoc;
import com.example.smartwuhan.R;
import com.myView.MyListView;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.util.ArrayList;

public class RepresentMeterialActivity1 extends Activity implements MyListView.IXListViewListener{
    private ProgressDialog dialog;
    private MyListView listView;
    private ArrayList<ConferenceDoc> doclist;
    private ConferenceDocList1Adapter adapter;
    /**
     * Next page for load-more: reset to 2 on every page-1 reply and incremented only when a later
     * page returns rows, so an empty page is requested again on the next pull.
     */
    private int pagenum=2;
    private String conferenceid;
    private String docid,docname,dirtype;
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // Every reply closes the dialog, failures and appends included.
            dialog.dismiss();
            if(msg.what==100){
                doclist=(ArrayList<ConferenceDoc>) msg.obj;
                adapter=new ConferenceDocList1Adapter(getApplicationContext(), doclist);
                listView.setAdapter(adapter);
                pagenum=2;
                if(doclist.size()==0){
                    Toast.makeText(getApplicationContext(),"暂无信息",Toast.LENGTH_SHORT).show();
                }
            }else if(msg.what==102){
                ArrayList<ConferenceDoc> list=(ArrayList<ConferenceDoc>) msg.obj;
                if(list.size()==0){
                    // An empty later page means the end was reached, so pagenum is left unchanged.
                    Toast.makeText(getApplicationContext(),"已是最后一条",Toast.LENGTH_SHORT).show();
                }else{
                    // Needs the doclist and adapter created by an earlier code 100 reply.
                    doclist.addAll(list);
                    adapter.notifyDataSetChanged();
                    pagenum++;
                }
            }else if(msg.what==101){
                Toast.makeText(getApplicationContext(),"网速不给力",Toast.LENGTH_SHORT).show();
            }
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_representmeterial1);
        SysApplication.getInstance().addActivity(this);
        conferenceid=getIntent().getStringExtra("conferenceid");
        listView=(MyListView)findViewById(R.id.docList);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // Cancelable dialog with no title, dismissed by the first handler message.
        dialog=ProgressDialog.show(this, null, "", true,true);
        getDocList(1);

    }

    private void getDocList(final int pagenum){
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
            	String companyId = "1CD3A9BF-99C8-337C-583E-AFD8E8D2EDF9";
                HttpServer httpServer=new HttpServer();

            	 // The endpoint passes through GlobalVar.at before the company id and page number
            	 // are appended.
            	 String url = GlobalVar.at("http://203.0.113.10/whrd_client/forum2/represent_materials/getRepresentMaterialList.php?companyId=") + companyId +"&pagenum=" +pagenum;
                Log.i("GT",url);
                String result=httpServer.getData(url);

                if(result!=null){
                    ArrayList<ConferenceDoc> doclist= httpServer.getRepresentDocs(result);
                    // A null parse result sends nothing, leaving the dialog and spinners as they
                    // are.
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
        // Refresh always asks for page 1, which resets paging in the handler.
        getDocList(1);
    }

    @Override
    public void onLoadMore() {
        getDocList(pagenum);
    }
}
