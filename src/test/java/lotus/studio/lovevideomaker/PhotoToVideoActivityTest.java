package lotus.studio.lovevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import lotus.studio.util.AppData;

public class PhotoToVideoActivityTest extends AppTestCase {

	static int previewColor(PhotoToVideoActivity editor) {
		ImageView preview = editor.findViewById(R.id.img_preview);
		return centreColor(((BitmapDrawable) preview.getDrawable()).getBitmap());
	}

	@Test
	public void opensWithTheFirstPhotoAndPutsFfmpegInPlace() {
		File ffmpeg = new File("/data/data/lotus.studio.lovevideomaker/ffmpeg");
		ffmpeg.delete();
		ReArrangePositionActivity launcher = launcherWith(GREEN, RED);
		PhotoToVideoActivity editor = openEditor(launcher);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertFalse(loading.isShowing());
		assertEquals(2, AppData.imageItems.size());
		assertEquals(GREEN, previewColor(editor));
		assertTrue(ffmpeg.canExecute());
	}
}
