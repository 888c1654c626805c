/*
 * Applies a seek bar's position directly as the activity window's brightness and saves it under
 * "bright" through MyPreference, where 0 stands for following the system. While the paired
 * checkbox is checked, the first progress change only unchecks it and leaves brightness alone.
 * Later changes apply the progress. setScreenBrightness_defult hands control back to the system
 * setting.
 */
package com.allen.others;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.lorribex.mr.data.MyPreference;

/**
 * 亮度调节：拖动时设置窗口亮度(0-255)并记在"bright"，勾选"跟随系统"时为0
 */
public class BrightnessListener implements SeekBar.OnSeekBarChangeListener
{
	private Activity activity;
	private CheckBox checkbox;
	private MyPreference mf;

	public BrightnessListener(Activity activity, CheckBox checkbox)
	{
		this.activity = activity;
		this.checkbox = checkbox;
		mf = new MyPreference(activity);
	}

	/**
	 * 系统当前亮度
	 */
	public int getNowBrightnessVaule()
	{
		// Falls back to 255 when the system setting cannot be read.
		return Settings.System.getInt(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	public void setScreenBrightness(int value)
	{
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Window brightness is a 0..1 fraction, so progress 0..255 is divided by 255; for example,
		// progress 128 gives about 0.50.
		lp.screenBrightness = value / 255f;
		activity.getWindow().setAttributes(lp);
		mf.write("bright", value);
	}

	public void setScreenBrightness_defult()
	{
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// BRIGHTNESS_OVERRIDE_NONE drops the per-window override, so the system brightness applies
		// again.
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		activity.getWindow().setAttributes(lp);
		mf.write("bright", 0);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// fromUser is not checked, so a progress change made in code also unchecks the box.
		if (checkbox.isChecked())
		{
			checkbox.setChecked(false);
		}
		else
		{
			setScreenBrightness(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
