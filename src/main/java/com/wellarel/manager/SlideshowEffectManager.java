/*
 * Maps slideshow effect names to SlideshowEffect objects bound to a context. These names are the
 * values SettingsManager stores. getSlideshowEffect turns a stored name back into an effect, while
 * getSlideshowEffects builds one instance of each effect for listing.
 */
package com.wellarel.manager;

import android.content.Context;

import com.wellarel.slideshow.FadeInSlideshowEffect;
import com.wellarel.slideshow.MoveDownSlideshowEffect;
import com.wellarel.slideshow.MoveLeftSlideshowEffect;
import com.wellarel.slideshow.MoveRightSlideshowEffect;
import com.wellarel.slideshow.MoveUpSlideshowEffect;
import com.wellarel.slideshow.SlideshowEffect;

import java.util.ArrayList;

public class SlideshowEffectManager {
	public static String FadeIn = "SlideshowEffectFadeIn";
	public static String MoveDown = "SlideshowEffectMoveDown";
	public static String MoveUp = "SlideshowEffectMoveUp";
	public static String MoveLeft = "SlideshowEffectMoveLeft";
	public static String MoveRight = "SlideshowEffectMoveRight";
	
	/**
	 * Tests the name against each constant with equals, and makes a new effect object on every
	 * call. An unmatched name returns null, and a null name throws NullPointerException.
	 */
	public static SlideshowEffect getSlideshowEffect(String effectName, Context context){
		SlideshowEffect slideshowEffect = null;
		
		if (effectName.equals(FadeIn)){
			slideshowEffect = new FadeInSlideshowEffect(context);	
		}else if (effectName.equals(MoveDown)) {
			slideshowEffect = new MoveDownSlideshowEffect(context);	
		}else if (effectName.equals(MoveUp)) {
			slideshowEffect = new MoveUpSlideshowEffect(context);
		}else if (effectName.equals(MoveLeft)) {
			slideshowEffect = new MoveLeftSlideshowEffect(context);
		}else if (effectName.equals(MoveRight)) {
			slideshowEffect = new MoveRightSlideshowEffect(context);
		}
		
		return slideshowEffect;
	}
	
	/**
	 * The order is fixed as fade in, then move down, up, left and right, matching the constants;
	 * each call makes new instances.
	 */
	public static ArrayList<SlideshowEffect> getSlideshowEffects(Context context) {
		ArrayList<SlideshowEffect> slideshowEffects = new ArrayList<SlideshowEffect>();
		slideshowEffects.add(new FadeInSlideshowEffect(context));
		slideshowEffects.add(new MoveDownSlideshowEffect(context));
		slideshowEffects.add(new MoveUpSlideshowEffect(context));
		slideshowEffects.add(new MoveLeftSlideshowEffect(context));
		slideshowEffects.add(new MoveRightSlideshowEffect(context));
		
		return slideshowEffects;
	}

}
