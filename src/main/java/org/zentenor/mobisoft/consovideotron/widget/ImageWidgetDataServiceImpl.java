/*
 * Binds the shared widget data service to this app: its two overrides return this package's
 * ActivityMain and SettingsActivity classes, not the library's.
 */
package org.zentenor.mobisoft.consovideotron.widget;

import org.zentenor.mobisoft.consotronapplib.widget.ImageWidgetDataService;
import org.zentenor.mobisoft.consovideotron.ActivityMain;
import org.zentenor.mobisoft.consovideotron.SettingsActivity;

public class ImageWidgetDataServiceImpl extends ImageWidgetDataService {

	@Override
	public Class getActivityMainClass() {
		return ActivityMain.class;
	}

	@Override
	public Class getSettingsClass() {
		return SettingsActivity.class;
	}


}
