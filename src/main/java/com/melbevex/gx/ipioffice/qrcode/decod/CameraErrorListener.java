package com.melbevex.gx.ipioffice.qrcode.decod;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the scanner when the user confirms or cancels the camera error dialog.
 */
public final class CameraErrorListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	private final Activity activityToFinish;

	public CameraErrorListener(Activity activityToFinish) {
		this.activityToFinish = activityToFinish;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		activityToFinish.finish();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		activityToFinish.finish();
	}
}
