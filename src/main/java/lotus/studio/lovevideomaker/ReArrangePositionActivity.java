/*
 * Keeps AppData.selectedImages as the photo order. onActivityResult copies each picked image to an
 * app file and appends it, and showPhotos rebuilds the thumbnail strip from that list. A tap on a
 * thumbnail swaps that photo with its left neighbour and rebuilds the strip. Done clears
 * AppData.imageItems and starts PhotoToVideoActivity; with no photos it only shows a toast.
 */
package lotus.studio.lovevideomaker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import lotus.studio.util.AppData;
import lotus.studio.util.Utils;

/**
 * The launcher screen: adds photos through Android's picker, shows them in order, moves a tapped
 * photo one place earlier, and opens the editor with them (Done).
 */
public class ReArrangePositionActivity extends Activity implements OnClickListener {
	LinearLayout photoStrip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rearrange);
		photoStrip = findViewById(R.id.ll_photos);
		findViewById(R.id.btn_add).setOnClickListener(this);
		findViewById(R.id.btn_done).setOnClickListener(this);
		showPhotos();
	}

	private void showPhotos() {
		photoStrip.removeAllViews();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at a quarter of each side (a 4000x3000 photo comes in at 1000x750), since the
		// result is only shrunk to a 64 dp thumbnail.
		options.inSampleSize = 4;
		for (int i = 0; i < AppData.selectedImages.size(); i++) {
			Bitmap bitmap = BitmapFactory.decodeFile(AppData.selectedImages.get(i).path, options);
			ImageView photoView = new ImageView(this);
			photoView.setImageBitmap(Utils.createThumbnail(bitmap, this));
			photoView.setPadding(4, 4, 4, 4);
			// The tag holds the index at build time; every swap rebuilds the strip, so the tags
			// match the list again.
			photoView.setTag(i);
			photoView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					int index = (Integer) view.getTag();
					// Index 0 is already first, so a tap on it does nothing; tapping index 2 of
					// A,B,C gives A,C,B.
					if (index > 0) {
						Collections.swap(AppData.selectedImages, index, index - 1);
						showPhotos();
					}
				}
			});
			photoStrip.addView(photoView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			pickIntent.setType("image/*");
			pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			startActivityForResult(pickIntent, 1);
			break;
		case R.id.btn_done:
			if (AppData.selectedImages.isEmpty()) {
				Toast.makeText(this, "Add a photo first", Toast.LENGTH_SHORT).show();
				break;
			}
			// The editor appends the decoded photos, so the old ones go first.
			AppData.imageItems.clear();
			Intent editorIntent = new Intent(this, PhotoToVideoActivity.class);
			// With CLEAR_TOP, any activities above an existing editor in the task are closed
			// first.
			editorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(editorIntent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the photo picker started from the Add button.
		if (requestCode != 1 || resultCode != RESULT_OK || data == null) {
			return;
		}
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// With several photos chosen the picker returns ClipData, while a single pick may come
		// only as getData(), so both forms are read.
		ClipData clipData = data.getClipData();
		if (clipData != null) {
			for (int i = 0; i < clipData.getItemCount(); i++) {
				uris.add(clipData.getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			uris.add(data.getData());
		}
		// The editor reads photos by path, so each is copied to a file of the app's.
		for (Uri uri : uris) {
			try {
				// createTempFile gives each photo a unique name among the app's files, so repeated
				// picks never overwrite each other.
				File file = File.createTempFile("photo", ".jpg", getFilesDir());
				new AssetCopier(getContentResolver().openInputStream(uri), file.getPath()).copy();
				ImageItem item = new ImageItem();
				item.path = file.getPath();
				AppData.selectedImages.add(item);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		showPhotos();
	}
}
