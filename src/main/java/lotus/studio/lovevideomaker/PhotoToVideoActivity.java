/*
 * Previews a slideshow of the images in AppData.selectedImages and turns them into an mp4 video by
 * running an ffmpeg binary. The user can add a frame, an overlay, image and text stickers, music
 * and a time per image. onCreate shows the first image straight away and starts ImageLoadTask,
 * which fills AppData.imageItems and then copies ffmpeg out of the assets. Button clicks set
 * menuIndex and then run performMenuAction, either at once or, on every third counted click, after
 * an interstitial ad closes. Done runs VideoRenderTask, whose renderVideo composites every image
 * with the chosen layers, saves the results, runs ffmpeg and opens FinalActivity with the output
 * path.
 */
package lotus.studio.lovevideomaker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

import lotus.studio.PhotoView.StickerView;
import lotus.studio.util.AppData;
import lotus.studio.util.AppSettings;
import lotus.studio.util.Utils;

public class PhotoToVideoActivity extends Activity implements OnClickListener {
	Dialog timeDialog;
	EditText timeInput;
	TextView selectedTimeView;
	FrameLayout mainLayout;
	ImageView previewImage;
	/**
	 * Asset files that extractFfmpeg copies into the app's data directory under the same names;
	 * the chmod there targets only the file named ffmpeg.
	 */
	String[] assetNames = { "ffmpeg" };
	/**
	 * Action chosen by the last menu button and read by performMenuAction: 0 rearrange, 1 filters,
	 * 2 time panel, 3 frames, 4 render, 5 stickers, 6 text, 7 play/pause, 8 music. It is kept in a
	 * field because after an ad the action runs later, from onAdClosed.
	 */
	int menuIndex = 0;
	private MusicPlayerHolder mediaHolder;
	/**
	 * Starts at 1 and is raised by every menu click and every time-slot click; a menu click that
	 * brings it to a multiple of 3 goes through showAdOrContinue. For example, the first menu
	 * click makes it 2 and acts at once, and the second makes it 3 and tries the ad.
	 */
	int clickCount = 1;
	InterstitialAd interstitialAd;
	BitmapFactory.Options decodeOptions;
	/**
	 * Whole seconds counted toward secondsPerImage since the preview last changed image; reset
	 * when the image changes and when playback starts.
	 */
	int countedSeconds;
	int currentImageIndex;
	/**
	 * Seconds each image stays on screen, in the preview and as the ffmpeg input rate 1/n. The
	 * default of 2 matches txt_2, which onCreate highlights first.
	 */
	int secondsPerImage = 2;
	boolean isPlaying;
	final Handler handler = new Handler();
	ImageView overlayImage;
	ImageView frameImage;
	/**
	 * Runs every slideDelayMs (100 ms) but counts a second only once more than 1000 ms have passed
	 * since lastSlideTime. With 2 seconds per image, the image changes on the second counted
	 * second, about 2 s after the last change. The index wraps to 0 after the last image. The task
	 * always posts itself again, so only removeCallbacks on handler stops it.
	 */
	Runnable slideshowTask = new Runnable()
	{

		@Override
		public void run() {
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastSlideTime > 1000)
			{
				countedSeconds++;
				if (countedSeconds >= secondsPerImage)
				{
					currentImageIndex++;
					if (currentImageIndex >= AppData.imageItems
							.size())
					{
						currentImageIndex = 0;
					}
					if (AppData.imageItems
							.get(currentImageIndex) != null)
					{
						previewImage
						.setImageBitmap(AppData.imageItems
								.get(currentImageIndex).bitmap);
					}
					countedSeconds = 0;
				}
				lastSlideTime = currentTime;
			}
			handler.postDelayed(this, slideDelayMs);
		}

	};
	/**
	 * Custom seconds value set by the time dialog; it stays 0 until the dialog accepts a value,
	 * and txt_extra copies it into secondsPerImage.
	 */
	int extraSeconds;

	/**
	 * Stickers in the order they were added or brought to the top; the last entry is the topmost
	 * view on stickerLayer.
	 */
	private ArrayList<StickerView> stickerViews;
	private StickerView selectedSticker;
	/**
	 * Time in milliseconds when slideshowTask last counted a second; playback start resets it so
	 * the first second is measured from the press.
	 */
	long lastSlideTime;
	/**
	 * mainLayout's params after onCreate sets them to a square of screen width by screen width;
	 * addSticker reuses the same object so each sticker spans that square.
	 */
	ViewGroup.LayoutParams layoutParams;
	ProgressBar progressBar;
	ImageView playPauseButton;
	TextView extraTimeText;
	/**
	 * Indexes into AppData.frameResIds and AppData.overlayResIds; renderVideo reads them only
	 * while frameEnabled or filterEnabled is set.
	 */
	int selectedFrameIndex;
	int selectedFilterIndex;
	boolean frameEnabled;
	boolean filterEnabled;
	LinearLayout frameContainer;
	LinearLayout filterContainer;
	LinearLayout stickerCategoryLayout;
	FrameLayout stickerLayer;
	/**
	 * Folder named after the app in external storage, created in onCreate if it does not exist.
	 */
	File outputDir;
	ProgressDialog loadingDialog;
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.activity_photo_to_video);
	 // Clears any music chosen earlier so a new session starts without audio until
	 // ChooseMusicActivity sets these again.
	 AppData.isMusicSelected = false;
	 AppData.selectedMusicPath = null;
	 mediaHolder = MusicPlayerHolder.getInstance();
	 // txt_2 starts as the highlighted slot, matching the default of 2 seconds per image.
	 selectedTimeView = findViewById(R.id.txt_2);
	 outputDir = new File(Environment.getExternalStorageDirectory(),getString(R.string.app_name));
	 if (!outputDir.exists())
	 {
	 outputDir.mkdirs();
	 }
	 stickerViews = new ArrayList<StickerView>();
	 decodeOptions = new BitmapFactory.Options();
	 decodeOptions.inPurgeable = true;
	 // A sample size of 2 halves both sides of each decoded image, for example 4000x3000 becomes
	 // 2000x1500, a quarter of the pixels.
	 decodeOptions.inSampleSize = 2;
	 mainLayout = findViewById(R.id.fl_main);
	 layoutParams = mainLayout.getLayoutParams();
	 layoutParams.width = Utils.getScreenWidth(this);
	 layoutParams.height = Utils.getScreenWidth(this);
	 mainLayout.setLayoutParams(layoutParams);
	 mainLayout.setOnClickListener(this);
	 stickerLayer = findViewById(R.id.fl_stickerview);
	 // This dialog is handed to imageLoadTask, which dismisses it once every image is loaded.
	 loadingDialog = ProgressDialog.show(this, "", "Please wait...",
	 true);
	 loadingDialog.setCancelable(false);
	 loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	 progressBar = findViewById(R.id.progressBar);
	 previewImage = findViewById(R.id.img_preview);
	 overlayImage = findViewById(R.id.img_overlay);
	 frameImage = findViewById(R.id.img_frame);
	 playPauseButton = findViewById(R.id.btn_play_pause);
	 // Needs at least one selected image; get(0) throws on an empty list.
	 Bitmap firstImage = BitmapFactory.decodeFile(
	 new File(AppData.selectedImages.get(0).path).getAbsolutePath(),
	 decodeOptions);
	 previewImage.setImageBitmap(Utils.scaleBitmap(firstImage, this,this));
	 imageLoadTask.setDialog(loadingDialog);
	 // An AsyncTask can be executed only once, and imageLoadTask is created with the activity, so
	 // this runs once per activity instance.
	 imageLoadTask.execute();
	 playPauseButton.setOnClickListener(this);
	 extraTimeText = findViewById(R.id.txt_extra);
	 extraTimeText.setOnClickListener(this);
	 findViewById(R.id.btn_video_maker_back).setOnClickListener(this);
	 findViewById(R.id.btn_effects).setOnClickListener(this);
	 findViewById(R.id.btn_frames).setOnClickListener(this);
	 findViewById(R.id.btn_time_slote).setOnClickListener(this);
	 findViewById(R.id.btn_done).setOnClickListener(this);
	 findViewById(R.id.btn_add_photos).setOnClickListener(this);
	 findViewById(R.id.btn_stickers).setOnClickListener(this);
	 findViewById(R.id.btn_music).setOnClickListener(this);
	 findViewById(R.id.btn_texts).setOnClickListener(this);
	 findViewById(R.id.txt_manual).setOnClickListener(this);
	 findViewById(R.id.txt_1).setOnClickListener(this);
	 findViewById(R.id.txt_2).setOnClickListener(this);
	 findViewById(R.id.txt_3).setOnClickListener(this);
	 findViewById(R.id.txt_4).setOnClickListener(this);
	 frameContainer = findViewById(R.id.ll_frames);
	 filterContainer = findViewById(R.id.ll_filters);
	 populateFrames();
	 populateFilters();
	 stickerCategoryLayout = findViewById(R.id.ll_scroll_sticker_category);
	 populateStickers();
	 initAds();
	 }

	
	/**
	 * A sticker with the same tag as an existing one takes its place: every view with that tag
	 * is taken off the layer before the new one is added (stickerViews keeps the replaced ones).
	 * Edited text stickers come back with their old tag this way.
	 */
	private void addSticker(Bitmap image, String tag) {
		StickerView sticker = new StickerView(PhotoToVideoActivity.this);
		sticker.setIsText(false);
		sticker.setBitmap(image);

		sticker.setTag(tag);

		sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick(StickerView stickerView) {
                // Delete removes every view on the layer with the same tag, so a sticker replaced
                // under that tag goes too.
                String tagForRemove = stickerView.getTag().toString();
                for (StickerView listedSticker : stickerViews) {
                    if (tagForRemove
                            .equals(listedSticker.getTag().toString())) {
                        stickerLayer.removeView(listedSticker);
                    }
                }
            }

            @Override
            public void onTop(StickerView stickerView) {
                // A sticker that is not already last moves to the end of both stickerViews and the
                // layer, so it is drawn above the others, and becomes the selected one.
                int existingStickerIndex = stickerViews.indexOf(stickerView);
                if (existingStickerIndex != stickerViews.size() - 1) {
                    StickerView existingStickerView = stickerViews
                            .remove(existingStickerIndex);
                    stickerLayer.removeView(existingStickerView);
                    stickerLayer.addView(existingStickerView);
                    stickerViews.add(stickerViews.size(),
                            existingStickerView);
                    selectSticker(stickerView);
                }
            }

            @Override
            public void onSelect(StickerView stickerView) {
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // Tags starting with "T" mark text stickers, which can be edited; populateStickers
                // gives image stickers an "S" tag.
                String tag = stickerView.getTag().toString();
                selectedSticker.setInEdit(true);

                if (tag.startsWith("T")) {
                    for (TextInfo textInfo : AppData.textItems) {
                        if (tag.equals(textInfo.tag)) {
                            Intent textIntent = new Intent(
                                    PhotoToVideoActivity.this,
                                    TextActivity.class);
                            textIntent.putExtra("tag", tag);
                            // Request code 2 sends the edited result to onActivityResult, which
                            // adds it under the same tag so it replaces the old sticker.
                            startActivityForResult(textIntent, 2);
                        }
                    }
                }
            }
        });

		for (StickerView stickerView : stickerViews) {
			if (tag.equals(stickerView.getTag().toString())) {
				stickerLayer.removeView(stickerView);
			}
		}
		// The square layoutParams makes each sticker cover the whole preview area.
		stickerLayer.addView(sticker, layoutParams);
		stickerViews.add(sticker);

		selectSticker(sticker);
	}

	/**
	 * At most one sticker is in edit mode: the previous selection is cleared before the new one is
	 * set.
	 */
	private void selectSticker(StickerView sticker) {
		if (selectedSticker != null) {
			selectedSticker.setInEdit(false);
		}

		selectedSticker = sticker;
		sticker.setInEdit(true);
	}

	/**
	 * Pauses the music and clears every pending handler callback, which stops the slideshow. The
	 * button shows play again, so after resuming the user must press it to continue.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		 isPlaying = false;
		if (mediaHolder!=null && mediaHolder.mediaPlayer != null
				&& mediaHolder.mediaPlayer.isPlaying()) {
			mediaHolder.mediaPlayer.pause();
		}
		handler.removeCallbacksAndMessages(null);
		playPauseButton.setImageResource(R.drawable.play);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up a track chosen in ChooseMusicActivity. The position is reset to 0 so the next
		// play loads the new file instead of seeking in the old one.
		if (AppData.isMusicSelected && AppData.selectedMusicPath!=null) {
			musicPath = AppData.selectedMusicPath;
			musicPosition = 0;
		}
	}

	/**
	 * Path of the chosen track, or null; renderVideo builds the command without audio while it is
	 * null.
	 */
	String musicPath;
	/**
	 * Playback position in milliseconds saved when play/pause pauses the music; 0 means start the
	 * track from the beginning.
	 */
	int musicPosition;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The player lives in the holder from MusicPlayerHolder.getInstance(), so it is stopped,
		// released and cleared here to leave no player behind.
		if (mediaHolder!=null && mediaHolder.mediaPlayer != null) {
			mediaHolder.mediaPlayer.stop();
			mediaHolder.mediaPlayer.release();
			mediaHolder.mediaPlayer = null;
		}
	}

	/**
	 * Runs on the UI thread from onLoadFinished. It copies each asset to
	 * /data/data/<package>/<name> and then marks ffmpeg executable with chmod 755 so renderVideo
	 * can start it. Copy and chmod failures are only printed.
	 */
	private void extractFfmpeg() {
		for (int i = 0; i < assetNames.length; i++) {

			try {
				InputStream stream = getAssets().open(assetNames[i]);
				AssetCopier assetCopier = new AssetCopier(stream, "/data/data/"
						+ getPackageName() + "/" + assetNames[i]);
				assetCopier.copy();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		try {
			String[] args = { "/system/bin/chmod", "755",
					"/data/data/" + getPackageName() + "/ffmpeg" };
			ProcessBuilder processBuilder = new ProcessBuilder(args);
			Process process = processBuilder.start();
			try {
				// Waits for chmod to finish, so the file is executable before the process is
				// destroyed.
				process.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void requestAd() {
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * The action runs at once when no ad is loaded or the network is down; otherwise it is put off
	 * until the ad's onAdClosed runs it.
	 */
	private void showAdOrContinue() {
		if (interstitialAd != null && interstitialAd.isLoaded() && Utils.isNetworkAvailable(this))
		{
			interstitialAd.show();
		} else
		{
			performMenuAction();
		}
	}

	/**
	 * Sets up the AdMob interstitial ad
	 */
	private void initAds()
	{
		// interstitialAd stays null when offline or when ads are off, and showAdOrContinue checks
		// for that.
		AppSettings settings = AppSettings.getInstance(this);
		if (Utils.isNetworkAvailable(this) && settings.isAdsEnabled()) // AdMob enabled
		{
			interstitialAd = new InterstitialAd(this);
			interstitialAd
			.setAdUnitId(getString(R.string.admob_interstitial_id));
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// Loads the next ad before running the deferred action, so a later third click
					// can show one.
					requestAd();
					performMenuAction();
				}
			});
			requestAd();
		}
	}

	/**
	 * Perform the menu action for specified index
	 */
	private void performMenuAction() {
		if (menuIndex == 0) {
			Intent adjustIntent = new Intent(PhotoToVideoActivity.this,
					ReArrangePositionActivity.class);
			startActivity(adjustIntent);
		} else if (menuIndex == 1) {
			findViewById(R.id.scroll_sticker_category).setVisibility(View.GONE);
			findViewById(R.id.include_time).setVisibility(View.GONE);
			findViewById(R.id.scroll_frames).setVisibility(View.GONE);
			if (findViewById(R.id.scroll_filters).getVisibility() == View.GONE) {
				findViewById(R.id.scroll_filters).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.scroll_filters).setVisibility(View.GONE);
			}
		} else if (menuIndex == 2) {
			findViewById(R.id.scroll_sticker_category).setVisibility(View.GONE);
			findViewById(R.id.scroll_frames).setVisibility(View.GONE);
			findViewById(R.id.scroll_filters).setVisibility(View.GONE);
			if (findViewById(R.id.include_time).getVisibility() == View.GONE) {
				findViewById(R.id.include_time).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.include_time).setVisibility(View.GONE);
			}
		} else if (menuIndex == 3) {
			findViewById(R.id.scroll_sticker_category).setVisibility(View.GONE);
			findViewById(R.id.include_time).setVisibility(View.GONE);
			findViewById(R.id.scroll_filters).setVisibility(View.GONE);
			if (findViewById(R.id.scroll_frames).getVisibility() == View.GONE) {
				findViewById(R.id.scroll_frames).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.scroll_frames).setVisibility(View.GONE);
			}
		} else if (menuIndex == 4) {

			// Render path: pauses the music and the slideshow, and takes the selected sticker out
			// of edit mode before stickerLayer is drawn into the render bitmap.
			if (mediaHolder.mediaPlayer!= null && mediaHolder.mediaPlayer.isPlaying()) {
				mediaHolder.mediaPlayer.pause();
				playPauseButton.setImageResource(R.drawable.play);
			}

			handler.removeCallbacks(slideshowTask);
			if (selectedSticker != null) {
				selectedSticker.setInEdit(false);
			}
			new VideoRenderTask().execute();

		} else if (menuIndex == 5) {

			findViewById(R.id.include_time).setVisibility(View.GONE);
			findViewById(R.id.scroll_filters).setVisibility(View.GONE);
			findViewById(R.id.scroll_frames).setVisibility(View.GONE);
			if (findViewById(R.id.scroll_sticker_category).getVisibility() == View.GONE) {
				findViewById(R.id.scroll_sticker_category).setVisibility(
						View.VISIBLE);
			} else {
				findViewById(R.id.scroll_sticker_category).setVisibility(
						View.GONE);
			}

		} else if (menuIndex == 6) {
			Intent textIntent = new Intent(PhotoToVideoActivity.this,
					TextActivity.class);
			startActivityForResult(textIntent, 2);
		} else if (menuIndex == 7) {
			// Play/pause toggle. Pausing saves the music position; resuming seeks to that position
			// if it is not 0, otherwise it reloads the file from the start. For example, pausing
			// at 12500 ms resumes at 12500 ms, but after onResume resets it to 0 the track is
			// loaded again.
			if (isPlaying) {
				if (musicPath!=null
						&& AppData.isMusicSelected
						&& mediaHolder.mediaPlayer != null
						&& mediaHolder.mediaPlayer.isPlaying()) {
					mediaHolder.mediaPlayer.pause();
					musicPosition = mediaHolder.mediaPlayer.getCurrentPosition();
				}
				isPlaying = false;
				handler.removeCallbacks(slideshowTask);
				playPauseButton.setImageResource(R.drawable.play);
			} else {
				if (musicPath!=null && AppData.isMusicSelected) {
					try {
						// A new MediaPlayer is created when onDestroy or the back button has
						// released the previous one.
						if (mediaHolder.mediaPlayer == null) {
							mediaHolder.mediaPlayer = new MediaPlayer();
							mediaHolder.mediaPlayer.reset();
							mediaHolder.mediaPlayer.setDataSource(musicPath);
							mediaHolder.mediaPlayer.prepare();
							mediaHolder.mediaPlayer.start();
						} else {
							if (musicPosition != 0){
								mediaHolder.mediaPlayer.seekTo(musicPosition);
								mediaHolder.mediaPlayer.start();
							} else {
								mediaHolder.mediaPlayer.reset();
								mediaHolder.mediaPlayer.setDataSource(musicPath);
								mediaHolder.mediaPlayer.prepare();
								mediaHolder.mediaPlayer.start();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				isPlaying = true;
				// Resetting the time and counter means the first image change comes a full
				// secondsPerImage after the press.
				lastSlideTime = System.currentTimeMillis();
				countedSeconds = 0;
				handler.postDelayed(slideshowTask, slideDelayMs);
				playPauseButton.setImageResource(R.drawable.pause);
			}
		} else if (menuIndex == 8) {
			if (mediaHolder.mediaPlayer != null && mediaHolder.mediaPlayer.isPlaying()) {
				mediaHolder.mediaPlayer.pause();
			}
			Intent musicIntent = new Intent(PhotoToVideoActivity.this,
					ChooseMusicActivity.class);
			startActivity(musicIntent);
		}

	}


	ImageLoadTask imageLoadTask = new ImageLoadTask();

	/**
	 * Shows a blocking progress dialog, runs renderVideo off the UI thread, and dismisses the
	 * dialog when it returns.
	 */
	private class VideoRenderTask extends AsyncTask<Void, Integer, Integer> {

		ProgressDialog progressDialog;

		@Override
		protected Integer doInBackground(Void... voids) {

			renderVideo();

			return null;
		}
		protected void onPostExecute(Integer integer) {
			onRenderFinished(integer);
		};

		protected void onRenderFinished(Integer integer) {

			super.onPostExecute(integer);
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(PhotoToVideoActivity.this);
			progressDialog.setMessage("Please wait..");
			progressDialog.setCancelable(false);
			progressDialog.show();
		};

		protected void onProgressUpdate(Integer... progress) {
			onRenderProgress(progress);
		};

		/**
		 * Sets the dialog's progress from the first value passed in.
		 */
		protected void onRenderProgress(Integer... progress) {
			super.onProgressUpdate(progress);
			if (progressDialog != null)
			{
				progressDialog.setProgress(progress[0]);
			}
		}

	}

	/**
	 * Decodes and scales every selected image in the background into AppData.imageItems, then on
	 * the UI thread dismisses the loading dialog and runs extractFfmpeg.
	 */
	private class ImageLoadTask extends AsyncTask<Void, Integer, Integer> {
		ProgressDialog progressDialog;

		@Override
		protected Integer doInBackground(Void... voids) {
			return loadBitmaps(voids);
		}

		/**
		 * Appends in the order of AppData.selectedImages, which is the order the slideshow and the
		 * render use.
		 */
		protected Integer loadBitmaps(Void... voids) {
			for (int i = 0; i < AppData.selectedImages
					.size(); i++)
			{
				Bitmap bitmap = BitmapFactory.decodeFile(
						new File(AppData.selectedImages
								.get(i).path)
								.getAbsolutePath(), decodeOptions);
				bitmap = Utils.scaleBitmap(bitmap, PhotoToVideoActivity.this, PhotoToVideoActivity.this);
				ImageItem item = new ImageItem();
				item.bitmap = bitmap;
				item.path = AppData.selectedImages
						.get(i).path;
				AppData.imageItems.add(item);

			}
			return null;
		}
		public void setDialog(ProgressDialog dialog)
		{
			progressDialog = dialog;
		}
		protected void onPostExecute(Integer integer) {
			onLoadFinished(integer);
		};
		protected void onLoadFinished(Integer integer) {
			super.onPostExecute(integer);
			if (progressDialog!= null)
			{
				progressDialog.dismiss();
			}
			extractFfmpeg();
		};

		protected void onProgressUpdate(Integer... progress) {
			onLoadProgress(progress);
		};
		protected void onLoadProgress(Integer... progress)
		{
			super.onProgressUpdate(progress);
			if (progressDialog!=null)
			{
				progressDialog.setProgress(progress[0]);
			}
		}
	}

	/**
	 * Draws the sticker layer once into a bitmap the size of mainLayout and decodes the frame and
	 * overlay only when they are enabled, otherwise passing null. Each loaded image is combined
	 * with these layers and saved under a zero-padded three-digit index, so index 7 becomes "007".
	 * It then runs ffmpeg over the saved sequence and opens FinalActivity with the output path on
	 * success, or shows a toast on failure.
	 */
	private void renderVideo() {
		Process process = null;
		Bitmap stickerBitmap = Bitmap.createBitmap(mainLayout.getWidth(), mainLayout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(stickerBitmap);
		stickerLayer.draw(canvas);
		Bitmap frameBitmap = null;
		if (frameEnabled)
		{
			frameBitmap = BitmapFactory.decodeResource(getResources(), AppData.frameResIds[selectedFrameIndex]);
			frameBitmap = Utils.fitToScreen(frameBitmap,this);
		}
		Bitmap filterBitmap = null;
		if (filterEnabled)
		{
			filterBitmap = BitmapFactory.decodeResource(getResources(), AppData.overlayResIds[selectedFilterIndex]);
			filterBitmap = Utils.fitToScreen(filterBitmap,this);
		}
		Utils.prepareTempFolder(this);
		for (int i = 0; i < AppData.imageItems.size(); i++) {
				Bitmap combinedBitmap = Utils.combineBitmaps(AppData.imageItems.get(i).bitmap, filterBitmap,frameBitmap,stickerBitmap);
			String imageName = String.format("%03d",i);
			Utils.saveImage(combinedBitmap, imageName,this);
		}

		try {

			// printf-style image-sequence pattern that ffmpeg reads as its input.
			String imageSequence = Utils.getTempImageDir(this) + "/IMG_%3d.jpg";
			int currentCount = Utils.getVideoCount(this);
			// Numbers the output one past the current video count, for example a count of 4 gives
			// VID_5.mp4.
			String outputPath = Utils.getVideoDir(this)+"/VID_"+ (currentCount +1) +".mp4";
			String[] command;
			if (musicPath!=null)
			{
				command = buildCommandWithMusic(imageSequence, outputPath);

			} else {

				command = buildCommandWithoutMusic(imageSequence, outputPath);

			}

			// Merging stderr into stdout lets the single reader below drain all of ffmpeg's
			// output, so the process does not stall on a full pipe.
			ProcessBuilder processBuilder = new ProcessBuilder(command)
					.redirectErrorStream(true);
			process = processBuilder.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line;
			Log.e("Photo to video","***Starting FFMPEG***");
			while ((line = reader.readLine()) != null) {
				Log.e("Photo to video","***" + line + "***");
			}
			Log.e("Photo to video","***Ending FFMPEG***");
			// A failed ffmpeg leaves no video to show.
			if (process.waitFor() != 0) {
				throw new IOException("ffmpeg exited with " + process.exitValue());
			}

			Intent finalIntent = new Intent(PhotoToVideoActivity.this,
					FinalActivity.class);
			finalIntent.putExtra("path", outputPath);
			startActivity(finalIntent);

		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(PhotoToVideoActivity.this, "The video could not be made",
							Toast.LENGTH_LONG).show();
				}
			});
		}

		// Destroys the process on both success and failure paths.
		if (process != null) {
			process.destroy();
		}

	}

	/**
	 * Adds one thumbnail per entry in frameResIds, tagged with its index. Index 0 removes the
	 * frame; any other index decodes that frame, fits it to the screen and shows it on frameImage.
	 */
	private void populateFrames() {
		frameContainer.removeAllViews();

		for (int i = 0; i < AppData.frameResIds.length; i++) {
			View frameButtonView = getLayoutInflater().inflate(
					R.layout.adapter_frame_image, null);
			frameButtonView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					int frameIndex = Integer
							.parseInt(view.getTag().toString());
					if (frameIndex == 0) {
						frameEnabled = false;
						frameImage.setImageDrawable(null);
					} else {
						frameEnabled = true;
						selectedFrameIndex = frameIndex;
						Bitmap frameBitmap = BitmapFactory.decodeResource(
								getResources(), AppData.frameResIds[frameIndex]);
						frameBitmap = Utils.fitToScreen(frameBitmap,PhotoToVideoActivity.this);
						frameImage.setImageBitmap(frameBitmap);
					}
				}
			});

			((ImageView) frameButtonView
					.findViewById(R.id.img_frame)).setImageResource(AppData.frameThumbResIds[i]);
			frameButtonView.setTag(i);
			frameContainer.addView(frameButtonView);
		}
	}

	/**
	 * Same as populateFrames for overlays, with thumbnails built from the decoded overlay images.
	 * Index 0 clears overlayImage and turns the overlay off for the render.
	 */
	private void populateFilters() {
		filterContainer.removeAllViews();

		for (int i = 0; i < AppData.overlayResIds.length; i++) {
			View filterButtonView = getLayoutInflater().inflate(
					R.layout.adapter_frame_image, null);
			filterButtonView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					int filterIndex = Integer
							.parseInt(view.getTag().toString());
					if (filterIndex == 0) {
						filterEnabled = false;
						overlayImage.setImageDrawable(null);
					} else {
						filterEnabled = true;
						selectedFilterIndex = filterIndex;
						Bitmap filterBitmap = BitmapFactory.decodeResource(
								getResources(), AppData.overlayResIds[filterIndex]);
						filterBitmap = Utils.fitToScreen(filterBitmap,PhotoToVideoActivity.this);
						overlayImage.setImageBitmap(filterBitmap);
					}
				}
			});

			((ImageView) filterButtonView
					.findViewById(R.id.img_frame))
					.setImageBitmap(Utils.createThumbnail(BitmapFactory
							.decodeResource(getResources(), AppData.overlayResIds[i]), this));
			filterButtonView.setTag(i);
			filterContainer.addView(filterButtonView);
		}
	}

	/**
	 * Each tap adds a new sticker tagged "S" plus a random number from 0 to 99999. If that tag is
	 * already in use, addSticker replaces the sticker carrying it.
	 */
	private void populateStickers() {
		stickerCategoryLayout.removeAllViews();

		for (int i = 0; i < AppData.stickerResIds.length; i++) {
			View stickerButtonView = getLayoutInflater().inflate(
					R.layout.sticker_icon_scroll_layout, null);
			stickerButtonView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					int stickerIndex = Integer
							.parseInt(view.getTag().toString());
					String tag = "S" + new Random().nextInt(100000);
					Bitmap sticker = BitmapFactory.decodeResource(
							getResources(), AppData.stickerResIds[stickerIndex]);
					addSticker(sticker, tag);
				}
			});

			((ImageView) stickerButtonView
					.findViewById(R.id.img_scroll_sticker_icon))
					.setImageResource(AppData.stickerResIds[i]);
			stickerButtonView.setTag(i);
			stickerCategoryLayout.addView(stickerButtonView);
		}
	}

	public void showTimeDialog() {
		// A new dialog is built on each call, and timeInput points to its field.
		timeDialog = new Dialog(this, R.style.Theme_Dialog);
		timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		timeDialog.setContentView(R.layout.dialog_time_slot);

		timeInput = timeDialog
				.findViewById(R.id.edt_txt_new_playlist);

		timeDialog.findViewById(R.id.txt_new_playlist_cancel)
				.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						timeDialog.dismiss();
					}
				});

		timeDialog.findViewById(R.id.txt_new_playlist_create)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// Empty, non-numeric or zero input keeps the dialog open; the value becomes
						// both the custom slot and the current one, and divides the frame rate.
						int seconds;
						try {
							seconds = Integer.parseInt(timeInput.getText().toString());
						} catch (NumberFormatException e) {
							seconds = 0;
						}
						if (seconds < 1) {
							timeInput.setError("Type 1 or more seconds");
							return;
						}
						extraSeconds = secondsPerImage = seconds;
						extraTimeText.setText("" + extraSeconds);
						findViewById(R.id.ll_extra_time)
								.setVisibility(View.VISIBLE);
						timeDialog.dismiss();
					}
				});

		timeDialog.show();
	}

	/**
	 * Menu buttons raise clickCount, set menuIndex and then act through the ad check. The
	 * time-slot texts set secondsPerImage directly, hide the time panel and move the blue
	 * highlight, putting the previous slot back to #681b33.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_video_maker_back:
			if (mediaHolder.mediaPlayer != null && mediaHolder.mediaPlayer.isPlaying()) {
				mediaHolder.mediaPlayer.stop();
				mediaHolder.mediaPlayer.release();
				mediaHolder.mediaPlayer = null;
			}
			finish();
			break;

		// A tap on the preview area outside any sticker takes the selected sticker out of edit
		// mode.
		case R.id.fl_main:
			if (selectedSticker != null) {
				selectedSticker.setInEdit(false);
			}
			break;

		case R.id.btn_play_pause:
			clickCount++;
			menuIndex = 7;

			if (clickCount % 3 == 0) {
				showAdOrContinue();
			} else {
				performMenuAction();
			}
			break;
		case R.id.btn_add_photos:
			clickCount++;
			menuIndex = 0;
			if (clickCount % 3 == 0) {
				showAdOrContinue();
			} else {
				performMenuAction();
			}

			break;

		case R.id.btn_music:
			clickCount++;
			menuIndex = 8;

			if (clickCount % 3 == 0) {
				showAdOrContinue();
			} else {
				performMenuAction();
			}

			break;
		case R.id.btn_time_slote:
			clickCount++;
			menuIndex = 2;
			if (clickCount % 3 == 0) {
				showAdOrContinue();
			} else {
				performMenuAction();
			}
			break;
		case R.id.btn_frames:
			clickCount++;
			menuIndex = 3;
			if (clickCount % 3 == 0) {
				showAdOrContinue();
			} else {
				performMenuAction();
			}
			break;
		case R.id.btn_stickers:
			clickCount++;
			menuIndex = 5;
			if (clickCount % 3 == 0) {
				showAdOrContinue();
			} else {
				performMenuAction();
			}

			break;
		case R.id.btn_effects:
			v.setSelected(true);
			clickCount++;
			menuIndex = 1;
			if (clickCount % 3 == 0) {
				showAdOrContinue();
			} else {
				performMenuAction();
			}
			break;

		case R.id.btn_texts:
			clickCount++;
			menuIndex = 6;
			if (clickCount % 3 == 0) {
				showAdOrContinue();
			} else {
				performMenuAction();
			}
			break;
		case R.id.btn_done:
			clickCount++;
			menuIndex = 4;
			if (clickCount % 3 == 0) {
				showAdOrContinue();
			} else {
				performMenuAction();
			}

			break;
		case R.id.txt_1:
			clickCount++;
			if (selectedTimeView != null) {
				selectedTimeView.setTextColor(Color.parseColor("#681b33"));
			}
			secondsPerImage = 1;
			findViewById(R.id.include_time).setVisibility(View.GONE);

			selectedTimeView = (TextView) v;
			selectedTimeView.setTextColor(Color.BLUE);

			break;
		case R.id.txt_2:
			clickCount++;
			if (selectedTimeView != null) {
				selectedTimeView.setTextColor(Color.parseColor("#681b33"));
			}
			secondsPerImage = 2;
			findViewById(R.id.include_time).setVisibility(View.GONE);

			selectedTimeView = (TextView) v;
			selectedTimeView.setTextColor(Color.BLUE);

			break;

		case R.id.txt_3:
			clickCount++;
			if (selectedTimeView != null) {
				selectedTimeView.setTextColor(Color.parseColor("#681b33"));
			}
			secondsPerImage = 3;
			findViewById(R.id.include_time).setVisibility(View.GONE);

			selectedTimeView = (TextView) v;
			selectedTimeView.setTextColor(Color.BLUE);
			break;

		case R.id.txt_4:
			clickCount++;
			if (selectedTimeView != null) {
				selectedTimeView.setTextColor(Color.parseColor("#681b33"));
			}
			secondsPerImage = 4;
			findViewById(R.id.include_time).setVisibility(View.GONE);

			selectedTimeView = (TextView) v;
			selectedTimeView.setTextColor(Color.BLUE);

			break;

		case R.id.txt_extra:
			clickCount++;
			if (selectedTimeView != null) {
				selectedTimeView.setTextColor(Color.parseColor("#681b33"));
			}
			// Uses the custom value, which is 0 until the time dialog has accepted one.
			secondsPerImage = extraSeconds;
			findViewById(R.id.include_time).setVisibility(View.GONE);

			selectedTimeView = (TextView) v;
			selectedTimeView.setTextColor(Color.BLUE);
			break;

		case R.id.txt_manual:
			clickCount++;
			if (selectedTimeView != null) {
				selectedTimeView.setTextColor(Color.parseColor("#681b33"));
			}
			// txt_extra is highlighted at once, but secondsPerImage changes only when the dialog
			// accepts a value.
			showTimeDialog();
			findViewById(R.id.include_time).setVisibility(View.GONE);

			selectedTimeView = findViewById(R.id.txt_extra);
			selectedTimeView.setTextColor(Color.BLUE);

			break;

		}

	}

	/**
	 * Poll interval of slideshowTask in milliseconds; it sets how quickly a counted second is
	 * noticed, not the time per image.
	 */
	int slideDelayMs = 100;


	// ffmpeg command to convert images to Video with audio
	public String[] buildCommandWithMusic(String imgPath, String destPath) {
		// -framerate 1/n reads one image every n seconds, for example 1/3 for 3 seconds. The
		// output is H.264 yuv420p at 30 fps scaled to 320x320, and -shortest stops at the end of
		// the shorter stream, images or music.
		ArrayList<String> cmd = new ArrayList<String>();

		cmd.add("/data/data/" + getPackageName() + "/ffmpeg");
		cmd.add("-framerate");
		cmd.add("1/" + secondsPerImage);
		cmd.add("-i");
		cmd.add(imgPath);
		cmd.add("-i");
		cmd.add(musicPath);
		cmd.add("-c:v");
		cmd.add("libx264");
		cmd.add("-pix_fmt");
		cmd.add("yuv420p");
		cmd.add("-r");
		cmd.add("30");
		cmd.add("-vf");
		cmd.add("scale=320:320");
		cmd.add("-strict");
		cmd.add("-2");
		cmd.add("-shortest");
		cmd.add(destPath);
		return cmd.toArray(new String[cmd.size()]);
	}

	// ffmpeg command to convert images to Video
	public String[] buildCommandWithoutMusic(String imgPath, String destPath) {
		// Only the input rate, the input and the output are given, so codec, frame rate and size
		// are left to ffmpeg's defaults.
		ArrayList<String> cmd = new ArrayList<String>();

		cmd.add("/data/data/" + getPackageName() + "/ffmpeg");
		cmd.add("-framerate");
		cmd.add("1/" + secondsPerImage);
		cmd.add("-i");
		cmd.add(imgPath);
		cmd.add(destPath);
		return cmd.toArray(new String[cmd.size()]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,

	Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			// Nothing is added unless TextActivity returns isSave (back returns no data); the
			// returned tag replaces any sticker already carrying it.
			if (data != null && data.getBooleanExtra("isSave", false)) {
				String path = data.getStringExtra("ImagePath");
				String tag = data.getStringExtra("tag");
				// Uses the same halving decode options as the photos, so the text bitmap is
				// decoded at half width and height.
				Bitmap textBitmap = BitmapFactory
						.decodeFile(path, decodeOptions);
				addSticker(textBitmap, tag);
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops the slideshow after the activity has been told to finish.
		handler.removeCallbacks(slideshowTask);
	}
}
