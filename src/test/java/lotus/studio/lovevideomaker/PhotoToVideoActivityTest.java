/*
 * Tests the editor only through its views, AppData and the shared player, each test starting from
 * openEditor with one to three single-colour photos. They check the loaded preview, slideshow
 * timing, the time-slot choices, the frame and effect strips, sticker handling on the sticker
 * layer, and the back button releasing the player.
 */
package lotus.studio.lovevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import lotus.studio.util.AppData;

public class PhotoToVideoActivityTest extends AppTestCase {

	@Test
	public void opensWithTheFirstPhotoAndPutsFfmpegInPlace() {
		// Any earlier copy is deleted first, so canExecute at the end shows this run put the
		// binary in place.
		File ffmpeg = new File("/data/data/lotus.studio.lovevideomaker/ffmpeg");
		ffmpeg.delete();
		PhotoToVideoActivity editor = openEditor(GREEN, RED);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertFalse(loading.isShowing());
		assertEquals(2, AppData.imageItems.size());
		// The preview opens on the first photo in the launcher's order.
		assertEquals(GREEN, previewColor(editor));
		assertTrue(ffmpeg.canExecute());
	}

	@Test
	public void playShowsTheNextPhotoEachSlotWrapsAndPauseStops() {
		PhotoToVideoActivity editor = openEditor(RED, GREEN, BLUE);
		View play = editor.findViewById(R.id.btn_play_pause);
		play.performClick();
		// Traced from the asserts: the first photo still shows at 1.9 s and the second by 2.3 s,
		// each later photo comes after another 2.2 s, and after the third the first photo returns.
		idleFor(1900);
		assertEquals(RED, previewColor(editor));
		idleFor(400);
		assertEquals(GREEN, previewColor(editor));
		idleFor(2200);
		assertEquals(BLUE, previewColor(editor));
		idleFor(2200);
		assertEquals(RED, previewColor(editor));
		play.performClick();
		// After pause, 5 s with no change shows the slideshow has stopped.
		idleFor(5000);
		assertEquals(RED, previewColor(editor));
	}

	@Test
	public void timeChoicesAndACustomValueSetTheSlot() {
		PhotoToVideoActivity editor = openEditor(RED);
		View choices = editor.findViewById(R.id.include_time);
		editor.findViewById(R.id.btn_time_slote).performClick();
		assertEquals(View.VISIBLE, choices.getVisibility());
		editor.findViewById(R.id.txt_3).performClick();
		assertEquals(3, editor.secondsPerImage);
		assertEquals(View.GONE, choices.getVisibility());

		editor.findViewById(R.id.btn_time_slote).performClick();
		editor.findViewById(R.id.txt_manual).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = dialog.findViewById(R.id.edt_txt_new_playlist);
		// An empty or zero entry is refused: the dialog stays open and the slot keeps 3.
		for (String seconds : new String[] { "", "0" }) {
			input.setText(seconds);
			dialog.findViewById(R.id.txt_new_playlist_create).performClick();
			assertTrue(dialog.isShowing());
			assertEquals(3, editor.secondsPerImage);
		}
		input.setText("5");
		dialog.findViewById(R.id.txt_new_playlist_create).performClick();
		assertEquals(5, editor.secondsPerImage);
		TextView extra = editor.findViewById(R.id.txt_extra);
		assertEquals("5", extra.getText().toString());
		// A custom value also becomes an extra choice that can be picked again, as the click on
		// txt_extra back to 5 shows.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_extra_time).getVisibility());
		editor.findViewById(R.id.txt_1).performClick();
		assertEquals(1, editor.secondsPerImage);
		extra.performClick();
		assertEquals(5, editor.secondsPerImage);
	}

