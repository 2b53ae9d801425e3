/*
 * Builds the move-down effect from SlideshowEffectManager's MoveDown id and display name, with the
 * factory's fade-in and fade-out move-down animations for the incoming and outgoing photo.
 */
package com.wellarel.slideshow;

import android.content.Context;

import com.wellarel.factory.AnimationFactory;
import com.wellarel.manager.SlideshowEffectManager;
import com.calsaro.skyvault.R;

public class MoveDownSlideshowEffect extends SlideshowEffect {

	public MoveDownSlideshowEffect(Context context) {
		super(context, SlideshowEffectManager.MoveDown, R.string.slideshow_movedown_name,
				AnimationFactory.FadeInMoveDownAnimation, AnimationFactory.FadeOutMoveDownAnimation);
	}
}
