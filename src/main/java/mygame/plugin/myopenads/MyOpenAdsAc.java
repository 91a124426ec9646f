/*
 * Displays a page that MyAdsOpen has already rendered. onCreate takes the cached WebView for the
 * path in its intent, lays it out with an optional Close button, and tells MyAdsOpen the ad has
 * opened. Close and Back both go through close(), which reports the close before finishing.
 */
package mygame.plugin.myopenads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Shows a page cached by MyAdsOpen: full screen when isfull is 1, else with a margin, and a Close
 * button unless btno is 0. Close or Back ends it.
 */
public class MyOpenAdsAc extends Activity {
	final static String myTag = "mysdk";
	String mPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		mPath = b.getString("path");
		// Missing extras default to 1, so a bare intent gives a full-screen page with a Close
		// button.
		int btNo = b.getInt("btno", 1);
		int isFull = b.getInt("isfull", 1);
		Log.d(myTag,"myopen ac path="+mPath+", btno="+btNo+", isfull="+isFull);
		PlayableAdsModel md = MyAdsOpen.mInstance.getPlayableAds(mPath, true);

		RelativeLayout root = new RelativeLayout(this);
		root.setBackgroundColor(Color.argb(160, 0, 0, 0));
		RelativeLayout.LayoutParams lpWeb = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
		);
		if(isFull != 1){
			// Converts 24 dp to pixels; at density 2.0 this is 48 px on every side.
			int margin = (int) (24 * getResources().getDisplayMetrics().density);
			lpWeb.setMargins(margin, margin, margin, margin);
		}
		// Added before the button, so the WebView is child 0 and the button is child 1, an order
		// GameExample relies on when it clicks child 1.
		root.addView(md.web, lpWeb);

		if(btNo != 0){
			Button btClose = new Button(this);
			btClose.setText("Close");
			btClose.setOnClickListener(v -> close());
			RelativeLayout.LayoutParams lpBt = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
			);
			lpBt.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			lpBt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			root.addView(btClose, lpBt);
		}
		setContentView(root);
		MyAdsOpen.onAdsOpen(mPath);
	}

	@Override
	public void onBackPressed() {
		close();
	}

	void close() {
		MyAdsOpen.onAdsClose(mPath);
		finish();
	}
}
