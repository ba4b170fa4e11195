/*
 * Stands for a file type rather than a file: it has no path, a label taken from the type's display
 * name, and a preferred height from a fixed table.
 */
package com.android.carl.Media.thumbnail;

import android.content.Context;

import com.android.carl.carllib.util.FileTypeClassifier;

public class TypedItem extends MediaItem {
	String label;
	int type;

	public TypedItem(Context context, int type) {
		super(context);
		this.type = type;
		label = FileTypeClassifier.getTypeName(context, type);
	}

	@Override
	public int getPreferredHeight() {
		switch (type) {
		case 1:
			return 201;
		case 2:
			return 301;
		case 4:
			return 251;
		case 8:
			return 91;
		case 16:
			return 61;
		case 64:
			return 51;
		case 128:
			return 1;
		}

		// Types outside the table get 0.
		return 0;
	}

	public String getTitle() {
		return label;
	}

}
