/*
 * Exercises the account settings screen: listing saved accounts, tapping to change the active one,
 * adding and editing through the account editor, deleting with confirmation, and the result code
 * returned on close. The helpers act the way a user would. row builds a list row through the
 * adapter, tap clicks it, contextItem hands onContextItemSelected a menu item carrying
 * AdapterContextMenuInfo, and edit round-trips an account as JSON through the editor's result.
 * Each action idles the main looper so dialog and list updates apply before assertions, and saved
 * state is read back with Fixture.loadSettings.
 */
package org.zentenor.mobisoft.consovideotron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zentenor.lib.bean.SettingsConsoBean;
import org.zentenor.lib.myvideotron.datamodel.CompteBean;
import org.zentenor.lib.myvideotron.helper.CompteHelper;
import org.zentenor.mobisoft.AppTestRunner;
import org.zentenor.mobisoft.Fixture;
import org.zentenor.mobisoft.consotronapplib.R;

@RunWith(AppTestRunner.class)
public class SettingsTest {

	@Rule
	public Fixture fixture = new Fixture();

	/** The settings screen as the dashboard opens it. */
	static SettingsActivity open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
		// This "CALLER" extra matches how the dashboard opens the screen; the widget test opens
		// the same activity with a configure intent instead.
		i.putExtra("CALLER", "CALLER_APP_CONFIGURATION");
		return Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
	}

	static View row(SettingsActivity a, int position) {
		ListView list = a.findViewById(R.id.listComptes);
		// With a null convertView the adapter builds a fresh row, so each call shows the adapter's
		// current data.
		return list.getAdapter().getView(position, null, list);
	}

	static void tap(SettingsActivity a, int position) {
		ListView list = a.findViewById(R.id.listComptes);
		// The position doubles as the row id.
		list.performItemClick(row(a, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A context menu item of the list, as long-pressing row position and choosing id gives. */
	static void contextItem(SettingsActivity a, int id, int position) {
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(a, position), position, position);
		// The anonymous RoboMenuItem overrides getMenuInfo to return the row's
		// AdapterContextMenuInfo, the same information a long press supplies.
		a.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Edits row position through the context menu; the editor returns the row's account after change. */
	static void edit(SettingsActivity a, int position, Consumer<CompteBean> change) {
		contextItem(a, R.id.id_compte_modifier, position);
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// The editor receives the account as JSON under "SETTINGS_COMPTE_JSON", and the same key
		// carries the changed account back with RESULT_OK.
		CompteBean c = CompteHelper.deserialize(started.intent.getStringExtra("SETTINGS_COMPTE_JSON"));
		change.accept(c);
		// Delivers the result as if the editor had finished; a no-op change sends back an equal
		// account.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putExtra("SETTINGS_COMPTE_JSON", CompteHelper.serialize(c)));
	}

	static int close(SettingsActivity a) {
		a.findViewById(R.id.btClose).performClick();
		assertTrue(a.isFinishing());
		// The result code is read after the close button has finished the activity; the tests
		// compare it with 900, 901 or 902.
		return shadowOf(a).getResultCode();
	}

	static void twoAccounts() {
		CompteBean vl = Fixture.compte("VL111", "VIDEOTRON", "150");
		CompteBean eb = Fixture.compte("EB222", "EBOX", "200");
		// VL111 is saved first and is shown as the active row in the first test.
		Fixture.saveSettings(vl, eb);
	}

	static boolean isActiveRow(View row) {
		TextView name = row.findViewById(R.id.v_nom);
		// A row counts as active only when its name is bold and its background is rgb(92, 184,
		// 92). The cast throws if the background is not a ColorDrawable.
		return name.getTypeface() != null && name.getTypeface().getStyle() == Typeface.BOLD
				&& ((ColorDrawable) row.getBackground()).getColor() == android.graphics.Color.rgb(92, 184, 92);
	}

	@Test
	public void listsAccountsTapMakesActiveAndAddRunsTheEditor() throws Exception {
		twoAccounts();
		SettingsActivity a = open();

		View vl = row(a, 0), eb = row(a, 1);
		assertEquals(2, ((ListView) a.findViewById(R.id.listComptes)).getCount());
		assertTrue(isActiveRow(vl));
		assertFalse(isActiveRow(eb));
		// Inactive rows get a ColorDrawable of colour 0, which is fully transparent.
		assertEquals(0, ((ColorDrawable) eb.getBackground()).getColor());
		assertEquals("Home VL111", ((TextView) vl.findViewById(R.id.v_nom)).getText().toString());
		assertEquals("Videotron", ((TextView) vl.findViewById(R.id.tvProvider)).getText().toString());
		assertEquals("eBox", ((TextView) eb.findViewById(R.id.tvProvider)).getText().toString());
		// The user key section is visible for the "VIDEOTRON" account and gone for the "EBOX" one.
		assertEquals(View.VISIBLE, vl.findViewById(R.id.rlUserKey).getVisibility());
		assertEquals(View.GONE, eb.findViewById(R.id.rlUserKey).getVisibility());

		// a tap makes the account active, saved at once
		tap(a, 1);
		// A tap saves the new active account at once, before the screen closes.
		assertEquals("EB222", Fixture.loadSettings().getStrCompteActif());
		assertTrue(isActiveRow(row(a, 1)));
		assertFalse(isActiveRow(row(a, 0)));

		// add: the options menu opens the editor; its saved account joins the list
		shadowOf(a).clickMenuItem(R.id.id_compte_ajouter);
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// The editor is started with request code 1000, both for adding and for editing.
		assertEquals(1000, started.requestCode);
		assertEquals(CompteActivity.class.getName(), started.intent.getComponent().getClassName());
		// The editor is built from the intent the settings screen started, and its result code and
		// intent are then forwarded through receiveResult, so the whole add path runs without a
		// real activity stack.
		CompteActivity editor = Robolectric.buildActivity(CompteActivity.class, started.intent).setup().get();
		((TextView) editor.findViewById(R.id.compteVideotronEDT)).setText("VL333");
		editor.findViewById(R.id.btSettingsSauver).performClick();
		// Saving finishes the editor asynchronously; waiting for isFinishing ensures the result is
		// set before it is forwarded.
		Fixture.waitFor(editor::isFinishing);
		shadowOf(a).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		assertEquals(3, ((ListView) a.findViewById(R.id.listComptes)).getCount());
		SettingsConsoBean saved = Fixture.loadSettings();
		// The new account is appended at index 2, and adding leaves the active account unchanged.
		assertEquals("VL333", saved.getComptes().get(2).getStrCompteVideotronCourant());
		assertEquals("EB222", saved.getStrCompteActif());
		// The earlier tap makes the close return 902.
		assertEquals(902, close(a));
	}

	@Test
	public void editAndDeleteThroughTheContextMenu() {
		twoAccounts();
		SettingsActivity a = open();

		// edit hands the row's account to the editor
		contextItem(a, R.id.id_compte_modifier, 1);
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1000, started.requestCode);
		assertEquals(CompteActivity.class.getName(), started.intent.getComponent().getClassName());
		// The "id" extra is the edited row's position; a new account gets -1, as the first-run
		// test shows.
		assertEquals(1, started.intent.getIntExtra("id", -1));
		CompteBean c = CompteHelper.deserialize(started.intent.getStringExtra("SETTINGS_COMPTE_JSON"));
		assertEquals("EB222", c.getStrCompteVideotronCourant());
		assertEquals("200", c.getStrPlafondConsommationCourant());
		assertEquals("EBOX", c.getStrProviderCourant());
		// The editor receives 0xFFFFFFFF, opaque white, as this account's colour.
		assertEquals(0xFFFFFFFF, c.getBgcolorCourant());

		// delete asks first; cancel keeps the account
		contextItem(a, R.id.id_compte_supprimer, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.message_annuler_effacer), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the button's handler run before the settings are read back.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, Fixture.loadSettings().getComptes().size());

		// OK removes it; the deleted account was active, so the first remaining one becomes active
		contextItem(a, R.id.id_compte_supprimer, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SettingsConsoBean saved = Fixture.loadSettings();
		assertEquals(1, saved.getComptes().size());
		// Row 0 held the active VL111, so after it is deleted the remaining EB222 becomes active.
		assertEquals("EB222", saved.getStrCompteActif());
		assertTrue(isActiveRow(row(a, 0)));

		// the last account can't be deleted
		contextItem(a, R.id.id_compte_supprimer, 0);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.message_one_account_needed), shadowOf(refused).getMessage().toString());
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The refusal leaves the single account in place.
		assertEquals(1, Fixture.loadSettings().getComptes().size());
	}

	@Test
	public void closeReturns900Or901Or902ByWhatChanged() {
		twoAccounts();
		// Opening and closing with no action returns 900.
		assertEquals(900, close(open()));

		// an edit that changes nothing
		SettingsActivity a = open();
		edit(a, 0, c -> { });
		// An edit that returns an equal account still counts as no change.
		assertEquals(900, close(a));

		// description, colour or "show remaining" of an edited account: data update
		a = open();
		edit(a, 1, c -> c.setStrDescriptionCourant("Cottage"));
		assertEquals(901, close(a));
		a = open();
		edit(a, 1, c -> c.setBgcolorCourant(0xFFD6EAF8));
		assertEquals(901, close(a));
		a = open();
		edit(a, 1, c -> c.setAfficheCalculTotalRestant(true));
		assertEquals(901, close(a));
		assertTrue(Fixture.loadSettings().getComptes().get(1).isAfficheCalculTotalRestant());

		// a changed cap or number (the active one's stays active), or a tap (even on the active
		// row): full update
		a = open();
		edit(a, 1, c -> c.setStrPlafondConsommationCourant("400"));
		assertEquals(902, close(a));
		// Besides the 902, the new cap is saved for that account.
		assertEquals("400", Fixture.loadSettings().getComptes().get(1).getStrPlafondConsommationCourant());
		a = open();
		edit(a, 0, c -> c.setStrCompteVideotronCourant("VL112"));
		assertEquals(902, close(a));
		SettingsConsoBean saved = Fixture.loadSettings();
		// Renumbering the active account keeps it active under its new number.
		assertEquals("VL112", saved.getStrCompteActif());
		assertEquals("VL112", saved.getComptes().get(0).getStrCompteVideotronCourant());
		assertEquals(2, saved.getComptes().size());
		a = open();
		tap(a, 0);
		// A tap returns 902 even when it hits the row that is already active.
		assertEquals(902, close(a));

		// a tap is kept through a later edit that changes nothing
		a = open();
		tap(a, 1);
		edit(a, 0, c -> { });
		assertEquals(902, close(a));

		// a data update wins over a later tap
		a = open();
		edit(a, 1, c -> c.setStrDescriptionCourant("Office"));
		tap(a, 0);
		// Order matters: a tap followed by a no-op edit gives 902, but a description edit followed
		// by a tap gives 901, so the later step decides rather than the higher code.
		assertEquals(901, close(a));
	}

	@Test
	public void firstRunOpensTheEditorAtOnce() {
		SettingsActivity a = open();
		// With no account saved in this test, opening the screen starts the editor at once, with
		// request 1000, id -1 and an account whose number is just "VL".
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(1000, started.requestCode);
		assertEquals(-1, started.intent.getIntExtra("id", 0));
		assertEquals("VL", CompteHelper.deserialize(started.intent.getStringExtra("SETTINGS_COMPTE_JSON")).getStrCompteVideotronCourant());
	}
}
