/*
 * Checks App's background handling and ImageLoader, telling images apart by bitmap width: the test
 * expects 200 for screen1, 96 for i1 and 48 for progress.
 */
package gold.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import gold.app.GameActivity.GameActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppPartsTest extends AppHost {

	private static int width(android.graphics.drawable.Drawable drawable) {
		// Fails the cast for any drawable that isn't a bitmap.
		return ((BitmapDrawable) drawable).getBitmap().getWidth();
	}

	@Test
	public void backgroundIsSetReloadedAndReleasedWithTheScreen() {
		click(start(), "Новая игра");
		// Kept as a controller so the screen can be destroyed later.
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		View head = game.get().findViewById(R.id.gamehead);
		app.setBackground(head, R.drawable.screen1);
		assertEquals(200, width(head.getBackground()));
		// No view is named here: the view given to setBackground is expected to follow the reload.
		app.loadBackground(R.drawable.i1);
		assertEquals(96, width(head.getBackground()));
		game.destroy();
		// Destroying the screen is expected to clear the background it held.
		assertNull(head.getBackground());
	}

	@Test
	public void imageLoaderShowsThePlaceholderThenTheImage() throws Exception {
		File image = File.createTempFile("advert", ".png");
		// The resource is copied to a real file so the loader can read it through a file URL.
		try (InputStream in = app.getResources().openRawResource(R.drawable.i1)) {
			Files.copy(in, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ImageView view = new ImageView(app);
		new ImageLoader(app).DisplayImage(image.toURI().toString(), R.drawable.progress, view);
		// The placeholder is there at once, before the task has run.
		assertEquals(48, width(view.getDrawable()));
		// Polls for up to 200 × 50 ms = 10 s; idling the main looper lets onPostExecute run.
		for (int i = 0; i < 200 && width(view.getDrawable()) == 48; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(96, width(view.getDrawable()));
		image.delete();
	}
}
