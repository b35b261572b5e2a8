/*
 * Lets the user crop the image named by the intent's "path" extra to a fixed 5:8 frame and saves
 * the result as a JPEG in the app's private files directory. onCreate wires the back and next
 * buttons and starts LoadImageTask, which decodes the image off the main thread and, on success,
 * builds the crop view inside the container. Next passes the cropped bitmap to SaveImageTask,
 * which writes it in the background, then sets RESULT_OK and leaves the screen. If decoding
 * returns null, the activity finishes without setting a result.
 */
package krk.timerlock.timervault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.edmodo.cropper.CropImageView;
import utils.ImageUtils;

@SuppressLint("NewApi")
public class CropBgActivity extends Activity {

	CropImageView cropView;

	public void saveImage(Bitmap croppedImage) {
		// The activity is left only after the write finishes, in SaveImageTask.onPostExecute.
		new SaveImageTask(croppedImage).execute();
	}

	RelativeLayout cropContainer;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_bg);

		this.cropContainer = findViewById(R.id.rl_crop);
		ImageButton backButton = findViewById(R.id.btn_back);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CropBgActivity.this.onBackPressed();
			}
		});

		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (CropBgActivity.this.cropView != null)
					CropBgActivity.this.saveImage(CropBgActivity.this.cropView.getCroppedImage());
			}
		});

		new LoadImageTask().execute();
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	class SaveImageTask extends AsyncTask<Void, Void, Void> {
		private final Bitmap bitmap;

		SaveImageTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		protected Void doInBackground(Void... voids) {
			try {
				// The same lock_bg.jpg is overwritten on every save, so only the latest crop is
				// kept.
				try (FileOutputStream out = new FileOutputStream(new File(CropBgActivity.this.getFilesDir() + "/lock_bg.jpg"))) {
					this.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}
				return null;
			} catch (IOException e) {
				// An IOException is only logged; onPostExecute still runs, so the caller still
				// receives RESULT_OK.
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			// RESULT_OK is returned to the caller before the activity leaves.
			CropBgActivity.this.setResult(RESULT_OK);
			CropBgActivity.this.onBackPressed();
		}

		protected void onPreExecute() {
			Toast.makeText(CropBgActivity.this, "Saving..", Toast.LENGTH_SHORT).show();
		}
	}

	class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * The dialog is created with the task object, which onCreate builds on the main thread.
		 */
		ProgressDialog progressDialog = new ProgressDialog(CropBgActivity.this);

		protected Bitmap doInBackground(Void... voids) {
			// Screen width and screen height less 100 px are passed to loadBitmap as the target
			// size.
			return ImageUtils.loadBitmap(CropBgActivity.this.getIntent().getStringExtra("path"), ImageUtils.screenWidth, ImageUtils.screenHeight - 100);
		}

		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);

			// The dialog is dismissed before the null check so it closes on both outcomes.
			progressDialog.dismiss();
			if (bitmap == null) {
				Toast.makeText(CropBgActivity.this.getApplicationContext(), "could not find image", Toast.LENGTH_SHORT).show();
				// No setResult call happens on this path, so the caller gets the default
				// RESULT_CANCELED.
				CropBgActivity.this.finish();
				return;
			}
			
			// The crop view is created only here, so cropView stays null (and Next does nothing) until loading completes.
			cropView = new CropImageView(getApplicationContext());
			cropView.setImageBitmap(bitmap);
			cropView.setBackgroundColor(Color.BLACK);
			// With the ratio fixed, a crop 500 px wide is always 800 px tall.
			cropView.setAspectRatio(5, 8);
			cropView.setFixedAspectRatio(true);
			cropContainer.addView(cropView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		}

		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog.setMessage("please wait..");
			progressDialog.show();
		}
	}

}
