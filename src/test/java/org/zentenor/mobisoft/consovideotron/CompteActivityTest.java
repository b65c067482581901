/*
 * Drives the account editor CompteActivity the way the settings screen does. open passes the
 * account as JSON plus a row index in the intent. save clicks save, waits for the activity to
 * finish after its provider lookups on the local server, and decodes the account from the result
 * intent. The tests cover caps and providers taken from EBox and from a Videotron user key,
 * cancelling, the warning for the bare "VL" number, the default description and the colour picker.
 */
package org.zentenor.mobisoft.consovideotron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zentenor.lib.myvideotron.datamodel.CompteBean;
import org.zentenor.lib.myvideotron.helper.CompteHelper;
import org.zentenor.mobisoft.AppTestRunner;
import org.zentenor.mobisoft.Fixture;
import org.zentenor.mobisoft.consotronapplib.R;

@RunWith(AppTestRunner.class)
public class CompteActivityTest {

	@Rule
	public Fixture fixture = new Fixture();

	/** The editor opened on row index with the account, as the settings screen opens it. */
	static CompteActivity open(CompteBean c, int index) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CompteActivity.class);
		// The row index comes back unchanged in the result, as the assertion on index 2 below
		// shows.
		i.putExtra("SETTINGS_COMPTE_JSON", CompteHelper.serialize(c));
		i.putExtra("id", index);
		return Robolectric.buildActivity(CompteActivity.class, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks save, runs the two lookups to the end and returns the account handed back. */
	static CompteBean save(CompteActivity a) throws Exception {
		a.findViewById(R.id.btSettingsSauver).performClick();
		// The lookups run in the background, so the wait lasts until the activity has called
		// finish after them.
		Fixture.waitFor(a::isFinishing);
		// A cancel would give RESULT_CANCELED and no account extra, so the code is checked before
		// decoding.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return CompteHelper.deserialize(shadowOf(a).getResultIntent().getStringExtra("SETTINGS_COMPTE_JSON"));
	}

	@Test
	public void saveTakesTheCapFromEBoxThenFromTheVideotronKey() throws Exception {
		fixture.accounts(Fixture.account("EB1234", "EBOX", "", 200), Fixture.account("VL123456", "VIDEOTRON", "ABC123", 150));

		// Cap "60" and provider "VI" are the values the save should replace; the EBox answer gives
		// 200 and EBOX.
		CompteBean eb = Fixture.compte("EB1234", "VI", "60");
		eb.setAfficheCalculTotalRestant(true);
		CompteActivity a = open(eb, 2);
		assertEquals("Home EB1234", text(a, R.id.descriptionEDT));
		assertEquals("EB1234", text(a, R.id.compteVideotronEDT));
		assertEquals("60", text(a, R.id.plafondConsommationEDT));
		assertTrue(((CheckBox) a.findViewById(R.id.cbAfficheTotalRestant)).isChecked());
		CompteBean saved = save(a);
		assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("id", -1));
		assertEquals("200", saved.getStrPlafondConsommationCourant());
		assertEquals("EBOX", saved.getStrProviderCourant());
		// No user key was given, so the key stays inactive.
		assertFalse(saved.isVideotronUserKeyActive());
		assertTrue(saved.isAfficheCalculTotalRestant());

		CompteBean vl = Fixture.compte("VL123456", "VI", "60");
		// With a key the server knows, the Videotron lookup gives cap 150 and marks the key
		// active.
		vl.setStrVideotronUserKey("ABC123");
		a = open(vl, 0);
		assertEquals("ABC123", text(a, R.id.userKeyEDT));
		saved = save(a);
		assertEquals("150", saved.getStrPlafondConsommationCourant());
		assertEquals("VIDEOTRON", saved.getStrProviderCourant());
		assertTrue(saved.isVideotronUserKeyActive());
		assertEquals("ABC123", saved.getStrVideotronUserKey());

		// a key the server doesn't know leaves the cap as typed and the key inactive
		vl.setStrVideotronUserKey("NOPE");
		a = open(vl, 0);
		((TextView) a.findViewById(R.id.plafondConsommationEDT)).setText("80");
		saved = save(a);
		assertEquals("80", saved.getStrPlafondConsommationCourant());
		assertEquals("VI", saved.getStrProviderCourant());
		assertFalse(saved.isVideotronUserKeyActive());
	}

	@Test
	public void cancelSampleNumberAndDefaultDescription() throws Exception {
		CompteActivity a = open(Fixture.compte("VL555", "VI", "60"), 0);
		a.findViewById(R.id.btSettingsAnnuler).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(shadowOf(a).getResultIntent().getStringExtra("SETTINGS_COMPTE_JSON"));

		// the sample number only warns
		a = open(Fixture.compte("VL", "VI", "60"), -1);
		a.findViewById(R.id.btSettingsSauver).performClick();
		// The alert is shown through the main looper, so the looper is run before the latest
		// dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.account_null), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(a.isFinishing());

		// an empty description gets the default one
		a = open(Fixture.compte("VL555", "VI", "60"), 0);
		((TextView) a.findViewById(R.id.descriptionEDT)).setText("");
		assertEquals(a.getString(R.string.label_account_default_description), save(a).getStrDescriptionCourant());
	}

	@Test
	public void colourPickerAndRestore() throws Exception {
		CompteActivity a = open(Fixture.compte("VL555", "VI", "60"), 0);

		// Restore sets the background to 0x00FFFFFF, which is transparent in ARGB, rather than the
		// account's opaque white.
		a.findViewById(R.id.btColorRestore).performClick();
		assertEquals(0x00FFFFFF, ((ColorDrawable) a.findViewById(R.id.rlCompte).getBackground()).getColor());

		a.findViewById(R.id.btColor).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the third item of the picker list and confirms; both the background and the saved
		// account take the colour the test expects for that item.
		shadowOf(picker).clickOnItem(2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFFD6EAF8, ((ColorDrawable) a.findViewById(R.id.rlCompte).getBackground()).getColor());
		assertEquals(0xFFD6EAF8, save(a).getBgcolorCourant());
	}
}
