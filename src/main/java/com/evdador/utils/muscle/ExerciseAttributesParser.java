/*
 * Turns exercise data into muscle drawable references and shows them as translucent images. The
 * two getMuscleIds variants resolve each muscle id to a name through the exercise model, then scan
 * the R.drawable fields by reflection for names holding that muscle name and the user's gender
 * prefix. Each match becomes a MuscleDrawableId with a resource id, a front flag and an alpha
 * percentage. addMuscles takes such a list, decodes each resource into an ImageView with that
 * alpha and places it in the front or back container. recycleBitmaps frees a list of bitmaps the
 * caller kept.
 */
package com.evdador.utils.muscle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.evdador.R;
import com.evdador.model.ExerciseModel;
import com.evdador.model.UserModel;
import com.evdador.model.api.exercise.Exercise;
import com.evdador.model.api.exercise.ExerciseMuscle;
import com.evdador.model.api.personal.User;
import com.evdador.model.utils.MuscleDrawableId;
import com.nineoldandroids.view.ViewHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Singleton
public class ExerciseAttributesParser {
	
	@Inject private ExerciseModel exerciseModel;
	@Inject private UserModel userModel;
	/**
	 * Gender prefixes searched for in drawable names; woman is used only when the user's sex is
	 * exactly "F".
	 */
	private final String man = "man";
	private final String woman = "kvinna";
	/**
	 * Drawable names containing this mark the image as a front view; all others go to the back
	 * container.
	 */
	private final String front = "front";
	
	/**
	 * Returns the file name of the image path without folder or extension, e.g. "img/ex/squat.png"
	 * gives "squat"; a path with no "/" starts at index 0. Returns null when there is no image
	 * path, and substring throws unless the last "." comes after the last "/".
	 */
	public String getIconName(Exercise exercise){
		String name = null;
		final String imagePath = exercise.imagePath;
		if(imagePath != null){
			int start = imagePath.lastIndexOf("/");
			int end = imagePath.lastIndexOf(".");
			name = imagePath.substring(start + 1, end);
		}
		return name;
	}
	/**
	 * Helper: Set muscles with percent
	 */
	
	public List<MuscleDrawableId> getMuscleIds(Exercise exercise){
		final List<ExerciseMuscle> muscles = exercise.exerciseMuscles;
		final User user = userModel.getUser();
		// Defaults to the male images; a missing user or sex keeps this default.
		String genderPrefix = man;
		if(user != null && user.sex != null && user.sex.equals("F")){
			genderPrefix = woman;
		}
		// Every declared field of R.drawable is scanned for each muscle, so the work grows with
		// muscles times drawables.
		final Field[] drawables = R.drawable.class.getDeclaredFields();
		final List<MuscleDrawableId> muscleIds = new ArrayList<MuscleDrawableId>();
		
		if(muscles != null && drawables != null){
			for(ExerciseMuscle muscle : muscles){
				String muscleName = exerciseModel.getMuscleById(muscle.muscleId);
        		// Muscles the model cannot name are skipped and add nothing.
        		if(muscleName != null && muscleName.length() > 0){
        			for(Field field : drawables){
            			try{
            				if (Modifier.isStatic(field.getModifiers())){
            					String name = field.getName();
                				// Plain substring matching: every drawable whose name holds both
                				// strings is taken, so one muscle can yield several entries, for
                				// example a front and a back image.
                				if(name != null && name.contains(muscleName) 
                						&& name.contains(genderPrefix)){
                					
                					// The field is static, so the instance argument is ignored and
                					// the resource id is read from the class.
                					Integer value = (Integer) field.get(this);
                					MuscleDrawableId muscleId = new MuscleDrawableId();
                					muscleId.id = value;
                					muscleId.isFront = name.contains(front);
                					// The percentage is kept as is; setMuscleAlpha later divides
                					// it by 100.
                					muscleId.alpha = muscle.percentage;
                					if(value != null){
                						muscleIds.add(muscleId);
                					}
                				}
            				}
        					
                		}
            			catch(Exception ex){
            				// A reflection or cast failure only skips this one field; scanning
            				// continues.
            				ex.printStackTrace();
                		}
            		}
        		}
    		}
		}
		return muscleIds;
	}
	
	/**
	 * Helper: set muscles with percent
	 */
	
