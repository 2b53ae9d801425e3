/*
 * Lets the user set the slideshow delay and transition effect, saving each change straight to
 * SettingsManager. onCreateView only inflates the layout and finds the widgets. onResume, which
 * must run after it, wires every listener, loads the effect list and moves the SeekBar and Spinner
 * to the stored values. The SeekBar counts whole seconds above Env.SliderMinShowDelay. The plus
 * and minus buttons move it one step per click, or one step every 50 ms from a Timer while held,
 * and the touch listeners stop that Timer on release. Every progress change saves the delay, so
 * clicks, timer steps and the restore in onResume all persist through the same SeekBar listener.
 */
package com.wellarel.wifidas.pad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellarel.dialog.ConnectionAlertDialog;
import com.wellarel.manager.SettingsManager;
import com.wellarel.manager.SlideshowEffectManager;
import com.wellarel.slideshow.SlideshowEffect;
import com.wellarel.util.CompatibilityUtil;
import com.calsaro.skyvault.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SettingsSlideshowFragment extends WifiDasFragment {

	public boolean LongClicking;
	/**
	 * Each is created by a long press and cancelled and set to null by the matching touch listener
	 * on release or cancel. Null means no repeat is running.
	 */
	public Timer increaseTimer, decreaseTimer;
	private View v;
	private SeekBar slideshowDelaySetting;
	private TextView slideshowDelaySettingValue;
	private Spinner slideshowEffect;
	/**
	 * Kept in the same order as slideshowEffectNames, so a Spinner position indexes this list
	 * directly.
	 */
	private ArrayList<SlideshowEffect> slideshowEffects;
	private ArrayList<String> slideshowEffectNames;
	private ConnectionAlertDialog connectionAlertDialog;
	private Button slideshowDelaySettingIncrease;
	private Button slideshowDelaySettingDecrease;
	
	public SettingsSlideshowFragment(){
		WifiDasApp.v("Settings called");
		
	}
	
	public SettingsSlideshowFragment(View view) {
		super(view);
		WifiDasApp.v("Settings View called");
	}

	/**
	 * Builds the Spinner labels by walking the effects in order, one name per effect at the same
	 * index. An empty effect list gives an empty label list.
	 */
	private ArrayList<String> getSlideshowEffectDisplayNames(
			ArrayList<SlideshowEffect> slideshowEffects) {
		ArrayList<String> dispNames = new ArrayList<String>();
		for (SlideshowEffect effect : slideshowEffects) {
			dispNames.add(effect.getName());
		}
		return dispNames;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WifiDasApp.d("Create Settings View");
		v = inflater.inflate(R.layout.settings_slideshow, container, false);
		// Tablets get wider padding around the settings body; setPadding takes pixels.
		if (CompatibilityUtil.isTablet())
			v.findViewById(R.id.settings_body).setPadding(40, 30, 40, 30);
		slideshowDelaySetting = (SeekBar) v.findViewById(R.id.slideshow_delay_setting);
		slideshowDelaySettingValue = (TextView) v.findViewById(R.id.slideshow_delay_setting_value);
		slideshowEffect = (Spinner) v.findViewById(R.id.slideshow_effect_setting);
		slideshowDelaySettingIncrease = (Button) v.findViewById(R.id.slideshow_delay_setting_increase);
		slideshowDelaySettingDecrease = (Button) v.findViewById(R.id.slideshow_delay_setting_decrease);
		return v;
	}

	@Override
	public void onPause() {
		if (connectionAlertDialog != null)
			connectionAlertDialog.dismiss();
		super.onPause();
	}

	@Override
	public void onResume() {
		// The bar counts whole seconds above the minimum. For example, if the limits were 1000 ms
		// and 20000 ms, max would be 19, so progress 0 to 19 would stand for 1 to 20 s.
		slideshowDelaySetting.setMax((Env.SliderMaxShowDelay-Env.SliderMinShowDelay)/1000);
		slideshowDelaySetting.setOnSeekBarChangeListener(new slideshowDelayListener());
		slideshowEffect.setOnItemSelectedListener(new slideshowEffectListener());
		slideshowDelaySettingIncrease.setOnClickListener(new slideshowDelaySettingIncreaseListener());
		slideshowDelaySettingIncrease.setOnLongClickListener(new slideshowDelaySettingIncreaseLongListener());
		slideshowDelaySettingIncrease.setOnTouchListener(new slideshowDelaySettingIncreaseTouchListener());
		slideshowDelaySettingDecrease.setOnClickListener(new slideshowDelaySettingDecreaseListener());
		slideshowDelaySettingDecrease.setOnLongClickListener(new slideshowDelaySettingDecreaseLongListener());
		slideshowDelaySettingDecrease.setOnTouchListener(new slideshowDelaySettingDecreaseTouchListener());
		
		slideshowEffects = SlideshowEffectManager.getSlideshowEffects(getContext());
		slideshowEffectNames = getSlideshowEffectDisplayNames(slideshowEffects);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this.getActivity(),
				android.R.layout.simple_spinner_item, slideshowEffectNames);
		slideshowEffect.setAdapter(arrayAdapter);
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Registered after the adapter is set. It looks positions up in slideshowEffects, which
		// must match the adapter's list.
		slideshowEffect.setOnItemSelectedListener(new slideshowEffectItemSelectedListener());
		
		// Integer division drops any part-second, so a stored 5500 ms shows as 5 s. The label is
		// set here because setProgress below calls the listener only when the progress actually
		// changes.
		int showTime = SettingsManager.getSlideShowDelayTime() / 1000;
		slideshowDelaySettingValue.setText(showTime+ " "
				+ getString(R.string.seconds_unit));

		// setProgress clamps out-of-range values to 0..max. When the bar moves, onProgressChanged
		// saves the clamped delay back to SettingsManager.
		slideshowDelaySetting.setProgress(showTime - Env.SliderMinShowDelay/1000);
		String showEffect = SettingsManager.getSlideShowEffect();
		// Finds the stored effect id by position. If no effect matches, the Spinner selection is
		// left as it is.
		int i = 0;
		for (SlideshowEffect effect : slideshowEffects) {
			if (effect.getId().equals(showEffect)) {
				slideshowEffect.setSelection(i);
				break;
			}
			i++;
		}
		super.onResume();
	}

	private class slideshowDelayListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Turns progress back into seconds and saves milliseconds: with a 1000 ms minimum,
			// progress 4 stores 5000 ms. This runs the same way for user drags, button clicks,
			// timer steps and the restore in onResume.
			int showDelay = progress + Env.SliderMinShowDelay/1000;
			SettingsManager.setSlideShowDelayTime(showDelay*1000);
			slideshowDelaySettingValue.setText(showDelay+" "+getString(R.string.seconds_unit));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
	
	private class slideshowEffectItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The position maps straight into slideshowEffects because the adapter was built from
			// names in the same order.
			String showEffectId = slideshowEffects.get(position).getId();
			SettingsManager.setSlideShowEffect(showEffectId);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	private class slideshowEffectListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	
	private class slideshowDelaySettingIncreaseListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// One step is one second. At max, setProgress clamps, so nothing changes and nothing
			// is saved.
			int i = slideshowDelaySetting.getProgress();
			slideshowDelaySetting.setProgress(i + 1);
		}
	}
	
	private class slideshowDelaySettingIncreaseLongListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			// Steps once every 50 ms, starting now, until ACTION_UP or ACTION_CANCEL cancels the
			// timer. Returning false leaves the long press unconsumed, so the click listener also
			// adds one step on release.
			increaseTimer = new Timer();
			increaseTimer.schedule(new TimerTask()
			{
				@Override
				public void run() {
					int i = slideshowDelaySetting.getProgress();
					slideshowDelaySetting.setProgress(i + 1);
				}
			}, new Date(System.currentTimeMillis()), 50);
			return false;
		}
	}
	
	private class slideshowDelaySettingIncreaseTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Returns false so the button still gets the event. ACTION_UP, or ACTION_CANCEL when
			// the press is taken away, stops the repeat timer.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				
				if (increaseTimer != null){
					increaseTimer.cancel();
					increaseTimer = null;
				}
			}

			return false;
		}
	}
	
	private class slideshowDelaySettingDecreaseListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// At zero, clamping keeps progress at 0, which is the minimum delay.
			int i = slideshowDelaySetting.getProgress();
			slideshowDelaySetting.setProgress(i - 1);
		}
	}
	
	private class slideshowDelaySettingDecreaseLongListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			// Same as the increase timer: one step every 50 ms until ACTION_UP or ACTION_CANCEL. The
			// click also moves one more step down on release.
			decreaseTimer = new Timer();
			decreaseTimer.schedule(new TimerTask()
			{
				@Override
				public void run() {
					int i = slideshowDelaySetting.getProgress();
					slideshowDelaySetting.setProgress(i - 1);
				}
			}, new Date(System.currentTimeMillis()), 50);
			return false;
		}
	}
	
	private class slideshowDelaySettingDecreaseTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Stops decreaseTimer on release or cancel, as the increase side does for its timer.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){

				if (decreaseTimer != null){
					decreaseTimer.cancel();
					decreaseTimer = null;
				}
			}
			return false;
		}
	}
}
