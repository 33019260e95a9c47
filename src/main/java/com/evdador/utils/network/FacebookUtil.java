/*
 * Shares a bitmap with a typed message as a photo post on Facebook through the Facebook SDK's
 * Session and Request classes. updateStatusWithPhoto shows a progress slider, opens the active
 * session and requests publish permission if it is missing. Once the session is open with that
 * permission, a dialog collects the message and publishPost uploads the photo. Success and failure
 * both reach the listener, failures through onError, which also closes the slider and shows an
 * error message. The host activity must forward its result, save-state, resume, pause and destroy
 * callbacks to the onFacebook methods so the UiLifecycleHelper and session follow its lifecycle.
 */
package com.evdador.utils.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.evdador.R;
import com.evdador.activities.commands.LoadCommand;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;

public class FacebookUtil extends LoadCommand{
	
	/**
	 * Parameter key under which the message text is sent with the photo upload.
	 */
	private static final String MESSAGE = "message";
	private Activity activity;
	private ProgressDialog dialog;
	private OnSimpleCompleteListener handlers;
	private UiLifecycleHelper uiHelper;
	public static final String STATUS_UPLOAD_COMPLETE = "StatusUploadComplete";
	public static final String STATUS_UPLOAD_ERROR = "StatusUploadError";
	@InjectResource(R.string.facebook_status_upload_message_sending) protected String sliderText;
	@InjectResource(R.string.facebook_status_upload_message_error) protected String facebookUploadError;
	@InjectResource(R.string.facebook_status_upload_message_success) protected String facebookUploadSuccess;
	/**
	 * Publish permission the session must hold before a post is offered.
	 */
	private final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
	public FacebookUtil(Bundle savedInstanceState, Activity activity, OnSimpleCompleteListener handlers){
		this.activity = activity;
		this.handlers = handlers;
		// The helper's callback only logs state changes; the share flow uses its own callback in
		// updateStatusWithPhoto.
		uiHelper = new UiLifecycleHelper(activity, new SessionStatusCallback());
	    uiHelper.onCreate(savedInstanceState);
	    // Must run before setup, because setup's failure path shows the injected
	    // facebookUploadError text.
	    RoboGuice.injectMembers(activity, this);
	    setup();
	}
	
