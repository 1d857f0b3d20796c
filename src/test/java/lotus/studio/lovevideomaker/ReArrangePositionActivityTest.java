/*
 * Robolectric tests of the photo-ordering screen, built on AppTestCase helpers. Pressing Done with
 * nothing picked must show a toast and start nothing; with red, green and blue picked, taps in the
 * strip reorder them, and the editor must receive that order in AppData.imageItems.
 */
package lotus.studio.lovevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import lotus.studio.util.AppData;

public class ReArrangePositionActivityTest extends AppTestCase {

	@Test
	public void doneWithNoPhotoSaysSoAndStays() {
		ReArrangePositionActivity launcher = Robolectric.buildActivity(ReArrangePositionActivity.class)
				.setup().get();
		launcher.findViewById(R.id.btn_done).performClick();
		assertEquals("Add a photo first", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void picksPhotosMovesATappedOneEarlierAndOpensTheEditorInThatOrder() {
		ReArrangePositionActivity launcher = launcherWith(RED, GREEN, BLUE);
		LinearLayout strip = launcher.findViewById(R.id.ll_photos);
		assertEquals(3, strip.getChildCount());
		// Blue, tapped third, moves one earlier (red, blue, green); red, tapped first, has nowhere
		// earlier to go, so the order holds.
		strip.getChildAt(2).performClick();
		strip.getChildAt(0).performClick();

		PhotoToVideoActivity editor = openEditor(launcher);
		assertTrue((editor.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(3, AppData.imageItems.size());
		assertEquals(RED, centreColor(AppData.imageItems.get(0).bitmap));
		assertEquals(BLUE, centreColor(AppData.imageItems.get(1).bitmap));
		assertEquals(GREEN, centreColor(AppData.imageItems.get(2).bitmap));
	}
}
