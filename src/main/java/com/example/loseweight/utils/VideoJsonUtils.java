/*
 * Turns a JSON array string into a list of DataItem objects. Each item's video status depends on
 * whether DownloadVideoUtils reports it as downloaded. If the whole string fails to parse, the
 * result is an empty list. An element that lacks a required field prints its stack trace and is
 * skipped, while the other elements are still added.
 */
package com.example.loseweight.utils;

import android.content.Context;

import com.example.loseweight.Constant;
import com.example.loseweight.JavaBean.DataItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoJsonUtils implements Constant{

    public static ArrayList<DataItem> parseJson(String json, Context context){
        ArrayList<DataItem> mItems = new ArrayList<DataItem>();
        JSONArray array = null;
        try {
            // Any parse failure leaves array null, so an empty list is returned.
            array = new JSONArray(json);
        } catch (Exception e1) {
        }
        if (array != null){
            for (int i = 0; i < array.length(); i++) {
                try {
                    // name, pic, url, type, note and key are read with getString; a missing one
                    // throws JSONException and skips only this element.
                    JSONObject obj = array.getJSONObject(i);
                    String name = obj.getString("name");
                    String pic = obj.getString("pic");
                    String url = obj.getString("url");
                    String type = obj.getString("type");
                    // Optional fields default to null, except target and shopPic, which default to
                    // "".
                    String api = null,txurl = null,note = null,key = null,downloadUrl = null, target = "", shopPic="";
                    if (obj.has("target")){
                        target = obj.getString("target");
                    }
                    note = obj.getString("note");
                    key = obj.getString("key");
                    if (obj.has("api")){
                        api = obj.getString("api");
                    }
                    if (obj.has("txurl")){
                        txurl = obj.getString("txurl");
                    }
                    // An explicit downloadUrl wins. Otherwise it is derived from api:
                    // "...&type=mp4" becomes "...&type=phone". An api string without that text is
                    // copied unchanged, and with no api the value stays null.
                    if (obj.has("downloadUrl")){
                        downloadUrl = obj.getString("downloadUrl");
                    }
                    else if (api != null){
                        downloadUrl = api.replace("&type=mp4", "&type=phone");
                    }
                    // The JSON key is all lower-case "shoppic".
                    if (obj.has("shoppic")){
                        shopPic = obj.getString("shoppic");
                    }
                    DataItem item = new DataItem();
                    item.setName(name);
                    item.setPic(pic);
                    item.setUrl(url);
                    item.setType(type);
                    item.setApi(api);
                    item.setTxurl(txurl);
                    item.setNote(note);
                    item.setKey(key);
                    item.setTarget(target);
                    item.setDownloadUrl(downloadUrl);
                    item.setShopPic(shopPic);
                    // Download state is keyed by name.hashCode(), so entries with the same name
                    // share it; downloaded gives status 0, and anything else gives 2.
                    boolean videoDownloaded = DownloadVideoUtils.getInstance(context).isVideoDownloaded(name.hashCode());
                    if (videoDownloaded){
                        item.setVideoStatus(0);
                    }
                    else{
                        item.setVideoStatus(2);
                    }
                    mItems.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return mItems;
    }
}
