/*
 * Builds the SDK's UI from resources that are looked up by name at run time in the host app's
 * package. It provides one shared loading dialog with a spinning image, a message dialog with
 * optional confirm and cancel buttons, and preset view animations chosen by integer code. The
 * dialogs rely on the getRes* lookups to find their layouts and view ids, and the loading dialog
 * gets its spinner from createAnimation. The loading dialog is kept in a static field, so
 * showLoadingDialog and hideLoadingDialog act on the same instance for every caller.
 */
package com.drateno.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Utility for drawing UI.
 * 
 */
public class UIUtils {
	
	/**
	 * The one loading dialog at a time. showLoadingDialog sets it, and hideLoadingDialog clears it
	 * only if the dialog was still showing.
	 */
	static Dialog loadingDialog;
	
	public static final void showLoadingDialog (Activity context){ 
		showLoadingDialog (context, null);
	}
	
	public static final void showLoadingDialog (Activity context, DialogInterface.OnCancelListener listener) {
		
		showLoadingDialog (context, listener, true);
	}
	
	public static final void showLoadingDialog (Activity context, boolean cancelable) {
		
		showLoadingDialog (context, null, cancelable);
	}
	
	/**
	 * Does nothing when the activity is finishing or when a loading dialog is already up. A dialog
	 * that was cancelled by the user still sits in loadingDialog but is not showing, so a new one
	 * replaces it.
	 */
	public static final void showLoadingDialog (Activity activitiyContext, DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
		
		if (activitiyContext.isFinishing())
			return;

		// keep the dialog that is already showing
		if (loadingDialog != null && loadingDialog.isShowing())
			return;

		// make dialog's contentView
		View dialogView = LayoutInflater.from(activitiyContext).inflate(getResLayout(activitiyContext,"drateno_commons_loading"), null);
		
		loadingDialog = new Dialog (activitiyContext);	
		loadingDialog.setCancelable (cancelable);
		
		if (cancelListener != null)
			loadingDialog.setOnCancelListener (cancelListener);
		
		Window dialogWindow = loadingDialog.getWindow ();
		// Must run before setContentView below, because Android refuses window features requested
		// after content is set; it removes the title bar.
		dialogWindow.requestFeature (Window.FEATURE_NO_TITLE);

		WindowManager.LayoutParams params = dialogWindow.getAttributes ();
		// A tiny but nonzero dim amount leaves the screen behind the dialog almost undimmed.
		params.dimAmount = 0.0001f;
		dialogWindow.setAttributes (params);

		dialogWindow.setBackgroundDrawable (new ColorDrawable (0));  // set bg transparent
		
		loadingDialog.setContentView (dialogView);
		
		// The loading layout must contain an ImageView with this id for the spinner to start.
		ImageView spinnerImage = (ImageView) dialogView.findViewById (getResId(activitiyContext,"drateno_loading_anim"));
		
		// Ten full turns every 20 seconds, repeating for as long as the dialog is shown.
		Animation anim = createAnimation(ANIM_SPIN);
		spinnerImage.startAnimation(anim);
 
		loadingDialog.show ();
	}
	
	/**
	 * Clears the field only if the dialog was showing. Otherwise the field is left as it is, and
	 * the next showLoadingDialog call builds a new dialog because the old one is not showing.
	 */
	public final static void hideLoadingDialog () {
		
		if (loadingDialog != null && loadingDialog.isShowing ()) {
			loadingDialog.dismiss ();
			loadingDialog = null;
		}
		
	}
	
