/*
 * Shows the end-of-game screen. It reads the reached prize category and the elapsed milliseconds
 * from the launching intent, shows the winnings and the time, and records rating money and best
 * time through Constant. It then adds one share button for each social app it detects. Sharing
 * takes three routes: VK posts a picture and a link to the wall through the VK SDK, Facebook uses
 * the official app or a web sharer page, and other networks get a plain-text send intent aimed at
 * their package. A failed VK request restarts authorization, and the listener's new-token callback
 * retries the post.
 */
package gold.app.activity_result;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.splash.SplashConfig;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKCaptchaDialog;

import gold.app.App;
import gold.app.Constant;
import gold.app.GMailSender;
import gold.app.GameActivity.GameActivity;
import gold.app.ImageLoader;
import gold.app.R;
import gold.app.StartOrRating_activity.DbAdapter;
import gold.app.StartOrRating_activity.StartOrRatingActivity;
import gold.app.askname.activity_ask_name;

import java.util.ArrayList;
import java.util.List;

public class ResultActivity extends Activity
{
	/**
	 * Index into Constant's prize tables; -1 means the player won nothing, and it stays 0 when the
	 * intent carries no extras.
	 */
	private Integer category = 0;
	/**
	 * Elapsed game time in milliseconds, divided by 1000 wherever seconds are needed.
	 */
	private Integer time = 0;
	/**
	 * Recreated on each use rather than kept open; each open is paired with a close of the same
	 * DbType.
	 */
	private DbAdapter DbHelper;
	private MobileServiceClient mClient;
	/**
	 * SharedPreferences key under which the VK token is saved by the listener and read back in
	 * ShareToVK.
	 */
	private static String sTokenKey = "VK_ACCESS_TOKEN";
	/**
	 * Permissions requested on every VK authorization: wall posting and photo upload, both needed
	 * by SendLinkVK.
	 */
	private static String[] sMyScope = new String[]{"wall", "photos"};
	
