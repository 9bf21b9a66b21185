/*
 * Parses list.json through AppJsonUtils and VideoJsonUtils and shows the names in a plain ListView
 * built in code. A click starts TrainingPlayerActivity2 with the chosen item's name, api and txurl
 * as extras.
 */
package com.example.loseweight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.loseweight.JavaBean.DataItem;
import com.example.loseweight.utils.AppJsonUtils;
import com.example.loseweight.utils.VideoJsonUtils;

import java.util.ArrayList;

/**
 * Test screen opened from the help page: lists the catalogue's videos, one to a line, and plays
 * the chosen one's stream.
 */
public class VideoTestActivity extends Activity implements AdapterView.OnItemClickListener {

	private ArrayList<DataItem> mItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mItems and names are filled in the same order, so a list position is also an index into
		// mItems.
		mItems = VideoJsonUtils.parseJson(AppJsonUtils.getJson("list.json", this), this);
		ArrayList<String> names = new ArrayList<String>();
		for (DataItem item : mItems) {
			names.add(item.getName());
		}
		ListView list = new ListView(this);
		// android.R.layout.simple_list_item_1 shows each name in a single text line.
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mItems directly, because the adapter holds the names in the same order.
		DataItem item = mItems.get(position);
		Intent i = new Intent(this, TrainingPlayerActivity2.class);
		// Only three fields go across, under these fixed key strings; the rest of the item stays
		// behind.
		i.putExtra("com.wukongtv.player.stream_title", item.getName());
		i.putExtra("com.wukongtv.player.stream_api", item.getApi());
		i.putExtra("com.wukongtv.player.tx_url", item.getTxurl());
		startActivity(i);
	}
}
