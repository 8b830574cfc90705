/*
 * Runs one question of a quiz game with rising prize levels. On creation it reads the question for
 * the current level from the database, shuffles the four answers onto buttons and restores
 * lifeline state from the intent extras. Answer taps, lifelines and take-the-money all check
 * animationUsed, which blocks input while a right or wrong frame animation plays.
 * checkIfAnimationDone polls that animation and then either re-arms the question after a forgiven
 * miss or leaves the screen. Leaving always finishes this activity and then starts another: this
 * class for the next level or a replacement question, the category screen, or the results. It
 * passes the level and elapsed time, plus the lifeline flags when another question follows.
 * Background music lives in the shared Constant.mpBack player, so each instance only starts, stops
 * or rebuilds it.
 */
package gold.app.GameActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.InterstitialAd;

import gold.app.App;
import gold.app.Constant;
import gold.app.GMailSender;
import gold.app.R;
import gold.app.StartOrRating_activity.DbAdapter;
import gold.app.activity_result.ResultActivity;
import gold.app.currentCategory.CurrentCategory;

import java.util.ArrayList;
import java.util.Random;

public class GameActivity extends Activity {
	private MediaPlayer mp;
	/**
	 * 0 lets input through. OnClick sets 1 on every answer, and only the forgiven-miss branch of
	 * checkIfAnimationDone sets it back to 0, because every other outcome leaves the screen.
	 */
	private Integer animationUsed = 0; // 1 - if used 0 - not
	private DbAdapter dbHelper;
	private Cursor cursor;
	private int category = 0;
	/**
	 * Milliseconds spent answering, summed over all questions of one game by carrying it in the
	 * "time" extra.
	 */
	private int time = 0;
	private long startTime = 0;
	private Boolean reportSended = false;
	/**
	 * Database id of the shown question, used only in the error report.
	 */
	private Integer questId = 0;
	private Boolean isSounded = true;
	private Boolean isMused = true;
	private Boolean fiftyEnabled = true;
	private Boolean callEnabled = true;
	private Boolean peopleEnabled = true;
	private Boolean changeEnabled = true;
	private Boolean chanceEnabled = true;
	/**
	 * Set by SecondChance; while true, a wrong answer is forgiven once instead of ending the game.
	 */
	private Boolean usingSecond = false;
	private Boolean isSamsung = false;
	/**
	 * The last wrong answer button, remembered so the forgiven-miss branch can hide it.
	 */
	private View currentView;
	/**
	 * The four answer buttons in A, B, C, D order; index i is also the index the lifelines use.
	 */
	ArrayList<Button> buttons = new ArrayList<Button>();

	/**
	 * persons and personPhotos are parallel arrays read with the same index in CallSomebody, so
	 * they must keep the same length and order.
	 */
	private String[] persons = { "Анатолию Вассерману", "Биллу Гейтсу",
			"Эйнштейну", "Шелдону Куперу", "Хьюберту Фарнсворту",
			"Тине Канделаки", "Скалли", "Александру Друзь", "Владимиру Познеру",
			"Стивену Фрай" };

	private Integer[] personPhotos = { R.drawable.i1, R.drawable.i2,
			R.drawable.i3, R.drawable.i4, R.drawable.i5, R.drawable.i6,
			R.drawable.i7, R.drawable.i8, R.drawable.i9, R.drawable.i10 };

	/**
	 * Only the length, 4, is used, as the bound for random answer indices.
	 */
	static final Integer[] data = { 0, 1, 2, 3 };

	private InterstitialAd interstitial = null;