	/**
	 * Shows a title-less dialog on a transparent background with a message and up to two buttons.
	 * A null button text hides that button, and the button row is hidden when both texts are null.
	 * Each button first dismisses the dialog, then calls its listener, if there is one, with the
	 * clicked view. The dialog is not stored anywhere, so only its buttons or a cancel can close
	 * it.
	 */
	public final static void showDialog (Context context, String message, String positiveText, final View.OnClickListener posiLitener, 
			String negaText, final View.OnClickListener negaListener) {

		final Dialog dialog = new Dialog (context);
		// Called before setContentView for the same reason as in showLoadingDialog.
		dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable (new ColorDrawable (0));
		window.setGravity (Gravity.CENTER);

		View dialogView = LayoutInflater.from(context).inflate(getResLayout(context,"drateno_commons_dialog"), null);
		dialog.setContentView (dialogView);

		TextView msgTxt = (TextView) dialogView.findViewById (getResId(context,"drateno_dialog_message"));
		msgTxt.setText (message);

		// For example, positiveText "OK" with a null negaText keeps the row and the confirm button
		// visible and hides cancel.
		boolean contain = (positiveText != null || negaText != null);
		dialogView.findViewById (getResId(context,"drateno_dialog_buttons")).setVisibility(contain ? View.VISIBLE : View.GONE);

		TextView confirm = (TextView) dialogView.findViewById (getResId(context,"drateno_dialog_confirm"));
		confirm.setVisibility(positiveText != null ? View.VISIBLE : View.GONE);
		if (positiveText != null) {

			confirm.setText (positiveText);
			confirm.setOnClickListener (new View.OnClickListener () {
				@Override
				public void onClick (View view) {
					dialog.dismiss();
					if (posiLitener != null) {
						posiLitener.onClick(view);
					}
				}
			});
		}

		TextView cancel = (TextView) dialogView.findViewById (getResId(context,"drateno_dialog_cancel"));
		cancel.setVisibility(negaText != null ? View.VISIBLE : View.GONE);
		if (negaText != null) {

			cancel.setText(negaText);
			cancel.setOnClickListener (new View.OnClickListener () {
				@Override
				public void onClick (View view) {
					dialog.dismiss();
					if (negaListener != null) {
						negaListener.onClick(view);
					}
				}
			});
		}

		dialog.show ();
	}
	
	/**
	 * Codes accepted by createAnimation; any other value makes it return null.
	 */
	public static final int	ANIM_SPIN              =   0;
	public static final int	ANIM_FADEIN            =   1;
	public static final int	ANIM_FADEOUT           =   2;
	public static final int	ANIM_SLIDE_FROM_BOTTOM =   3;
	public static final int	ANIM_SLIDE_TO_TOP      =   4;
	public static final int	ANIM_SLIDE_FROM_LEFT   =   5;
	public static final int	ANIM_ZOOM_IN           =   6;
	public static final int	ANIM_ZOOM_OUT          =   7;

