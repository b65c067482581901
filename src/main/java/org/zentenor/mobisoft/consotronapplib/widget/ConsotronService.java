/*
 * Callbacks that a widget service implements to define, start and update widgets, each given the
 * array of all widget ids and a single widget id.
 */
package org.zentenor.mobisoft.consotronapplib.widget;

public interface ConsotronService {

	public abstract void onWidgetDefine(int[] allWidgetIds, int appWidgetId);
	
	public abstract void onWidgetStart(int[] allWidgetIds, int appWidgetId);
	
	public abstract void doWidgetUpdate(int[] allWidgetIds, int appWidgetId);


}
