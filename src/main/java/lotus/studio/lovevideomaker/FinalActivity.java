/*
 * Builds a full-screen VideoView in code, with no layout, and starts playing the file named by the
 * "path" extra at once.
 */
package lotus.studio.lovevideomaker;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the made video, whose path comes as the extra "path".
 */
public class FinalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setVideoPath(getIntent().getStringExtra("path"));
		videoView.start();
	}
}
