/*
 * Saves downloaded text to a file in the PPTVXml storage folder and reads the id attributes of
 * video elements from an XML file. writeToLoacl returns the path it picked, which parseXmlForId
 * can then read.
 */
package com.example.loseweight.utils;

import android.content.Context;
import android.util.Xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class PPTVXmlParseUtils {

	public static File writeToLoacl(String jsonTxt, String fileName, Context context) {
		File path = null;

		BufferedWriter fileWriter = null;
		try {
			// The path is returned even when the write fails, because write errors are caught
			// here; it stays null only if picking the path throws.
			path = OmniStorage.getPublicStorageFile("PPTVXml", fileName, context);
			fileWriter = new BufferedWriter(new FileWriter(path));
			fileWriter.write(jsonTxt);
			fileWriter.flush();

		} catch (Exception e) {

		} finally {
			try {
				if (fileWriter != null)
					fileWriter.close();

			} catch (Exception e) {

			}

		}
		return path;
	}


	public static ArrayList<String> parseXmlForId(String filepath) {

		XmlPullParser mParser = Xml.newPullParser();
		ArrayList<String> ids = new ArrayList<String>();

		InputStream ins = null;
		// A read or parse error ends the scan, and the ids found so far are returned.
		try {
			ins = new FileInputStream(filepath);
			mParser.setInput(ins, "utf-8");
			
			int eventType = mParser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = mParser.getName();
					// Tag names match regardless of case, and only id values ending in "=" are
					// kept, in document order; e.g. id="abc=" is kept and id="abc" is skipped.
					if (name.equalsIgnoreCase("video")) {
						String id = mParser.getAttributeValue(null, "id");
						if (id != null && id.endsWith("=")) {
							ids.add(id);	
						}
					}
					break;

				default:
					break;
				}
				
				eventType = mParser.next();
			}
		} catch (Exception e){
		} finally {
			try {
				if (ins != null)
					ins.close();
			} catch (Exception e) {
			}
		}
		
		
		return ids;
	}
}