	/**
	 * Logs the Base64 SHA-1 hash of each signing certificate of "com.evdador". A failure here is
	 * reported like an upload error.
	 */
	private void setup(){
		// Print out the key hash
	    try {
	        PackageInfo info = activity.getPackageManager().getPackageInfo(
	                "com.evdador",
	                PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Log.i("myoface", "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
	        }
	    }
	    catch (PackageManager.NameNotFoundException ex) {
	    	ex.printStackTrace();
	    	onError(ex);
	    } 
	    catch (NoSuchAlgorithmException ex) {
	    	ex.printStackTrace();
	    	onError(ex);
	    }
	    catch (Exception ex) {
	    	ex.printStackTrace();
	    	onError(ex);
	    }
	}
	
	/**
	 * Shows a cancelable dialog with a message field of up to five lines above a preview of the
	 * bitmap; only the send button starts the upload, and cancel does nothing further.
	 */
	private void createDialog(final Session session, final Bitmap bitmap){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.share_title_name);
		builder.setCancelable(true);
		final EditText messageInput = new EditText(activity);
		messageInput.setHint(R.string.share_hint);
		messageInput.setMaxLines(5);
		
		ImageView imageView = new ImageView(activity);
		imageView.setPadding(10,10,10,10);
		imageView.setImageBitmap(bitmap);
		
		LinearLayout lay = new LinearLayout(activity);
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.addView(messageInput);
		lay.addView(imageView);
		
		builder.setView(lay);
		builder.setPositiveButton(R.string.share_send, new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The text typed in the dialog, possibly empty, is what gets posted.
				if(messageInput.getText() != null && messageInput.getText().toString() != null){
					publishPost(session, messageInput.getText().toString(), bitmap);	
				}
			}
		});
		builder.setNegativeButton(R.string.share_cancel, null);
		builder.show();
	}
	
	
	public void updateStatusWithPhoto(final String message, final Bitmap bitmap) {		
	    dialog = setupSlider(sliderText, activity);
	    
	    // The true argument allows the login UI to be shown when no session is open yet.
	    Session.openActiveSession(activity, true, new Session.StatusCallback() {
	        @Override
	        public void call(final Session session, final SessionState state, final Exception exception) {	  
	            // The slider closes as soon as the session answers.
	            dismissSlider(dialog);
	            Log.e("", "SESSION: "+session+" ERROR "+exception);	            
	            // A session error ends the flow through onError; a session that is not open does
	            // nothing here.
	            if (exception != null) {
	            	onError(exception);
	            }
	            else if (session != null && session.isOpened()) {    	
	            	final List<String> permissions = session.getPermissions();
	            	// Asks for publish permission only when it is missing and the token was not
	            	// just updated; in the OPENED_TOKEN_UPDATED state the dialog opens even
	            	// without the permission.
	            	if (!isSubsetOf(PERMISSIONS, permissions)
	            			&& session.getState() != SessionState.OPENED_TOKEN_UPDATED) {
	            		dismissSlider(dialog);	
	                    Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity,
	                            PERMISSIONS);
	                    session.requestNewPublishPermissions(newPermissionsRequest);
	                    // Returns without a dialog; the flow goes on only if this callback runs
	                    // again with a usable session.
	                    return;
	                }
	                createDialog(session, bitmap);
	            } 
	        }
	    });
	}

	private void publishPost(Session session, String message, Bitmap bitmap){
		// Uploads the bitmap with the message added under MESSAGE to the request's parameters; the
		// request runs asynchronously and its callback reports to the listener.
		Request photoRequest = Request.newUploadPhotoRequest(session, bitmap,
						new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								dismissSlider(dialog);
								// A null response is reported as a generic error with no detail.
								if(response == null){
									onError(new Exception());
								}else{
									if (response.getError() != null) {
										onError(response.getError().getException());
									} else {
										// Success shows a toast and reports
										// STATUS_UPLOAD_COMPLETE.
										Toast.makeText(activity,facebookUploadSuccess,Toast.LENGTH_SHORT).show();
										handlers.onComplete(new SimpleCompleteResult(STATUS_UPLOAD_COMPLETE));
									}
								}
							}
				});
		Bundle params = photoRequest.getParameters();
		params.putString(MESSAGE, message);
		photoRequest.setParameters(params);
		photoRequest.executeAsync();
	}
	
	private void onError(Exception exception){
		// Shared failure path for setup, session and upload errors: closes the slider, shows the
		// error text and reports STATUS_UPLOAD_ERROR.
		dismissSlider(dialog);
		showErrorMsg(facebookUploadError, exception, activity);
		handlers.onError(STATUS_UPLOAD_ERROR, exception);
	}
	
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		// True when every element of subset is in superset; an empty subset always counts as a
		// subset.
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Lifecycle callback for the UiLifecycleHelper; it only logs each state change.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
	    @Override
	    public void call(final Session session, final SessionState state, final Exception exception){
	    	Log.e("onSessionStateChange", "SESSION "+session+" STATE "+state+" "+exception);
	    }
	}
	
	public void onFacebookActivityResult(int requestCode, int resultCode, Intent data){
		// Both the helper and the active session get the result, which completes a login or
		// permission request started from this activity.
		if (uiHelper != null) {
		    uiHelper.onActivityResult(requestCode, resultCode, data);
		}
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
		}
	}
	
	public void onFacebookSaveInstanceState(Bundle outState){
		uiHelper.onSaveInstanceState(outState);
	}
	public void onFacebookResume(){
		if (uiHelper != null) {
			uiHelper.onResume();
		}
	}
	public void onFacebookPause(){
		if (uiHelper != null) {
			uiHelper.onPause();
		}
	}
	public void onFacebookDestroy(){
		if (uiHelper != null) {
			uiHelper.onDestroy();
		}
		// Closes the session and clears the stored token, so the next share has to log in again.
		Session.getActiveSession().closeAndClearTokenInformation();
	}
}
