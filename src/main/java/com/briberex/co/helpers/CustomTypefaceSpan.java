/*
 * Sets a typeface and a size given in sp, converted once to pixels with the display metrics of the
 * context passed in. Measuring and drawing apply the same two values, so layout matches what is
 * drawn.
 */
package com.briberex.co.helpers;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;

/**
 * Span that draws its text in the given typeface at the given size in sp.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface newType;
	private final float size;

	public CustomTypefaceSpan(Context context, String family, Typeface type, int sizeSp) {
		super(family);
		newType = type;
		// For example, 16 sp at a scaled density of 2.0 gives 32 px.
		size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, context.getResources().getDisplayMetrics());
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		apply(ds);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint);
	}

	private void apply(Paint paint) {
		paint.setTypeface(newType);
		paint.setTextSize(size);
	}
}
