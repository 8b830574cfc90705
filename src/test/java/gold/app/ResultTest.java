/*
 * Robolectric tests of the screen ResultActivity shows after a round. They use the app and the
 * helpers inherited from AppHost. The tests cover the sum and time texts, and the totals kept in
 * the default SharedPreferences. They cover the share buttons built from the apps that answer a
 * plain-text ACTION_SEND, and the way on to the name, start or game screen. They also cover the
 * rating database's choice of whether to ask for a name, and the advert click that sends a mail
 * and opens a link. installSharers writes into the shadow package manager, so the tests that use
 * it call it before the result screen is opened.
 */
package gold.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import gold.app.GameActivity.GameActivity;
import gold.app.StartOrRating_activity.DbAdapter;
import gold.app.StartOrRating_activity.StartOrRatingActivity;
import gold.app.activity_result.ResultActivity;
import gold.app.askname.activity_ask_name;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ResultTest extends AppHost {

	/**
	 * Looks up a view on the given screen by id and reads its text; a view that is not a TextView
	 * throws ClassCastException.
	 */
	private static String text(ResultActivity result, int id) {
		return ((TextView) result.findViewById(id)).getText().toString();
	}

	/**
	 * Registers each package as an app that answers a plain-text ACTION_SEND, with an activity
	 * named after the package plus .Share, so a package manager query for that intent lists it.
	 */
	private void installSharers(String... packages) {
		for (String name : packages) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = name;
			info.activityInfo.name = name + ".Share";
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
		}
	}

	@Test
	public void resultShowsWinningsAndTimeAndAddsToTheMoneyTotal() {
		ResultActivity result = resultAfterFirstLevel();
		assertEquals("Вы выиграли 100 рублей", text(result, R.id.howMatch));
		assertTrue(text(result, R.id.result_time_text).matches("за \\d+ сек\\."));
		// The first level's 100 rubles also become the ratingMoney total in the default
		// preferences.
		assertEquals(100, PreferenceManager.getDefaultSharedPreferences(app).getInt("ratingMoney", 0));
	}

	@Test
	public void resultTimeHasMinutesAndOnlyAFullGameKeepsIt() {
		// 125000 ms is 125 s, shown as 2 min. 5 s; below, 5999 ms shows as 5 s, so the seconds are
		// cut down, not rounded.
		ResultActivity full = open(ResultActivity.class, "category", 14, "time", 125000);
		assertEquals("за 2 мин. 5 сек.", text(full, R.id.result_time_text));
		ResultActivity lost = open(ResultActivity.class, "category", -1, "time", 5999);
		assertEquals("Вы выиграли 0 рублей", text(lost, R.id.howMatch));
		assertEquals("за 5 сек.", text(lost, R.id.result_time_text));
		// The lost round's 5 s does not replace the full game's 125 s, and the money total stays
		// at 1000000.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals(125, prefs.getInt("ratingTime", 0));
		assertEquals(1000000, prefs.getInt("ratingMoney", 0));
	}

	@Test
	public void shareButtonsForInstalledAppsNeedTheInternet() {
		// Four sharers give four buttons; while offline, a click only shows the toast and starts
		// nothing.
		installSharers("com.twitter.android", "com.vkontakte.android", "com.google.android.apps.plus", "com.facebook.katana");
		LinearLayout share = resultAfterFirstLevel().findViewById(R.id.shareLinear);
		assertEquals(4, share.getChildCount());
		online(false);
		share.getChildAt(0).performClick();
		assertEquals("Нет соединения с интернетом", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		online(true);
		// Index 1 is VK and is clicked on its own below: its click ends in the VKSdk stub's
		// authorize, which always denies, and the denial message shows in an alert.
		String[] packages = { "com.twitter.android", null, "com.google.android.apps.plus", "com.facebook.katana" };
		for (int i : new int[] { 0, 2, 3 }) {
			share.getChildAt(i).performClick();
			Intent sent = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals(packages[i], sent.getPackage());
			assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://share.example/app"));
		}
		share.getChildAt(1).performClick();
		assertEquals("Вход через ВКонтакте недоступен", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void facebookWithoutItsAppUsesTheSharerPageAndEachNetworkHasOneButton() {
		// Without com.facebook.katana, child 0 is still a Facebook button, which opens the web
		// sharer page with the share link; the two Twitter packages give a single button, so there
		// are two in all.
		installSharers("com.facebook.orca", "com.twitter.android", "com.twitter.lite");
		LinearLayout share = resultAfterFirstLevel().findViewById(R.id.shareLinear);
		assertEquals(2, share.getChildCount());
		share.getChildAt(0).performClick();
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://share.example/app", page.getDataString());
	}

	@Test
	public void resultGoesOnToTheNameTheStartOrANewGame() {
		ResultActivity result = resultAfterFirstLevel();
		// Рейтинг and Back on a fresh result both lead to the name screen, with curCategory 0
		// passed on.
		click(result, "Рейтинг");
		assertEquals(0, next(activity_ask_name.class).getIntent().getIntExtra("curCategory", -1));
		resultAfterFirstLevel().onBackPressed();
		next(activity_ask_name.class);
		// After a wrong first answer, Back on the result goes to the start screen instead of the
		// name screen.
		answer(newGame(), false).performClick();
		idle();
		next(ResultActivity.class).onBackPressed();
		next(StartOrRatingActivity.class);
		// Новая игра on the first result starts the game again at category 0.
		click(result, "Новая игра");
		assertEquals(0, next(GameActivity.class).getIntent().getIntExtra("curCategory", -1));
	}

	@Test
	public void onlyAResultThatBeatsTheTenthAsksForTheName() {
		DbAdapter db = new DbAdapter(app).open(Constant.DbType.Rating);
		// On an empty table, category 0 with a very long time still asks for a name, and category
		// -1 does not.
		assertTrue(db.askRatingName(0, 999999));
		assertFalse(db.askRatingName(-1, 0));
		// Ten entries of category 5 at 1000 fill the table: a tie (5, 1000) and a lower category
		// with a faster time (4, 1) don't ask. A faster time (5, 999) or a higher category (6,
		// 5000) do, so the category counts first and a smaller time second.
		for (int i = 0; i < 10; i++)
			db.createRating("Игрок", 5, 1000);
		assertFalse(db.askRatingName(5, 1000));
		assertTrue(db.askRatingName(5, 999));
		assertTrue(db.askRatingName(6, 5000));
		assertFalse(db.askRatingName(4, 1));
		db.close(Constant.DbType.Rating);
	}

	@Test
	public void advertClickIsReportedAndOpensTheLink() throws Exception {
		ResultActivity result = resultAfterFirstLevel();
		// mailOf captures the mail sent while the call runs; the click both reports by mail and
		// opens the link in an ACTION_VIEW intent.
		MimeMessage mail = mailOf("sender@mail.example", () -> result.AdvertClick("http://ads.example/app"));
		assertEquals("Клик по рекламе", mail.getSubject().trim());
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://ads.example/app", link.getDataString());
	}
}
