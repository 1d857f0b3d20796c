/*
 * Looks up the sticker's TextInfo by the "tag" extra to prefill the field. On Save it updates or
 * creates that entry in AppData.textItems, renders the text to a PNG named after the tag and
 * returns it. A missing or unknown tag means a new sticker, and because the file name comes from
 * the tag, an edit overwrites the old image.
 */
package lotus.studio.lovevideomaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lotus.studio.util.AppData;

/**
 * Types the text of a text sticker; with the extra "tag" it edits that sticker's text. Saving
 * returns isSave, the PNG of the text as ImagePath, and the tag ("T" and a number when new).
 */
public class TextActivity extends Activity {
	EditText textInput;
	String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		textInput = findViewById(R.id.edt_text);
		tag = getIntent().getStringExtra("tag");
		// A null tag matches nothing, since equals(null) is false, so a new sticker starts with an
		// empty field.
		TextInfo textInfo = findTextInfo(tag);
		if (textInfo != null) {
			textInput.setText(textInfo.text);
		}
		findViewById(R.id.btn_save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				saveText();
			}
		});
	}

	private TextInfo findTextInfo(String tag) {
		for (TextInfo textInfo : AppData.textItems) {
			if (textInfo.tag.equals(tag)) {
				return textInfo;
			}
		}
		return null;
	}

	private void saveText() {
		String text = textInput.getText().toString();
		// Text that is empty or only spaces keeps the screen open with no result.
		if (text.trim().isEmpty()) {
			Toast.makeText(this, "Type some text first", Toast.LENGTH_SHORT).show();
			return;
		}
		TextInfo textInfo = findTextInfo(tag);
		if (textInfo == null) {
			// Text items are never removed, so the count makes a new tag.
			textInfo = new TextInfo();
			// With two entries already in the list, the new tag is T2 and the image is saved as
			// T2.png.
			textInfo.tag = "T" + AppData.textItems.size();
			AppData.textItems.add(textInfo);
		}
		textInfo.text = text;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(64 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(4, 2, 2, Color.BLACK);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// The bitmap is the measured text width and the ascent-to-descent height, plus 4 px
		// padding on each side; ascent is negative, so drawing at 4 - ascent puts the tallest
		// glyphs 4 px below the top.
		Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 8,
				(int) Math.ceil(metrics.descent - metrics.ascent) + 8, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawText(text, 4, 4 - metrics.ascent, paint);

		File file = new File(getFilesDir(), textInfo.tag + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			// Returns before setResult, so no result is sent, while the TextInfo above already
			// holds the new text.
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("isSave", true)
				.putExtra("ImagePath", file.getPath()).putExtra("tag", textInfo.tag));
		finish();
	}
}
