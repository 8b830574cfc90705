/*
 * Keeps the single Application object in a static field, set in onCreate, so code without a
 * Context at hand (such as the database helper's static paths) can reach resources through
 * getInstance or getContext. It also puts a raw-resource bitmap behind a view and clears view
 * backgrounds, picking the setter by platform level.
 */
package gold.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class App extends Application {
	private static App instance;
	private BitmapDrawable bg;
	private Bitmap background;
	private View bgimg;
	private Bitmap nav;
	
	public static App getInstance(){
		return App.instance;
	}
	
	public static Context getContext(){
		return App.instance;
	}
	
    /**
     * Call this rather than loadBackground directly, because loadBackground draws into the view
     * stored here.
     */
    public void setBackground(View view, int sourceid){
		bgimg = view;
    	loadBackground(sourceid);
    }    
    
    /**
     * Decodes the whole raw resource into a bitmap; bgimg must already be set by setBackground.
     */
    public void loadBackground(int id){
    	InputStream stream = getResources().openRawResource(id);
    	background = BitmapFactory.decodeStream(stream);
    	try { stream.close(); } catch (IOException e) {}
    	bg = new BitmapDrawable(background);
    	bgimg.setBackgroundDrawable(bg);
    }
    
    public void unloadBackground(View view){
    	if(view != null)
    		setBack(view, null);
    }
    
    @SuppressWarnings("deprecation")
	private void setBack(View v, Integer res){
    	// Below API 16 setBackground does not exist, so the older setBackgroundDrawable is used
    	// there; a null res clears the background.
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
    		if(res == null) v.setBackgroundDrawable(null);
    		else v.setBackgroundDrawable(getResources().getDrawable(res));
    	}else{
    		if(res == null) v.setBackground(null);
    		else v.setBackground(getResources().getDrawable(res));
    	}
    }
    
	@Override
	public void onCreate() {
		App.instance = this;
		super.onCreate();
	}
}
