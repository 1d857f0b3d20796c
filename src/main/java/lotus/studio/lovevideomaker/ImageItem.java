/*
 * A plain holder whose public fields the screens fill in and read directly.
 */
package lotus.studio.lovevideomaker;

import android.graphics.Bitmap;

/**
 * A chosen photo: its file, and once the editor has decoded it, its scaled bitmap.
 */
public class ImageItem {
	public Bitmap bitmap;
	public String path;
}
