/*
 * Builds the fade effect from SlideshowEffectManager's FadeIn id and its display name, pairing the
 * factory's fade-in animation for the incoming photo with fade-out for the outgoing one.
 */
package com.wellarel.slideshow;

import android.content.Context;

import com.wellarel.factory.AnimationFactory;
import com.wellarel.manager.SlideshowEffectManager;
import com.calsaro.skyvault.R;

public class FadeInSlideshowEffect extends SlideshowEffect {

	public FadeInSlideshowEffect(Context context) {
		super(context, SlideshowEffectManager.FadeIn, R.string.slideshow_fadein_name,
				AnimationFactory.FadeInAnimation, AnimationFactory.FadeOutAnimation);
	}
}
