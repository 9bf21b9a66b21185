/*
 * Handles package-installed broadcasts. It deletes the matching previously downloaded APK from the
 * public recmdapk folder and logs a Umeng install event for every package, plus an extra named
 * event for each of two specific package names.
 */
package com.example.loseweight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.loseweight.utils.OmniStorage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class InstallApkBroadcastReceiver extends BroadcastReceiver {

	public static final String APK_FOLDER_NAME = "recmdapk";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

			// The data string of ACTION_PACKAGE_ADDED has the form "package:<name>". For example,
			// "package:com.foo.bar" becomes "com.foo.bar", and the file looked up is
			// "com.foo.bar1.apk".
			String packageName = intent.getDataString().substring(
					"package:".length());
			String downloadedFileName = packageName + "1.apk";
			File downloadFile = OmniStorage.getPublicStorageFile(APK_FOLDER_NAME,downloadedFileName,context);
			if (downloadFile.exists())
				downloadFile.delete();
			if (context != null) {
				// Dots become underscores in the event id, so com.foo.bar logs
				// "tj_az_cg_com_foo_bar" with the package name as its label.
				MobclickAgent.onEvent(context, "tj_az_cg_"+packageName.replace(".", "_"), packageName);
				if (packageName.equals("com.pplive.androidtv")) {
					// 统计pptv安装成功事件
					MobclickAgent.onEvent(context, "pptv_install_success",
							packageName);
				}
				if (packageName.equals("com.qiyi.video")) {
					MobclickAgent.onEvent(context, "iqiyi_install_success",
							packageName);
				}
			}
		}
	}

}
