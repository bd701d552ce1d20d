package com.rennenia.applib.fa4u;

import android.graphics.Bitmap;

/**
 * A recommended app shown by {@link FrontApp4YouDialog}: its image, link and package name.
 */
public class FrontApp4You {
	private final Bitmap image;
	private final String link;
	private final String packageName;

	public FrontApp4You(Bitmap image, String link, String packageName) {
		this.image = image;
		this.link = link;
		this.packageName = packageName;
	}

	public Bitmap getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}

	public String getPackageName() {
		return packageName;
	}
}
