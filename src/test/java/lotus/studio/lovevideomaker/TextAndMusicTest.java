/*
 * Robolectric tests of the two editor screens that return results: text entry and music picking.
 * textScreen plays the editor's side of a started-for-result call by hand: it builds TextActivity
 * from the pending request, saves or backs out, then feeds the result code and intent back through
 * receiveResult. The music test registers media info with ShadowMediaPlayer so the shared
 * MusicPlayerHolder player can run, and drives the preview with idleFor.
 */
package lotus.studio.lovevideomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import lotus.studio.util.AppData;

public class TextAndMusicTest extends AppTestCase {

	/** Opens the screen the editor asked for; the editor gets its result when it closes. */
	static TextActivity textScreen(PhotoToVideoActivity editor, String text) {
		// get, unlike peek, removes the request, so each call answers one tap.
		Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
		TextActivity screen = Robolectric.buildActivity(TextActivity.class, request).setup().get();
		if (text != null) {
			((EditText) screen.findViewById(R.id.edt_text)).setText(text);
			screen.findViewById(R.id.btn_save).performClick();
		} else {
			// A null text backs out, which must leave the editor without a new sticker.
			screen.onBackPressed();
		}
		assertTrue(screen.isFinishing());
		shadowOf(editor).receiveResult(request, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		return screen;
	}

	@Test
	public void textComesBackAsAStickerWhoseEditHandleReplacesIt() {
		PhotoToVideoActivity editor = openEditor(RED);
		ViewGroup layer = editor.findViewById(R.id.fl_stickerview);
		editor.findViewById(R.id.btn_texts).performClick();
		textScreen(editor, null);
		assertEquals(0, layer.getChildCount());

		editor.findViewById(R.id.btn_texts).performClick();
		TextActivity screen = Robolectric.buildActivity(TextActivity.class,
				shadowOf(editor).peekNextStartedActivityForResult().intent).setup().get();
		screen.findViewById(R.id.btn_save).performClick();
		// Saving with the field empty does not finish the screen.
		assertFalse(screen.isFinishing());
		textScreen(editor, "Hello");
		assertEquals(1, layer.getChildCount());
		assertEquals("T0", layer.getChildAt(0).getTag());

		for (String text : new String[] { "Hi", "Hey" }) {
			// Lets the sticker be laid out before its edit handle is located.
			idleFor(100);
			Point handle = editHandle(layer.getChildAt(0));
			touch(layer, MotionEvent.ACTION_DOWN, handle.x, handle.y);
			Intent edit = shadowOf(editor).peekNextStartedActivityForResult().intent;
			assertEquals("T0", edit.getStringExtra("tag"));
			// The field is prefilled with the sticker's current text: "Hello" on the first pass,
			// "Hi" on the second.
			assertEquals(text.equals("Hi") ? "Hello" : "Hi", ((EditText) Robolectric.buildActivity(
					TextActivity.class, edit).setup().get().findViewById(R.id.edt_text)).getText().toString());
			textScreen(editor, text);
			// An edit replaces the sticker in place: there is still one child, still tagged T0.
			assertEquals(1, layer.getChildCount());
			assertEquals("T0", layer.getChildAt(0).getTag());
		}
	}

	@Test
	public void pickedMusicIsCopiedAndPlaysAndPausesWithTheSlideshow() throws Exception {
		PhotoToVideoActivity editor = openEditor(RED, GREEN);
		for (int resultCode : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			editor.findViewById(R.id.btn_music).performClick();
			ChooseMusicActivity chooser = Robolectric.buildActivity(ChooseMusicActivity.class,
					shadowOf(editor).getNextStartedActivity()).setup().get();
			Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
			assertEquals("audio/*", pick.getType());
			Uri uri = track();
			// A cancelled pick leaves isMusicSelected false and an OK pick sets it; the chooser
			// finishes either way.
			shadowOf(chooser).receiveResult(pick, resultCode, new Intent().setData(uri));
			assertTrue(chooser.isFinishing());
			assertEquals(resultCode == Activity.RESULT_OK, AppData.isMusicSelected);
		}
		try (InputStream picked = editor.getContentResolver().openInputStream(track())) {
			// The chosen audio is copied byte for byte to selectedMusicPath.
			assertArrayEquals(picked.readAllBytes(), Files.readAllBytes(new File(AppData.selectedMusicPath).toPath()));
		}

		// Without registered info, ShadowMediaPlayer cannot prepare this path; here the track is
		// 8000 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppData.selectedMusicPath),
				new ShadowMediaPlayer.MediaInfo(8000, 0));
		editorController.pause().resume();
		editor.findViewById(R.id.btn_play_pause).performClick();
		MediaPlayer player = MusicPlayerHolder.getInstance().mediaPlayer;
		assertTrue(player.isPlaying());
		idleFor(2300);
		// After 2300 ms of playback, the preview has moved on to the second photo.
		assertEquals(GREEN, previewColor(editor));
		editor.findViewById(R.id.btn_play_pause).performClick();
		assertFalse(player.isPlaying());
		idleFor(2300);
		// The preview is still green 2300 ms later, so pausing stopped the slideshow along with
		// the music.
		assertEquals(GREEN, previewColor(editor));
	}
}
