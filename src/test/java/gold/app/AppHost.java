/*
 * Base for the Robolectric tests: before each test it resets shared static state and points the
 * app's database folder at the one Robolectric gave that test. The helpers drive the app as a user
 * would, clicking views found by their text and building each screen from the intent the app
 * recorded for it, so a test walks the same path as the real screen flow. Robolectric records
 * started activities instead of showing them, so every step to another screen is taken with next
 * or checked through the recorded intent.
 */
package gold.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import gold.app.GameActivity.GameActivity;
import gold.app.StartOrRating_activity.StartOrRatingActivity;
import gold.app.activity_result.ResultActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part for the tests: media info, the network, and moving from screen to screen as the
 * app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	protected App app;

	@Before
	public void host() throws Exception {
		// Ten minutes: the looping music never comes round in a test, which slows Robolectric's player down more at each loop.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// Static state outlives a test; a player left by an earlier test would already be released
		// or belong to that test's app.
		Constant.mpBack = null;
		app = (App) RuntimeEnvironment.getApplication();
		// SQLhelper keeps the data folder of the first test that loaded it, as a device keeps its one
		// folder; Robolectric gives each test a new one, so the kept path is linked to it.
		Field folder = SQLhelper.class.getDeclaredField("DB_FOLDER");
		folder.setAccessible(true);
		// kept is the folder SQLhelper recorded; now is this test's database folder.
		Path kept = Paths.get((String) folder.get(null)), now = app.getDatabasePath("x").getParentFile().toPath();
		// Created first, so the link points at an existing folder.
		Files.createDirectories(now);
		if (!kept.equals(now)) {
			Files.createDirectories(kept.getParent());
			// A real folder is emptied first, because deleteIfExists fails on a folder that still
			// holds files; a link is simply removed.
			if (!Files.isSymbolicLink(kept) && Files.isDirectory(kept))
				for (File file : kept.toFile().listFiles())
					file.delete();
			Files.deleteIfExists(kept);
			// From here on, files SQLhelper writes under the kept path land in this test's folder.
			Files.createSymbolicLink(kept, now);
		}
	}

	protected StartOrRatingActivity start() {
		// setup runs create, start and resume and makes the screen visible.
		return Robolectric.buildActivity(StartOrRatingActivity.class).setup().get();
	}

	protected GameActivity newGame() {
		click(start(), "Новая игра");
		return next(GameActivity.class);
	}

	/** A game that took the money after a right answer at level 1: its result screen. */
	protected ResultActivity resultAfterFirstLevel() {
		// Level 1 answered right; idle lets the answer's delay run so the next game screen is
		// started.
		answer(newGame(), true).performClick();
		idle();
		click(next(GameActivity.class), "Забрать деньги");
		// Confirms the take-the-money dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonCustom).performClick();
		return next(ResultActivity.class);
	}

	/** The activity that the app started last, created and shown. */
	protected <T extends Activity> T next(Class<T> type) {
		// Takes the next recorded intent off Robolectric's list, so each started screen is checked
		// once; with none it is null and the test fails.
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Fails the test when the app started some other screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected <T extends Activity> T open(Class<T> type, Object... extras) {
		Intent intent = new Intent(app, type);
		// Extras come as key, value pairs, and a value must be a Boolean or an Integer:
		// open(GameActivity.class, "curCategory", 5) puts an int extra. Any other type fails the
		// cast, and an odd count runs past the array.
		for (int i = 0; i < extras.length; i += 2)
			if (extras[i + 1] instanceof Boolean)
				intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
			else
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void click(Activity activity, String text) {
		// A text that no view shows makes find return null and this line throw.
		find(activity.getWindow().getDecorView(), text).performClick();
	}

	protected static TextView find(View view, String text) {
		// Searches depth first; the first view in child order whose whole text equals the given
		// one wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The shown answer button that is right, or a wrong one. */
	protected static Button answer(GameActivity game, boolean right) {
		for (int id : new int[] { R.id.AnswerAbtn, R.id.AnswerBbtn, R.id.AnswerCbtn, R.id.AnswerDbtn }) {
			Button button = game.findViewById(id);
			// Hidden buttons are skipped, so after fifty-fifty only the shown answers count; a
			// button is right when its tag is the string "true", and null comes back when no
			// button matches.
			if (button.getVisibility() == View.VISIBLE && right == "true".equals(button.getTag(R.id.AnswerBbtn)))
				return button;
		}
		return null;
	}

	/** Lets the animations and the app's timers run. */
	protected static void idle() {
		// Advances the main looper's clock by three seconds, running every posted task due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	protected void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network reads as offline.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * Runs the action with the report mail pointed at a local SMTP server that knows the login with
	 * the game database's password; the mail it received.
	 */
	protected static MimeMessage mailOf(String login, Runnable action) {
		GreenMail server = new GreenMail(ServerSetupTest.SMTP);
		// The login serves as both the address and the user name.
		server.setUser(login, login, "report-password");
		server.start();
		// Set before the action, since GMailSender reads them when it is built.
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		try {
			action.run();
			// Waits up to ten seconds for one mail; with none the array access throws and the test
			// fails.
			server.waitForIncomingEmail(10000, 1);
			return server.getReceivedMessages()[0];
		} finally {
			server.stop();
		}
	}
}
