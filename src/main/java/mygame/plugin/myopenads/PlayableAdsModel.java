package mygame.plugin.myopenads;

import android.webkit.WebView;

/**
 * One playable page: the off-screen WebView that rendered it.
 */
public class PlayableAdsModel {
	public boolean isShowWhenLoadOk = false;
	/**
	 * MyOpenAdsAc reads this without a null check.
	 */
	public WebView web = null;
}
