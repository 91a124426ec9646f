/*
 * Loads HTML ad pages into off-screen WebViews one at a time, caches each finished page by its
 * path, and launches MyOpenAdsAc to display a cached page. load() starts a read for one path and
 * queues any other path requested while a load runs. The file is read on a background task and
 * handed to a WebView, and the page reports back through onRenderOk(). That call caches the
 * WebView, fires the callback, shows any pending loadAndShow() request and starts the next queued
 * path. A 40 s timer, or a short or unreadable file, ends a load as failed and also moves the
 * queue on.
 */
package mygame.plugin.myopenads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class MyAdsOpen {
        
	/**
	 * Set by each constructor call, so the static relays onAdsOpen and onAdsClose reach the most
	 * recently built instance.
	 */
	public static MyAdsOpen mInstance = null;
	private IFMyAdsOpen mCb;
	final static String myTag = "mysdk";
	private Activity mActivity;
	/**
	 * True from the start of a load until onRenderOk, a failed read or the timeout; while it is
	 * true, other paths go to listWaitLoad.
	 */
	private boolean isLoading = false;
	/**
	 * Cache of rendered pages keyed by path; a hit makes load() report success at once and lets
	 * show() open the page.
	 */
	public HashMap<String,PlayableAdsModel> mapPlayads = new HashMap<>();
	
	ArrayList<String> listWaitLoad = new ArrayList<>();
	
	/**
	 * Path and model of the load in progress; onRenderOk empties and nulls them once it has cached
	 * them.
	 */
	String mPathLoading = "";
	
	PlayableAdsModel mWebLoading = null;
	
	long tStartLoad = 0;
	
	/**
	 * Path that loadAndShow asked to show after rendering, with its btNo and isFull; empty when
	 * nothing is pending.
	 */
	String mPathShowWhenLoadOk = "";
	int mShowBtNo = 1, mShowIsFull = 1;
	public MyAdsOpen(Activity context, IFMyAdsOpen cback){	
		mInstance = this;
        mActivity = context;
        mCb = cback;
    }
	
	public void load(String path,boolean isShowWhenLoadOk)
    {
    	Log.d(myTag,"myopen load path="+path);
    	// A cached path reports onLoaded without reloading and leaves the wait queue untouched.
    	if(mapPlayads.containsKey(path)){
    		Log.d(myTag,"myopen load has cache");
    		if(mCb!=null)mCb.onLoaded();
    		return;
    	}
    	
    	if(isLoading==false){
    		Log.d(myTag,"myopen load loading");
    		isLoading = true;
    		mPathLoading = path;
    		tStartLoad = System.currentTimeMillis();
    		mActivity.runOnUiThread(new Runnable() {
    			public void run() {
    				
    				_loadData(path, false);
    			}
    		});
    		
    		/// force ko vao timeout
    		new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
        		public void run(){
        			// After 40 s, if this path is still the one loading, the load fails and the
        			// queue goes on. onRenderOk() empties mPathLoading on success, so this check
        			// then fails and does nothing.
        			if(isLoading && path.compareTo(mPathLoading)==0){
        				isLoading = false;
        				if(mCb!=null)mCb.onLoadFail("load timeout");
        				continueLoad();
        			}
        		}
        	}, 40*1000);
    	}else{
    		// A path is queued only if it is not the one loading and not already waiting; e.g.
    		// while "a.html" loads, two calls of load("b.html") queue b once, and load("a.html")
    		// queues nothing. A current path under five characters counts as no current load.
    		if((mPathLoading==null || mPathLoading.length()<5 || mPathLoading.compareTo(path)!=0)&&listWaitLoad.contains(path)==false){
        		Log.d(myTag,"myopen load add to wait");
        		listWaitLoad.add(path);
        	}
    	}
    	
    }
    
    /**
     * Pops the oldest waiting path and passes it to load(); it runs after each success, failed
     * read or timeout, so queued paths load in order.
     */
    private void continueLoad(){
    	if(listWaitLoad.size()>0){
    		String path = listWaitLoad.get(0);
    		listWaitLoad.remove(0);
    		load(path, true);
    	}
    }
    
    private void _loadData(final String path,final boolean isShowWhenLoadOk){
    	mWebLoading = new PlayableAdsModel();
    	mWebLoading.isShowWhenLoadOk = isShowWhenLoadOk;
    	mWebLoading.web = new WebView(mActivity.getApplicationContext());
    	mWebLoading.web.setBackgroundColor(Color.TRANSPARENT);
    	mWebLoading.web.getSettings().setJavaScriptEnabled(true);
		// Exposes this object's @JavascriptInterface method onRenderOk to page script under the
		// name CBLoadOk, so the page itself reports that it has finished rendering.
		mWebLoading.web.addJavascriptInterface(this, "CBLoadOk"); 
		new AsyncTask<String, Void, String>() {

            protected String doInBackground(String... fileName) {
            	try {
            		
            		InputStream fis;
            		// A path beginning "Assets:" names an APK asset once the seven-character
            		// prefix is cut off ("Assets:ad/x.html" becomes "ad/x.html"); any other path
            		// is opened as a file.
            		if (fileName[0].startsWith("Assets:")) 
            		{
            			fis = mActivity.getAssets().open(fileName[0].substring(7));
            		}else{
	            		File file = new File(fileName[0]);
	                    fis = new FileInputStream(file);
                    }
            		// The stream's available() count sizes the buffer and one read() fills it; an
            		// IOException yields an empty string.
            		int size = fis.available();
                    byte[] buffer = new byte[size];
                    fis.read(buffer);
                    fis.close();
                    return new String(buffer);
                } catch (IOException e) {
                }
                return "";
            }

            protected void onPostExecute(String data) {
                super.onPostExecute(data);
                // Under 100 characters, including the empty string from a failed read, counts as a
                // failed load. Otherwise the HTML goes into the WebView with the path as base URL,
                // and the load completes only when the page calls onRenderOk.
                if(data==null || data.length()<100){
                	isLoading = false;
                    if(mCb!=null)mCb.onLoadFail("not read string data");
                    continueLoad();
                }else
                	mWebLoading.web.loadDataWithBaseURL(path, data, "text/html", "UTF-8", "");
            }
        }.execute(path);
    }
    
    /**
     * A cached page shows at once; otherwise it is loaded and, when isShowWhenLoadOk, shown with
     * btNo and isFull once rendered.
     */
    public void loadAndShow(String path,boolean isShowWhenLoadOk,int btNo,int isFull)
    {
    	if(mapPlayads.containsKey(path)){
    		show(path, btNo, isFull);
    		return;
    	}
    	if(isShowWhenLoadOk){
    		mPathShowWhenLoadOk = path;
    		mShowBtNo = btNo;
    		mShowIsFull = isFull;
    	}
    	load(path, isShowWhenLoadOk);
    }
    
    public boolean show(String path, int btNo, int isFull)
    {
    	Log.d(myTag,"myopen show path="+ path);
    	// Only a cached path opens MyOpenAdsAc, which receives the path, btNo and isFull as the
    	// extras "path", "btno" and "isfull"; otherwise it returns false and starts nothing.
    	if(mActivity !=null && mapPlayads.containsKey(path))
    	{
    		Intent intent = new Intent(mActivity, MyOpenAdsAc.class);
    		
    	    Bundle b = new Bundle();
    	    b.putString("path", path);
    	    b.putInt("btno", btNo);
    	    b.putInt("isfull", isFull);
    	    intent.putExtras(b);
    	    safedkStartActivity(mActivity, intent);  
			return true;
    	}
    	return false;
    }
    
    @JavascriptInterface
    public void onRenderOk()  
    { 
    	Log.d(myTag,"Load my ads ok tload="+(System.currentTimeMillis()-tStartLoad));
    	isLoading = false;
    	// Caches the WebView under the loading path only when a path of at least five characters
    	// and a model are held; emptying the path also makes the timeout check in load() do
    	// nothing.
    	if(mPathLoading!=null && mPathLoading.length()>=5 && mWebLoading!=null){
    		mapPlayads.put(mPathLoading, mWebLoading);
    		mPathLoading = "";
    		mWebLoading = null;
    	}
    	
    	if(mCb!=null)mCb.onLoaded();
    	// A page asked by loadAndShow is shown once it is cached.
    	if(mapPlayads.containsKey(mPathShowWhenLoadOk)){
    		String path = mPathShowWhenLoadOk;
    		mPathShowWhenLoadOk = "";
    		show(path, mShowBtNo, mShowIsFull);
    	}
    	continueLoad();
    }
    
    
    /**
     * Returns the cached model or null; with isRemove it also drops the model from the cache, so a
     * later load() of that path reads and renders the page again.
     */
    public PlayableAdsModel getPlayableAds(String path,boolean isRemove){
    	 if(mapPlayads.containsKey(path)){
    		 PlayableAdsModel md = mapPlayads.get(path);
    		 if(isRemove)
    			 mapPlayads.remove(path);
    		 return md;
    	 }
    	 return null;
    }
    
    /**
     * Static relays for the display activity's open and close; path is unused, and nothing happens
     * before an instance with a callback exists.
     */
    public static void onAdsOpen(String path){
    	if(mInstance!=null && mInstance.mCb!=null)mInstance.mCb.onStart();
    }
    
    public static void onAdsClose(String path){
    	if(mInstance!=null && mInstance.mCb!=null)mInstance.mCb.onClose();
    }

    /**
     * Starts the activity after a log line; a null intent is ignored.
     */
    public static void safedkStartActivity(Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
            return;
        }

        activity.startActivity(intent);
	}
}
