/*
 * Static fields that every screen reads and writes directly. Nothing resets them except the code
 * that uses them, so they last as long as the process.
 */
package lotus.studio.util;

import java.util.ArrayList;

import lotus.studio.lovevideomaker.ImageItem;
import lotus.studio.lovevideomaker.R;
import lotus.studio.lovevideomaker.TextInfo;

/**
 * State that the screens share: the chosen photos, their decoded bitmaps, the text stickers, the
 * music choice, and the drawables of the strips. Index 0 of frames and overlays means "none".
 */
public class AppData {
	/**
	 * Photos in the order the launcher shows them, each with a file path.
	 */
	public static ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();
	public static ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
	public static ArrayList<TextInfo> textItems = new ArrayList<TextInfo>();
	public static boolean isMusicSelected;
	public static String selectedMusicPath;
	/**
	 * Each frame's full drawable and its thumbnail sit at the same index in frameResIds and
	 * frameThumbResIds.
	 */
	public static int[] frameResIds = { R.drawable.frame_thumb_0, R.drawable.frame_1,
			R.drawable.frame_2 };
	public static int[] frameThumbResIds = { R.drawable.frame_thumb_0, R.drawable.frame_thumb_1,
			R.drawable.frame_thumb_2 };
	public static int[] overlayResIds = { R.drawable.overlay_0, R.drawable.overlay_1,
			R.drawable.overlay_2 };
	public static int[] stickerResIds = { R.drawable.sticker_1, R.drawable.sticker_2,
			R.drawable.sticker_3 };
}
