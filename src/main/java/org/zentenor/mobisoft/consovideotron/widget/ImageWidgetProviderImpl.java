/*
 * Concrete widget provider for this app, naming itself and ImageWidgetDataServiceImpl as the
 * classes the shared ImageWidgetProvider uses.
 */
package org.zentenor.mobisoft.consovideotron.widget;

import org.zentenor.mobisoft.consotronapplib.widget.ImageWidgetProvider;

public class ImageWidgetProviderImpl extends ImageWidgetProvider {


	@Override
	public Class getImageWidgetDataServiceClass() {
		return ImageWidgetDataServiceImpl.class;
	}

	@Override
	public Class getImageWidgetProviderClass() {
		return ImageWidgetProviderImpl.class;
	}
	
}
