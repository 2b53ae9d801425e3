/*
 * Builds the move-right effect from SlideshowEffectManager's MoveRight id and display name, with
 * the factory's fade-in and fade-out move-right animations for the incoming and outgoing photo.
 */
package com.wellarel.slideshow;

import android.content.Context;

import com.wellarel.factory.AnimationFactory;
import com.wellarel.manager.SlideshowEffectManager;
import com.calsaro.skyvault.R;

public class MoveRightSlideshowEffect extends SlideshowEffect {

	public MoveRightSlideshowEffect(Context context) {
		super(context, SlideshowEffectManager.MoveRight, R.string.slideshow_moveright_name,
				AnimationFactory.FadeInMoveRightAnimation, AnimationFactory.FadeOutMoveRightAnimation);
	}
}
