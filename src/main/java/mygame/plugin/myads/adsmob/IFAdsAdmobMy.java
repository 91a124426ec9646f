/*
 * Declares the banner, interstitial and rewarded callbacks that AdsAdmobMy reports to Unity, in
 * one group per ad kind, all returning void.
 */
package mygame.plugin.myads.adsmob;

/**
 * Callbacks of AdsAdmobMy; Unity's C# side implements them.
 */
public interface IFAdsAdmobMy {
    //banner
    void onBannerLoaded();
    /**
     * AdsAdmobMyTest expects err to read "No ads id" for the id "ab", and to begin with "Code"
     * when the ads SDK rejects the load.
     */
    void onBannerLoadFail(String err);
    void onBannerOpen();
    void onBannerClick();
    void onBannerClose();
    void onBannerImpression();

    //full
    void onFullLoaded();
    void onFullLoadFail(String err);
    void onFullFailedToShow(String err);
    void onFullShowed();
    void onFullImpresstion();
    void onFullDismissed();

    //gift
    void onGiftLoaded();
    void onGiftLoadFail(String err);
    void onGiftFailedToShow(String err);
    void onGiftShowed();
    void onGiftImpresstion();
    void onGiftReward();
    void onGiftDismissed();
}