	// this method used when second chance does not used and answer was wrong
	private void StartAnotherGoodAnimation() {
		// stop the music before the animation sound
		DestroyPlayer();
		String tagTypeBtn;
		for (int i = 0; i < buttons.size(); i++) {

			// Finds the button tagged right and animates it so the player sees the answer they
			// missed. A and B use one drawable set and C and D the other, matching OnClick. Tags
			// are compared by reference, which matches because they are set from identical string
			// literals and Java interns literals, so new tag values must also be literals.
			if (buttons.get(i).getTag(R.id.AnswerBbtn) == "true") {
				tagTypeBtn = (String) buttons.get(i).getTag(R.id.AnswerAbtn);
				if (tagTypeBtn == "A" || tagTypeBtn == "B") {
					buttons.get(i).setBackgroundResource(
							R.drawable.answer_a_another_good_animation);
				} else {
					buttons.get(i).setBackgroundResource(
							R.drawable.answer_c_another_good_animation);
				}
				AnimationDrawable frameAnimation = (AnimationDrawable) buttons
						.get(i).getBackground();
				frameAnimation.start();
			}
		}
	}

	/**
	 * Reports are ignored while an animation plays. reportSended allows one report per question
	 * screen, since each new activity starts with false.
	 */
	public void SendReport(View v) {
		// if animation of bad or good does not ended
		if (animationUsed == 1)
			return;

		if (!reportSended) {
			reportSended = true;
			// send a report about the question by e-mail
			SendEmailTask task = new SendEmailTask();
			task.execute();

			Toast.makeText(getApplicationContext(), "Сообщение об ошибке в вопросе отправлено",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Plays only when the stored sound setting is on; a null player from Constant.getMp is
	 * skipped.
	 */
	private void playSound(Integer id) {
		if (Constant.GetSound(this)) {
			MediaPlayer mp1 = Constant.getMp(GameActivity.this, id);
			if (mp1 != null)
				mp1.start();
		}
	}

	/**
	 * Runs off the UI thread. It opens the game database only to fetch the sender credential
	 * through getData, then mails the level, question id, question text and the four button texts.
	 * Any exception is caught and dropped, so a failed send gives no feedback, and the toast in
	 * SendReport appears either way.
	 */
	private class SendEmailTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {

			// Reassigns the shared dbHelper field; onCreate has already closed its own adapter by
			// then.
			dbHelper = new DbAdapter(GameActivity.this);
			dbHelper.open(Constant.DbType.Game);

			String pas = dbHelper.getData();

			dbHelper.close(Constant.DbType.Game);

			TextView text = (TextView) findViewById(R.id.textView);
			try {
				GMailSender sender = new GMailSender("quiz.sender@mail.example", pas);
				sender.sendMail("3.4 Ошибка в вопросе",
						"Ошибка в вопросе в категории: " + category
								+ ", id вопроса: " + String.valueOf(questId)
								+ ". Текст вопроса: " + text.getText()
								+ buttons.get(0).getText() + " "
								+ buttons.get(1).getText() + " "
								+ buttons.get(2).getText() + " "
								+ buttons.get(3).getText(),
						"quiz.sender@mail.example", "quiz.receiver@mail.example");

			} catch (Exception e) {

			}
			return "executed";
		}
	}

	/**
	 * The click sound plays before the guard and before the toggle, so it follows the old setting.
	 * The method then flips and persists the sound preference and updates the icon.
	 */
	public void SoundClick(View v) {
		playSound(R.raw.button_click);
		// if animation of bad or good does not ended
		if (animationUsed == 1)
			return;
		if (isSounded) {
			isSounded = false;
			Constant.SetSoundPreference(GameActivity.this, false);
		} else {
			isSounded = true;
			Constant.SetSoundPreference(GameActivity.this, true);
		}
		SetButtonState(isSounded);
	}

	/**
	 * Stops effect sounds through Constant, then releases the shared background player. Setting it
	 * to null is what tells MusicClick and onResume they must build a new one.
	 */
	private void DestroyPlayer() {

		Constant.MediaPlayerDestroy();
		 if (Constant.mpBack != null)
		 {
		 Constant.mpBack.stop();
		 Constant.mpBack.release();
		 Constant.mpBack = null;
		 }
	}

	/**
	 * isMused here means music is on. Turning it off releases the player, and turning it on builds
	 * a new looping one. SetMusicPreference updates isMused before SetMusicButtonState reads it,
	 * so the icon shows the new state.
	 */
	public void MusicClick(View v) {
		playSound(R.raw.button_click);


		// if animation of bad or good does not ended
		if (animationUsed == 1)
			return;
		if (isMused) {
			SetMusicPreference(false);
			DestroyPlayer();
		} else {
			SetMusicPreference(true);
			Constant.mpBack = Constant.getMpBackground(GameActivity.this);
			Constant.mpBack.setLooping(true);
			Constant.mpBack.start();
		}

		SetMusicButtonState(isMused);

	}

	private void SetButtonState(Boolean state) {
		ImageButton btn = (ImageButton) findViewById(R.id.sound);
		if (state)
			btn.setImageResource(R.drawable.volume);
		else
			btn.setImageResource(R.drawable.volumeempty);

	}

	private void SetMusicButtonState(Boolean state) {
		ImageButton btn = (ImageButton) findViewById(R.id.music);
		if (state)
			btn.setImageResource(R.drawable.music);
		else
			btn.setImageResource(R.drawable.nomusic);

	}

	/**
	 * Music defaults to on when no preference has been stored yet.
	 */
	private void GetMusic() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		isMused = prefs.getBoolean("isMused", true);
	}

	/**
	 * Updates the field before saving, so callers can read isMused right away; commit writes
	 * synchronously.
	 */
	private void SetMusicPreference(Boolean isSound) {
		isMused = isSound;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("isMused", isMused);
		editor.commit();
	}

	@Override
	protected void onResume() {
		// Restarts music only when a player object still exists but is stopped, as after onPause
		// stopped it; a released, null player is left alone here.
		if (Constant.mpBack != null)
			if (!Constant.mpBack.isPlaying() && isMused && !isSamsung) {
				Constant.mpBack = Constant.getMpBackground(GameActivity.this);
				Constant.mpBack.setLooping(true);
				Constant.mpBack.start();
			}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// stop music if another application comes to the front; the game's own screens finish
		// this one before they start, and keep the music
		if (!isFinishing()) {
			if (Constant.mpBack != null)
				Constant.mpBack.stop();
		}
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);

		// Without extras the field initializers apply: level 0, time 0 and every lifeline
		// available, which is a fresh game. With extras, a missing boolean key reads as false.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			category = extras.getInt("curCategory");
			time = extras.getInt("time");
			fiftyEnabled = extras.getBoolean("fiftyEnabled");
			callEnabled = extras.getBoolean("callEnabled");
			peopleEnabled = extras.getBoolean("peopleEnabled");
			changeEnabled = extras.getBoolean("changeEnabled");
			chanceEnabled = extras.getBoolean("chanceEnabled");
		}

