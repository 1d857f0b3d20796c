/*
 * Static helpers that share one frames folder and one square size. prepareTempFolder empties the
 * folder that saveImage writes frames to. combineBitmaps builds a frame at the size of its sticker
 * layer, from a photo that scaleBitmap fitted into the square and from layers that fitToScreen
 * stretched to it. Every size is taken from the screen width at the time of the call.
 */
package lotus.studio.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lotus.studio.lovevideomaker.R;

/**
 * Sizes, folders and bitmap helpers of the editor. The preview and every video frame are a square
 * as wide as the screen.
 */
public class Utils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Fits the photo inside the screen-wide square, keeping its shape.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, Context context, Activity activity) {
		int size = getScreenWidth(context);
		// The smaller ratio keeps both sides inside the square; a 160x120 photo on a 320 px screen
		// scales by 2 to 320x240, leaving bands above and below.
		float scale = Math.min((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
		// Math.max(1, ...) stops a very thin photo from rounding to a zero side, which
		// createScaledBitmap rejects.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/**
	 * Stretches a frame or overlay to the screen-wide square.
	 */
	public static Bitmap fitToScreen(Bitmap bitmap, Context context) {
		int size = getScreenWidth(context);
		// Both sides become the screen width, so an image of another shape is distorted rather
		// than cropped.
		return Bitmap.createScaledBitmap(bitmap, size, size, true);
	}

	/**
	 * A square of the strips' 64 dp.
	 */
	public static Bitmap createThumbnail(Bitmap bitmap, Context context) {
		// At density 2, 64 dp is 128 px; the photo is stretched, not cropped, to that square.
		int size = Math.round(64 * context.getResources().getDisplayMetrics().density);
		return Bitmap.createScaledBitmap(bitmap, size, size, true);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * Where the render saves its frames, IMG_000.jpg and on, for ffmpeg to read back.
	 */
	public static File getTempImageDir(Context context) {
		return new File(context.getCacheDir(), "frames");
	}

	/**
	 * Makes the frame folder and empties it of an earlier render's frames.
	 */
	public static void prepareTempFolder(Context context) {
		File dir = getTempImageDir(context);
		dir.mkdirs();
		for (File file : dir.listFiles()) {
			file.delete();
		}
	}

	public static void saveImage(Bitmap bitmap, String name, Context context) {
		// The caller supplies the number part of the name; a file with the same name is replaced.
		File file = new File(getTempImageDir(context), "IMG_" + name + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 90; a failed write is only logged, so that frame is left out of the
			// folder.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the photo centred on the stickers' square, then the overlay, the frame and the
	 * stickers over it; a null layer is left out.
	 */
	public static Bitmap combineBitmaps(Bitmap image, Bitmap filter, Bitmap frame, Bitmap stickers) {
		// The result takes its size from the stickers layer, so stickers must be non-null even
		// though the other layers may be null.
		Bitmap result = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// Black fills the bands that a short or narrow photo leaves; a 320x240 photo on a 320x320
		// square is drawn at y = 40.
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(image, (result.getWidth() - image.getWidth()) / 2f,
				(result.getHeight() - image.getHeight()) / 2f, null);
		// Drawn in the order overlay, frame, stickers, so the stickers end up on top; each is
		// placed at 0,0 at its own size.
		for (Bitmap layer : new Bitmap[] { filter, frame, stickers }) {
			if (layer != null) {
				canvas.drawBitmap(layer, 0, 0, null);
			}
		}
		return result;
	}

	/**
	 * The app's folder on the external storage, named after the app, that holds the videos.
	 */
	public static File getVideoDir(Context context) {
		return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
	}

	public static int getVideoCount(Context context) {
		// Counts only names ending in .mp4; listFiles gives null when the folder does not exist
		// yet, which counts as 0.
		File[] videos = getVideoDir(context).listFiles((dir, name) -> name.endsWith(".mp4"));
		return videos == null ? 0 : videos.length;
	}
}
