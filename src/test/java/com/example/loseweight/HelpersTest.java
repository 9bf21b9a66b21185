/*
 * Robolectric tests for helper classes: the storage path helper, the new-title marks in JsonUtils,
 * the two partner response parsers, the channel rules in QudaoUtils, and MetroLayout's focus
 * drawing. Each test builds its input in code and runs against the application context, so none
 * needs the network.
 */
package com.example.loseweight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.loseweight.utils.IQiYiJsonUtils;
import com.example.loseweight.utils.JsonUtils;
import com.example.loseweight.utils.OmniStorage;
import com.example.loseweight.utils.PPTVXmlParseUtils;
import com.example.loseweight.utils.QudaoUtils;
import com.example.loseweight.widget.MetroLayout;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Robolectric supplies the Android framework classes on the JVM, including the application context
 * used throughout.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void storageFolderIsMadeAndTheNewMarksReadBack() {
		// The helper is expected to create the folder, not only name the file inside it.
		File file = OmniStorage.getPublicStorageFile("someFolder", "a.txt", app);
		assertTrue(file.getParentFile().isDirectory());
		assertEquals("someFolder", file.getParentFile().getName());

		HashMap<String, String> marks = new HashMap<>();
		// Chinese text, a space and embedded quotes check that what writeToLocal stores, parseJson
		// reads back unchanged. The values are the strings "true" and "false", not booleans.
		marks.put("腹部燃脂", "true");
		marks.put("瑜伽 \"入门\"", "false");
		marks.put("hiit", "false");
		new JsonUtils(app).writeToLocal(marks);
		// A fresh JsonUtils does the reading, so the map must come back from storage, not from an
		// instance's memory.
		assertEquals(marks, new JsonUtils(app).parseJson());
	}

	@Test
	public void partnerResponsesAreParsed() {
		// The expected ids show the rules. A video element's id is kept only if it has the
		// trailing '=' (cd34, which lacks it, is dropped). Other tags are skipped, and the tag
		// match ignores case, since gh78= from VIDEO is kept.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><videos><video id=\"ab12=\"/>"
				+ "<video id=\"cd34\"/><other id=\"ef56=\"/><VIDEO id=\"gh78=\"/></videos>";
		// The XML is stored as a file whose path the parser then reads.
		File file = PPTVXmlParseUtils.writeToLoacl(xml, "pptv.xml", app);
		assertEquals(Arrays.asList("ab12=", "gh78="), PPTVXmlParseUtils.parseXmlForId(file.getPath()));

		// A data string is returned as it is. A response without data, or one that isn't JSON at
		// all, gives null.
		assertEquals("http://127.0.0.1/v.m3u8", IQiYiJsonUtils.parseJson("{\"data\":\"http://127.0.0.1/v.m3u8\"}"));
		assertNull(IQiYiJsonUtils.parseJson("{\"code\":\"A00001\"}"));
		assertNull(IQiYiJsonUtils.parseJson("<html>busy</html>"));
	}

	@Test
	public void channelRules() {
		// The test application's channel value is "official".
		assertEquals("official", QudaoUtils.getUmengValue(app));
		// Matching ignores case and surrounding spaces, as " Haier " and "ANZHUOSHANGDIAN" show.
		for (String channel : new String[] {"shafa", " Haier ", "ANZHUOSHANGDIAN"}) {
			assertTrue(channel, QudaoUtils.getIsAnotherJson(channel));
		}
		assertFalse(QudaoUtils.getIsAnotherJson("official"));
		// The online configuration is loaded before getUmengMark reads it.
		MobclickAgent.updateOnlineConfig(app);
		assertFalse(QudaoUtils.getUmengMark("official", app));
		// "official" and "shafa" give false even with a leading space, while "xiaomi" gives true.
		assertFalse(QudaoUtils.getUmengMark(" Shafa", app));
		assertTrue(QudaoUtils.getUmengMark("xiaomi", app));
	}

	@Test
	public void metroLayoutDrawsTheFocusedChildLastInsideItsShadow() {
		MetroLayout layout = new MetroLayout(app);
		View first = child(layout, 100, 50);
		View second = child(layout, 80, 40);
		// Exact 400 by 200 measurement and layout give the children real bounds before focus and
		// drawing are checked.
		layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 400, 200);

		assertTrue(first.requestFocus());
		// getChildDrawingOrder(i) gives the child drawn at step i. With the first child focused,
		// step 1, the last step, draws child 0, so the focused child ends up on top.
		assertEquals(0, layout.getChildDrawingOrder(1));
		assertEquals(1, layout.getChildDrawingOrder(0));
		assertTrue(second.requestFocus());
		// With the second child focused, the natural order already draws it last.
		assertEquals(0, layout.getChildDrawingOrder(0));
		assertEquals(1, layout.getChildDrawingOrder(1));

		layout.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
		// The shadow drawable is private, so reflection reads it.
		Drawable shadow = ReflectionHelpers.getField(layout, "mFocusShadow");
		Rect padding = new Rect();
		assertTrue(shadow.getPadding(padding));
		assertTrue(padding.left > 0);
		// The shadow's size is the focused 80 by 40 child grown by the drawable's padding on every
		// side, with its corner at 0,0.
		assertEquals(new Rect(0, 0, 80 + padding.left + padding.right, 40 + padding.top + padding.bottom),
				shadow.getBounds());
	}

	/**
	 * Being focusable in touch mode lets requestFocus succeed even when the hierarchy is in touch
	 * mode.
	 */
	private View child(MetroLayout layout, int width, int height) {
		View child = new View(app);
		child.setFocusable(true);
		child.setFocusableInTouchMode(true);
		layout.addView(child, new RelativeLayout.LayoutParams(width, height));
		return child;
	}
}
