/*
 * Reads and writes typed app settings through one SharedPreferences object, which is fetched from
 * WifiDasApp on first use and cached in a static field. The slideshow delay and effect have their
 * own accessors, built on the generic getters and setters. The effect is stored as one of
 * SlideshowEffectManager's name strings.
 */
package com.wellarel.manager;

import android.content.SharedPreferences;

import com.wellarel.wifidas.pad.Env;
import com.wellarel.wifidas.pad.WifiDasApp;

public class SettingsManager {
	public static String SlideshowDelayTime = "SlideshowDelayTime";
	public static String SlideshowEffectType = "SlideshowEffectType";
	private static SharedPreferences settings;

	public static boolean getBoolean(String name, boolean defValue) {
		return getSettings().getBoolean(name, defValue);
	}

	public static int getInt(String name, int defValue) {
		return getSettings().getInt(name, defValue);
	}
	
	/**
	 * Later calls reuse the cached object, so WifiDasApp is consulted only until it first returns
	 * a non-null value.
	 */
	private static SharedPreferences getSettings(){
		if ( settings==null ) {
			settings = WifiDasApp.instance().getSettings();
		}
		
		return settings;
	}
	
	public static int getSlideShowDelayTime() {
		return getInt(SlideshowDelayTime, Env.SliderShowDelay);
	}

	public static int getSlideShowDelayTime(int defValue) {
		return getInt(SlideshowDelayTime, defValue);
	}
	
	
	/**
	 * When nothing is stored, this default resolves to FadeInSlideshowEffect in
	 * SlideshowEffectManager.getSlideshowEffect.
	 */
	public static String getSlideShowEffect() {
		return getString(SlideshowEffectType, SlideshowEffectManager.FadeIn);				
	}
	
	public static String getSlideShowEffect(String defValue) {
		return getString(SlideshowEffectType, defValue);				
	}
	
	public static String getString(String name, String defValue) {
		return getSettings().getString(name, defValue);
	}

	/**
	 * Each setter commits its own editor, so the value is written before the call returns.
	 */
	public static void set(String name, boolean value) {
		SharedPreferences.Editor ed = getSettings().edit();
		ed.putBoolean(name, value);
		ed.commit();
	}

	public static void set(String name, int value) {
		SharedPreferences.Editor ed = getSettings().edit();
		ed.putInt(name, value);
		ed.commit();
	}

	public static void set(String name, String value) {
		SharedPreferences.Editor ed = getSettings().edit();
		ed.putString(name, value);
		ed.commit();
	}

	public static void setSlideShowDelayTime(int milisec) {
		set(SlideshowDelayTime, milisec);
	}
	
	public static void setSlideShowEffect(String effectName) {
		set(SlideshowEffectType, effectName);			
	}
}
