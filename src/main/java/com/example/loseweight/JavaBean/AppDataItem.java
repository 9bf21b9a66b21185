/*
 * Holds one recommended app's name, picture, package, address and status, with getters and
 * setters. Parcelable support lets it travel in Intents and Bundles. A Parcel holds values by
 * position only, so writeToParcel and the private Parcel constructor must keep the same field
 * order.
 */
package com.example.loseweight.JavaBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recommended app. appStatus: 0 downloading, 1 idle or checking, 2 done.
 */
public class AppDataItem implements Parcelable {
	private String appName;
	private String pic;
	private String pkg;
	private String url;
	private int appStatus;

	/**
	 * This reads in exactly the order writeToParcel writes. A new field must be added at the same
	 * place in both methods, or every later value shifts.
	 */
	private AppDataItem(Parcel in) {
		appName = in.readString();
		pic = in.readString();
		pkg = in.readString();
		url = in.readString();
		appStatus = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appName);
		dest.writeString(pic);
		dest.writeString(pkg);
		dest.writeString(url);
		dest.writeInt(appStatus);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special contents flag is reported.
		return 0;
	}

	/**
	 * The Parcelable mechanism looks up this static CREATOR field by name to rebuild instances. It
	 * is the only way in from outside to the private constructor.
	 */
	public static final Creator<AppDataItem> CREATOR = new Creator<AppDataItem>() {
		@Override
		public AppDataItem createFromParcel(Parcel in) {
			return new AppDataItem(in);
		}

		@Override
		public AppDataItem[] newArray(int size) {
			return new AppDataItem[size];
		}
	};

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}
}