		startTime = System.currentTimeMillis();

		// The cursor is read at once without being moved, so getQuestionByCategory must return it
		// already on a row. Columns used: 0 is the id, 1 the text, 2 to 5 the answers with 2 the
		// right one, and 6 the show count as a string.
		dbHelper = new DbAdapter(this);
		dbHelper.open(Constant.DbType.Game);
		cursor = dbHelper.getQuestionByCategory(category);

		TextView QuestionView = (TextView) findViewById(R.id.textView);

		buttons.add((Button) findViewById(R.id.AnswerAbtn));
		buttons.add((Button) findViewById(R.id.AnswerBbtn));
		buttons.add((Button) findViewById(R.id.AnswerCbtn));
		buttons.add((Button) findViewById(R.id.AnswerDbtn));
		// The letter tag is stored under key R.id.AnswerAbtn and picks the background style. The
		// right/wrong tag goes under key R.id.AnswerBbtn. These ids serve only as tag keys here.
		buttons.get(0).setTag(R.id.AnswerAbtn, "A");
		buttons.get(1).setTag(R.id.AnswerAbtn, "B");
		buttons.get(2).setTag(R.id.AnswerAbtn, "C");
		buttons.get(3).setTag(R.id.AnswerAbtn, "D");

		questId = cursor.getInt(0);
		// The displayed number is the zero-based level plus one.
		QuestionView.setText((String.valueOf(category + 1) + ": "
				+ cursor.getString(1))); // number is numbers of question
		String[] answers = { cursor.getString(2), cursor.getString(3),
				cursor.getString(4), cursor.getString(5) };