	/**
	 * Create an animation to any view easily
	 * 
	 * @param type  animation type
	 */
	public static final Animation createAnimation (int type) {
		
		// Stays null for a code the switch does not handle, so an unknown type returns null.
		Animation animation = null;
        AnimationSet animationSet;
        TranslateAnimation transAnimation;
        switch (type) {
		case ANIM_SPIN:
			// Rotates 3600 degrees (ten turns) around the view's center, at 0.5 of its own width
			// and height. Over 20000 ms that is an even 180 degrees per second with the linear
			// interpolator, and it repeats forever.
			animation = new RotateAnimation(0f, 3600f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	        animation.setInterpolator (new LinearInterpolator());
	        animation.setRepeatCount (Animation.INFINITE);
	        animation.setDuration (20000);
			break;
		case ANIM_FADEIN:
			animation = new AlphaAnimation (0f, 1f);
			animation.setInterpolator (new LinearInterpolator());
			animation.setDuration (1200);
			break;
		case ANIM_FADEOUT:
			animation = new AlphaAnimation (1f, 0f);
			animation.setInterpolator (new LinearInterpolator());
			animation.setDuration (1200);
			break;
		case ANIM_SLIDE_FROM_BOTTOM:
			// Passing true makes the children share the set's linear interpolator.
			animationSet = new AnimationSet (true);
			animationSet.setInterpolator (new LinearInterpolator());
			// Y runs from one own height below its place (1) to its place (0).
			transAnimation = new TranslateAnimation (Animation.RELATIVE_TO_SELF,0,
											 Animation.RELATIVE_TO_SELF,0,
											 Animation.RELATIVE_TO_SELF,1,
											 Animation.RELATIVE_TO_SELF,0);
			transAnimation.setDuration (300);
			transAnimation.setDuration (500);
			animationSet.addAnimation (transAnimation);

			animation = new AlphaAnimation (0f, 1f);
			animation.setDuration (350);
			// The fade waits 350 ms and then runs for 350 ms, so the view is fully opaque 700 ms
			// after the start.
			animation.setStartOffset (350);
			animationSet.addAnimation (animation);
			
			animation = animationSet;
			break;
		case ANIM_SLIDE_TO_TOP:
			// Y moves from the view's place (0) to one of its own heights above it (-1); X does
			// not change.
			animation = new TranslateAnimation (Animation.RELATIVE_TO_SELF,0, 
											 	Animation.RELATIVE_TO_SELF,0,
											 	Animation.RELATIVE_TO_SELF,0,
											 	Animation.RELATIVE_TO_SELF,-1);
			animation.setDuration (300);
			animation.setDuration (500);
			break;
		case ANIM_SLIDE_FROM_LEFT:
			// X starts 0.7 of the view's own width to the left and ends at its place, so the view
			// slides in from partly off its left edge.
			animation = new TranslateAnimation (Animation.RELATIVE_TO_SELF,-0.7f, Animation.RELATIVE_TO_SELF,0f, Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0);
			animation.setDuration (150);
			animation.setDuration (500);
			break;
		case ANIM_ZOOM_IN:
			// Scales from 0 to full size on both axes. A pivot of 0 relative to the parent works
			// out to 0 pixels, so the view grows from its own top-left corner.
			animation = new ScaleAnimation (0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_PARENT, 0f,Animation.RELATIVE_TO_PARENT, 0f);
			animation.setInterpolator (new LinearInterpolator());
			animation.setDuration (300);
			break;
		case ANIM_ZOOM_OUT:
			// The reverse of zoom in: the view shrinks to nothing toward the same top-left pivot.
			animation = new ScaleAnimation (1.0f, 0, 1.0f, 0,Animation.RELATIVE_TO_PARENT, 0f,Animation.RELATIVE_TO_PARENT, 0f);
			animation.setInterpolator (new LinearInterpolator());
			animation.setDuration (300);
			break;
		}
		return animation;
	}
	
	/**
	 * Each getRes* method resolves a resource by name in the host app's package using
	 * getIdentifier's package:type/name form. For example, "drateno_loading_anim" in package p
	 * becomes p:id/drateno_loading_anim. getIdentifier returns 0 when no such resource exists.
	 */
	public static final int getResId (Context context, String idName) {
		
		return context.getResources ().getIdentifier (context.getPackageName () + ":id/" + idName, null, null);
	}

	public static final int getResDrawable (Context context,String name){
		
		return context.getResources().getIdentifier (context.getPackageName()+":drawable/"+name, null, null);
	}

	public static final int getResAnim (Context context,String name){
	
		return context.getResources().getIdentifier (context.getPackageName()+":anim/"+name, null, null);
	}

	public static final int getResInt (Context context,String name){
	
		return context.getResources().getIdentifier(context.getPackageName()+":integer/"+name, null, null);
	}

	public static final int getResDimension (Context context,String name){
	
		return context.getResources().getIdentifier (context.getPackageName()+":dimen/"+name, null, null);
	}

	public static final int getResStyle (Context context,String name) {
	
		return context.getResources().getIdentifier (context.getPackageName()+":style/"+name, null, null);
	}

	public static final int getResStringId (Context context,String name){
	
		return context.getResources().getIdentifier (context.getPackageName()+":string/"+name, null, null);
	}

	public static final String getResString (Context context, String name) {
	
		// The id is passed on unchecked, so a missing name reaches getString as 0, and getString
		// then throws Resources.NotFoundException.
		return context.getString(getResStringId(context,name));
	}

	public static final int getResLayout (Context context,String name){
	
		return context.getResources().getIdentifier (context.getPackageName()+":layout/"+name, null, null);
	}

}
