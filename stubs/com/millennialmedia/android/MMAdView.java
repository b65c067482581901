package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Millennial Media ad SDK: an empty ad view. It keeps its placement id but
 * fetches and shows nothing, and takes no room (measured 0x0).
 */
public class MMAdView extends View {

	private String apid;

	public MMAdView(Context context) {
		super(context);
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	/**
	 * No ad is requested.
	 */
	public void getAd() {
	}
}
