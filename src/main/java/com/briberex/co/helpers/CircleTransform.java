package com.briberex.co.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the loaded bitmap to its centred circle.
 */
public class CircleTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap cuadrado = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
				(source.getHeight() - size) / 2, size, size);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(cuadrado, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		float r = size / 2f;
		new Canvas(bitmap).drawCircle(r, r, r, paint);
		// Picasso requires the source to be recycled when a new bitmap is returned.
		if (cuadrado != source) {
			cuadrado.recycle();
		}
		source.recycle();
		return bitmap;
	}

	@Override
	public String key() {
		return "circle";
	}
}
