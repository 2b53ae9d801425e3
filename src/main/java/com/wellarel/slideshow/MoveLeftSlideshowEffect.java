/*
 * Builds the move-left effect from SlideshowEffectManager's MoveLeft id and display name, with the
 * factory's fade-in and fade-out move-left animations for the incoming and outgoing photo.
 */
package com.wellarel.slideshow;

import android.content.Context;

import com.wellarel.factory.AnimationFactory;
import com.wellarel.manager.SlideshowEffectManager;
import com.calsaro.skyvault.R;

public class MoveLeftSlideshowEffect extends SlideshowEffect {

	public MoveLeftSlideshowEffect(Context context) {
		super(context, SlideshowEffectManager.MoveLeft, R.string.slideshow_moveleft_name,
				AnimationFactory.FadeInMoveLeftAnimation, AnimationFactory.FadeOutMoveLeftAnimation);
	}
}
