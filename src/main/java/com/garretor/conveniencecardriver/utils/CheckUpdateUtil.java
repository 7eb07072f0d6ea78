/*
 * Shows an update prompt built from an AppVersionInfo. When its force-update flag equals
 * AppConstans.FORCE_UPDATE, a ForceUpdateDialog is shown; otherwise an UpdateDialog is shown. Both
 * receive the same download target path and file name, size, release time, version name,
 * description and URL through chained setters, and their title is the app name with a fixed
 * suffix. show() ends each chain.
 */
package com.garretor.conveniencecardriver.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.AppVersionInfo;
import com.garretor.conveniencecardriver.checkupdate.dialog.ForceUpdateDialog;
import com.garretor.conveniencecardriver.checkupdate.dialog.UpdateDialog;
import com.garretor.conveniencecardriver.constants.AppConstans;

public class CheckUpdateUtil {

	public static void showUpdateDialog(Activity act,AppVersionInfo appVersionInfo,DialogInterface.OnDismissListener onDismissListener) {
		// The constant is on the left of ==, so the flag returned by the getter is compared by
		// value to FORCE_UPDATE.
		if(AppConstans.FORCE_UPDATE == appVersionInfo.getIsForceUpdate()){
			ForceUpdateDialog dialog = new ForceUpdateDialog(act);
			dialog.setFilePath(AppConstans.FILE_PATH).setFileName(AppConstans.FILE_NAME)
					.setAppSize(appVersionInfo.getAppSize()).setReleaseTime(appVersionInfo.getAppReleaseTime()).setTitle(appVersionInfo.getAppName() + "有更新啦").setVersionName(appVersionInfo.getAppVersionName())
					.setUpdateDesc(appVersionInfo.getAppUpdateDesc()).setDownloadUrl(appVersionInfo.getAppUrl())
					.show();
		}else{
			// Only this optional dialog gets the launcher icon, progress display and the caller's
			// onDismissListener; the forced branch never attaches the listener.
			UpdateDialog dialog = new UpdateDialog(act);
			dialog.setFilePath(AppConstans.FILE_PATH).setFileName(AppConstans.FILE_NAME)
					.setAppSize(appVersionInfo.getAppSize()).setReleaseTime(appVersionInfo.getAppReleaseTime()).setTitle(appVersionInfo.getAppName() + "有更新啦").setVersionName(appVersionInfo.getAppVersionName())
					.setUpdateDesc(appVersionInfo.getAppUpdateDesc()).setDownloadUrl(appVersionInfo.getAppUrl())
					.setIconResId(R.drawable.ic_launcher) .setShowProgress(true).setOnDismissListener(onDismissListener).show()
			;
		}
	}
}
