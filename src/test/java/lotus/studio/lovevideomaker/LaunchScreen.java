/*
 * Starts whatever activity the package's launch intent names, fully set up, and draws its decor
 * view into a bitmap the size of the window. The bitmap is then saved as PNG, and nothing is
 * asserted.
 */
package lotus.studio.lovevideomaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * The start: launches the manifest's launcher activity under Robolectric and writes a PNG of its
 * window to the path in -Dscreen (target/launcher.png). Not a test; run it with -Dtest=LaunchScreen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreen {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage resolves the manifest's launcher entry, so the class is looked
		// up by name rather than fixed here.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		// setup() has already laid out the window, so its width and height are non-zero by this
		// point, as createBitmap requires.
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("screen", "target/launcher.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
