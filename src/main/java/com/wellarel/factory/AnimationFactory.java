/*
 * Maps a fixed set of name strings to fade and fade-plus-move animation resources and loads the
 * one asked for. Callers pass one of the public constants, whose values equal their own field
 * names. Loading uses the application's base context from WifiDasApp, so callers need no context
 * of their own.
 */
package com.wellarel.factory;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.wellarel.wifidas.pad.WifiDasApp;
import com.calsaro.skyvault.R;

public class AnimationFactory {
    /**
     * These are keys for the fade-in family; for example, FadeInMoveDownAnimation makes
     * getAnimation load R.anim.fade_in_and_move_down.
     */
    public static String FadeInAnimation = "FadeInAnimation";
	public static String FadeInMoveDownAnimation = "FadeInMoveDownAnimation";
	public static String FadeInMoveUpAnimation = "FadeInMoveUpAnimation";
	public static String FadeInMoveLeftAnimation = "FadeInMoveLeftAnimation";
	public static String FadeInMoveRightAnimation = "FadeInMoveRightAnimation";
	
    /**
     * These are keys for the fade-out family, matched the same way against the fade_out resources.
     */
    public static String FadeOutAnimation = "FadeOutAnimation";
	public static String FadeOutMoveDownAnimation = "FadeOutMoveDownAnimation";    
	public static String FadeOutMoveUpAnimation = "FadeOutMoveUpAnimation";    
	public static String FadeOutMoveLeftAnimation = "FadeOutMoveLeftAnimation";    
	public static String FadeOutMoveRightAnimation = "FadeOutMoveRightAnimation";    
	
	/**
	 * Compares the name with each constant in turn and loads the matching resource, so every call
	 * yields a freshly loaded Animation. An unmatched name returns null, and a null name throws
	 * NullPointerException at the first equals.
	 */
	public static Animation getAnimation(String animationName) {
		Animation animation = null;
		Context context = WifiDasApp.instance().getBaseContext();
		
		if (animationName.equals(FadeInAnimation)){
			animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		}else if (animationName.equals(FadeInMoveDownAnimation)){
			animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_and_move_down);
		}else if (animationName.equals(FadeInMoveUpAnimation)){
			animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_and_move_up);
		}else if (animationName.equals(FadeInMoveLeftAnimation)){
			animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_and_move_left);
		}else if (animationName.equals(FadeInMoveRightAnimation)){
			animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_and_move_right);
		}else if (animationName.equals(FadeOutAnimation)){
			animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		}else if (animationName.equals(FadeOutMoveDownAnimation)){
			animation = AnimationUtils.loadAnimation(context, R.anim.fade_out_and_move_down);
		}else if (animationName.equals(FadeOutMoveUpAnimation)){
			animation = AnimationUtils.loadAnimation(context, R.anim.fade_out_and_move_up);
		}else if (animationName.equals(FadeOutMoveLeftAnimation)){
			animation = AnimationUtils.loadAnimation(context, R.anim.fade_out_and_move_left);
		}else if (animationName.equals(FadeOutMoveRightAnimation)){
			animation = AnimationUtils.loadAnimation(context, R.anim.fade_out_and_move_right);
		}
		
		return animation;
	}
}
