/*
 * Shows an intro screen whose only way out leads back to MainActivity, through the on-screen arrow
 * or the hardware back key. Both paths log their own analytics event, start MainActivity with a
 * slide from the right, and finish this activity so it leaves the back stack. On each window focus
 * change the text image is resized to its source aspect ratio, and analytics sessions follow
 * onResume and onPause.
 */
package com.tellemex.luantest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVAnalytics;
import com.umeng.analytics.MobclickAgent;

public class InitLeftActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_left);
		
		// 点击返回箭头，返回主Activity
		View backBtn = findViewById(R.id.init_left_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AVAnalytics.onEvent(InitLeftActivity.this, "InitLeftBackArrow");
				Intent intent = new Intent ();
				intent.setClass(InitLeftActivity.this, MainActivity.class);
				startActivity(intent);
				// The override must follow startActivity; the new screen slides in from the right
				// while this one slides out to the left.
				overridePendingTransition(R.anim.anim_luan_slide_in_from_right,
					R.anim.anim_luan_slide_out_from_left);
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	// 调整文字图片大小
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		ImageView iv = findViewById(R.id.init_left_text);
		RelativeLayout.LayoutParams ivPara = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		int width = iv.getWidth();
		//1242, 457是图片本身的长宽
		int height = 457 * width / 1242;		
		ivPara.width = width;
		ivPara.height = height;
		Log.d("LuanTest", "width : " + width + " height : " + height);
		iv.setLayoutParams(ivPara);
	}
	
	// 点击物理按钮，返回主Activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default finish is replaced by the slide
		// transition and event; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AVAnalytics.onEvent(this, "InitLeftBackBtn");
			Intent intent = new Intent();
			intent.setClass(InitLeftActivity.this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_luan_slide_in_from_right,
					R.anim.anim_luan_slide_out_from_left);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_init_left, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// The settings item is consumed and does nothing.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
