/*
 * Drives one StickerView directly through onTouchEvent, with a listener that logs each call, to
 * check which touches it takes. Outside edit mode a touch near a corner does nothing. A drag moves
 * the bitmap and turns on edit mode, and after that both handles fire.
 */
package lotus.studio.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

	static boolean touch(StickerView sticker, int action, float x, float y) {
		// A fresh event for each call, with both times 0; the view reads only the action and the
		// position.
		return sticker.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void handlesActOnlyInEditModeTheBitmapDragsAndElsewhereIsLeft() {
		StickerView sticker = new StickerView(RuntimeEnvironment.getApplication());
		StringBuilder calls = new StringBuilder();
		sticker.setOperationListener(new StickerView.OperationListener() {
			public void onDeleteClick(StickerView stickerView) {
				calls.append("delete ");
			}

			public void onTop(StickerView stickerView) {
				calls.append("top ");
			}

			public void onSelect(StickerView stickerView) {
				calls.append("select ");
			}

			public void onEdit(StickerView stickerView) {
				calls.append("edit ");
			}
		});
		sticker.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// Centred on the 300 px view, the bitmap lies from 100 to 200.
		sticker.layout(0, 0, 300, 300);
		// 95,95 is just outside the bitmap's top-left corner at 100,100; with edit mode off,
		// neither the handle nor the bitmap takes it.
		assertFalse(touch(sticker, MotionEvent.ACTION_DOWN, 95, 95));
		assertFalse(touch(sticker, MotionEvent.ACTION_DOWN, 20, 250));
		assertEquals("", calls.toString());

		assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, 150, 150));
		assertTrue(touch(sticker, MotionEvent.ACTION_MOVE, 170, 160));
		assertTrue(touch(sticker, MotionEvent.ACTION_UP, 170, 160));
		// After the up the drag is over, so a move is refused.
		assertFalse(touch(sticker, MotionEvent.ACTION_MOVE, 200, 200));
		// Moved by 20 and 10, and in edit mode since the touch
		assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, 120, 110));
		assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, 220, 210));
		assertEquals("top select delete edit ", calls.toString());
	}
}