		// shuffle the answers; the first one from the database is the right one
		Random r = new Random();
		int x;
		ArrayList<Integer> order = new ArrayList<Integer>();
		// Builds a random permutation of 0..3. Button i shows answers[order.get(i)], so the button
		// that receives index 0 holds the right answer.
		while (order.size() < 4) {
			// Draws repeat until all four distinct values have appeared.
			x = r.nextInt(data.length);
			if (!order.contains(x))
				order.add(x);
		}

		for (int i = 0; i < 4; i++) {
			int pos = order.get(i);
			// Appends the answer to the text the layout already gives the button. Example: order
			// [2,0,3,1] gives button 1 index 0, so B holds the right answer and is tagged "true".
			buttons.get(i).setText(buttons.get(i).getText() + answers[pos]);
			if (pos == 0)
				buttons.get(i).setTag(R.id.AnswerBbtn, "true");
			else
				buttons.get(i).setTag(R.id.AnswerBbtn, "false");

			buttons.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnClick(v);
				}
			});
		}
		// After the question is shown, its show count is updated and the database closed; nothing
		// below reads the cursor.
		long id = cursor.getLong(0);
		int showCount = Integer.parseInt(cursor.getString(6));
		cursor.close();
		dbHelper.updateQuestCount(id, showCount, category);
		dbHelper.close(Constant.DbType.Game);
		// Only disables lifelines already spent on earlier questions.
		SetEnabling();
		ImageButton btnChng = (ImageButton) findViewById(R.id.changeQuestion);
		// Without a network, the change-question lifeline is hidden and disabled.
		if (!isOnline()) {
			btnChng.setVisibility(View.INVISIBLE);
			btnChng.setEnabled(false);
		}

		isSounded = Constant.GetSound(this);
		GetMusic();
		SetButtonState(isSounded);
		SetMusicButtonState(isMused);
		// Music starts here only on the first level. Later levels arrive through a
		// finish-then-start transition that onPause lets pass, so the same shared player keeps
		// playing.
		if (isMused && !isSamsung)
			if (category == 0) {
				Constant.mpBack = Constant.getMpBackground(GameActivity.this);
				Constant.mpBack.setLooping(true);
				Constant.mpBack.start();
			}
	}

	/**
	 * The guard tests != 0, so any nonzero state blocks taps. Elapsed time is added and all four
	 * buttons get plain backgrounds again, which clears earlier animation frames. Then the tapped
	 * button's tag picks the right or wrong animation.
	 */
	private void OnClick(View v) {
		playSound(R.raw.button_click);

		// if animation of bad or good does not ended
		if (animationUsed != 0)
			return;
		animationUsed = 1;
		// Accumulated milliseconds. The value is carried across questions through the "time"
		// extra. The clock restarts, so an answer after a used second chance adds only its own time.
		time += (System.currentTimeMillis() - startTime);
		startTime = System.currentTimeMillis();
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).getTag(R.id.AnswerAbtn) == "A"
					|| buttons.get(i).getTag(R.id.AnswerAbtn) == "B")
				setBack(buttons.get(i), R.drawable.a_answer);
			else
				setBack(buttons.get(i), R.drawable.c_answer);
		}

		// if answer value is true then if answer is right
		if (((Button) v).getTag(R.id.AnswerBbtn) == "true") {
			StartGoodAnimation(v);
		} else {
			StartBadAnimation(v);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Constant.onDestroy(this);

		App app = (App) getApplication();
		app.unloadBackground(findViewById(R.id.gamehead));
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Only opens a confirmation; the game ends in AskTake's confirm button.
	 */
	public void TakeMoney(View v) {
		playSound(R.raw.button_click);

		// if animation of bad or good does not ended
		if (animationUsed == 1)
			return;
		// dialog ask "You really do that ?"
		AskTake();

	}

	/**
	 * Arms the chance for the next answer only. chanceEnabled false is carried to later questions.
	 * If that answer is right, the chance is spent anyway, because the next screen starts with
	 * usingSecond false.
	 */
	public void SecondChance(View v) {
		// if animation of bad or good does not ended
		if (animationUsed == 1)
			return;
		setBack(v, R.drawable.button_pressed);
		chanceEnabled = false;
		usingSecond = true;

	}

	// remove bad variants
	public void RemoveVariants(View v) {
		playSound(R.raw.button_click);

		// if animation of bad or good does not ended
		if (animationUsed == 1)
			return;

		ImageButton btn = (ImageButton) findViewById(R.id.fifty);
		btn.setEnabled(false);
		fiftyEnabled = false;
		Integer trueIndex = 0;
		for (int i = 0; i < 4; i++) {
			if (buttons.get(i).getTag(R.id.AnswerBbtn) == "true") {
				trueIndex = i;
				break;
			}
		}
		Random r = new Random();
		int x;
		ArrayList<Integer> removed = new ArrayList<Integer>();
		// Draws until two distinct wrong indices are collected; three exist, so the loop ends.
		// Visibility is not checked.
		while (removed.size() < 2) {
			x = r.nextInt(data.length);
			if (!removed.contains(x) && x != trueIndex)
				removed.add(x);
		}

		for (Integer item : removed) {
			buttons.get(item).setEnabled(false);
			buttons.get(item).setVisibility(View.INVISIBLE);
		}
	}

	// phone a friend: shows the right answer
	public void CallSomebody(View v) {
		playSound(R.raw.button_click);

		// if animation of bad or good does not ended
		if (animationUsed == 1)
			return;

		ImageButton btn = (ImageButton) findViewById(R.id.call);
		btn.setEnabled(false);
		callEnabled = false;
		Integer trueIndex = 0;
		for (int i = 0; i < 4; i++) {
			if (buttons.get(i).getTag(R.id.AnswerBbtn) == "true") {
				trueIndex = i;
				break;
			}
		}
		final Dialog dialog = new Dialog(GameActivity.this, R.style.cust_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.call_somebody);
		TextView text_title = (TextView) dialog
				.findViewById(R.id.title_callsomebody);
		// Math.random() is in [0,1), so pos is 1 to 9, and 0 only if random returns exactly 0. The
		// same pos picks both the name and the photo.
		Integer pos = (int) Math.ceil(Math.random() * 9);
		text_title.setText("Звоним " + persons[pos] + "...");

		TextView text = (TextView) dialog.findViewById(R.id.text);
		// Shows the right button's full text, including any prefix the layout gave it.
		text.setText("Правильный ответ:\n" + buttons.get(trueIndex).getText());

		ImageView image = (ImageView) dialog.findViewById(R.id.image);

		image.setImageResource(personPhotos[pos]);
		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	// ask the audience: shows the votes for each answer in %
	public void AskPeople(View v) {
		playSound(R.raw.button_click);

		// if animation of bad or good does not ended
		if (animationUsed == 1)
			return;

		ImageButton btn = (ImageButton) findViewById(R.id.people);
		btn.setEnabled(false);
		peopleEnabled = false;
		// controlArray collects indices that already have a value: hidden buttons get 0 here, and
		// the right answer is added next.
		ArrayList<Integer> controlArray = new ArrayList<Integer>();
		Integer[] array = new Integer[4];
		Integer trueIndex = 0;
		for (int i = 0; i < 4; i++) {
			if (buttons.get(i).getTag(R.id.AnswerBbtn) == "true") {
				
				trueIndex = i;
			}
			if (buttons.get(i).getVisibility() == View.INVISIBLE) {

				controlArray.add(i);
				array[i] = 0;
			}
		}

		Random r = new Random();
		int x;

		controlArray.add(trueIndex);
		// generate random number of percents that someone thing correct answer
		array[trueIndex] = (int) Math.ceil(Math.random() * 50) + 50;
		Integer res = 100 - array[trueIndex];
		// generate numbers that other people attributed
		while (controlArray.size() < 3) {
			x = r.nextInt(data.length);
			if (!controlArray.contains(x)) {
				controlArray.add(x);
				array[x] = (int) Math.ceil(Math.random() * res);
				res -= array[x];
			}
		}
		// we attribute leftover to the last variant
		while (controlArray.size() < 4) {
			x = r.nextInt(data.length);
			if (!controlArray.contains(x)) {
				controlArray.add(x);
				array[x] = res;
			}
		}

		final Dialog dialog = new Dialog(GameActivity.this, R.style.cust_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.people_dialog);
		TextView textTitle = (TextView) dialog.findViewById(R.id.titleAskPeople);
		textTitle.setText("Голосование зрителей:");

		// Bars and labels follow button order A to D, not vote order.
		ProgressBar progress1 = (ProgressBar) dialog
				.findViewById(R.id.ProgressBar1);
		progress1.setProgress(array[0]);
		TextView text1 = (TextView) dialog.findViewById(R.id.text1);
		text1.setText(array[0] + "%");

		ProgressBar progress2 = (ProgressBar) dialog
				.findViewById(R.id.ProgressBar2);
		progress2.setProgress(array[1]);
		TextView text2 = (TextView) dialog.findViewById(R.id.text2);
		text2.setText(array[1] + "%");

		ProgressBar progress3 = (ProgressBar) dialog
				.findViewById(R.id.ProgressBar3);
		progress3.setProgress(array[2]);
		TextView text3 = (TextView) dialog.findViewById(R.id.text3);
		text3.setText(array[2] + "%");

		ProgressBar progress4 = (ProgressBar) dialog
				.findViewById(R.id.ProgressBar4);
		progress4.setProgress(array[3]);
		TextView text4 = (TextView) dialog.findViewById(R.id.text4);
		text4.setText(array[3] + "%");

		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(R.raw.button_click);

				dialog.cancel();
			}
		});

		dialog.show();
	}

	// Change question by starting the current activity again with the same category
	public void ChangeQuestion(View v) {
		playSound(R.raw.button_click);

		// if animation of bad or good does not ended
		if (animationUsed == 1)
			return;

		// Disables the lifeline, finishes, and starts a fresh instance at the same level;
		// changeEnabled false in the extras keeps it spent.
		ImageButton btn = (ImageButton) v;
		btn.setEnabled(false);
		changeEnabled = false;
		finish();
		Intent intent = new Intent(GameActivity.this, GameActivity.class);
		intent.putExtra("curCategory", category);
		intent.putExtra("time", time);
		intent.putExtra("fiftyEnabled", fiftyEnabled);
		intent.putExtra("peopleEnabled", peopleEnabled);
		intent.putExtra("callEnabled", callEnabled);
		intent.putExtra("changeEnabled", changeEnabled);
		intent.putExtra("chanceEnabled", chanceEnabled);
		startActivity(intent);
	}

	// go to the next question, past the fifth one through the category screen
	private void ShowCategoryPositionActivity() {
		// finish comes before startActivity, so onPause sees isFinishing and leaves the music
		// running.
		this.finish();
		// Levels 0 to 3 restart this activity one level higher directly. From level 4 on, the
		// category screen gets the current level, not incremented here, plus isMused.
		if (category > 3) {
			// show found the money
			Intent intent = new Intent(GameActivity.this, CurrentCategory.class);
			intent.putExtra("curCategory", category);
			intent.putExtra("time", time);
			intent.putExtra("fiftyEnabled", fiftyEnabled);
			intent.putExtra("peopleEnabled", peopleEnabled);
			intent.putExtra("callEnabled", callEnabled);
			intent.putExtra("changeEnabled", changeEnabled);
			intent.putExtra("chanceEnabled", chanceEnabled);
			intent.putExtra("isMused", isMused);
			startActivity(intent);
		} else {
			this.category++;
			Intent intent = new Intent(GameActivity.this, GameActivity.class);
			intent.putExtra("curCategory", this.category);
			intent.putExtra("time", time);
			intent.putExtra("fiftyEnabled", fiftyEnabled);
			intent.putExtra("peopleEnabled", peopleEnabled);
			intent.putExtra("callEnabled", callEnabled);
			intent.putExtra("changeEnabled", changeEnabled);
			intent.putExtra("chanceEnabled", chanceEnabled);
			startActivity(intent);
		}
	}

	// finish the game and show the results
	private void ShowResultActivity(Integer categ) {
		// The results get only the level and time. The interstitial shows only when one was set
		// and has loaded.
		this.finish();
		Intent intent = new Intent(GameActivity.this, ResultActivity.class);
		intent.putExtra("category", categ);
		intent.putExtra("time", time);
		startActivity(intent);

		if (interstitial != null) {
			if (interstitial.isLoaded())
				interstitial.show();
		}
	}

	/**
	 * setBack puts an AnimationDrawable in the background, which is then read back from the view
	 * and started. The poll in checkIfAnimationDone then decides what follows.
	 */
	private void StartGoodAnimation(View v) {
		// set a frameAnimation into background and start the animation
		String tag = (String) v.getTag(R.id.AnswerAbtn);
		if (tag == "A" || tag == "B")
			setBack(v, R.drawable.answer_a_true_animation);
		else
			setBack(v, R.drawable.answer_c_true_animation);

		if (isSounded) {
			mp = Constant.getMp(this, R.raw.good);
			mp.start();
		}

		AnimationDrawable frameAnimation = (AnimationDrawable) v
				.getBackground();
		frameAnimation.start();
		checkIfAnimationDone(frameAnimation, true);
	}

	/**
	 * setBackground exists only from API 16, so older versions use setBackgroundDrawable.
	 */
	private void setBack(View v, Integer res) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			v.setBackgroundDrawable(getResources().getDrawable(res));
		else
			v.setBackground(getResources().getDrawable(res));
	}

	// polls until the last frame is shown, then continues the game
	private void checkIfAnimationDone(final AnimationDrawable animation,
			final Boolean isTrue) {
		// Each check posts itself again after 300 ms on a new Handler until the current frame is
		// the last frame.
		int timeBetweenChecks = 300;
		final Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				if (animation.getCurrent() != animation
						.getFrame(animation.getNumberOfFrames() - 1)) {
					checkIfAnimationDone(animation, isTrue);
				} else {
					// Forgiven miss: the wrong button is hidden, answering is unlocked, and second
					// chance and fifty-fifty are disabled for this question.
					if (!isTrue && usingSecond) {
						if (currentView != null) {
							currentView.setVisibility(View.INVISIBLE);
							currentView.setEnabled(false);
						}
						usingSecond = false;
						animationUsed = 0;
						final ImageButton btnchance = (ImageButton) findViewById(R.id.secondChance);
						if (btnchance != null) {
							setBack(btnchance, R.drawable.button_states);
							btnchance.setEnabled(false);
						}
						final ImageButton btnFifty = (ImageButton) findViewById(R.id.fifty);
						if (btnFifty != null)
							btnFifty.setEnabled(false);
					} else {
						// guaranteed winnings level
						int winningCategory = -1;
						if (category > 4)
							winningCategory = 4;
						if (category > 9)
							winningCategory = 9;
						if (isTrue && category == 14)
							winningCategory = 14;

						// A right answer below level 14 moves on. A right answer at 14, or any
						// unforgiven miss, shows the results.
						if (isTrue && category != 14) {
							// category+1
							ShowCategoryPositionActivity();
						} else
							ShowResultActivity(winningCategory);
					}
				}
			}
		}, timeBetweenChecks);
	}

	// wrong answer animation
	private void StartBadAnimation(View v) {
		// The tapped view is remembered for the forgiven-miss branch. With no second chance armed,
		// the right answer is revealed too, and that path stops the music. With it armed, the
		// right answer stays hidden.
		String tag = (String) v.getTag(R.id.AnswerAbtn);
		currentView = v;
		if (tag == "A" || tag == "B")
			setBack(v, R.drawable.answer_a_false_animation);
		else
			setBack(v, R.drawable.answer_c_false_animation);

		if (isSounded) {
			mp = Constant.getMp(this, R.raw.bad);
			mp.start();
		}

		if (!usingSecond)
			StartAnotherGoodAnimation();
		AnimationDrawable frameAnimation = (AnimationDrawable) v
				.getBackground();
		frameAnimation.start();
		checkIfAnimationDone(frameAnimation, false);
	}

	/**
	 * The prize text uses Constant.Categories[category-1], the level already passed; level 0 shows
	 * 0 since nothing is won yet.
	 */
	public void AskTake() {
		final Dialog dialog = new Dialog(GameActivity.this, R.style.cust_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		TextView text_title = (TextView) dialog
				.findViewById(R.id.customTitleDialog);
		text_title.setText("Забрать деньги?");

		TextView text = (TextView) dialog.findViewById(R.id.CustomTextVIew);
		String str = "Ваш выигрыш составит ";
		if (category == 0)
			str += "0";
		else
			str += Constant.Categories[category - 1];
		str += " рублей!";
		text.setText(str);

		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonCustom);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Confirming stops the music, adds the time since the question appeared, and
				// reports category - 1 as the result level, which is -1 at level 0.
				DestroyPlayer();
				time += (System.currentTimeMillis() - startTime);
				ShowResultActivity(category - 1);
			}
		});

		Button cancelButton = (Button) dialog
				.findViewById(R.id.dialogButtonCancelCustom);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(R.raw.button_click);

				dialog.cancel();
			}
		});

		dialog.show();

	}

	// calls on back pressing
	@Override
	public void onBackPressed() {
		// Back acts like take-the-money unless an animation is running; it never closes the screen
		// directly. TakeMoney gets a throwaway View because it ignores its argument.
		if (animationUsed != 1) // if no
		{
			TakeMoney(new View(this));
		}
	}

	/**
	 * Only turns buttons off; otherwise the buttons stay as the layout declares them.
	 */
	private void SetEnabling() {
		ImageButton btnChng = (ImageButton) findViewById(R.id.changeQuestion);
		ImageButton btnCall = (ImageButton) findViewById(R.id.call);
		ImageButton btnPeople = (ImageButton) findViewById(R.id.people);
		ImageButton secondChance = (ImageButton) findViewById(R.id.secondChance);
		ImageButton btnFifty = (ImageButton) findViewById(R.id.fifty);

		if (!fiftyEnabled) {
			btnFifty.setEnabled(false);
		}
		if (!callEnabled) {
			btnCall.setEnabled(false);
		}
		if (!chanceEnabled) {
			secondChance.setEnabled(false);
		}
		if (!peopleEnabled) {
			btnPeople.setEnabled(false);
		}
		if (!changeEnabled) {
			btnChng.setEnabled(false);
		}

	}

	/**
	 * True when an active network exists and is connected or connecting; no active network gives
	 * false.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

}
