/*
 * Runs the entry screen, whose two buttons hand over to the game or to the rating and then close
 * it.
 */
package gold.app.StartOrRating_activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import gold.app.GameActivity.GameActivity;
import gold.app.R;
import gold.app.Rating.RatingActivity;

/**
 * The start screen: a new game or the rating. Back leaves the app.
 */
public class StartOrRatingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_or_rating);
	}

	/**
	 * A new game starts at category 0 with every lifeline enabled.
	 */
	public void NewGameClick(View v) {
		// The screen closes itself, so screens further on that lead back here must start it anew.
		finish();
		Intent intent = new Intent(this, GameActivity.class);
		// Level index 0 is the first question, worth Categories[0]; each lifeline starts unused.
		intent.putExtra("curCategory", 0);
		intent.putExtra("fiftyEnabled", true);
		intent.putExtra("peopleEnabled", true);
		intent.putExtra("callEnabled", true);
		intent.putExtra("changeEnabled", true);
		intent.putExtra("chanceEnabled", true);
		startActivity(intent);
	}

	public void RatingClick(View v) {
		finish();
		startActivity(new Intent(this, RatingActivity.class));
	}
}