	public List<MuscleDrawableId> getMuscleIds(Map<Integer, Double> muscles){
		// Same matching as the list variant, but ids and percentages come from a map keyed by
		// muscle id.
		final User user = userModel.getUser();
		String genderPrefix = man;
		if(user != null && user.sex != null && user.sex.equals("F")){
			genderPrefix = woman;
		}
		final Field[] drawables = R.drawable.class.getDeclaredFields();
		final List<MuscleDrawableId> muscleIds = new ArrayList<MuscleDrawableId>();
		
		if(muscles != null && drawables != null){
			final Set<Integer> set = muscles.keySet();
			for(Integer muscleId : set){
				// Null keys are skipped.
				if(muscleId != null){
					String muscleName = exerciseModel.getMuscleById(muscleId);
	        		if(muscleName != null && muscleName.length() > 0){
	        			for(Field field : drawables){
	            			try{
	            				if (Modifier.isStatic(field.getModifiers())){
	            					String name = field.getName();
	                				if(name != null && name.contains(muscleName) 
	                						&& name.contains(genderPrefix)){
	                					
	                					Integer value = (Integer) field.get(this);
	                					MuscleDrawableId muscleIdObj = new MuscleDrawableId();
	                					muscleIdObj.id = value;
	                					muscleIdObj.isFront = name.contains(front);
	                					Double p = muscles.get(muscleId);
	                					// The fraction is dropped and a null percentage becomes 0,
	                					// e.g. 42.7 gives alpha 42.
	                					muscleIdObj.alpha = p != null ? (int) p.doubleValue() : 0;
	                					if(value != null){
	                						muscleIds.add(muscleIdObj);
	                					}
	                				}
	            				}
	        					
	                		}
	            			catch(Exception ex){
	            				ex.printStackTrace();
	                		}
	            		}
	        		}
				}
    		}
		}
		return muscleIds;
	}
	
	/**
	 * Helper: Create muscle views; the ones that fail are tried once more.
	 */
	public void addMuscles(Context context, List<MuscleDrawableId> muscleIds, ViewGroup lyFront, ViewGroup lyBack){  	
		// Failures of the first pass, including running out of memory while decoding, are
		// collected here and retried once; a muscle that fails again is dropped without telling
		// the caller.
		final List<MuscleDrawableId> lostMuscles = new ArrayList<MuscleDrawableId>();
		for(MuscleDrawableId muscleId : muscleIds){
			try{
				final ImageView image = createMuscleImage(context, muscleId);
				setMuscleAlpha(muscleId, image);
				// Front images go to lyFront, all others to lyBack.
				if(muscleId.isFront){
					lyFront.addView(image);
				}else{
					lyBack.addView(image);
				}
			}catch(final Exception ex){
    			 ex.printStackTrace();
    			 lostMuscles.add(muscleId);
    		}
    		catch(final OutOfMemoryError err){
    			err.printStackTrace();
    			lostMuscles.add(muscleId);
    		}
		}
		//Retry the muscles that failed
		for(MuscleDrawableId muscleId : lostMuscles){
			// A failure in this pass is only printed and the view stays missing.
			try{
				final ImageView image = createMuscleImage(context, muscleId);
				setMuscleAlpha(muscleId, image);
				if(muscleId.isFront){
					lyFront.addView(image);
				}else{
					lyBack.addView(image);
				}
			}catch(final Exception ex){
				ex.printStackTrace();
			}
    		catch(final OutOfMemoryError err){
    			err.printStackTrace();
    		}
		}
	}
	
	/**
	 * Builds a wrap-content ImageView showing the decoded resource with the muscle's alpha
	 * applied.
	 */
	private ImageView createMuscleImage(Context context, MuscleDrawableId muscleId){
		final ImageView image = new ImageView(context);
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		Bitmap imgMuscle = decodeSampledBitmapFromResource(context.getResources(), muscleId.id);
		
	    image.setImageBitmap(imgMuscle);
		setMuscleAlpha(muscleId, image);
		return image;
	}
	
	/**
	 * Helper: Set muscle alpha
	 */
	private void setMuscleAlpha(MuscleDrawableId muscleId, ImageView image){
		// View.setAlpha exists from Honeycomb on; older versions go through the nineoldandroids
		// helper. In both cases the percentage becomes a 0 to 1 float, e.g. 75 gives 0.75.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			float alpha = muscleId.alpha;
		    alpha /= 100;
		    image.setAlpha(alpha);
		} else {
			float alpha = muscleId.alpha;
		    alpha /= 100;
		    ViewHelper.setAlpha(image, alpha);
		}
	}
	
	/**
	 * Decodes the resource at full size (sample size 1) in 32-bit ARGB with dithering; no
	 * downscaling happens here.
	 */
	private Bitmap decodeSampledBitmapFromResource(Resources res, int resId){
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inSampleSize = 1;

	    // Config 8888= best quality, 4444= 4bit mode
	    options.inJustDecodeBounds = false;
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    options.inDither = true;

	    return BitmapFactory.decodeResource(res, resId, options);
	}
	
	// Helper for decode
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {
	        // Calculate the largest inSampleSize value that is a power of 2
	        final int thirdHeight = height / 3;
	        final int thirdWidth = width / 3;

	        while ((thirdHeight / inSampleSize) > reqHeight
	                && (thirdWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }
	    return inSampleSize;
	}
	
	/**
	 * Removes every non-null bitmap from the caller's list and recycles it unless already
	 * recycled; null entries stay in the list and a null list does nothing. The walk runs from the
	 * end so removals shift only entries already visited.
	 */
	public void recycleBitmaps(List<Bitmap> muscleBitmaps){
		if(muscleBitmaps != null){
			for(int i = muscleBitmaps.size() - 1; i >= 0; i--){
				Bitmap b = muscleBitmaps.get(i);
				if(b != null){
					muscleBitmaps.remove(b);
					if(!b.isRecycled()){
						b.recycle();
					}	
				}
			}
			//Call garbage collector
			System.gc();
		}
	}
}
