package com.wellarel.slideshow;

import android.content.Context;
import android.view.animation.Animation;

import com.wellarel.factory.AnimationFactory;

/**
 * One slideshow effect: the photo leaves with the out animation and the next one comes with the
 * in animation. The id is the name SlideshowEffectManager stores in the settings.
 */
public abstract class SlideshowEffect {
	private final String id;
	private final String name;
	private final String inAnimation;
	private final String outAnimation;

	protected SlideshowEffect(Context context, String id, int nameId, String inAnimation, String outAnimation) {
		this.id = id;
		this.name = context.getString(nameId);
		this.inAnimation = inAnimation;
		this.outAnimation = outAnimation;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Animation getInAnimation() {
		return AnimationFactory.getAnimation(inAnimation);
	}

	public Animation getOutAnimation() {
		return AnimationFactory.getAnimation(outAnimation);
	}
}
