/*
 * Shared base for the app's screens: subclasses supply an IConfiguration and the text view
 * accessors, and inherit the licence check, the ad banner and the message helpers. checkLicense
 * keeps its LicenseChecker so that onDestroy can release it. A refusal funnels through refuse,
 * which closes the screen on the UI thread.
 */
package org.zentenor.mobisolutions.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;
import com.millennialmedia.android.MMAdView;

import org.zentenor.mobisoft.consotronapplib.R;

/**
 * Base activity: licence check, ad banner, text views and user messages.
 */
public abstract class MobActivity extends Activity {

	private LicenseChecker licenseChecker;

	public abstract IConfiguration getConfiguration();

	/**
	 * Asks Google Play whether this install is licensed. A refusal or a licensing error shows
	 * licence_refused and closes the activity; an allowed licence changes nothing.
	 */
	public void checkLicense(String key) {
		// StrictPolicy grants access only on a licensed answer from the server, so a failed server
		// check also ends in a refusal.
		licenseChecker = new LicenseChecker(this, new StrictPolicy(), key);
		licenseChecker.checkAccess(new LicenseCheckerCallback() {

			@Override
			public void allow(int reason) {
			}

			@Override
			public void dontAllow(int reason) {
				refuse();
			}

			@Override
			public void applicationError(int errorCode) {
				// A licensing error is handled like a refusal, so the activity closes rather than
				// carrying on.
				refuse();
			}
		});
	}

	/**
	 * The licensing answer may come on another thread; the activity is closed on the UI one.
	 */
	private void refuse() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// If the activity is already finishing, no toast is shown and finish is not called
				// again.
				if (isFinishing()) {
					return;
				}
				Toast.makeText(MobActivity.this, R.string.licence_refused, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (licenseChecker != null) {
			// Releases the checker's connection to the licensing service; setting the field to
			// null keeps a second onDestroy from repeating the call.
			licenseChecker.onDestroy();
			licenseChecker = null;
		}
	}

	/**
	 * Adds an ad banner to the ViewGroup viewId and requests an ad. Nothing happens when the
	 * layout has no such view.
	 */
	public void showAds(int viewId) {
		ViewGroup layout = (ViewGroup) findViewById(viewId);
		if (layout == null) {
			return;
		}
		MMAdView adView = new MMAdView(this);
		// The ad id is read from the subclass configuration on each call.
		adView.setApid(getConfiguration().getMMEDIA_ADSID());
		layout.addView(adView);
		adView.getAd();
	}

	/**
	 * Text of the TextView, "" when there is none.
	 */
	public abstract String getTextView(int iTextView);

	/**
	 * Sets text and colour of the TextView; false when there is none.
	 */
	public abstract boolean setTextView(int iTextView, String strText, int iColor);

	/**
	 * Sets only the text of the TextView, keeping its colour.
	 */
	public void setTextView(int iTextView, String strText) {
		// Unlike the abstract overload, this gives no feedback when the view is missing.
		TextView tv = (TextView) findViewById(iTextView);
		if (tv != null) {
			tv.setText(strText);
		}
	}

	/**
	 * Short toast.
	 */
	public void setNotification(Context ctx, String message) {
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Dialog with a title, the message and an OK button that closes it.
	 */
	public void showMessage(Context ctx, String message, String title) {
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.btOK, null).show();
	}

	/**
	 * True when the active network is connected and not roaming.
	 */
	@SuppressWarnings("deprecation")
	public static boolean haveInternet(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both mean no internet.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Roaming counts as no internet, even when connected.
		return info != null && info.isConnected() && !info.isRoaming();
	}

}
