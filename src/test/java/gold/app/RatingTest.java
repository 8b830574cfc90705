/*
 * Checks the way from a finished game to the rating: asking for a name, saving the result, listing
 * it, the prompt to rate the app, and the databases' copy on a version change. Results are either
 * played to or written straight through DbAdapter, and the list is read back row by row through
 * its adapter.
 */
package gold.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import gold.app.Rating.RatingActivity;
import gold.app.StartOrRating_activity.DbAdapter;
import gold.app.StartOrRating_activity.StartOrRatingActivity;
import gold.app.askname.activity_ask_name;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RatingTest extends AppHost {

	/** The texts of a row of the rating list, joined with "|". */
	private static String row(RatingActivity rating, int position) {
		ListView list = rating.findViewById(R.id.RatinglistView);
		// A null convertView makes the adapter inflate a fresh row, whose four children hold the
		// four texts.
		LinearLayout row = (LinearLayout) list.getAdapter().getView(position, null, list);
		String texts = "";
		for (int i = 0; i < 4; i++)
			texts += (i > 0 ? "|" : "") + ((TextView) row.getChildAt(i)).getText();
		return texts;
	}

	@Test
	public void askNameSavesTheResultAndOpensTheRating() {
		// On an empty rating any win earns a place, so Back on the result screen asks for a name.
		resultAfterFirstLevel().onBackPressed();
		activity_ask_name ask = next(activity_ask_name.class);
		EditText name = ask.findViewById(R.id.edit_name);
		assertEquals("", name.getText().toString());
		name.setText("Пётр");
		click(ask, "OK");
		RatingActivity rating = next(RatingActivity.class);
		assertTrue(rating.getIntent().getBooleanExtra("fromGame", false));
		// Row 0 is the heading; the saved result comes first, with the prize of level index 0.
		assertTrue(row(rating, 1).startsWith("1|Пётр|100|"));
		// the last name comes prefilled; an empty one is saved under the placeholder
		ask = open(activity_ask_name.class, "curCategory", 2, "time", 1000);
		name = ask.findViewById(R.id.edit_name);
		assertEquals("Пётр", name.getText().toString());
		name.setText("");
		click(ask, "OK");
		// Index 2 beats the earlier index 0, so the new row is first.
		assertEquals("1|Ваше имя|300|1 сек.", row(next(RatingActivity.class), 1));
		click(open(activity_ask_name.class), "Отмена");
		next(StartOrRatingActivity.class);
		open(activity_ask_name.class).onBackPressed();
		next(StartOrRatingActivity.class);
	}

	@Test
	public void ratingListsTheBestFirstAndGoesBackToTheStart() {
		DbAdapter db = new DbAdapter(app).open(Constant.DbType.Rating);
		db.createRating("Анна", 3, 61000);
		db.createRating("Борис", 7, 9000);
		// Inserted out of order, so the sort is what orders them.
		db.createRating("Вера", 7, 5000);
		db.close(Constant.DbType.Rating);
		click(start(), "Рейтинг");
		RatingActivity rating = next(RatingActivity.class);
		assertEquals("|Имя победителя:|Выигрыш:|Потраченное время:", row(rating, 0));
		// Level first, best first, then shorter time: both level 7 rows show 8 000, 5 s before 9
		// s; 61 000 ms shows as one minute one second.
		assertEquals("1|Вера|8 000|5 сек.", row(rating, 1));
		assertEquals("2|Борис|8 000|9 сек.", row(rating, 2));
		assertEquals("3|Анна|500|1 мин. 1 сек.", row(rating, 3));
		ListView list = rating.findViewById(R.id.RatinglistView);
		// An item click, the heading and Back all return to the start screen.
		list.performItemClick(null, 2, 2);
		next(StartOrRatingActivity.class);
		rating.findViewById(R.id.linearHead).performClick();
		next(StartOrRatingActivity.class);
		rating.onBackPressed();
		next(StartOrRatingActivity.class);
	}

	@Test
	public void rateThePromptShowsOnceAfterASavedResultWhenOnline() {
		online(false);
		// Offline there is no prompt, and Back goes straight to the start.
		open(RatingActivity.class, "fromGame", true).onBackPressed();
		next(StartOrRatingActivity.class);
		online(true);
		// Online but not after a game, there is still no prompt.
		open(RatingActivity.class, "fromGame", false).onBackPressed();
		next(StartOrRatingActivity.class);
		open(RatingActivity.class, "fromGame", true).onBackPressed();
		// The prompt holds Back: nothing starts until it is answered.
		assertNull(shadowOf(app).getNextStartedActivity());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Поставьте вашу оценку", ((TextView) dialog.findViewById(R.id.title_ask_rate)).getText());
		dialog.findViewById(R.id.dialogButtonRate).performClick();
		// The rate button opens the app's store page, then the start screen.
		assertEquals("market://details?id=gold.app", shadowOf(app).getNextStartedActivity().getDataString());
		next(StartOrRatingActivity.class);
		// The prompt shows once; the next time Back goes straight to the start.
		open(RatingActivity.class, "fromGame", true).onBackPressed();
		next(StartOrRatingActivity.class);
	}

	@Test
	public void databasesAreCopiedOnFirstUseAndAgainWhenTheirVersionDiffers() {
		DbAdapter db = new DbAdapter(app).open(Constant.DbType.Rating);
		db.createRating("Анна", 3, 1000);
		db.close(Constant.DbType.Rating);
		db.open(Constant.DbType.Rating);
		assertEquals("Анна", db.getLastNameRating());
		db.close(Constant.DbType.Rating);
		// The rating database file is opened directly and its version set to 1, so the helper's
		// next open finds a different version.
		SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath("common_1_2.jar").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		file.setVersion(1);
		file.close();
		db.open(Constant.DbType.Rating);
		// The file was copied afresh, so the saved row is gone and the lookup gives "".
		assertEquals("", db.getLastNameRating());
		db.close(Constant.DbType.Rating);
	}
}
