/*
 * Draws a round close icon: a black disc, a white disc 10 px smaller in radius on top of it, and a
 * black X inset from the corners. The three paints are built once in the constructor and reused on
 * every draw.
 */
package com.dalvirel.android.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CloseButtonView extends View
{
	/**
	 * In raw pixels, not dp: for a 64 px button (32 dp at density 2), each stroke of the X runs
	 * from 20 to 44 on both axes.
	 */
	private final int LINE_OFFSET = 20;

	private Paint blackCirclePaint;
	private Paint whiteCirclePaint;
	private Paint linePaint;

	public CloseButtonView(Context context)
	{
		super(context);

		blackCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blackCirclePaint.setColor(Color.BLACK);
		blackCirclePaint.setStyle(Paint.Style.FILL);
		blackCirclePaint.setStrokeWidth(1);

		whiteCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whiteCirclePaint.setColor(Color.WHITE);
		whiteCirclePaint.setStyle(Paint.Style.FILL);
		whiteCirclePaint.setStrokeWidth(1);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.BLACK);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(4);
	}

	@Override
	protected void onDraw(Canvas c)
	{
		super.onDraw(c);

		// Nothing is drawn while the view or any ancestor is hidden.
		if (!isShown())
			return;

		// The radius is taken from the height, so on a view wider than it is tall the circle still
		// fits vertically, and the black ring is 10 px wide.
		c.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, blackCirclePaint);
		c.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2 - 10, whiteCirclePaint);

		c.drawLine(LINE_OFFSET, LINE_OFFSET, getWidth() - LINE_OFFSET, getHeight() - LINE_OFFSET, linePaint);
		c.drawLine(LINE_OFFSET, getHeight() - LINE_OFFSET, getWidth() - LINE_OFFSET, LINE_OFFSET, linePaint);
	}
}
