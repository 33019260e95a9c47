/*
 * Downloads an image from a URL in the background, shrinks it to fit a box given in dp and, on
 * success, stores it in the exercise model under that URL before notifying the listener. The
 * exercise model is injected in the constructor through RoboGuice. Any exception during download,
 * decoding or scaling is kept and reported as BITMAP_LOAD_ERROR in onPostExecute.
 */
package com.evdador.utils.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.inject.Inject;
import com.evdador.model.ExerciseModel;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import roboguice.RoboGuice;

public class BitmapLoader extends AsyncTask<String, Void, Bitmap> {
	
	private Activity context;
	@Inject protected ExerciseModel exerciseModel;
	private OnSimpleCompleteListener handlers;
	private Exception exception;
	private String link;
	public static final String BITMAP_LOAD_COMPLETE = "BitmapLoadComplete";
	public static final String BITMAP_LOAD_ERROR = "BitmapLoadError";
	private int scaleWidth;
	private int scaleHeight;
	
	public BitmapLoader(Activity context, OnSimpleCompleteListener handlers){
        // The default box is 130 by 90 dp.
        this(context, handlers, 130, 90);
    }
	
	public BitmapLoader(Activity context, OnSimpleCompleteListener handlers, int width, int height){
        this.context = context;
        this.handlers = handlers;
        this.scaleWidth = width;
        this.scaleHeight = height;
        RoboGuice.injectMembers(context, this);
    }
	
	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first URL is used; it is kept as the key for storing the bitmap.
		link = params[0];
        Bitmap scaleBmp = null;
        try {
            URL url = new URL(link);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null for data it cannot read; scaleBitmap then throws, and that
            // is caught and reported as an error.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            scaleBmp = scaleBitmap(myBitmap);
        } 
        catch (Exception ex) {
        	exception = ex;
        }
        return scaleBmp;
	}
	
	private Bitmap scaleBitmap(Bitmap myBitmap){
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    Point size = new Point();
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	        display.getSize(size);    
	    } else {
	        size.set(display.getWidth(), display.getHeight());
	    }
	    DisplayMetrics dm = new DisplayMetrics();
	    context.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // Converts the dp box to pixels, e.g. density 2 turns 130 by 90 into 260 by 180.
	    float densityScale = dm.density;
	    int maxWidth = (int) (scaleWidth * densityScale);
	    int maxHeight = (int) (scaleHeight * densityScale);
	    
	    // Height is capped first, width follows the aspect ratio, then width is capped and height
	    // recomputed. With a 260 by 180 box, 400 by 300 becomes 240 by 180 and 800 by 300 becomes
	    // 260 by 97. Images already inside the box keep their size.
	    int newHeight = myBitmap.getHeight();
	    if (newHeight > maxHeight) {
        	newHeight = maxHeight;
        }
	    int newWidth = myBitmap.getWidth()*newHeight/myBitmap.getHeight();
        if (newWidth > maxWidth) { 
        	newWidth = maxWidth;
        	newHeight = myBitmap.getHeight()*newWidth/myBitmap.getWidth();
        }
        
        return Bitmap.createScaledBitmap(myBitmap, newWidth, newHeight, true);
	}
	
	@Override
    protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		if(exception != null){
			handlers.onError(BITMAP_LOAD_ERROR, exception);	
		}else{
			// The model stores the bitmap under the URL before the listener runs, so listeners can
			// look it up there.
			exerciseModel.setBitmap(context, link, bitmap);
			handlers.onComplete(new SimpleCompleteResult(BITMAP_LOAD_COMPLETE));
		}
	}
}
