/*
 * Stand-in for the Google Mobile Ads SDK's AdView (the SDK is not served here): a View of its
 * AdSize that draws one solid colour. After a load: onAdLoaded, then onAdImpression; a click on a
 * loaded banner: onAdClicked, onAdOpened, onAdClosed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mListener;
    private boolean mLoaded = false;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(46, 125, 50));
        setOnClickListener(v -> {
            if (mLoaded && mListener != null) {
                mListener.onAdClicked();
                mListener.onAdOpened();
                mListener.onAdClosed();
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        LoadAdError error = StandInAdService.check(mAdUnitId);
        StandInAdService.post(() -> {
            if (mListener == null) {
                return;
            }
            if (error != null) {
                mListener.onAdFailedToLoad(error);
                return;
            }
            mLoaded = true;
            mListener.onAdLoaded();
            // An impression follows every load at once, shown or not; the SDK reports one only
            // once the ad is on screen.
            mListener.onAdImpression();
        });
    }

    public void destroy() {
        mListener = null;
        mLoaded = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (mAdSize.getWidth() * density), (int) (mAdSize.getHeight() * density));
    }
}
