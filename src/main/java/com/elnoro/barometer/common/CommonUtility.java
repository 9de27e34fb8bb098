/*
 * Shows short toasts and several custom borderless dialogs for a PrepareActivity, and records to
 * Crashlytics any exception raised while building or showing them instead of letting it propagate.
 * Each dialog is built the same way: no title bar, a transparent window background so the layout
 * draws its own frame, cancelable, then a layout set and its buttons wired. Only the weather
 * dialog is kept in a field, so a later closeWeatherDialog call can dismiss it.
 */
package com.elnoro.barometer.common;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoro.barometer.NVApplication;
import com.elnoro.barometer.PrepareActivity;
import com.elnoro.barometer.R;

public class CommonUtility {
	/**
	 * Used both as the context for every toast and dialog and as the source of removeAds and
	 * configSettings.
	 */
	private final PrepareActivity context;
	private Dialog weatherDialog;

	public CommonUtility(PrepareActivity context) {
		this.context = context;
	}

	public void showToast(final String msg) {
		try {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			NVApplication.firebaseCrashlytics.recordException(e);
		}
	}

	public void showRemoveAdsDialog() {
		try {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.remove_ad_dialog);
			Button closeBtn = dialog.findViewById(R.id.removeAdsDlgClose);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Button okBtn = dialog.findViewById(R.id.removeAdsDlgOk);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The dialog is dismissed before removeAds is called, so it is gone whatever
					// that call does next.
					context.removeAds();
				}
			});
			dialog.show();
		}
		catch (Exception e) {
			NVApplication.firebaseCrashlytics.recordException(e);
		}
	}

	public void showMessageDialog(final String msg) {
		try {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.message_dialog);
			TextView text = dialog.findViewById(R.id.msgDialogText);
			text.setText(msg);
			Button dialogButton = dialog.findViewById(R.id.msgDialogOkBtn);
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			final RadioButton radioButton = dialog.findViewById(R.id.msgDialogRadioBtn);
			radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the stored flag and inverts it, so stored false becomes true. The new
					// value is shown on the button and written back, so each tap flips the saved
					// setting.
					boolean value = !context.configSettings.getNoSensorPressureNotify();
					radioButton.setChecked(value);
					context.configSettings.setNoSensorPressureNotify(value);
				}
			});
			dialog.show();
		}
		catch (Exception e) {
			NVApplication.firebaseCrashlytics.recordException(e);
		}
	}

	public void showMessageDialogForWeather() {
		try {
			// Each call replaces the stored reference with a new dialog, and closeWeatherDialog
			// acts only on the most recent one.
			weatherDialog = new Dialog(context);
			weatherDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			weatherDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			weatherDialog.setCancelable(true);
			weatherDialog.setContentView(R.layout.message_dialog_weather);
			weatherDialog.show();
		}
		catch (Exception e) {
			NVApplication.firebaseCrashlytics.recordException(e);
		}
	}

	public void closeWeatherDialog() {
		try {
			// The field is null before the first show, and an already dismissed dialog is skipped,
			// so this can be called at any time.
			if (weatherDialog != null && weatherDialog.isShowing()) {
				weatherDialog.dismiss();
			}
		}
		catch (Exception e) {
			NVApplication.firebaseCrashlytics.recordException(e);
		}
	}
}
