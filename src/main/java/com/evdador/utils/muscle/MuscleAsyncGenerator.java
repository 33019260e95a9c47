/*
 * Composites a list of muscle drawables into one front and one back bitmap on a background thread,
 * then reports to the listener on the UI thread. Each muscle is decoded, drawn with its percentage
 * as paint alpha and layered over the composite for its side; after each merge the previous
 * composite and the decoded muscle are recycled. A failure is recorded but the loop goes on, and
 * onPostExecute then reports onError instead of the result.
 */
package com.evdador.utils.muscle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;

import com.evdador.model.utils.MuscleDrawableId;
import com.evdador.model.utils.MuscleResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;

import java.util.List;

/**
 * Helper: For the background creation of the bitmap muscles
 *
 */
public class MuscleAsyncGenerator extends AsyncTask<Void, Void, MuscleResult>{
	
	private Context context;
	private List<MuscleDrawableId> muscleIds;
	private OnSimpleCompleteListener handlers;
	/**
	 * Holds the last failure from doInBackground; onPostExecute reads it to choose between
	 * onComplete and onError.
	 */
	private Exception exception;
	
	public MuscleAsyncGenerator(Context context, List<MuscleDrawableId> muscleIds, OnSimpleCompleteListener handlers){
        this.context = context;
        this.muscleIds = muscleIds;
        this.handlers = handlers;
        this.exception = null;
    }
	@Override
	protected MuscleResult doInBackground(Void... params) {
		// These stay null when no muscle of that side decodes, so the result can carry null
		// bitmaps.
		Bitmap front = null;
		Bitmap back = null;
		for(MuscleDrawableId muscleId : muscleIds){
			Paint alphaPaint = null;
			try{
				Bitmap muscle = decodeSampledBitmapFromResource(context.getResources(), muscleId.id);
				alphaPaint = new Paint();
				// Maps the percentage to a 0 to 255 paint alpha with integer math, e.g. 50 gives
				// 127.
				alphaPaint.setAlpha((muscleId.alpha * 255)/100);
				if(muscleId.isFront){
					if(front == null){
						//First muscle for composition
						front = createOverlay(muscle, alphaPaint);
						// The overlay holds its own copy of the pixels, so the decoded source can
						// be freed.
						muscle.recycle();
					}else{
						front = combineBitmaps(front, muscle, alphaPaint);
					}
				}else{
					if(back == null){
						//First muscle for composition
						back = createOverlay(muscle, alphaPaint);
						muscle.recycle();
					}else{
						back = combineBitmaps(back, muscle, alphaPaint);
					}
				}
			}
			catch(final Exception ex){
    			 ex.printStackTrace();
    			 exception = ex;
    		}
    		catch(final OutOfMemoryError err){
    			err.printStackTrace();
    			exception = new Exception(err);
    		}
		}
		return new MuscleResult(MuscleResult.NEW_MUSCLES, front, back);
	}
		
	/**
	 * Helper: Create first bitmap muscles
	 */
	private Bitmap createOverlay(Bitmap bmp1, Paint alphaPaint){
		// The new bitmap takes the source's size and config; drawing with an identity matrix and
		// the paint applies the alpha to every pixel.
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		Matrix m = new Matrix();
		canvas.drawBitmap(bmp1, m, alphaPaint);
		return bmOverlay;
	}
	/**
	 * Helper: Create bitmap muscle with percent alpha
	 */
	private Bitmap combineBitmaps(Bitmap bmp1, Bitmap bmp2, Paint alphaPaint){
		// The output takes the size of the existing composite and the new muscle is drawn at the
		// origin, so anything beyond that size is clipped. Both inputs are recycled, so callers
		// must not reuse them.
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		Matrix m = new Matrix();
		canvas.drawBitmap(bmp1, m, null);
		canvas.drawBitmap(bmp2, 0, 0, alphaPaint);
		if(!bmp1.isRecycled()){
			bmp1.recycle();
		}
		if(!bmp2.isRecycled()){
			bmp2.recycle();
		}
		return bmOverlay;
	}
    /**
     * Full-size decode in ARGB_8888 with no sampling.
     */
    private Bitmap decodeSampledBitmapFromResource(Resources res, int resId){
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    return BitmapFactory.decodeResource(res, resId, options);
	}
	@Override
    protected void onPostExecute(MuscleResult result) {
		// Runs on the UI thread; a single failed muscle turns the whole run into an error.
		if(exception == null){
			handlers.onComplete(result);	
		}else{
			handlers.onError(MuscleResult.NEW_MUSCLES, exception);
		}
	}
}
