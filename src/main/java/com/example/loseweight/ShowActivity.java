/*
 * Splash screen that shows a partner logo chosen by the UMENG_CHANNEL manifest meta-data, then
 * opens MainActivity after two seconds. A bundled drawable is set first. If the channel appears in
 * the HIDE_RCMD online config parameter, a remote image is loaded into the same view. A Timer
 * opens the main screen and finishes this one, and onDestroy cancels that timer.
 */
package com.example.loseweight;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class ShowActivity extends Activity{

	public DisplayImageOptions mOptions;
	private Timer timer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_activity);
		ApplicationInfo info = null;
		try {
			info = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// GET_META_DATA is requested above so that metaData holds the manifest entries.
		String channel = info.metaData.getString("UMENG_CHANNEL");
		ImageView pImageView = (ImageView)findViewById(R.id.partnerlogo);
		if(channel.equals("feikan")){
			pImageView.setImageResource(R.drawable.feikan);
		}else{
			pImageView.setImageResource(R.drawable.trans);
		}
		// Memory cache only, with no disk cache; an empty URI or a failed load shows the trans
		// drawable.
		mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.trans)
				.showImageOnFail(R.drawable.trans)
				.cacheInMemory(true)
				.cacheOnDisc(false)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		// The parameter is split into one channel name per line; the first line equal to the
		// channel triggers a load of channel + ".png" from the base URL, which replaces the
		// bundled drawable once it arrives.
		String data = MobclickAgent.getConfigParams(this, "HIDE_RCMD");
		String[] array = data.split(System.getProperty("line.separator"));
		for (int i = 0; i < array.length; i++) {
			if(channel.equals(array[i])){
				String PartnerUrl = "http://config.logohost.example/newzdy/pic/";
				String PartnerLogo = channel+".png";
				ImageLoader.getInstance().displayImage(PartnerUrl+PartnerLogo, pImageView, mOptions);
				break;
			}
		}
		timer = new Timer();	
		// run executes on the Timer's own thread after 2000 ms, then starts MainActivity and
		// finishes this activity so back does not return to the splash.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Intent intent = new Intent(ShowActivity.this, MainActivity.class);			
				ShowActivity.this.startActivity(intent);
				ShowActivity.this.finish();
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash early cancels the pending start of the main screen and ends the timer's thread.
		timer.cancel();
	}

}
