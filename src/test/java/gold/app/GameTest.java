/*
 * Runs end-to-end checks of the game flow, from the start screen through the questions, the prize
 * ladder, taking the money and the result screen, against the bundled test questions. Each test
 * steps from screen to screen with next, and idle lets the answer delays run before the next
 * screen is taken. Prizes are read from the category extra of the intent sent to the result
 * screen, where -1 means nothing was won.
 */
package gold.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import gold.app.GameActivity.GameActivity;
import gold.app.Rating.RatingActivity;
import gold.app.activity_result.ResultActivity;
import gold.app.currentCategory.CurrentCategory;

import java.util.Arrays;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GameTest extends AppHost {

	@Test
	public void startScreenStartsANewGameOrTheRating() {
		click(start(), "Новая игра");
		Intent game = shadowOf(app).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		// -1 as the default, so a missing extra can't pass as level 0.
		assertEquals(0, game.getIntExtra("curCategory", -1));
		for (String lifeline : new String[] { "fiftyEnabled", "callEnabled", "peopleEnabled", "changeEnabled", "chanceEnabled" })
			assertTrue(game.getBooleanExtra(lifeline, false));
		// A fresh start screen, since the click finished the first one.
		click(start(), "Рейтинг");
		next(RatingActivity.class);
	}

	@Test
	public void gameShowsTheLeastShownQuestionOfTheLevelWithFourAnswers() {
		GameActivity first = newGame();
		String question = ((TextView) first.findViewById(R.id.textView)).getText().toString();
		// Level 1 of the test data holds these two questions; which one comes first is random.
		assertTrue(question, question.equals("1: Сколько дней в неделе?") || question.equals("1: Какого цвета снег?"));
		String right = question.endsWith("неделе?") ? "7" : "Белого";
		// Answer buttons read as letter, colon, answer.
		assertTrue(answer(first, true).getText().toString().endsWith(": " + right));
		String labels = "";
		for (int id : new int[] { R.id.AnswerAbtn, R.id.AnswerBbtn, R.id.AnswerCbtn, R.id.AnswerDbtn })
			labels += ((Button) first.findViewById(id)).getText().toString().substring(0, 3);
		assertEquals("A: B: C: D: ", labels);
		// its show count was raised, so the next game shows the other question of the level
		GameActivity second = newGame();
		assertNotEquals(question, ((TextView) second.findViewById(R.id.textView)).getText().toString());
	}

	@Test
	public void fifteenRightAnswersWinTheMillion() {
		GameActivity game = newGame();
		for (int level = 0; level < 15; level++) {
			// The question text starts with the 1-based level, so index 0 shows "1: ".
			assertTrue(((TextView) game.findViewById(R.id.textView)).getText().toString().startsWith((level + 1) + ": "));
			answer(game, true).performClick();
			idle();
			// After the fifteenth right answer the game goes to the result instead of another
			// question.
			if (level == 14)
				break;
			// from level 5 on, through the prize ladder
			if (level >= 4)
				next(CurrentCategory.class).findViewById(R.id.entire_view).performClick();
			// Each right answer starts the next level's game screen.
			game = next(GameActivity.class);
		}
		ResultActivity result = next(ResultActivity.class);
		assertEquals("Вы выиграли 1 000 000 рублей", ((TextView) result.findViewById(R.id.howMatch)).getText());
		// Fresh preferences start at 0, so the total equals the one win.
		assertEquals(1000000, PreferenceManager.getDefaultSharedPreferences(app).getInt("ratingMoney", 0));
	}

	@Test
	public void wrongAnswerShowsTheRightOneAndEndsTheGame() {
		GameActivity game = newGame();
		// Found before the wrong click, which starts this button's animation.
		Button right = answer(game, true);
		answer(game, false).performClick();
		// The right answer is shown by an animated background before the game ends.
		assertTrue(right.getBackground() instanceof AnimationDrawable);
		idle();
		assertEquals("Вы выиграли 0 рублей", ((TextView) next(ResultActivity.class).findViewById(R.id.howMatch)).getText());
	}

	@Test
	public void wrongAnswerPaysTheLastGuaranteedLevel() {
		// Pairs of level index and paid category: the guaranteed levels are indexes 4 and 9, so a
		// wrong answer at index 10 pays index 9, 32 000, and one before index 5 pays nothing, -1.
		int[][] levelAndPrize = { { 4, -1 }, { 5, 4 }, { 9, 4 }, { 10, 9 }, { 14, 9 } };
		for (int[] c : levelAndPrize) {
			// open starts mid-game at the given level without playing up to it.
			answer(open(GameActivity.class, "curCategory", c[0]), false).performClick();
			idle();
			// The default 0 is none of the expected values, so a missing extra fails.
			assertEquals(c[1], shadowOf(app).getNextStartedActivity().getIntExtra("category", 0));
		}
	}

	@Test
	public void takeTheMoneyAsksAndPaysThePreviousLevel() {
		click(newGame(), "Забрать деньги");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// At level 1 nothing has been secured, so the prize is 0 and the category -1.
		assertEquals("Ваш выигрыш составит 0 рублей!", ((TextView) dialog.findViewById(R.id.CustomTextVIew)).getText());
		dialog.findViewById(R.id.dialogButtonCustom).performClick();
		assertEquals(-1, shadowOf(app).getNextStartedActivity().getIntExtra("category", 0));
		// Back does the same; at level 3 the prize is level 2's
		open(GameActivity.class, "curCategory", 2).onBackPressed();
		dialog = ShadowDialog.getLatestDialog();
		// Level index 2 pays Categories[1], 200.
		assertEquals("Ваш выигрыш составит 200 рублей!", ((TextView) dialog.findViewById(R.id.CustomTextVIew)).getText());
		dialog.findViewById(R.id.dialogButtonCancelCustom).performClick();
		assertFalse(dialog.isShowing());
		// Cancel only closes the dialog; no screen is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void soundAndMusicTogglesAreKept() {
		GameActivity game = newGame();
		// Music is on by default and starts with the game screen.
		assertTrue(Constant.mpBack.isPlaying());
		game.findViewById(R.id.sound).performClick();
		game.findViewById(R.id.music).performClick();
		// Turning music off releases and clears the shared player.
		assertNull(Constant.mpBack);
		game = newGame();
		// The next game keeps both choices: sound off and no music.
		assertFalse(Constant.GetSound(app));
		assertNull(Constant.mpBack);
		game.findViewById(R.id.music).performClick();
		assertTrue(Constant.mpBack.isPlaying());
		// The music choice is kept under isMused.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isMused", false));
	}

	@Test
	public void musicStopsWhileAnotherAppIsInFrontAndGoesOnFromScreenToScreen() {
		// Built without extras, so the game screen starts from its defaults.
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		// The ladder takes the music setting from its isMused extra.
		ActivityController<CurrentCategory> ladder = Robolectric.buildActivity(CurrentCategory.class,
				new Intent(app, CurrentCategory.class).putExtra("isMused", true)).setup();
		for (ActivityController<? extends Activity> screen : Arrays.asList(game, ladder)) {
			// Pausing stops the music and resuming plays it again, for each of the two screens.
			screen.pause();
			assertFalse(Constant.mpBack.isPlaying());
			screen.resume();
			assertTrue(Constant.mpBack.isPlaying());
		}
		// a screen that goes on to the next one of the game leaves the music playing
		answer(game.get(), true).performClick();
		idle();
		// Paused after its answer started the ladder, the game screen leaves the music on; the
		// ladder does the same after its click.
		game.pause();
		ladder.get().findViewById(R.id.entire_view).performClick();
		ladder.pause();
		assertTrue(Constant.mpBack.isPlaying());
	}

	@Test
	public void reportOfAnErrorIsMailed() throws Exception {
		GameActivity game = newGame();
		String question = ((TextView) game.findViewById(R.id.textView)).getText().toString();
		// The click runs inside mailOf, so the report goes to the local server.
		MimeMessage mail = mailOf("quiz.sender@mail.example", () -> click(game, "Ошибка в вопросе"));
		assertEquals("Сообщение об ошибке в вопросе отправлено", ShadowToast.getTextOfLatestToast());
		assertEquals("3.4 Ошибка в вопросе", mail.getSubject());
		// The body carries the question text as the screen showed it.
		assertTrue(mail.getContent().toString().contains("Текст вопроса: " + question));
	}

	@Test
	public void prizeLadderMarksTheLevelsReachedAndGoesOn() {
		// A right answer at index 5 leads to the ladder, with levels up to 5 reached.
		answer(open(GameActivity.class, "curCategory", 5), true).performClick();
		idle();
		CurrentCategory ladder = next(CurrentCategory.class);
		LinearLayout rows = ladder.findViewById(R.id.entire_view);
		for (int level = 0; level < 15; level++) {
			// Rows run from the top prize down, so level 14 is child 1 and level 0 is child 15;
			// column 1 holds the prize.
			TextView cell = (TextView) ((LinearLayout) rows.getChildAt(15 - level)).getChildAt(1);
			assertEquals(Constant.Categories[level], cell.getText());
			boolean point = level == 4 || level == 9 || level == 14;
			// Reached levels use right for guaranteed points and pressed for the rest; levels
			// above use guaranteed and answer. The points are indexes 4, 9 and 14.
			int color = level <= 5 ? (point ? R.color.right : R.color.pressed) : (point ? R.color.guaranteed : R.color.answer);
			assertEquals(app.getColor(color), ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor());
		}
		rows.performClick();
		// Clicking the ladder goes on to the next level, index 6; Back does the same.
		assertEquals(6, shadowOf(app).getNextStartedActivity().getIntExtra("curCategory", 0));
		open(CurrentCategory.class, "curCategory", 5).onBackPressed();
		assertEquals(6, shadowOf(app).getNextStartedActivity().getIntExtra("curCategory", 0));
	}
}
