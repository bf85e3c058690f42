package com.tellemex.luantest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Main screen, the one the splash and both intro screens go back to. Each button opens an intro
 * screen with the reverse of that screen's back slide.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.main_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, InitLeftActivity.class));
				overridePendingTransition(R.anim.anim_luan_slide_in_from_left,
					R.anim.anim_luan_slide_out_from_right);
			}
		});
		findViewById(R.id.main_right_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, InitRightActivity.class));
				overridePendingTransition(R.anim.anim_luan_slide_in_from_right,
					R.anim.anim_luan_slide_out_from_left);
			}
		});
	}
}
