/*
 * Mirrors the left intro screen for the other side: the arrow and the hardware back key each log
 * their own event, reopen MainActivity and finish this activity. Here the transition runs the
 * other way, MainActivity sliding in from the left. The text image is rescaled to its 1080:1004
 * source ratio on each focus change, and both analytics services track the session in onResume and
 * onPause.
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

public class InitRightActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_right);

		// 点击返回箭头，返回主Activity
		View backBtn = findViewById(R.id.init_right_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AVAnalytics.onEvent(InitRightActivity.this, "InitRightBackArrow");
				Intent intent = new Intent ();
				intent.setClass(InitRightActivity.this, MainActivity.class);
				startActivity(intent);
				// The transition call must come right after startActivity; MainActivity enters
				// from the left while this screen leaves to the right, the reverse of the left
				// intro screen.
				overridePendingTransition(R.anim.anim_luan_slide_in_from_left,
					R.anim.anim_luan_slide_out_from_right);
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
		
		ImageView iv = findViewById(R.id.init_right_text);
		RelativeLayout.LayoutParams ivPara = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		int width = iv.getWidth();
		//1080, 1004是图片本身的长宽
		int height = 1004 * width / 1080;		
		ivPara.width = width;
		ivPara.height = height;
		Log.d("LuanTest", "width : " + width + " height : " + height);
		iv.setLayoutParams(ivPara);
	}

	// 点击物理按钮，返回主Activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key with true replaces the default finish with the slide transition
		// and the event; any other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AVAnalytics.onEvent(this, "InitRightBackBtn");
			Intent intent = new Intent();
			intent.setClass(InitRightActivity.this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_luan_slide_in_from_left,
					R.anim.anim_luan_slide_out_from_right);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_init_right, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
