/*
 * Serves as the settings screen. onCreate binds this activity as the click listener for each row,
 * and onClick dispatches on the view id. The clear-cache row asks for confirmation before calling
 * DataCleanManager. Several rows open other activities through ViewHelper.start. Logout clears
 * stored settings and the user after confirmation. version() posts the installed versionName to
 * version_update.php and reacts to the res code.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.home.Home;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.util.ViewHelper;
import com.obberel.mrbee.views.MenuClickLister;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 设置页面
 */
public class SettingsPageActivity extends Activity implements View.OnClickListener {
	public static final String NAME = "NAME";
	public static final String PASSWORD = "PASSWORD";
	private LinearLayout clear;
	private LinearLayout laboutyungou;
	private LinearLayout linrecommend;
	private ImageView returnqianye;
	private LinearLayout lincopyright;
	// 定义一个SETTINGinfos名称
	public static final String SETTING_INFOS = "SETTINGInfos";
	private LinearLayout version;
	/**
	 * Kept as a field so the anonymous button listeners can dismiss it. Each tap on the clear row
	 * replaces it with a new dialog.
	 */
	private AlertDialog myDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.up_the);
		findViewById(R.id.btn_more).setOnClickListener(
				new MenuClickLister(SettingsPageActivity.this));
		// 版本号
		version = (LinearLayout) findViewById(R.id.version_layout);
		version.setOnClickListener(this);

		// 返回
		returnqianye = (ImageView) findViewById(R.id.return_qianye);
		returnqianye.setOnClickListener(this);

		// 版权信息
		lincopyright = (LinearLayout) findViewById(R.id.lin_copyright);
		lincopyright.setOnClickListener(this);
		clear = (LinearLayout) findViewById(R.id.clear);
		clear.setOnClickListener(this);

		laboutyungou = (LinearLayout) findViewById(R.id.lin_about_yungou);
		laboutyungou.setOnClickListener(this);

		// 推荐有礼
		linrecommend = (LinearLayout) findViewById(R.id.lin_recommend);
		linrecommend.setOnClickListener(this);
		
		findViewById(R.id.btn_logout).setOnClickListener(this);
		findViewById(R.id.lin_yjfk).setOnClickListener(this);
		

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.clear:// 清除缓存

			myDialog = new AlertDialog.Builder(this).create();
			myDialog.show();
			// The custom layout is set after show(), because the dialog installs its own layout
			// when it is first shown and would replace one set earlier.
			myDialog.getWindow().setContentView(R.layout.clear_the_cache);
			myDialog.getWindow().findViewById(R.id.btn_setup_cancel)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});
			myDialog.getWindow().findViewById(R.id.btn_setup_determine)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The cache is cleared only from the confirm button, and the cancel
							// button just dismisses the dialog.
							DataCleanManager
									.cleanApplicationData(SettingsPageActivity.this);
							myDialog.dismiss();
						}
					});

			break;
		case R.id.return_qianye:
			finish();

			break;
		case R.id.version_layout:
			version();
			break;

		case R.id.lin_copyright:
			Intent intent_d = new Intent(SettingsPageActivity.this, CopyrightActivity.class);
			ViewHelper.start(this, intent_d);
			break;
		case R.id.lin_recommend:
			Intent intent_c = new Intent(SettingsPageActivity.this,
					RecommendCourteousActivity.class);
			ViewHelper.start(this, intent_c);

			break;

		case R.id.lin_about_yungou:
			Intent intent_b = new Intent(SettingsPageActivity.this, AboutYunGou.class);
			ViewHelper.start(this, intent_b);
			
			break;
		case R.id.lin_yjfk:
			Intent intent_n = new Intent(SettingsPageActivity.this, FeedBack.class);
			ViewHelper.start(this, intent_n);
			break;
		case R.id.btn_logout:	//注销
			// The negative button, labelled 确定, performs the logout. The positive button, labelled
			// 取消, has a null listener, so it only closes the dialog.
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle("提示").setMessage("您确定要退出吗？")
			.setNegativeButton("确定", new DialogInterface.OnClickListener(){
		
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					SharedPreferences settings = SettingsPageActivity.this.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
					// Preferences are cleared before User.clear. Home then starts with the extra
					// current=3, and this activity itself is not finished.
					settings.edit().clear().commit();
					
					User.clear(getApplicationContext());
					Intent intent = new Intent(
							SettingsPageActivity.this,
							Home.class);
					intent.putExtra("current", 3);
					startActivity(intent);
				}
			}).setPositiveButton("取消", null).create();
			dialog.show();
			break;
		}

	}

	/**
	 * 检测版本号
	 */
	public void version() {
		// 获取当前的versionName
		try {
			PackageManager packageManager = getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			// The version is read from this app's own package. The NameNotFoundException branch
			// only prints the stack trace, so nothing is sent in that case.
			String version = packInfo.versionName;

			// 传入versionName
			AjaxParams params = new AjaxParams();
			params.put("version", version);
			// 服务器接口
			ServiceUtil.post("version_update.php", params, this, new Callback() {

						@Override
						public void done(Object obj) {

							JSONObject json = (JSONObject) obj;

							String res = json.optString("res");
							String msg = json.optString("msg");
							String link = json.optString("link");

							// res "1" only shows the message. res "2" also opens the returned link
							// in a browser, and any other value is ignored.
							if (res.equals("1")) {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
										.show();
							} else if (res.equals("2")) {

								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
										.show();
								// 如果是2就直接跳转到浏览器去下载
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								// The link is used only in this branch and is parsed as returned,
								// without a check.
								intent.setData(Uri.parse(link));
								startActivity(intent);
							}

						}

					});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
