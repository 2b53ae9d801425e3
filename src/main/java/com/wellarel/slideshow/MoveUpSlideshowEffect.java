/*
 * Builds the move-up effect from SlideshowEffectManager's MoveUp id and display name, with the
 * factory's fade-in and fade-out move-up animations for the incoming and outgoing photo.
 */
package com.wellarel.slideshow;

import android.content.Context;

import com.wellarel.factory.AnimationFactory;
import com.wellarel.manager.SlideshowEffectManager;
import com.calsaro.skyvault.R;

public class MoveUpSlideshowEffect extends SlideshowEffect {

	public MoveUpSlideshowEffect(Context context) {
		super(context, SlideshowEffectManager.MoveUp, R.string.slideshow_moveup_name,
				AnimationFactory.FadeInMoveUpAnimation, AnimationFactory.FadeOutMoveUpAnimation);
	}
}
