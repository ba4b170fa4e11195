package com.android.carl.Media.bitmap;

import android.graphics.Matrix;

public class MatrixUtil {

	/** Scales a srcWidth by srcHeight picture to exactly fill dstWidth by dstHeight. */
	public static Matrix createScaleMatrix(int dstWidth, int dstHeight, int srcWidth, int srcHeight) {
		Matrix matrix = new Matrix();
		matrix.setScale((float) dstWidth / srcWidth, (float) dstHeight / srcHeight);
		return matrix;
	}
}
