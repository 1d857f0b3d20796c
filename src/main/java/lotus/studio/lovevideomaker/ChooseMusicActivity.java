/*
 * Opens the audio picker once, copies the chosen track to the fixed file "music", records it in
 * AppData, then finishes whatever the outcome.
 */
package lotus.studio.lovevideomaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;

import lotus.studio.util.AppData;

/**
 * Asks Android's picker for a track and copies it to a file of the app's, which the editor plays
 * and puts into the video. A cancelled pick changes nothing.
 */
public class ChooseMusicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a fresh start opens the picker; after a recreation the pending result still arrives
		// in onActivityResult.
		if (savedInstanceState == null) {
			Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			pickIntent.setType("audio/*");
			startActivityForResult(pickIntent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			// The fixed name means each new pick overwrites the previous track.
			File file = new File(getFilesDir(), "music");
			try {
				new AssetCopier(getContentResolver().openInputStream(data.getData()), file.getPath())
						.copy();
				// The flags are set only after the copy completes, so a failed copy leaves the
				// earlier choice in place.
				AppData.isMusicSelected = true;
				AppData.selectedMusicPath = file.getPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
