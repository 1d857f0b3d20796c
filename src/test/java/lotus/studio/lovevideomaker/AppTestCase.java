/*
 * Base class for the app tests. Its helpers act as the picker and the user: served puts bytes
 * behind a content URI on Robolectric's resolver, photo and track make PNG and WAV data, and pick
 * answers the activity's last picker request. openEditor walks from the launcher to the editor and
 * waits until its loading dialog closes. Static AppData and the shared player outlive each test,
 * so clearAppData resets them first. waitFor and idleFor drive the main looper, and the touch and
 * drawing helpers read views as pixels.
 */
package lotus.studio.lovevideomaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import lotus.studio.util.AppData;

/**
 * Runs the app as a person would: photos that the test makes are handed back as the picker's
 * result, and the editor is opened from the launcher's Done.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void clearAppData() {
		AppData.selectedImages.clear();
		AppData.imageItems.clear();
		AppData.textItems.clear();
		AppData.isMusicSelected = false;
		AppData.selectedMusicPath = null;
		// The holder is a singleton, so without this a player from an earlier test would still be
		// seen.
		MusicPlayerHolder.getInstance().mediaPlayer = null;
	}

	/**
	 * Set by each openEditor call to the editor it built.
	 */
	static ActivityController<PhotoToVideoActivity> editorController;

	/** A content URI of the picker's that serves these bytes. */
	static Uri served(String path, ByteArrayOutputStream bytes) {
		Uri uri = Uri.parse("content://media/external/" + path);
		// Robolectric's resolver returns this stream from openInputStream for the URI, as the
		// picker's provider would.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(bytes.toByteArray()));
		return uri;
	}

	/** A PNG photo of one colour. */
	static Uri photo(int color) {
		Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		// The path ends with the colour in hex, so each colour gets its own URI.
		return served("images/media/" + Integer.toHexString(color), bytes);
	}

	/** A WAV track of 8 s of silence. */
	static Uri track() throws IOException {
		// 8000 one-byte mono samples per second, so 64000 bytes last 8 s.
		byte[] samples = new byte[64000];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples),
				new AudioFormat(8000, 8, 1, true, false), samples.length), AudioFileFormat.Type.WAVE, bytes);
		return served("audio/media/1", bytes);
	}

	/** Hands the URIs back as the result of the picker that the activity asked for. */
	static void pick(Activity activity, Uri... uris) {
		// Takes the activity's pending picker request, so the result is delivered against that
		// request.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent result = new Intent();
		// The result always comes as ClipData, even for one URI, and so at least one URI is
		// needed; the first seeds the ClipData and the rest are added.
		ClipData clipData = ClipData.newRawUri("", uris[0]);
		for (int i = 1; i < uris.length; i++) {
			clipData.addItem(new ClipData.Item(uris[i]));
		}
		result.setClipData(clipData);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
	}

	static ReArrangePositionActivity launcherWith(int... colors) {
		ReArrangePositionActivity launcher = Robolectric.buildActivity(ReArrangePositionActivity.class)
				.setup().get();
		// Add is clicked first so that there is a started request for pick to answer.
		launcher.findViewById(R.id.btn_add).performClick();
		Uri[] uris = new Uri[colors.length];
		for (int i = 0; i < colors.length; i++) {
			uris[i] = photo(colors[i]);
		}
		pick(launcher, uris);
		return launcher;
	}

	/** Presses the launcher's Done and opens the editor as asked, once its photos are loaded. */
	static PhotoToVideoActivity openEditor(Activity launcher) {
		launcher.findViewById(R.id.btn_done).performClick();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		editorController = Robolectric.buildActivity(PhotoToVideoActivity.class, intent).setup();
		// The latest dialog is the editor's loading dialog; waitFor turns the looper until it
		// closes.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return editorController.get();
	}

	static PhotoToVideoActivity openEditor(int... colors) {
		return openEditor(launcherWith(colors));
	}

	/** Runs the main looper until the condition holds, for background work that posts back. */
	static void waitFor(BooleanSupplier condition) {
		// Fails with an assertion after 60 s; each pass runs the posted main-thread work, then
		// sleeps 10 ms so background threads can progress.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static Bitmap bitmapOf(View view) {
		// Works only for an ImageView holding a BitmapDrawable; anything else throws
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
	}

	static int previewColor(PhotoToVideoActivity editor) {
		return centreColor(bitmapOf(editor.findViewById(R.id.img_preview)));
	}

	static void idleFor(long ms) {
		// Advances Robolectric's clock, so delayed posts due within that time run without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Sends a touch as a finger would, in the view's own coordinates. */
	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// dispatchTouchEvent lets a parent route the event to its children, as a real touch would,
		// instead of handing it to one view's onTouchEvent.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Where a sticker in edit mode shows its edit handle, the only pure blue it draws; else null. */
	static Point editHandle(View sticker) {
		// Renders the view into a bitmap of its size and scans it row by row from the top, so the
		// point returned is near the top edge of the blue handle, not its centre.
		Bitmap bitmap = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
		sticker.draw(new Canvas(bitmap));
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] == Color.BLUE) {
				return new Point(i % bitmap.getWidth(), i / bitmap.getWidth());
			}
		}
		return null;
	}

	static boolean inEdit(View sticker) {
		return editHandle(sticker) != null;
	}

	static int centreColor(Bitmap bitmap) {
		// Reads the middle pixel, which every test photo covers, since each is a single colour.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	static final int RED = Color.RED;
	static final int GREEN = Color.GREEN;
	static final int BLUE = Color.BLUE;
}
