/*
 * Lets the player enter a name for a rating entry after a game. On create it prefills the field
 * with the last name saved in the rating database; OK saves that name with the category and time
 * received from the launching intent, then opens the rating screen marked as coming from a game.
 * Cancel and Back return to the start screen instead. Each database use opens the rating database,
 * makes one call and closes it again.
 */
package gold.app.askname;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;

import gold.app.App;
import gold.app.Constant;
import gold.app.R;
import gold.app.Rating.RatingActivity;
import gold.app.StartOrRating_activity.DbAdapter;
import gold.app.StartOrRating_activity.StartOrRatingActivity;

public class activity_ask_name extends Activity {
	private DbAdapter dbHelper;
	/**
	 * Both stay 0 when the intent has no extras; with extras, getInt also yields 0 for a missing
	 * key.
	 */
	private Integer category = 0;
	private Integer time = 0;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	protected void onDestroy() {
	    super.onDestroy();
	    Constant.onDestroy(this);
	    
	    App app = (App) getApplication();
	    app.unloadBackground(findViewById(R.id.asknamehead));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	        category = extras.getInt("curCategory");
	        time = extras.getInt("time");
	      }
		setContentView(R.layout.activity_activity_ask_name);
		
		dbHelper = new DbAdapter(this);
		dbHelper.open(Constant.DbType.Rating);
		// The previous player's name is offered as the default so a returning player can just
		// press OK.
		String name = dbHelper.getLastNameRating();
		dbHelper.close(Constant.DbType.Rating);	
		EditText editor = (EditText) findViewById(R.id.edit_name);
		editor.setText(name);
	}

	public void Cancel_CLick(View v) {
		ShowStartActivity();
	}

	private void ShowStartActivity() {
		playSound(R.raw.button_click);
		// Finishing before starting the next screen keeps this one out of the back stack, so Back
		// there will not return here.
		finish();
		Intent intent = new Intent(activity_ask_name.this,
				StartOrRatingActivity.class);
		startActivity(intent);
	}

	private void ShowRatingActivity() {
		playSound(R.raw.button_click);
		finish();
		Intent intent = new Intent(activity_ask_name.this,
				RatingActivity.class);
		// The flag tells the rating screen that it was opened straight after a game.
		intent.putExtra("fromGame", true);
		startActivity(intent);
	}

	public void OkClick(View v) {
		dbHelper = new DbAdapter(this);
		dbHelper.open(Constant.DbType.Rating);
		String name = ((EditText) findViewById(R.id.edit_name)).getText()
				.toString();
		// A blank field is replaced with a placeholder name so no rating row is stored with an
		// empty name.
		if (name.isEmpty())
			name = "Ваше имя";
		dbHelper.createRating(name, category, time);
		dbHelper.close(Constant.DbType.Rating);
		ShowRatingActivity();
	}

	@Override
	public void onBackPressed() {
		ShowStartActivity();
	}

	private void playSound(Integer id) {
		// The click sound plays only when the sound setting is on, and is skipped if no player
		// could be created.
		if (Constant.GetSound(this)) {
			MediaPlayer mp = Constant.getMp(this, id);
			if (mp != null)
				mp.start();
		}

	}
}
