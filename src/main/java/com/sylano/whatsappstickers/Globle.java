/*
 * Static fields that share bitmaps and a crop flag between screens, outliving each activity.
 */
package com.sylano.whatsappstickers;

import android.graphics.Bitmap;

public class Globle {

	public static Bitmap imgSaveImage;
	public static Bitmap imgCropImageView;
	public static Bitmap imgMainImagePublic;
	public static boolean isCrop=false;
}
