/*
 * Holds the image to share, as a bitmap or a file path.
 */
package com.zalrilin.sdks.beans;

import android.graphics.Bitmap;

public class ShareInfo {
	public Bitmap bitmap;
	public String img_path;
}
