/*
 * Plays one training video chosen in TrainingActivity. It hands the intent's title and stream
 * extras to the NewPlayerActivity base through setItemContent. It also overlays a spinning
 * buffering indicator, which the base's buffering callbacks show and hide. Finishing on completion
 * returns the user to the list.
 */
package com.example.loseweight;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lovesport.fitCommon.NewPlayerActivity;

import java.util.HashMap;
import java.util.Map;

public class TrainingPlayerActivity2 extends NewPlayerActivity {
	private View mBufferingIcon;
	private ImageView mBufferingSpin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String name = intent.getStringExtra("com.wukongtv.player.stream_title");
        String playUrl = intent.getStringExtra("com.wukongtv.player.stream_api");
        String txUrl = intent.getStringExtra("com.wukongtv.player.tx_url");
		// The map uses the intent extra keys as its own keys; a missing extra is stored as null.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("com.wukongtv.player.stream_title", name);
		maps.put("com.wukongtv.player.stream_api", playUrl);
		maps.put("com.wukongtv.player.tx_url", txUrl);
		setItemContent(maps);
		initView();
		// Buffering shows from the start, until the first buffer-end callback hides it.
		showBufferingAnimation(true);
	}
	
	@Override
	public void initContent(ViewGroup viewGroup) {
		View playView = View.inflate(this, R.layout.training_player_videoview, null);
	    mBufferingIcon = playView.findViewById(R.id.buffering);
	    mBufferingSpin = (ImageView) playView.findViewById(R.id.buffering_spin);
	    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	    viewGroup.addView(playView, layoutParams);
	}
	
	@Override
	public void onVideoStart() {
		
	}
	
	@Override
	public void onVideoPause() {
		
	}
	
	@Override
	public void onVideoCompletion() {
		finish();
	}
	
	@Override
	public void onVideoPlayError() {
		
	}
	
	@Override
	public void onVideoBufferStart() {
		showBufferingAnimation(true);
	}
	
	@Override
	public void onVideoBufferEnd() {
		showBufferingAnimation(false);
	}
	
	@Override
	public void handler() {
	
	}
	
	/**
	 * Showing starts the frame animation held in the spinner's background, which must be an
	 * AnimationDrawable or the cast fails. Hiding takes away the whole overlay.
	 */
	private void showBufferingAnimation(boolean show) {
        if (show) {
        	mBufferingIcon.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) mBufferingSpin.getBackground();
            animationDrawable.start();
        } else {
        	mBufferingSpin.clearAnimation(); 
        	mBufferingIcon.setVisibility(View.GONE);
        }		
	}
}
