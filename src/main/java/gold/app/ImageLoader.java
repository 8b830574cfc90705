/*
 * Loads one image per call with no cache: each call starts its own background task.
 */
package gold.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows a placeholder at once, then the image loaded from its URL off the main thread.
 */
public class ImageLoader {

	/**
	 * The context is not used.
	 */
	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, int placeholderId, final ImageView imageView) {
		// Set before the task starts, so the view drops whatever it showed while the download
		// runs.
		imageView.setImageResource(placeholderId);
		new AsyncTask<Object, Object, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Object... params) {
				try {
					InputStream in = new URL(url).openStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					// the placeholder stays
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Runs on the main thread, where the view may be changed; null comes from a failed
				// download or undecodable data.
				if (bitmap != null)
					imageView.setImageBitmap(bitmap);
			}
		}.execute();
	}
}
