/*
 * Runs the launch screen: it sets up AVOS Cloud analytics, crash reports and push, then in
 * onResume picks a path. On a first launch a worker thread registers a device-derived user ID in
 * the cloud, copies the bundled paster XML into the local SQLite tables and seeds
 * SharedPreferences counters before opening MainActivity; otherwise MainActivity opens after a
 * one-second delay. userDefault and its single editor are shared state that every step writes
 * through, and onCreate must run before onResume because it creates them.
 */
package com.tellemex.luantest;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.PushService;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LaunchScreenActivity extends Activity {
	private int screenWidth;
	private int screenHeight;
	private float density;
	private SharedPreferences userDefault;
	private SharedPreferences.Editor editor;
	/**
	 * Created with the activity on the main thread; it carries the delayed start posted by
	 * normalLogin.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch_screen);

		// 获取设备尺寸、pixel/point比例
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
		
		// 初始化AVOS Cloud
		AVOSCloud.initialize(this, "YOUR_AVOS_APP_ID",
				"YOUR_AVOS_APP_KEY");
		AVAnalytics.trackAppOpened(getIntent());
		AVAnalytics.enableCrashReport(this, true);
		
		// 统计基础信息准备
		AVInstallation.getCurrentInstallation().saveInBackground();
		PushService.setDefaultPushCallback(this, LaunchScreenActivity.class);

		// 初始化公共变量
		userDefault = getSharedPreferences("allAct", MODE_PRIVATE);
		editor = userDefault.edit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
		MobclickAgent.onResume(this);
		
		// 判断是否第一次登录
		if (userDefault.getString("userID", "nil") == "nil") {
			// The branch tests the stored userID against the default "nil"; first login runs on a
			// worker thread because it parses XML and writes SQLite.
			new Thread(new Runnable() {
				@Override
				public void run() {
					firstLogin();
					// startActivity, the transition and finish go back to the UI thread only after
					// firstLogin returns, so MainActivity opens once local pasters are written.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent mainIntent = new Intent(LaunchScreenActivity.this, MainActivity.class);
							startActivity(mainIntent);
							overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.abc_fade_out);
							finish();
						}
					});
				}
			}).start();
		} else {
			normalLogin();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A start still waiting is dropped; onResume posts it again.
		handler.removeCallbacksAndMessages(null);
		AVAnalytics.onPause(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * Order matters: userID and the progress counters are committed before getLocalPasters, which
	 * reads initCoreDataNum and latestGroupID back from userDefault. Setting them to 0 here makes
	 * that call read the whole file.
	 */
	private void firstLogin() {
		Log.d("LuanTest", "Launch Screen first login");
		String userDeviceID = getUUID();
		// Eight digits, year then month then day, in the device's default time zone.
		String todayDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
		
		// 用户第一次登录时，在AVOS云端注册用户，同时向AVOS中存入用户ID信息
		AVObject userRegister = new AVObject("Luan_user_Info");
		userRegister.put("userID", userDeviceID);
		userRegister.saveInBackground();
		
		// 本地SP暂存用户及初始化进度信息
		editor.putString("userID", userDeviceID);
		editor.putInt("CoreDataInitIsDone", 0);
		editor.putInt("initCoreDataNum", 0);
		editor.putInt("latestGroupID", 0);
		editor.commit();
		
		getLocalPasters();
		
		// 初始化Hot Paster相关记录
		editor.putString("lastUpdateDate", todayDate);
		editor.putInt("todayUpdate", 1);
		// todayUpdateAllDone commits its five tags together with the pending lastUpdateDate and
		// todayUpdate, since all edits share one editor; the next commit adds todayLeft and
		// latestHot.
		todayUpdateAllDone();
		editor.putInt("todayLeft", 5);
		editor.putInt("latestHot", 0);
		editor.commit();
		
		Log.d("LuanTest", "Launch Screen First login and regist!");
	}

	public String getUUID () {
		Log.d("LuanTest", "Launch Screen getUUID");
        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Prefixing "" turns a null result into the text "null" instead of throwing.
        String tmDevice = "" + tm.getDeviceId();
        String tmSerial = "" + tm.getSimSerialNumber();
        String androidId = "" + Settings.Secure.getString(getContentResolver(), 
                Settings.Secure.ANDROID_ID);
        // The Android ID hash, sign-extended, fills the high 64 bits; the low 64 bits join the
        // device ID hash shifted up 32 with the SIM serial hash masked to 32 unsigned bits. Hashes
        // 1 and 2 give low bits 0x0000000100000002.
        UUID deviceUUID = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        return deviceUUID.toString();
	}

	public void getLocalPasters() {
		Log.d("LuanTest", "Launch Screen get local pasters");
		// Parsing starts at the stored count of inserted pasters, so pasters stored by an earlier
		// run are skipped.
		int initCoreDataNum = userDefault.getInt("initCoreDataNum", 0);
		try {
			// 解析XML文件
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(getAssets().open("local_pasters_0916.xml"));
			Element root = document.getDocumentElement();
			NodeList pasters = root.getElementsByTagName("paster");

			// 打开数据库
			DataBase dbHelper = new DataBase(LaunchScreenActivity.this);
			SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();

			// 从该XML文件中往本地数据库写下所有数据
			ContentValues pasterValue;
			ContentValues newItemValue;
			int currentGroupID;
			int currentPasterID;
			String currentImageName;
			String currentImageURL;
			String currentPasterType;
			float currentPasterWidth;
			float currentPasterHeight;
			float currentPasterShiftScale;
			float currentPasterShiftX;
			float currentPasterShiftY;

			for (int i = initCoreDataNum; i < pasters.getLength(); i++) {
				Element tempPaster = (Element) pasters.item(i);
				currentGroupID = Integer.parseInt(tempPaster.getElementsByTagName("pasterGroupID").item(0).getTextContent());
				currentPasterID = Integer.parseInt(tempPaster.getElementsByTagName("pasterID").item(0).getTextContent());
				currentImageName = tempPaster.getElementsByTagName("imageName").item(0).getTextContent();
				currentPasterType = tempPaster.getElementsByTagName("pasterType").item(0).getTextContent();
				currentPasterWidth = Float.parseFloat(tempPaster.getElementsByTagName("width").item(0).getTextContent());
				currentPasterHeight = Float.parseFloat(tempPaster.getElementsByTagName("height").item(0).getTextContent());
				currentPasterShiftScale = Float.parseFloat(tempPaster.getElementsByTagName("shiftScale").item(0).getTextContent());
				currentPasterShiftX = Float.parseFloat(tempPaster.getElementsByTagName("shiftX").item(0).getTextContent());
				currentPasterShiftY = Float.parseFloat(tempPaster.getElementsByTagName("shiftY").item(0).getTextContent());
				// Pasters read from the bundled asset get "nil" as their imageURL.
				currentImageURL = "nil";

				pasterValue = new ContentValues();
				pasterValue.put("pasterGroupID", currentGroupID);
				pasterValue.put("pasterID", currentPasterID);
				pasterValue.put("imageName", currentImageName);
				pasterValue.put("imageURL", currentImageURL);
				pasterValue.put("pasterType", currentPasterType);
				pasterValue.put("width", currentPasterWidth);
				pasterValue.put("height", currentPasterHeight);
				pasterValue.put("shiftScale", currentPasterShiftScale);
				pasterValue.put("shiftX", currentPasterShiftX);
				pasterValue.put("shiftY", currentPasterShiftY);
				dbWrite.insert("Paster", null, pasterValue);

				initCoreDataNum++;
				// The new count is committed with the row on each pass, so the stored count tracks
				// the pasters inserted so far.
				editor.putInt("initCoreDataNum", initCoreDataNum);

				// A ValidGroup row is added whenever the group ID differs from the previous
				// paster's, so groups 1,1,2,1 give rows 1, 2, 1. Starting from 0, the first paster
				// adds its group unless that ID is 0.
				int latestGroupID = userDefault.getInt("latestGroupID", 0);
				if (latestGroupID != currentGroupID) {
					newItemValue = new ContentValues();
					newItemValue.put("pasterGroupID", currentGroupID);
					dbWrite.insert("ValidGroup", null, newItemValue);

					editor.putInt("latestGroupID", currentGroupID);
					Log.d("LuanTest", "Get local paster group : " + currentGroupID);
				}
				editor.commit();
				Log.d("LuanTest", "Local paster SQLite saved success, " + "Group ID : " + currentGroupID
						+ "Paster ID : " + currentPasterID);
			}

			dbWrite.close();

			// The done flag is set only when every node was inserted; a parse or IO failure jumps
			// to the catch blocks and leaves it 0.
			if (initCoreDataNum == pasters.getLength()) {
				editor.putInt("CoreDataInitIsDone", 1);
				editor.commit();
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void normalLogin() {
		// Posted to the main-thread handler, so startActivity and finish run on the UI thread
		// after 1000 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent mainIntent = new Intent(LaunchScreenActivity.this,
						MainActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.abc_fade_out);
				finish();
			}
		}, 1000);
	}
	
	public void todayUpdateAllDone() {
		// Sets todayUpdateTag0 through todayUpdateTag4 to 1 and commits every pending edit on the
		// shared editor.
		for (int i = 0; i < 5; i++) {
			editor.putInt("todayUpdateTag" + i, 1);
		}
		editor.commit();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_launch_screen, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
