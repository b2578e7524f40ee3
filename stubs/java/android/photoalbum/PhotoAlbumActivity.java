// Stands in for the photo album module's picker screen: a grid of the device's images
// (MediaStore); one tap returns a single photo, or several are ticked and returned with "完成".
package android.photoalbum;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumActivity extends Activity {
	static final String KEY = "result_key";
	static final String MAX = "max";

	private final List<String> paths = new ArrayList<String>();
	private final List<String> chosen = new ArrayList<String>();
	private String key;
	private int max;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		key = getIntent().getStringExtra(KEY);
		max = getIntent().getIntExtra(MAX, 1);
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				paths.add(c.getString(0));
			}
			c.close();
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final GridView grid = new GridView(this);
		grid.setNumColumns(3);
		final PhotoAdapter adapter = new PhotoAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (!"photolist".equals(key)) {
					setResult(RESULT_OK, new Intent().putExtra(key, path));
					finish();
				} else if (chosen.contains(path)) {
					chosen.remove(path);
				} else if (chosen.size() < max) {
					chosen.add(path);
				} else {
					Toast.makeText(PhotoAlbumActivity.this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
			}
		});
		if ("photolist".equals(key)) {
			Button done = new Button(this);
			done.setText("完成");
			done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<PhotoInfoModel> list = new ArrayList<PhotoInfoModel>();
					for (String p : chosen) {
						list.add(new PhotoInfoModel(p));
					}
					setResult(RESULT_OK, new Intent().putExtra(key, new PhotoSerializable(list)));
					finish();
				}
			});
			root.addView(done);
		}
		root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1f));
		setContentView(root);
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				iv = new ImageView(PhotoAlbumActivity.this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setLayoutParams(new AbsListView.LayoutParams(-1, parent.getWidth() / 3));
				iv.setPadding(4, 4, 4, 4);
			}
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inSampleSize = 8;
			iv.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), o));
			iv.setBackgroundColor(chosen.contains(paths.get(position)) ? Color.rgb(255, 140, 0) : Color.TRANSPARENT);
			return iv;
		}
	}
}
