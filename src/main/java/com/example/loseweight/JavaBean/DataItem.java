/*
 * Bundles eleven strings and one int status describing a video, with getters and setters.
 * Parcelable support lets lists of items travel in Intents and Bundles. The public no-argument
 * constructor serves code that fills fields through the setters. The private Parcel constructor
 * rebuilds a copy from what writeToParcel wrote, so the two must handle the same fields in the
 * same order.
 */
package com.example.loseweight.JavaBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One catalogue video. videoStatus: 0 downloaded, 1 downloading, 2 not downloaded.
 */
public class DataItem implements Parcelable {
	private String name;
	private String pic;
	private String url;
	private String type;
	private String api;
	private String txurl;
	private String note;
	private String key;
	private String target;
	private String downloadUrl;
	private String shopPic;
	private int videoStatus;

	/**
	 * Every string stays null and videoStatus stays 0 until a setter is called.
	 */
	public DataItem() {
	}

	/**
	 * The order must match writeToParcel exactly. A Parcel stores values by position, so two
	 * swapped lines would quietly put, for example, the api string into url.
	 */
	private DataItem(Parcel in) {
		name = in.readString();
		pic = in.readString();
		url = in.readString();
		type = in.readString();
		api = in.readString();
		txurl = in.readString();
		note = in.readString();
		key = in.readString();
		target = in.readString();
		downloadUrl = in.readString();
		shopPic = in.readString();
		// The int status comes last, both here and in writeToParcel.
		videoStatus = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(pic);
		dest.writeString(url);
		dest.writeString(type);
		dest.writeString(api);
		dest.writeString(txurl);
		dest.writeString(note);
		dest.writeString(key);
		dest.writeString(target);
		dest.writeString(downloadUrl);
		dest.writeString(shopPic);
		dest.writeInt(videoStatus);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The Parcelable mechanism reads this static CREATOR field to call the private constructor
	 * when an item, or a list of items, is unparcelled.
	 */
	public static final Creator<DataItem> CREATOR = new Creator<DataItem>() {
		@Override
		public DataItem createFromParcel(Parcel in) {
			return new DataItem(in);
		}

		@Override
		public DataItem[] newArray(int size) {
			// This returns a null-filled array of the requested size, which the Parcel then fills.
			return new DataItem[size];
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}

	public String getTxurl() {
		return txurl;
	}

	public void setTxurl(String txurl) {
		this.txurl = txurl;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getShopPic() {
		return shopPic;
	}

	public void setShopPic(String shopPic) {
		this.shopPic = shopPic;
	}

	public int getVideoStatus() {
		return videoStatus;
	}

	public void setVideoStatus(int videoStatus) {
		this.videoStatus = videoStatus;
	}
}
