/*
 * Shows one document. The title, time and HTML body passed in the launching Intent appear at once,
 * while a worker thread fetches the document's detail text from the conference server. The worker
 * posts that text to the main-thread handler with code 100 on success or 101 on failure. On
 * success the handler keeps the text, takes its title, swaps the progress bar for the WebView and
 * loads a bundled page that reads the text back through a JavaScript bridge. The doc button and
 * the bridge both open the material screen with the same document id and title, and leaving
 * returns to the start screen when a push extra was given.
 */
package com.evvanor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.smartwuhan.MaterialActivity;
import com.example.smartwuhan.R;
import com.example.smartwuhan.StartActivity;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import org.json.JSONObject;

public class RepresentDocDetailActivity extends Activity {
    private String newsid,newsTitle,newsTime,newsContent;
    private WebView webView;
    private ProgressBar progressBar;
    private String detailString;
    private String push;
    private String title="";
    /**
     * Runs on the main thread, so it may touch views; its messages come only from the worker
     * thread started in getNewsDetail.
     */
    private  Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==100){
                detailString=(String) msg.obj;
                try{
                    // A reply that is not a JSON object leaves title empty instead of failing: for
                    // plain text, title becomes "" and the page still loads.
                    JSONObject jsonObject=new JSONObject(detailString);
                    title=jsonObject.optString("title");
                }catch (Exception e){
                    title="";
                }

                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // The bridge is added before loadUrl so the bundled page can call getDetail once
                // it runs; detailString is already set above, so that call sees the fetched text.
                webView.addJavascriptInterface(new NewsDetail(), "getNewsDetail");
                webView.loadUrl("file:///android_asset/detailNews3.html");
            }else if(msg.what==101){
                Toast.makeText(getApplicationContext(),"网络故障",Toast.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_represent_doc_detail);
        SysApplication.getInstance().addActivity(this);
        webView=(WebView)findViewById(R.id.webview);
        progressBar=(ProgressBar)findViewById(R.id.progressbar);

        ImageView back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // push is non-null only when the launching Intent carried a push extra; then the
                // start screen is opened before this screen finishes.
                if(push!=null){
                    Intent intent=new Intent( RepresentDocDetailActivity.this,StartActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });

        ImageView doc=(ImageView)findViewById(R.id.doc);
        doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(RepresentDocDetailActivity.this, MaterialActivity.class);
                intent.putExtra("docid",newsid);
                // title stays empty until a detail reply arrives, so a tap before then passes an
                // empty title.
                intent.putExtra("title",title);
                startActivity(intent);
            }
        });


        newsid=getIntent().getStringExtra("newsid");
        newsTitle= getIntent().getStringExtra("newstitle");
        newsTime= getIntent().getStringExtra("newstime");
        newsContent=getIntent().getStringExtra("newscontent");

        TextView newsTitleTextView=(TextView)findViewById(R.id.newsTitle);
        TextView newsTimeTextView=(TextView)findViewById(R.id.newsTime);
        // toString on a missing extra throws, so the launching Intent must carry both newstitle
        // and newstime.
        newsTitleTextView.setText(newsTitle.toString());
        newsTimeTextView.setText(newsTime.toString());
        push=getIntent().getStringExtra("push");



        // The body from the Intent is shown right away; the handler later replaces it with the
        // bundled page.
        webView.loadDataWithBaseURL(null, newsContent, "text/html", "utf-8", "");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // Allow JavaScript to open windows automatically
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Called last, after progressBar and webView are found and configured, because the handler
        // uses both.
        getNewsDetail();
    }

    private void getNewsDetail() {
        Runnable runnable=new Runnable() {
            @Override
            public void run() {

                // The document id taken from the Intent is appended as the docid query value.
                String url= GlobalVar.serverConferenceClient+"getDocDetail?docid="+newsid;

                HttpServer httpServer=new HttpServer();
                String text=httpServer.getData(url);

                // Only a null result from getData counts as a failure (code 101); any non-null
                // text, even an error page, goes to code 100.
                if(text!=null){
                    handler.sendMessage(handler.obtainMessage(100, text));
                }else{
                    handler.sendMessage(handler.obtainMessage(101));
                }

            }
        };
        new Thread(runnable).start();
    }

    /**
     * Exposed to page scripts as getNewsDetail; its methods run on a WebView thread, not the main
     * thread.
     */
    private class NewsDetail{
        @JavascriptInterface
        public String getDetail(){
            // Returns null if the page calls before a reply was stored, otherwise the raw text
            // from the server.
            return detailString;
        }


        @JavascriptInterface
		public void gotodoc() {
			Intent intent=new Intent(RepresentDocDetailActivity.this, MaterialActivity.class);
		    intent.putExtra("docid",newsid);
		    intent.putExtra("title",title);
		    startActivity(intent);
		}

    }


    /**
     * Only the first press of back (repeat count 0) runs the push check and finish; held-key
     * repeats go straight to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(push!=null){
                Intent intent=new Intent( RepresentDocDetailActivity.this,StartActivity.class);
                startActivity(intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);

    }
}
