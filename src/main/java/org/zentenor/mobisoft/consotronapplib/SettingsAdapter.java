/*
 * Binds each account map to a row through SimpleAdapter, then styles the row. The row whose
 * account number equals the active account in CacheManager settings gets the second colour and
 * bold text; other rows are transparent with normal text. It also shows the user-key area and a
 * provider label depending on the provider code. items is the list the activity refills, so
 * notifyDataSetChanged redraws rows against the current active account.
 */
package org.zentenor.mobisoft.consotronapplib;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.zentenor.mobisoft.consotronapplib.cache.CacheManager;

public class SettingsAdapter extends SimpleAdapter implements Constantes {

	List<HashMap<String, String>> items;
	private Context mContext;

	/**
	 * Indexed by colorPos: 0 is transparent and 1 is VERT for the active account.
	 */
	private int[] colors = new int[] { 0, VERT };

	// +++
	// si l'item est le compte actif, change la couleur de l'item en VERT
	// Default: transparent
	public SettingsAdapter(Context context,	List<HashMap<String, String>> items, int resource, String[] from, int[] to) {

		super(context, items, resource, from, to);
		mContext = context;
		this.items = items;
	}

	/**
	 * Each style is set in both branches because SimpleAdapter can reuse convertView; otherwise a
	 * row could keep the bold text or background of another row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = super.getView(position, convertView, parent);

		int colorPos = 0; // Transparent si non trouvé

		// ---- Vérifie si l'item est le compte courant ou non
		if (items.get(position) != null) {
			if (items.get(position).get("consoVideotron") != null) {
				if (CacheManager.getSettings().getStrCompteActif() != null) {
					
					String status = items.get(position).get("consoVideotron");
					String actif = CacheManager.getSettings().getStrCompteActif();
					
					if (status.equals(actif)) {
						colorPos = 1;
					}
					
				}
			}
		}

		// ----- Défini les texte en GRAS
		TextView tv = (TextView) view.findViewById(R.id.v_nom);
		TextView tv_num = (TextView) view.findViewById(R.id.v_vlnumber);
		TextView tv_capacity = (TextView) view.findViewById(R.id.v_capacity);

		if (colorPos == 1) {
			tv.setTypeface(null, Typeface.BOLD);
			tv_num.setTypeface(null, Typeface.BOLD);
			tv_capacity.setTypeface(null, Typeface.BOLD);
		} else {
			tv.setTypeface(null, Typeface.NORMAL);
			tv_num.setTypeface(null, Typeface.NORMAL);
			tv_capacity.setTypeface(null, Typeface.NORMAL);
		}
		
		// ------------------
		// --- Affiche la zone de clé utilisateur sous condition.					
		RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rlUserKey);
		// The user-key area is shown only for one provider code and hidden for all others.
		if (!items.get(position).get("PROVIDER").equals("VIDEOTRON")) {
			rl.setVisibility(View.GONE);
		}
		else {
			rl.setVisibility(View.VISIBLE);
		}

		// ------------------
		// --- Affiche le nom du provider
		try {
			TextView tvProvider = (TextView) view.findViewById(R.id.tvProvider);
			if (tvProvider != null) {
				if (items.get(position).get("PROVIDER").equals("VIDEOTRON")) {
					tvProvider.setText("Videotron");
				}
				else if (items.get(position).get("PROVIDER").equals("EBOX")) {
					tvProvider.setText("eBox");
				}
				else if (items.get(position).get("PROVIDER").equals("VI")) {
					tvProvider.setText("N/A");
				}				
			}			
		} catch (Exception e ) {}		
				
		view.setBackgroundColor(colors[colorPos]);

		return view;
	}
}
