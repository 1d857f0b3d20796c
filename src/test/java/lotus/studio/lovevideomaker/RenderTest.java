/*
 * Robolectric tests that the editor's Done button renders a real MP4 and hands it to the final
 * screen. The static render helper presses Done, waits until the latest dialog closes and returns
 * the FinalActivity intent carrying the video path, which the last test reuses. The output is
 * checked with the external ffprobe tool and by sampling a saved frame image.
 */
package lotus.studio.lovevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import lotus.studio.util.AppData;
import lotus.studio.util.Utils;

public class RenderTest extends AppTestCase {

	/** Presses Done and waits for the render; returns the final screen's intent. */
	static Intent render(PhotoToVideoActivity editor) {
		editor.findViewById(R.id.btn_done).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Intent intent = shadowOf(editor).getNextStartedActivity();
		assertEquals(FinalActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Runs ffprobe from the PATH; csv=p=0 prints bare values, one line per stream, and trim drops
	 * the final newline, so two streams read as "video\naudio".
	 */
	static String ffprobe(String entries, String path) throws Exception {
		Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of",
				"csv=p=0", path).start();
		return new String(process.getInputStream().readAllBytes()).trim();
	}

	static void assertNear(int expected, int actual) {
		// Shifts 0, 8 and 16 pick the blue, green and red bytes, and alpha is ignored; each
		// channel may differ by under 40, so 0xFFD600 against 0xF5D00A differs by 10, 6 and 10 and
		// passes.
		for (int shift = 0; shift < 24; shift += 8) {
			assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 255) - (actual >> shift & 255)) < 40);
		}
	}

	@Test
	public void doneRendersEachPhotoUnderItsLayersIntoTheNextVideo() throws Exception {
		PhotoToVideoActivity editor = openEditor(RED, GREEN, BLUE);
		((ViewGroup) editor.findViewById(R.id.ll_frames)).getChildAt(1).performClick();
		((ViewGroup) editor.findViewById(R.id.ll_filters)).getChildAt(1).performClick();
		((ViewGroup) editor.findViewById(R.id.ll_scroll_sticker_category)).getChildAt(0).performClick();
		// A person's next tap comes frames later, once the sticker is laid out.
		idleFor(100);
		// Taken before rendering, since the new file is numbered one past the current count, so 4
		// videos give VID_5.mp4.
		int count = Utils.getVideoCount(editor);
		String path = render(editor).getStringExtra("path");
		assertEquals(new File(Utils.getVideoDir(editor), "VID_" + (count + 1) + ".mp4").getPath(), path);
		// Three photos give 6 seconds of video, within 0.1.
		assertEquals(6.0, Double.parseDouble(ffprobe("format=duration", path)), 0.1);
		assertEquals("video", ffprobe("stream=codec_type", path));

		// The green photo's frame: the yellow frame, the tinted photo, the red sticker in the middle
		Bitmap frame = BitmapFactory.decodeFile(Utils.getTempImageDir(editor) + "/IMG_001.jpg");
		// The saved frame is a JPEG, so colours drift slightly and are compared per channel rather
		// than exactly.
		assertNear(0xFFD600, frame.getPixel(5, 5));
		assertNear(0x5AA52D, frame.getPixel(160, 60));
		assertNear(0xE53935, frame.getPixel(160, 160));

		File music = new File(editor.getFilesDir(), "track.wav");
		try (InputStream in = editor.getContentResolver().openInputStream(track())) {
			new FileOutputStream(music).write(in.readAllBytes());
		}
		AppData.isMusicSelected = true;
		AppData.selectedMusicPath = music.getPath();
		// The editor goes through pause and resume after AppData's music fields are set and before
		// the second render.
		editorController.pause().resume();
		path = render(editor).getStringExtra("path");
		assertTrue(path.endsWith("VID_" + (count + 2) + ".mp4"));
		// With music selected, the output gains an audio stream after the video one.
		assertEquals("video\naudio", ffprobe("stream=codec_type", path));
	}

	@Test
	public void finalScreenPlaysTheMadeVideo() {
		Intent intent = render(openEditor(RED));
		FinalActivity screen = Robolectric.buildActivity(FinalActivity.class, intent).setup().get();
		VideoView video = (VideoView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		// The VideoView is the first child of the screen's content; it must hold the rendered path
		// and be started.
		assertEquals(intent.getStringExtra("path"), shadowOf(video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}
}