	/** Its button shows the strip; entries 1 and 2 lay their image over the preview, 0 takes it off. */
	static void stripLaysItsImageOver(int button, int scroll, int list, int layer, int[] resIds) {
		PhotoToVideoActivity editor = openEditor(RED);
		editor.findViewById(button).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(scroll).getVisibility());
		ViewGroup strip = editor.findViewById(list);
		View image = editor.findViewById(layer);
		for (int i = 1; i <= 2; i++) {
			strip.getChildAt(i).performClick();
			// Compares one pixel of the drawable, decoded directly, with the same pixel of the
			// layer's bitmap; the width check shows the layer was scaled to 320 px.
			int expected = BitmapFactory.decodeResource(editor.getResources(), resIds[i]).getPixel(5, 5);
			assertEquals(expected, bitmapOf(image).getPixel(5, 5));
			assertEquals(320, bitmapOf(image).getWidth());
		}
		strip.getChildAt(0).performClick();
		// Entry 0 removes the drawable rather than showing an empty image.
		assertNull(((ImageView) image).getDrawable());
		editor.findViewById(button).performClick();
		assertEquals(View.GONE, editor.findViewById(scroll).getVisibility());
	}

	@Test
	public void framesLieOverThePreview() {
		stripLaysItsImageOver(R.id.btn_frames, R.id.scroll_frames, R.id.ll_frames, R.id.img_frame,
				AppData.frameResIds);
	}

	@Test
	public void effectsTintThePreview() {
		stripLaysItsImageOver(R.id.btn_effects, R.id.scroll_filters, R.id.ll_filters, R.id.img_overlay,
				AppData.overlayResIds);
	}

	@Test
	public void stickersAreAddedDraggedDeletedAndLeaveEditMode() {
		PhotoToVideoActivity editor = openEditor(RED);
		editor.findViewById(R.id.btn_stickers).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.scroll_sticker_category).getVisibility());
		ViewGroup strip = editor.findViewById(R.id.ll_scroll_sticker_category);
		ViewGroup layer = editor.findViewById(R.id.fl_stickerview);
		// Entries 0 and 2 of the strip add two stickers, and only the newer one is in edit mode.
		strip.getChildAt(0).performClick();
		strip.getChildAt(2).performClick();
		// Lets the main looper run the work that the clicks posted.
		idleFor(100);
		View first = layer.getChildAt(0);
		View second = layer.getChildAt(1);
		assertFalse(inEdit(first));
		assertTrue(inEdit(second));

		// The 96 px sticker lies centred on the 320 px layer; its delete handle is at its top left.
		touch(layer, MotionEvent.ACTION_DOWN, 160, 160);
		// The drag moves the top sticker by 20,-10, taking its top left from 112,112 to 132,102,
		// where the next down hits its delete handle.
		touch(layer, MotionEvent.ACTION_MOVE, 180, 150);
		touch(layer, MotionEvent.ACTION_UP, 180, 150);
		touch(layer, MotionEvent.ACTION_DOWN, 132, 102);
		assertEquals(1, layer.getChildCount());
		// The deleted sticker was the second, so the first one is left alone in the layer.
		assertTrue(first == layer.getChildAt(0));

		// A down on its bitmap puts the remaining sticker back into edit mode.
		touch(layer, MotionEvent.ACTION_DOWN, 160, 160);
		assertTrue(inEdit(first));
		View preview = editor.findViewById(R.id.fl_main);
		// A tap on the preview at 5,5, away from the sticker, turns edit mode off.
		touch(preview, MotionEvent.ACTION_DOWN, 5, 5);
		touch(preview, MotionEvent.ACTION_UP, 5, 5);
		idleFor(100);
		assertFalse(inEdit(first));
	}

	@Test
	public void backReleasesAPlayingTrackAndEveryThirdTapStillActs() throws Exception {
		PhotoToVideoActivity editor = openEditor(RED);
		View frames = editor.findViewById(R.id.scroll_frames);
		// The frames button toggles its strip: three taps give shown, hidden, shown.
		for (int visibility : new int[] { View.VISIBLE, View.GONE, View.VISIBLE }) {
			editor.findViewById(R.id.btn_frames).performClick();
			assertEquals(visibility, frames.getVisibility());
		}

		DataSource track = DataSource.toDataSource("/track.mp3");
		// ShadowMediaPlayer needs media info for the path before prepare: 60 s long, with no
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(track, new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource("/track.mp3");
		player.prepare();
		player.start();
		MusicPlayerHolder.getInstance().mediaPlayer = player;
		editor.findViewById(R.id.btn_video_maker_back).performClick();
		assertTrue(editor.isFinishing());
		// Back finishes the editor, releases the held player (END state) and clears the holder's
		// field.
		assertNull(MusicPlayerHolder.getInstance().mediaPlayer);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
