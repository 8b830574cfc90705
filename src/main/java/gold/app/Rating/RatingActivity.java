/*
 * Shows the saved results table. onCreate opens the rating database through DbAdapter, turns every
 * row into a map of four display columns beneath a fixed header row, closes the database and hands
 * the list to ListViewAdapter. Tapping any row, the header view or Back goes through
 * LoadStartActivity, which either opens the one-time rate dialog or finishes and starts
 * StartOrRatingActivity. The fromGame extra read in onCreate decides whether the dialog may appear
 * and is passed on to the start screen.
 */
package gold.app.Rating;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import gold.app.App;
import gold.app.Constant;
import gold.app.ListViewAdapter;
import gold.app.R;
import gold.app.StartOrRating_activity.DbAdapter;
import gold.app.StartOrRating_activity.StartOrRatingActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class RatingActivity extends Activity {
	
	private DbAdapter dbHelper; 
	private Cursor cursor; 
	/**
	 * Becomes true only when the launching intent carries fromGame set to true; it stays false
	 * when there are no extras.
	 */
	private Boolean fromGame = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rating_activity); 
		dbHelper = new DbAdapter(this);
		dbHelper.open(Constant.DbType.Rating);
		cursor = dbHelper.fetchAllRatings();


        // Each map holds the four columns under the keys First to Fourth; index 0 is the header
        // row, so data rows start at index 1 and count gives their rank.
        ArrayList<HashMap> list = new ArrayList();
        HashMap  header = new HashMap();
        header.put("First","");
        header.put("Second","Имя победителя:");
        header.put("Third", "Выигрыш:");
        header.put("Fourth", "Потраченное время:");
        int count =0;
        list.add(header);
        // An empty table leaves only the header in the list.
        if (cursor.moveToFirst()) {
            do
            {
                count++;
                Integer categoryInteger = cursor.getInt(2);
                String winning;
                // A negative value in column 2 is shown as "0"; otherwise it indexes
                // Constant.Categories, so it must stay below that array's length.
                if(categoryInteger<0){
                     winning =  "0";
                }
                else{
                     winning=Constant.Categories[categoryInteger];
                }

                // Column 3 is treated as milliseconds: 125400 gives sec 125, min 2, finalSec 5,
                // shown as "2 мин. 5 сек."; under a minute the minute part is dropped, so 42000
                // shows only "42 сек.".
                Integer sec = cursor.getInt(3) / 1000;
                Integer min = sec / 60;
                Integer finalSec = sec - 60*min;
                String minString = (min == 0) ? "" : String.format("%d мин. ", min);
                HashMap  row = new HashMap();
                row.put("First",String.valueOf(count));
                row.put("Second",cursor.getString(1));
                row.put("Third", winning);
                row.put("Fourth", minString + String.format("%d сек.",finalSec));
                list.add(row);
            } while (cursor.moveToNext());
        }
        // All rows are copied into the list before the cursor and database are closed, so the
        // adapter never reads the cursor.
        cursor.close();
		dbHelper.close(Constant.DbType.Rating);
		
		
		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
		   	fromGame = extras.getBoolean("fromGame");
		}

        ListView lview = (ListView) findViewById(R.id.RatinglistView);
        lview.setSelector(R.color.trans);
        ListViewAdapter adapter = new ListViewAdapter(this,list);
        lview.setAdapter(adapter);
        lview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // Every row, header included, leaves the screen instead of selecting an entry.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoadStartActivity();
            }});

        View view = findViewById(R.id.linearHead);
        view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                LoadStartActivity();
            }});

	}
	
	/**
	 * Plays only when Constant.GetSound allows sound, and does nothing if no player could be
	 * created.
	 */
	private void playSound(Integer id){
		if(Constant.GetSound(this)){
			MediaPlayer mp = Constant.getMp(this,id);
			if(mp != null)
			{
				mp.start();
			}
		}	
	}
	
	/**
	 * Reads the flag that AskRate commits, so the rate dialog appears at most once per preference
	 * store.
	 */
	private Boolean checkAdvert(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return preferences.getBoolean("advertShowed", false);	
	}
	
	/**
	 * Compares the stored version code with the installed one; when they differ it stores the new
	 * code and returns true, so only the first call after a change reports true.
	 */
	private Boolean checkPrefer(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String storedVersion = preferences.getString("version", "");
		String version = "";
		Boolean changed = false;
		try {
			version = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (!storedVersion.equals(version)){
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("version", version);
			editor.commit();
			changed = true;
		}
		return changed;
	}

	public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this); 
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Constant.onDestroy(this);
		// The header background set through App is cleared here; unloadBackground ignores a null
		// view if ratinghead is not in the layout.
		App app = (App) getApplication();
		app.unloadBackground(findViewById(R.id.ratinghead));
	}
	
	public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this); 
    }
	
	@Override
	public void onBackPressed()
	{
		LoadStartActivity();
	}

	private void LoadStartActivity()
	{
		// Right after a saved result, the rate prompt shows once when online; its buttons come back here.
		if (fromGame && !checkAdvert() && isOnline())
		{
			AskRate();
			return;
		}
		playSound(R.raw.button_click);
        // finish removes this screen, so Back from the start screen does not come back to it; the
        // start screen still receives fromGame.
        finish();
		Intent intent = new Intent(this, StartOrRatingActivity.class);
		intent.putExtra("fromGame",fromGame);
		startActivity(intent);
	}
	
	public void AskRate() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		// The flag is committed before the dialog shows, so when either button calls
		// LoadStartActivity, checkAdvert is already true and it navigates instead of reopening the
		// dialog.
		editor.putBoolean("advertShowed", true);
		editor.commit();
		final Dialog dialog = new Dialog( this ,R.style.cust_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ask_rate);
		TextView tx = (TextView) dialog.findViewById(R.id.title_ask_rate);
		tx.setText("Поставьте вашу оценку");
		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonRate);
		dialogButton.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View v) {
					dialog.dismiss();
                    LoadStartActivity();
					// If no app handles the store scheme, the ActivityNotFoundException leads to
					// the web store page for the same package.
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
					    startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
					    startActivity(new Intent(Intent.ACTION_VIEW,
					        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
					}
					
				}
			});
			Button cancelButton = (Button) dialog.findViewById(R.id.dialogButtonCancelRate);
			cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					dialog.cancel();
                    LoadStartActivity();
				}
			});
		dialog.show();
		}
		
		/**
		 * A network that is still connecting counts as online; with no active network,
		 * getActiveNetworkInfo returns null and the result is false.
		 */
		private boolean isOnline() {
		    ConnectivityManager cm =
		        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    return netInfo != null && netInfo.isConnectedOrConnecting();
		}
}
