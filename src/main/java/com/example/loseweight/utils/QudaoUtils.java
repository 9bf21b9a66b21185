/*
 * Static helpers that read app and channel settings. They read the channel string from the
 * manifest meta-data and the installed version name. They also check a channel name against a
 * newline-separated online config list and against a fixed set of three names. The methods share
 * no state; each one queries PackageManager or MobclickAgent directly with the arguments it is
 * given.
 */
package com.example.loseweight.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.umeng.analytics.MobclickAgent;

public class QudaoUtils{

    /**
     * Reads the "UMENG_CHANNEL" entry from this package's manifest meta-data. If the package
     * lookup fails, or the application has no meta-data so the NullPointerException branch is
     * taken, the stack trace is printed and null is returned.
     */
    public static String getUmengValue(Context mContext){
        // 获取渠道信息
        String umengValue = null;
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            umengValue = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } 
        return umengValue;
    }
    
    /**
     * Returns the versionName of this app's own package, or "" if any exception is thrown during
     * the lookup.
     */
    public static String getVersion(Context mContext) {
        try {
            String pName = mContext.getPackageName();
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(pName,
                    PackageManager.GET_ACTIVITIES);
            return pinfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns true only when the trimmed, lower-cased umengName matches none of the lines of the
     * online parameter "UPDATE_CHANNEL". Lines are split on the platform line separator and
     * compared exactly as stored. Example: with lines "a" and "b", the name " A " matches "a", so
     * the result is false.
     */
    public static boolean getUmengMark(String umengName, Context mContext){
        boolean umengMark = false;
        boolean isExit = false;
        String hideChannel = MobclickAgent.getConfigParams(mContext, "UPDATE_CHANNEL");
        String[] umengArray = hideChannel.split(System.getProperty("line.separator"));
        for (int j = 0; j <umengArray.length; j++) {
            if (umengName.toLowerCase().trim().equals(umengArray[j])){
                isExit = true;
            }
        }
        if (!isExit){
            umengMark = true;
        }
        return umengMark;
    }

    /**
     * The name is trimmed and lower-cased, then compared with the three fixed names; the loop
     * stops at the first match.
     */
    public static boolean getIsAnotherJson(String umengName){
        boolean isAnotherJson = false;
        String[] anotherJsonArray = { "anzhuoshangdian","shafa","haier" }; 
        for (int j = 0; j <anotherJsonArray.length; j++) {
            if (umengName.toLowerCase().trim().equals(anotherJsonArray[j])){
                isAnotherJson = true;
                break;
            }
        }
        return isAnotherJson;
    }

    
}
