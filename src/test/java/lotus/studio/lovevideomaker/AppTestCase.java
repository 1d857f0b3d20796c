package lotus.studio.lovevideomaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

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
		MusicPlayerHolder.getInstance().mediaPlayer = null;
	}

	/** A content URI of the picker's that serves a PNG photo of one colour. */
	static Uri photo(int color) {
		Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		Uri uri = Uri.parse("content://media/external/images/media/" + Integer.toHexString(color));
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(bytes.toByteArray()));
		return uri;
	}

	/** Hands the URIs back as the result of the picker that the activity asked for. */
	static void pick(Activity activity, Uri... uris) {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent result = new Intent();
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
		PhotoToVideoActivity editor = Robolectric.buildActivity(PhotoToVideoActivity.class, intent)
				.setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return editor;
	}

	static PhotoToVideoActivity openEditor(int... colors) {
		return openEditor(launcherWith(colors));
	}

	/** Runs the main looper until the condition holds, for background work that posts back. */
	static void waitFor(BooleanSupplier condition) {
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

	static int centreColor(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	static final int RED = Color.RED;
	static final int GREEN = Color.GREEN;
	static final int BLUE = Color.BLUE;
}
