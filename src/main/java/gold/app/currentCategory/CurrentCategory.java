/*
 * Shows the question ladder between rounds. One row per entry of Constant.Categories is built,
 * highest index at the top, and every row up to the current category is marked as reached; rows 4,
 * 9 and 14 use their own pair of drawables. A tap anywhere on the screen, or Back, finishes this
 * screen and starts GameActivity with the next category, the time and the five lifeline flags
 * passed on unchanged. Background music is restarted on resume when it has stopped and isMused is
 * set, and stopped on pause unless the screen is finishing.
 */
package gold.app.currentCategory;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import gold.app.App;
import gold.app.Constant;
import gold.app.GameActivity.GameActivity;
import gold.app.R;

public class CurrentCategory extends Activity {
	private Integer category = 0;
	private Integer time = 0;
	/**
	 * These defaults only apply without extras; with extras, getBoolean gives false for any
	 * missing key.
	 */
	private Boolean fiftyEnabled = true;
	private Boolean callEnabled = true;
	private Boolean peopleEnabled = true;
	private Boolean changeEnabled = true;
	private Boolean chanceEnabled = true;
	/**
	 * Despite its name, a true value here allows the background music to be restarted in onResume.
	 */
	private Boolean isMused = true;
	private Boolean isSamsung = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	        category = extras.getInt("curCategory");
	        time = extras.getInt("time");
	        fiftyEnabled = extras.getBoolean("fiftyEnabled");
	        callEnabled = extras.getBoolean("callEnabled");
	        peopleEnabled = extras.getBoolean("peopleEnabled");
	        changeEnabled = extras.getBoolean("changeEnabled");
	        chanceEnabled = extras.getBoolean("chanceEnabled");
	        isMused = extras.getBoolean("isMused");
	      }

		setContentView(R.layout.activity_current_category);
		View view = findViewById(R.id.entire_view);
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LoadGameActivity();
			}
		});
		
		// This is the same view that takes the click, so a tap on any row continues the game; rows
		// are added below the hint text.
		LinearLayout ll = (LinearLayout) findViewById(R.id.entire_view);
		// The loop runs from the last index down to 0, so the top row is the highest category;
		// with 15 categories it runs i = 14 down to 0.
		Integer count = Constant.Categories.length - 1;
		TextView tv = new TextView(this);
		tv.setText("Нажмите на экран для продолжения игры");
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_view_size));
		ll.addView(tv);
		for (int i = count; i > - 1; i--) {
			LinearLayout llInside = new LinearLayout(this);
			llInside.setOrientation(LinearLayout.HORIZONTAL);
			// Weight sum 3 with three children of weight 1 (blank, label, blank) puts the label in
			// the middle third.
			llInside.setWeightSum(3.0f);
			llInside.setGravity(Gravity.CENTER_HORIZONTAL);
			llInside.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
			
			TextView textView1 = new TextView(this);
			textView1.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
			llInside.addView(textView1);
			
			TextView textView = new TextView(this);
			textView.setText(Constant.Categories[i]);
			if (i == 4 || i == 9 || i == 14) setBack(textView, R.drawable.questionshape_point);
			else setBack(textView, R.drawable.questionshape);
			
			// Rows up to and including the current category are marked as reached; with category
			// 2, rows 0, 1 and 2 change drawable.
			if (i <= category)
				if (i == 4 || i == 9 || i == 14) setBack(textView, R.drawable.questionshape_noburn);
				else setBack(textView, R.drawable.questionshape_current);
			
			textView.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
			textView.setGravity(Gravity.CENTER);
			llInside.addView(textView);

			TextView textView2 = new TextView(this);
			textView2.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
			llInside.addView(textView2);

			ll.addView(llInside);
		}
	}
	
	private void playSound(Integer id)
	{
		if (Constant.GetSound(this)) {
			MediaPlayer mp = Constant.getMp(this, id);
			if (mp != null)
				mp.start();
			}

	}

	@Override
	protected void onResume() {
		// A fresh looping player from getMpBackground replaces the stopped one, because onPause
		// stopped it rather than pausing it.
		if (Constant.mpBack != null)
		{
		if(!Constant.mpBack.isPlaying() && isMused)
		{
			if(!isSamsung){
			Constant.mpBack = Constant.getMpBackground(this);
			Constant.mpBack.setLooping(true);
			Constant.mpBack.start();
			}
		}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Music stops only when this screen is left without finishing, for another app; moving
		// between this app's screens finishes it first and keeps the music playing.
		if (!isFinishing())
		{
			if (Constant.mpBack != null)
				Constant.mpBack.stop();
		}
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		LoadGameActivity();
	}
	
	private void LoadGameActivity() {
		playSound(R.raw.button_click);

		finish();
		Intent intent = new Intent(CurrentCategory.this, GameActivity.class);
		// The pre-increment passes the next category: category 2 starts the game at 3.
		intent.putExtra("curCategory", ++category);
		intent.putExtra("time", time);
		intent.putExtra("fiftyEnabled", fiftyEnabled);
		intent.putExtra("peopleEnabled", peopleEnabled);
		intent.putExtra("callEnabled", callEnabled);
		intent.putExtra("changeEnabled", changeEnabled);
		intent.putExtra("chanceEnabled", chanceEnabled);
		startActivity(intent);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	protected void onDestroy() {
	    super.onDestroy();
	    Constant.onDestroy(this);
	    App app = (App) getApplication();
	    app.unloadBackground(findViewById(R.id.categoryhead));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	private void setBack(View v, Integer res) {
		// setBackground exists only from API 16, so older devices fall back to the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			v.setBackgroundDrawable(this.getResources().getDrawable(res));
		else
			v.setBackground(this.getResources().getDrawable(res));	
	}
}
