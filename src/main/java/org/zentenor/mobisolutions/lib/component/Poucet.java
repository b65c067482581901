/*
 * Draws a row of page dots sized from screen density. setNbCailloux changes the count and so the
 * size; setIndicateurActif changes only the highlight.
 */
package org.zentenor.mobisolutions.lib.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator: one dot per page, centred, the active page's dot in another colour.
 */
public class Poucet extends View {

	private static final int COLOR_DOT = 0xFFBBBBBB;
	private static final int COLOR_ACTIVE = 0xFF33B5E5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float spacing;

	private int nbCailloux;
	private int indicateurActif;

	public Poucet(Context context) {
		this(context, null);
	}

	public Poucet(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// The radius is 4 dp and centres are 12 dp apart; at density 2 that is 8 and 24 pixels.
		radius = 4 * density;
		spacing = 12 * density;
		paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Number of dots.
	 */
	public void setNbCailloux(int nbCailloux) {
		this.nbCailloux = nbCailloux;
		// The measured width depends on the count, so a new layout pass is needed, not only a
		// redraw.
		requestLayout();
		invalidate();
	}

	/**
	 * Index (from 0) of the highlighted dot.
	 */
	public void setIndicateurActif(int indicateurActif) {
		this.indicateurActif = indicateurActif;
		invalidate();
	}

	public int getIndicateurActif() {
		return indicateurActif;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight()
				+ (int) Math.ceil(Math.max(0, nbCailloux - 1) * spacing + 2 * radius);
		int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(4 * radius);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (nbCailloux <= 0) {
			return;
		}
		int left = getPaddingLeft();
		int top = getPaddingTop();
		float contentWidth = getWidth() - left - getPaddingRight();
		float contentHeight = getHeight() - top - getPaddingBottom();
		float cy = top + contentHeight / 2;
		// The first centre is placed so the row is centred: content 100 wide with 3 dots gives x =
		// (100 - 24) / 2 = 38, and dots at 38, 50 and 62.
		float x = left + (contentWidth - (nbCailloux - 1) * spacing) / 2;
		for (int i = 0; i < nbCailloux; i++) {
			// An index outside 0 to n-1 leaves every dot in the plain colour.
			paint.setColor(i == indicateurActif ? COLOR_ACTIVE : COLOR_DOT);
			canvas.drawCircle(x + i * spacing, cy, radius, paint);
		}
	}

}
