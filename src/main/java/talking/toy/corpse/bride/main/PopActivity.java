/*
 * Decodes the asset named by the intent's bmpValue extra and shows it under a Save button. Each
 * click writes the bitmap as a PNG into the app's external pictures folder. The file is named by
 * the current millisecond, so clicks in different milliseconds make separate files. A write
 * failure is only logged.
 */
package talking.toy.corpse.bride.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import talking.toy.corpse.bride.texture.TextureManager;

/** Shows the frame at the asset path "bmpValue" and saves it as a PNG file. */
public class PopActivity extends Activity {
	Bitmap bitmap;
	
	Button save;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// decode returns null when the asset cannot be opened.
		bitmap = TextureManager.decode(this, getIntent().getStringExtra("bmpValue"));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		save = new Button(this);
		save.setText("Save");
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo_" + System.currentTimeMillis() + ".png");
				try {
					FileOutputStream out = new FileOutputStream(file);
					// PNG is lossless, so the quality value has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					Toast.makeText(PopActivity.this, "Saved to " + file, Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					Log.e("PopActivity", "cannot save " + file, e);
				}
			}
		});
		layout.addView(save);
		ImageView image = new ImageView(this);
		image.setImageBitmap(bitmap);
		layout.addView(image);
		setContentView(layout);
	}
}
