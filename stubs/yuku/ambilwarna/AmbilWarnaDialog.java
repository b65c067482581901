package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the AmbilWarna colour picker library: a plain dialog where the colour is chosen
 * from a short list of light colours, so text stays readable on it.
 */
public class AmbilWarnaDialog {

	public interface OnAmbilWarnaListener {
		void onOk(AmbilWarnaDialog dialog, int color);

		void onCancel(AmbilWarnaDialog dialog);
	}

	private static final String[] NAMES = { "White", "Light yellow", "Light blue", "Light green", "Light grey" };
	private static final int[] COLORS = { 0xFFFFFFFF, 0xFFFFF9C4, 0xFFD6EAF8, 0xFFDCEDC8, 0xFFE0E0E0 };

	private final AlertDialog dialog;
	/**
	 * The colour OK reports: the given one until an item is picked.
	 */
	private int color;

	public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
		this.color = color;
		// A colour not in the list checks no item; the library's picker opens on any colour.
		int checked = -1;
		for (int i = 0; i < COLORS.length; i++) {
			if (COLORS[i] == color) {
				checked = i;
			}
		}
		dialog = new AlertDialog.Builder(context)
				.setSingleChoiceItems(NAMES, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						AmbilWarnaDialog.this.color = COLORS[which];
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onOk(AmbilWarnaDialog.this, AmbilWarnaDialog.this.color);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.create();
	}

	public void show() {
		dialog.show();
	}

	public AlertDialog getDialog() {
		return dialog;
	}
}
