// Stand-in for the ad SDK's AdView: no registry here serves the ad SDK, and an ad service is not
// rebuilt. It takes the banner's size and shows as a plain solid bar; it loads no ad.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private final AdSize mSize;

	/**
	 * The ad unit id is ignored here, while the SDK's view uses it to request ads.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		mSize = size;
		setBackgroundColor(Color.DKGRAY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (mSize.width * density), widthMeasureSpec),
				resolveSize((int) (mSize.height * density), heightMeasureSpec));
	}

	/** Takes the request; the stand-in loads nothing. */
	public void loadAd(AdRequest request) {
	}

	/** Ends the ad; the stand-in holds nothing to release. */
	public void destroy() {
	}
}
