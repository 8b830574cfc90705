/*
 * Starts the app the way a launcher would, in one Robolectric test, and prints what its first
 * screen shows. The test looks up the package's launch intent and builds that activity through its
 * full setup. It then walks the window's view tree depth-first and prints every visible TextView's
 * text.
 */
package gold.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of the start (README): media info for MediaPlayer, then the launcher activity
 * with gold.app.App as the application; prints the texts of the start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// Gives every data source a duration of 1000 ms and no preparation delay, since
		// Robolectric's ShadowMediaPlayer fails on a source it has no media info for.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// getLaunchIntentForPackage gives null if the package has no launcher activity, and the
		// next line would then throw NullPointerException.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("gold.app");
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// Passing the launch intent makes it the activity's getIntent(); setup() runs create,
		// start, postCreate and resume, then makes the activity visible.
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		System.out.println(activity.getApplication().getClass().getName() + ": " + type.getName());
		print(activity.getWindow().getDecorView());
	}

	/**
	 * Prints in pre-order. Only the view's own visibility is checked, so a visible TextView inside
	 * a hidden parent is still printed; buttons and edit fields print too, being TextViews.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
