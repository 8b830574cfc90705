/*
 * Checks each lifeline on a new game: fifty-fifty, phoning a friend, the audience, changing the
 * question and the second chance. Each lifeline is expected to work once and then be disabled, and
 * a used one to stay disabled on the next level's screen.
 */
package gold.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import gold.app.GameActivity.GameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LifelineTest extends AppHost {
	/**
	 * Buttons A to D, in the same order as the audience bars.
	 */
	private static final int[] ANSWERS = { R.id.AnswerAbtn, R.id.AnswerBbtn, R.id.AnswerCbtn, R.id.AnswerDbtn };

	@Test
	public void fiftyFiftyHidesTwoWrongAnswersForGood() {
		GameActivity game = newGame();
		game.findViewById(R.id.fifty).performClick();
		int shown = 0;
		for (int id : ANSWERS)
			if (game.findViewById(id).getVisibility() == View.VISIBLE)
				shown++;
		// Exactly two answers stay shown.
		assertEquals(2, shown);
		answer(game, true).performClick();
		idle();
		GameActivity second = next(GameActivity.class);
		// Lifeline state carries over to the next level: fifty-fifty stays used while the unused
		// call is still on.
		assertFalse(second.findViewById(R.id.fifty).isEnabled());
		assertTrue(second.findViewById(R.id.call).isEnabled());
	}

	@Test
	public void phoneAFriendTellsTheRightAnswer() {
		GameActivity game = newGame();
		game.findViewById(R.id.call).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.title_callsomebody)).getText().toString().startsWith("Звоним "));
		// The dialog repeats the right button's own label under a fixed heading.
		assertEquals("Правильный ответ:\n" + answer(game, true).getText(), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
		assertFalse(game.findViewById(R.id.call).isEnabled());
	}

	@Test
	public void audienceVotesAddUpAndFavourTheRightAnswer() {
		// Run once with all four answers and once after fifty-fifty hid two.
		for (boolean fifty : new boolean[] { false, true }) {
			GameActivity game = newGame();
			if (fifty)
				game.findViewById(R.id.fifty).performClick();
			game.findViewById(R.id.people).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			int[] bars = { R.id.ProgressBar1, R.id.ProgressBar2, R.id.ProgressBar3, R.id.ProgressBar4 };
			int sum = 0;
			for (int i = 0; i < 4; i++) {
				Button button = game.findViewById(ANSWERS[i]);
				int votes = ((ProgressBar) dialog.findViewById(bars[i])).getProgress();
				sum += votes;
				// Compared by identity with the right button found by its tag.
				if (button == answer(game, true))
					assertTrue(votes > 50);
				// Hidden answers must get no votes.
				if (button.getVisibility() != View.VISIBLE)
					assertEquals(0, votes);
			}
			// Votes are percentages and add up to 100.
			assertEquals(100, sum);
			assertFalse(game.findViewById(R.id.people).isEnabled());
		}
	}

	@Test
	public void changeQuestionOnlyOnline() {
		// Set before the game starts, since the screen decides the button's visibility then.
		online(true);
		GameActivity game = newGame();
		String question = ((TextView) game.findViewById(R.id.textView)).getText().toString();
		game.findViewById(R.id.changeQuestion).performClick();
		// Changing the question starts a new game screen at the same level.
		GameActivity changed = next(GameActivity.class);
		String other = ((TextView) changed.findViewById(R.id.textView)).getText().toString();
		assertTrue(other.startsWith("1: "));
		assertNotEquals(question, other);
		assertFalse(changed.findViewById(R.id.changeQuestion).isEnabled());
		online(false);
		// Offline at the start, the button is hidden, not just disabled.
		assertEquals(View.INVISIBLE, newGame().findViewById(R.id.changeQuestion).getVisibility());
	}

	@Test
	public void secondChanceForgivesOneWrongAnswer() {
		GameActivity game = newGame();
		// Armed before answering.
		game.findViewById(R.id.secondChance).performClick();
		Button wrong = answer(game, false);
		wrong.performClick();
		idle();
		// The wrong answer is forgiven: no screen starts, that answer is hidden and the lifeline
		// is used up.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(View.INVISIBLE, wrong.getVisibility());
		assertFalse(game.findViewById(R.id.secondChance).isEnabled());
		answer(game, true).performClick();
		idle();
		// The right answer then moves on to level index 1.
		assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("curCategory", 0));
		// tapped while a wrong answer's animation runs, it comes too late: the game ends
		game = newGame();
		answer(game, false).performClick();
		game.findViewById(R.id.secondChance).performClick();
		idle();
		// -1 on the result intent: the game ended with nothing won.
		assertEquals(-1, shadowOf(app).getNextStartedActivity().getIntExtra("category", 0));
	}
}
