/*
 * Draws its layers as a normal LayerDrawable, then strokes a rounded border over them. The border
 * is inset so it stays fully inside the drawable's bounds.
 */
package com.zenravel.client.android.mobyk.fix;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Layers of an element background with a border drawn over them, inside their bounds.
 */
public class FixLayerDrawableCustomShape extends LayerDrawable {

	/** Paint of the border */
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Width of the border in pixels, no border when 0 */
	private final int borderWidth;
	/** Radius of the corners of the border in pixels */
	private final int cornerRadius;

	/**
	 * @param	layers			background layers, the first at the bottom
	 * @param	borderColor		colour of the border
	 * @param	borderWidth		width of the border in pixels
	 * @param	cornerRadius	radius of the corners of the border in pixels
	 */
	public FixLayerDrawableCustomShape(Drawable[] layers, int borderColor, int borderWidth, int cornerRadius) {
		super(layers);
		this.borderWidth = borderWidth;
		this.cornerRadius = cornerRadius;
		// STROKE draws only the outline, leaving the layers below visible.
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// A width of 0 or less draws only the layers.
		if (borderWidth > 0) {
			// The stroke is centred on the rectangle, so it is inset by half the width to stay inside.
			float half = borderWidth / 2f;
			RectF rect = new RectF(getBounds());
			// For example a width of 4 on bounds (0,0,100,50) strokes the rect (2,2,98,48), so the
			// stroke covers 0 to 4 and 96 to 100 and stays inside.
			rect.inset(half, half);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
		}
	}
}