	@Override
	protected void onCreate (Bundle savedInstanceState) 
	{
		super.onCreate (savedInstanceState);	
		//Show Advertising
		if (isOnline()) StartAppAd.showSplash(this, savedInstanceState,
				  new SplashConfig()
				    	  .setTheme(SplashConfig.Theme.USER_DEFINED)
				    	  .setCustomScreen(R.layout.splash_layout)
				    	);	
		setContentView (R.layout.activity_result);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// getInt returns 0 for a missing key, so a bundle without category reads as the first
			// category, not as -1.
			category = extras.getInt("category");
			time = extras.getInt("time");
		}
		TextView viewText = (TextView) findViewById(R.id.howMatch);
		// Category -1 is handled separately because it is not a valid index into
		// Constant.Categories.
		if (viewText != null)
			if (category == -1)
				viewText.setText("Вы выиграли 0 рублей");
			else viewText.setText("Вы выиграли " + Constant.Categories[category] + " рублей");	
		TextView result_time_text = (TextView) findViewById(R.id.result_time_text);
		if (result_time_text != null)
		{
			String text = "за ";
			// Splits milliseconds into minutes and leftover seconds. For example, time 75500 gives
			// sec 75, min 1, finalSec 15 and the text "за 1 мин. 15 сек.". Under a minute the
			// minutes part is dropped, so 42000 gives "за 42 сек.".
			Integer sec = time / 1000;
			Integer min = sec / 60;
			Integer finalSec = sec - min * 60;
			String minString = min == 0 ? "" : String.format("%d мин. ", min);
			minString += String.format("%d сек.", finalSec);
			text += minString;
			result_time_text.setText(text);
		}
		// Only category 14 stores the finishing time, in seconds, to the rating.
		if (category == 14)
		{
			Constant.SetRatingTimeSeconds(this, time / 1000);
		}
		int point = 0;
		// Points come from Constant.CategoriesInt at the same index; a zero-win game still calls
		// AddRatingMoney, with 0.
		if (category != -1) point = Constant.CategoriesInt[category];
		Constant.AddRatingMoney(this, point);
		CreateShareButtons();
	}
	

	/**
	 * Builds the share row from the apps that accept a plain-text ACTION_SEND. Packages are
	 * matched by name substring, and the socials list allows only one button per network even when
	 * several packages match. Buttons appear in the order the package manager returns the
	 * packages.
	 */
	public void CreateShareButtons()
	{
		PackageManager pm=getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);         
		sendIntent.setType("text/plain");
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		ArrayList<Constant.Socials> socials = new ArrayList<Constant.Socials>();
		
	    // The layout must contain shareLinear, because addView is called on it without a null
	    // check.
	    LinearLayout layout = (LinearLayout) findViewById(R.id.shareLinear);
		for (int i = 0; i < resInfo.size(); i++) 
	    { 
	    	ResolveInfo ri = resInfo.get(i);
	        String packageName = ri.activityInfo.packageName;
	        // The four checks are independent ifs, so one package whose name matches two
	        // substrings adds two buttons.
	        if (packageName.contains("twitter") && !socials.contains(Constant.Socials.Twitter)) //Twitter
	        {
	        	ImageButton btn = GenerateBtn(Constant.Socials.Twitter, packageName);
	        	socials.add(Constant.Socials.Twitter);
	        	layout.addView(btn);
	        }
	        if (packageName.contains("vkontakte") && !socials.contains(Constant.Socials.VK)) //VK
	        {
	        	ImageButton btn = GenerateBtn(Constant.Socials.VK, packageName);
	        	socials.add(Constant.Socials.VK);
	        	layout.addView(btn);
	        }
	        if (packageName.contains("com.google.android.apps.plus") && !socials.contains(Constant.Socials.Google_Plus)) //G+
	        {
	        	ImageButton btn = GenerateBtn(Constant.Socials.Google_Plus, packageName);
	        	socials.add(Constant.Socials.Google_Plus);
	        	layout.addView(btn);
	        }
	        if (packageName.contains("facebook") && !socials.contains(Constant.Socials.Facebook)) //FB
	        {
	        	ImageButton btn = GenerateBtn(Constant.Socials.Facebook, packageName);
	        	socials.add(Constant.Socials.Facebook);
	        	layout.addView(btn);
	        }
	    }
	}
	
	/**
	 * Creates one share button for the given network; social and packageName are captured by its
	 * click handler.
	 */
	private ImageButton GenerateBtn(final Constant.Socials social, final String packageName)
	{
		ImageButton btn = new ImageButton(this);
		setBack(btn, R.color.trans);
    	// Zero height with weight 2 lets a vertical parent split its height among the buttons,
    	// each getting an equal slice since all weights match.
    	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 2f);
    	param.setMargins(3, 3, 3, 3);
    	btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	btn.setLayoutParams(param);
    	switch(social)
    	{
    	case Facebook:
    		btn.setImageResource(R.drawable.states_facebook);
    		break;
    	case VK:
    		btn.setImageResource(R.drawable.states_vk);
    		break;
    	case Twitter:
    		btn.setImageResource(R.drawable.states_twitter);
    		break;
    	case Google_Plus:
    		btn.setImageResource(R.drawable.states_google);
    		break;
    	}
    	btn.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View view) 
			{
				playSound(R.raw.button_click);
				// checkOnInet already shows a toast when offline, so the click simply ends there.
				if (checkOnInet())
				{
					if (social == Constant.Socials.Facebook)
					{
						ShareFacebook();
					}
					else if (social == Constant.Socials.VK)
					{
						ShareToVK();
					} 
					else
					{
						// Networks other than Facebook and VK get an explicit plain-text send
						// aimed at the matched package, so no chooser is shown.
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.setPackage(packageName);
						String text = "";
						switch(social)
						{
						case Google_Plus:
							text = "Кто хочет стать миллионером? Игра на Андроид Миллионер GOLD, проверь свои знания! http://share.example/app";
							break;
						case Twitter:
							text = "Кто хочет стать миллионером? Android игра Миллионер GOLD http://share.example/app";
							break;
						case VK:
							text = "Кто хочет стать миллионером? Игра на Андроид Миллионер GOLD, проверь свои знания! http://share.example/app";
							break;
						}
						sharingIntent.putExtra(Intent.EXTRA_TEXT , text);
						// Request code 1 routes the result through onActivityResult, which only
						// forwards it to the VK helper.
						startActivityForResult(sharingIntent,1);
					}
				}						
			}
		});
    	return btn;
	}
	
	/**
	 * Posts to the VK wall in two steps: it uploads a bundled picture as a PNG wall photo, then,
	 * inside the upload callback, posts a message with that photo and a link attached. A failure
	 * at either step restarts authorization when online, and sdkListener's new-token callback then
	 * calls this method again.
	 */
	public void SendLinkVK()
	{
		Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.screen1);
		VKRequest photoRequest = VKApi.uploadWallPhotoRequest(new VKUploadImage(photo, VKImageParameters.pngImage()), 0L, 0);
		photoRequest.executeWithListener(new VKRequest.VKRequestListener() 
	        {
	            @Override
	            public void onComplete(VKResponse response) 
	            {
	                super.onComplete(response);
	                // The upload response is parsed as a photo array, and only its first photo is
	                // attached.
	                VKApiPhoto photoModel = ((VKPhotoArray)response.parsedModel).get(0);
	                VKAttachments attachments = new VKAttachments();
	                attachments.add(photoModel);
	                VKApiLink link = new VKApiLink("http://share.example/app");
	                attachments.add(link);
	                VKRequest request = VKApi.wall().post(VKParameters.from(
	                		"message", "Кто хочет стать миллионером? Игра на Андроид Миллионер GOLD, проверь свои знания!", 
	                		"attachments", attachments));
	                request.executeWithListener(new VKRequest.VKRequestListener()
	                		{
	                	@Override
	                	public void onComplete(VKResponse response) 
	    	            { 
	                		super.onComplete(response);
	                		Toast.makeText(getApplicationContext(), "Результат размещен на стене", Toast.LENGTH_SHORT).show();
	    	            }
	                	
	                	@Override
	                	public void onError(VKError error)
	            		{
	            			if (isOnline())
	            			{
	            				VKSdk.authorize(sMyScope, true, false);
	            			}
	            			else
	            				Toast.makeText(getApplicationContext(), "Интернет не подключен", Toast.LENGTH_SHORT).show();
	            		}
	                }); 
	            }
	            
	            @Override
	            public void onError(VKError error)
        		{
        			if (isOnline())
        			{
        				VKSdk.authorize(sMyScope, true, false);
        			}
        			else
        				Toast.makeText(getApplicationContext(), "Интернет не подключен", Toast.LENGTH_SHORT).show();
        		}
	        });         
	}
	
	/**
	 * Returns false and shows a toast when no network is active; callers stop on false.
	 */
	private Boolean checkOnInet()
	{
		if (!isOnline())
		{
			Toast.makeText(getApplicationContext(), "Нет соединения с интернетом", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	@SuppressWarnings("deprecation")
	private void setBack(View v, Integer res)
	{
		// setBackground exists only from Jelly Bean (API 16), so older devices use the deprecated
		// setBackgroundDrawable; a null res clears the background on both paths.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
		{
        	if (res == null) v.setBackgroundDrawable(null);
        	else v.setBackgroundDrawable(getResources().getDrawable(res));
    	}
    	else 
	    {
        	if (res == null) v.setBackground(null);
        	else v.setBackground(getResources().getDrawable(res));
	    }
	}
	
	/**
	 * Linear search of Constant.packages by exact name; a null list counts as not installed.
	 */
	private Boolean isAppInstalled(String name)
	{
		if (Constant.packages != null)
		{
			final int count = Constant.packages.size();
			for (int i = 0; i < count; i++)
			{
				if (Constant.packages.get(i).equals(name))
					return true;
			}
			return false;
		}
		else return false;
	}
	
	/**
	 * Handles any tap on the advert: plays the click sound, starts the email task in the
	 * background, then opens the link. If no app can handle the URI, the exception is swallowed
	 * and the tap does nothing visible.
	 */
	public void AdvertClick(String link)
	{
		playSound(R.raw.button_click);
		SendEmailTaskAdvert task = new SendEmailTaskAdvert();
		task.execute();
		Uri uri = Uri.parse(link);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
	    	startActivity(goToMarket);
		}
		catch (ActivityNotFoundException e) {}
	}
	
	/**
	 * Plays only when sound is enabled in the settings; a null player from Constant.getMp is
	 * skipped.
	 */
	private void playSound(Integer id)
	{
		if (Constant.GetSound(this))
		{
			MediaPlayer mp = Constant.getMp(this, id);
			if (mp != null)
			{
				mp.start();
			}
		}		
	}
	
	/**
	 * Binds one advert to the result_advert_linear block: the container, image, text and download
	 * button all call AdvertClick with the same link. Each view is null-checked, so a layout
	 * missing some of them still works.
	 */
	private void BuildAdvertLayout(final adverts advert)
	{
		LinearLayout layoutAdvert = (LinearLayout) findViewById(R.id.result_advert_linear);
		if (layoutAdvert != null)
		{
			layoutAdvert.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view) 
				{
					AdvertClick(advert.link);
				}
			});	
			ImageButton image = (ImageButton) findViewById(R.id.advert_image);
			TextView textView = (TextView) findViewById(R.id.advert_text);
			ImageButton downloadButton = (ImageButton) findViewById(R.id.download_button);			
			if (downloadButton != null)
			{
				downloadButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view) 
					{
						AdvertClick(advert.link);
					}
				});	
				downloadButton.setImageResource(R.drawable.download);
			}

			if (image != null)
			{
				image.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View view) 
					{
						AdvertClick(advert.link);
					}
				});
				// Loads advert.image asynchronously, showing the progress drawable in the
				// meantime.
				ImageLoader imgLoader = new ImageLoader(getApplicationContext());
				imgLoader.DisplayImage(advert.image, R.drawable.progress, image);		
				image.setBackgroundColor(Color.TRANSPARENT);
			}
			if (textView != null)
			{
				textView.setText(advert.text);
				textView.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View view) 
					{
						AdvertClick(advert.link);
					}
				});
			}
		}
	}
	
	/**
	 * Every activity result, including those of the share intents started with code 1, is passed
	 * to the VK helper so its authorization flow can finish; exceptions from it are ignored.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
        	VKUIHelper.onActivityResult(requestCode, resultCode, data);
        }
        catch(Exception e){}
    }
	
	/**
	 * Reacts to VK SDK authorization events: a captcha shows the SDK dialog, an expired token
	 * restarts authorization, a denial shows the error text, and a new token is saved under
	 * sTokenKey before the wall post is retried.
	 */
	private VKSdkListener sdkListener = new VKSdkListener() 
    {
        @Override
        public void onCaptchaError(VKError captchaError) 
        {
        	new VKCaptchaDialog(captchaError).show();
        }
        
        @Override
        public void onTokenExpired(VKAccessToken expiredToken) 
        {
        	VKSdk.authorize(sMyScope);
        }
        
        @Override
        public void onAccessDenied(VKError authorizationError) 
        {
        	new AlertDialog.Builder(ResultActivity.this)
            .setMessage(authorizationError.errorMessage)
            .show();
        }
        
        @Override
        public void onReceiveNewToken(VKAccessToken newToken) 
        {
        	newToken.saveTokenToSharedPreferences(ResultActivity.this, sTokenKey);
            SendLinkVK();
        }
        
        @Override
        public void onAcceptUserToken(VKAccessToken token) 
        {
        }
    };
    
    
    /**
     * Initializes the VK SDK with this listener and any previously saved token, then tries the
     * post at once. Without a usable token the request fails, and SendLinkVK's error path starts
     * authorization.
     */
    public void ShareToVK()
	{
		VKUIHelper.onCreate(this);
		VKSdk.initialize(sdkListener, "YOUR_VK_APP_ID", VKAccessToken.tokenFromSharedPreferences(this, sTokenKey));
		SendLinkVK();
	}
	
	/**
	 * A zero-win result goes straight to the start screen; any other result may lead to the name
	 * prompt.
	 */
	@Override
    public void onBackPressed() 
	{
		if (category == -1)
			LoadStartActivity();
		else LoadAskNameOrStartActivity();
    }
	
	private void LoadStartActivity()
	{
		finish();
		Intent intent = new Intent(this, StartOrRatingActivity.class);
	    startActivity(intent);
	}
	
	/**
	 * Asks the rating database whether this category and time earn a rating entry, and closes the
	 * database before navigating. If they do, the name prompt receives the result under
	 * curCategory and time; otherwise the start screen opens.
	 */
	private void LoadAskNameOrStartActivity()
	{
		playSound(R.raw.button_click);
		DbHelper = new DbAdapter(ResultActivity.this);
		DbHelper.open(Constant.DbType.Rating);
		Boolean ask = DbHelper.askRatingName(category, time);		
		DbHelper.close(Constant.DbType.Rating);
		// finish runs before startActivity, so this screen is not left in the back stack.
		finish();
		Intent intent = new Intent(this, StartOrRatingActivity.class);
		if (ask)
		{
			intent = new Intent(this, activity_ask_name.class);
			intent.putExtra("curCategory", category);
			intent.putExtra("time", time);
		}
	    startActivity(intent);
	}
	
	@Override
	public void onStart()
	{
    	super.onStart();
    	// The analytics session start here is paired with the stop in onStop.
    	EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop()
	{
    	super.onStop();
    	EasyTracker.getInstance(this).activityStop(this);
  	}
	
	@Override
    protected void onResume()
    {
        super.onResume();
        VKUIHelper.onResume(this);
    }
	
	@Override
	 protected void onDestroy()
	{
	   super.onDestroy();
	   // Releases the VK helper, Constant's per-activity resources and the background attached to
	   // entire_view.
	   VKUIHelper.onDestroy(this);
	   Constant.onDestroy(this);
	   App app = (App) getApplication();
	   app.unloadBackground(findViewById(R.id.entire_view));
	}
	
	/**
	 * Plain holder for one advert record; BuildAdvertLayout reads its text, image and link.
	 */
	public class adverts
	{
		public String id;
		public String text;
		public String image;
		public String link;
		public int priority;
		public int lang;
		public String package_name;
	}
	
	/**
	 * Shares the link to Facebook. It prefers the official app, matched case-insensitively by
	 * package prefix; otherwise it opens the web sharer page in a browser with the URL appended as
	 * its u parameter.
	 */
	private void ShareFacebook()
	{
		if (!checkOnInet()) return;
		String urlToShare = "http://share.example/app";
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, urlToShare);

		// See if official Facebook app is found
		boolean facebookAppFound = false;
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo info : matches) {
		    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
		        intent.setPackage(info.activityInfo.packageName);
		        facebookAppFound = true;
		        break;
		    }
		}

		// As fallback, launch sharer.php in a browser
		if (!facebookAppFound) {
		    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
		    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
		}
		this.startActivityForResult(intent,1);
	}
	/**
	 * True when an active network exists and is connected or connecting; getActiveNetworkInfo
	 * returns null when there is no network.
	 */
	private boolean isOnline() 
    {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
	
	/**
	 * Starts a new game from category 0 with all five hint flags set to true, finishing this
	 * screen first.
	 */
	private void StartGameActivity()
	{
		
		playSound(R.raw.button_click);
		finish();
		Intent intent = new Intent (this, GameActivity.class);
		intent.putExtra("curCategory", 0);
		intent.putExtra("fiftyEnabled", true);
		intent.putExtra("peopleEnabled", true);
		intent.putExtra("callEnabled", true);
		intent.putExtra("changeEnabled", true);
		intent.putExtra("chanceEnabled", true);
	    startActivity(intent);
	}
	
	/**
	 * Reports an advert click by email off the UI thread. It reads the sender password from the
	 * game database through getData, adds the advert text to the subject, and ignores any send
	 * failure.
	 */
	private class SendEmailTaskAdvert extends AsyncTask<Object, Object, Object> 
	{
		@Override
		protected Object doInBackground(Object... arg0) 
		{
			DbHelper = new DbAdapter(ResultActivity.this);
			DbHelper.open(Constant.DbType.Game);
			String pas = DbHelper.getData();
			DbHelper.close(Constant.DbType.Game);
			String text = "";
			TextView textView = (TextView) findViewById(R.id.advert_text);
			if (textView != null)
			{
				text = textView.getText().toString();
			}
			try 
			{
			    GMailSender sender = new GMailSender("sender@mail.example", pas);                
			    sender.sendMail("Клик по рекламе " + text, "", "sender@mail.example", "receiver@mail.example"); 
			}
			catch (Exception e)
			{
				//Не уведомляем пользователя об ошибке
			}
			return "executed";
		}
	}
	
	/**
	 * Public with a single View parameter, the signature that a layout's onClick attribute
	 * requires.
	 */
	public void RatingClick(View view)
	{
		LoadAskNameOrStartActivity();
	}
	
	/**
	 * Same signature as RatingClick, delegating to StartGameActivity.
	 */
	public void StartGameClick(View view)
	{
		StartGameActivity();
	}
}
