// Stands in for simplecropimage's CropImage: shows the centre crop of "image-path" at the
// aspectX:aspectY ratio, and on "保存" writes it, scaled to outputX x outputY, over the same file.
package android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;

public class CropImage extends Activity {
	private String path;
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		path = in.getStringExtra("image-path");
		Bitmap src = BitmapFactory.decodeFile(path);
		if (src == null) {
			finish();
			return;
		}
		int ax = in.getIntExtra("aspectX", 1), ay = in.getIntExtra("aspectY", 1);
		int w = src.getWidth(), h = src.getHeight();
		// The crop is always this centred rectangle, the largest at the ratio, and cannot be moved
		// or resized, unlike simplecropimage's CropImage, which shows an adjustable crop box.
		if (w * ay > h * ax) {
			w = h * ax / ay;
		} else {
			h = w * ay / ax;
		}
		cropped = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
		cropped = Bitmap.createScaledBitmap(cropped, in.getIntExtra("outputX", w), in.getIntExtra("outputY", h), true);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ImageView preview = new ImageView(this);
		preview.setImageBitmap(cropped);
		root.addView(preview, new LinearLayout.LayoutParams(-1, 0, 1f));
		Button save = new Button(this);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					FileOutputStream out = new FileOutputStream(path);
					cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
					setResult(RESULT_OK, new Intent().putExtra("image-path", path));
				} catch (Exception e) {
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
		root.addView(save);
		setContentView(root);
	}
}
