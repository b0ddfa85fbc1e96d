/*
 * Drives an account screen nested in a tab group: it loads the user's name, points, bonus and
 * three order-count badges from a server post, sends taps on its rows to order, service and
 * settings screens, and lets the user replace a round avatar. onResume copies the credentials from
 * the shared User object and calls bindData. The bindData callback fills the views and writes
 * totals and the user id back into that same User. Avatar capture and gallery pick are started
 * through the parent activity. onActivityResult turns the returned bitmap into a circle, inserts
 * it into MediaStore and keeps its content URI under the "avatar" preference, which onCreate reads
 * on the next launch.
 */
package com.obberel.mrbee.activity.buycloud.myaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dk.view.drop.CoverManager;
import com.dk.view.drop.DropCover;
import com.dk.view.drop.WaterDrop;
import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.install.SettingsPageActivity;
import com.obberel.mrbee.activity.buycloud.install.UserSetUptheActivity;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.PullToRefreshView;
import com.obberel.mrbee.views.TabGroupActivity;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class Myaccount extends TabGroupActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * 付款中
	 */
	private LinearLayout linlayout;
	/**
	 * 待发货
	 */
	private LinearLayout deliverylayouttwo;
	/**
	 * 退货
	 */
	private ImageView thegoods;
	/**
	 * 已收货
	 */
	private LinearLayout linshipped;

	/**
	 * Avatar chooser dialog, kept in a field so the close button and onActivityResult can dismiss
	 * it.
	 */
	private AlertDialog dialog;

	private TextView redenvelope;
	private TextView txintegral;
	private TextView username;
	/**
	 * 设置
	 */
	private LinearLayout linearsetup;
	private LinearLayout linearfive;
	private ImageView imgdialog;
	/**
	 * Draggable badges for the unshipped, unpaid and shipped counts; bindData hides each one when
	 * the server reports "0".
	 */
	private WaterDrop deliverynum;
	private WaterDrop paymentnum;
	private WaterDrop hasdeliverynum;
	private LinearLayout linorder;
	private String username_one;

	private static final String TAG = "Myaccount";

	/**
	 * Credentials copied from User.getuser() in onResume and onHeaderRefresh, then posted by
	 * bindData.
	 */
	private String user;
	private String password;
	private String userid;

	private SharedPreferences preferences;

	private PullToRefreshView refresh_view;

	String filepath = Environment.getDownloadCacheDirectory()
			.getAbsolutePath();

	String filepathimg = "";

	public Drawable drawable;
	private Bitmap bmBitmap;
	/**
	 * Request code for the gallery pick; the camera uses the literal 1, so the two must differ for
	 * onActivityResult to tell the results apart.
	 */
	private static int RESULT_LOAD_IMAGE = 2;

	public static String picname = "newpic";

	private User userentity;

	private String userext;

	private ImageView btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.my_account_layout);

		initAndBind();

		// CoverManager is set up after initAndBind has bound the badges, with 150 as both the drag
		// distance and the explosion time for the badge drag effect.
		CoverManager.getInstance().init(this);
		CoverManager.getInstance().setMaxDragDistance(150);
		CoverManager.getInstance().setExplosionTime(150);

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// Content URI saved by storeImageToSDCARD; it is null on first run, and then the layout's
		// default image stays.
		String avatar = preferences.getString("avatar", null);

		if (avatar != null) {

			try {
				// Loads the saved image at full size through the content resolver; if it can't be
				// read, the exception is only printed and the default image is kept.
				Bitmap bm = MediaStore.Images.Media.getBitmap(
						getContentResolver(), Uri.parse(avatar));
				imgdialog.setImageBitmap(toRoundBitmap(bm));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		refresh_view = (PullToRefreshView) findViewById(R.id.refresh_view);
		refresh_view.setOnHeaderRefreshListener(this);
		// Only pull-down refresh is used on this screen, so the footer listener is cleared.
		refresh_view.setOnFooterRefreshListener(null);

	}

	@Override
	protected void onResume() {

		// Credentials are reread from the shared User on each resume, so bindData always posts the
		// current ones.
		userentity = User.getuser();
		user = userentity.getUsername();
		userext = userentity.getUsernameext();
		password = userentity.getPassword();
		// Resets PullToRefreshView's static ordown flag; OrderSearch sets the same flag to 1, so
		// its value follows whichever screen resumed last.
		PullToRefreshView.ordown = 0;
		bindData();
		super.onResume();
	}

	/**
	 * Posts the credentials, with logged set to "0", to my_yungou.php; the callback receives the
	 * parsed JSONObject. Fields missing from the reply come back from optString as empty strings.
	 */
	private void bindData() {
		AjaxParams params = new AjaxParams();
		params.put("username", user);
		params.put("username_ext", userext);
		params.put("password", password);
		params.put("logged", "0");
		ServiceUtil.post("my_yungou.php", params, Myaccount.this, new Callback() {
			@Override
			public void done(Object obj) {
				JSONObject json = (JSONObject) obj;
				username_one = json.optString("user_name");
				username.setText(username_one);
				txintegral.setText(json.optString("pay_points"));
				redenvelope.setText(json.optString("bonus"));
				// These totals are not shown here; they are only stored on the shared User
				// singleton.
				User.getuser().setShipping_total(json.optString("shipping_total"));
				User.getuser().setShipping_fee(json.optString("shipping_total"));
				User.getuser().setBonus_total(json.optString("bonus_total"));
				User.getuser().setBonus_num(json.optString("bonus_num"));
				// A badge shows only when its count is not the string "0"; an empty or missing
				// value still shows the badge, with empty text.
				if (json.optString("unpaid").equals("0")) {
					paymentnum.setVisibility(View.GONE);
				} else {
					paymentnum.setVisibility(View.VISIBLE);

					paymentnum.setText(json.optString("unpaid"));
					// The drag-complete listener is empty, so dragging a badge away only plays the
					// effect and nothing is sent from here.
					paymentnum.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
						@Override
						public void onDrag() {
						}
					});
				}

				if (json.optString("unshipped").equals("0")) {
					deliverynum.setVisibility(View.GONE);
				} else {

					deliverynum.setVisibility(View.VISIBLE);

					deliverynum.setText(json.optString("unshipped"));
					deliverynum.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
						@Override
						public void onDrag() {
						}
					});
				}

				if (json.optString("shipped").equals("0")) {
					hasdeliverynum.setVisibility(View.GONE);
				} else {

					hasdeliverynum.setVisibility(View.VISIBLE);

					hasdeliverynum.setText(json.optString("shipped"));
					hasdeliverynum.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
						@Override
						public void onDrag() {
						}
					});
				}
				// This user id is what OrderSearch reads through getUserid when it builds its
				// search request.
				userid = json.optString("user_id");
				userentity = User.getuser();
				userentity.setUserid(userid);
			}
		});
	}

	private void initAndBind() {
		username = (TextView) findViewById(R.id.username);
		txintegral = (TextView) findViewById(R.id.tx_integral);

		redenvelope = (TextView) findViewById(R.id.redenvelope);
		/**
		 * 退货
		 */
		thegoods = (ImageView) findViewById(R.id.return_the_goods);
		thegoods.setOnClickListener(this);
		paymentnum = (WaterDrop) findViewById(R.id.payment_num);
		hasdeliverynum = (WaterDrop) findViewById(R.id.has_delivery_num);
		deliverynum = (WaterDrop) findViewById(R.id.delivery_num);
		imgdialog = (ImageView) findViewById(R.id.img_dialog);
		imgdialog.setOnClickListener(this);
		/**
		 * 设置
		 */
		linearsetup = (LinearLayout) findViewById(R.id.linear_enter_setup);
		linearsetup.setOnClickListener(this);
		linorder = (LinearLayout) findViewById(R.id.lin_order);
		linorder.setOnClickListener(this);
		/**
		 * 待发货
		 */
		deliverylayouttwo = (LinearLayout) findViewById(R.id.delivery_layout_two);
		deliverylayouttwo.setOnClickListener(this);

		linearfive = (LinearLayout) findViewById(R.id.linear_five);
		linearfive.setOnClickListener(this);
		/**
		 * 付款中
		 */
		linlayout = (LinearLayout) findViewById(R.id.lin_layout);
		linlayout.setOnClickListener(this);
		/**
		 * 已收货
		 */
		linshipped = (LinearLayout) findViewById(R.id.lin_shipped);
		linshipped.setOnClickListener(this);

		findViewById(R.id.linearLayout1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout1:
			Intent intent = new Intent(this, UserSetUptheActivity.class);
			startActivity(intent);
			break;
		case R.id.img_dialog:
			// The dialog is built on the parent activity, because this one is nested in a tab
			// group. Its content view is set after show(), because showing the dialog installs its
			// own default content and would replace a layout set earlier.
			dialog = new AlertDialog.Builder(getParent()).create();
			dialog.show();
			dialog.getWindow().setContentView(R.layout.myaccout_chios);
			dialog.getWindow().findViewById(R.id.paizhao)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// Camera capture is started on the parent with request code 1; the
							// small result bitmap comes back as the "data" extra, which
							// onActivityResult handles.
							getParent().startActivityForResult(intent, 1);
						}
					});

			dialog.getWindow().findViewById(R.id.xiangce)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							Activity parent = getParent();
							parent.startActivityForResult(i,
									RESULT_LOAD_IMAGE);
						}
					});

			dialog.getWindow().findViewById(R.id.tx_close)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

			break;
		case R.id.lin_layout:

			Intent intent1 = new Intent(this, PaymentActivity.class);
			startActivity(intent1);
			break;
		case R.id.delivery_layout_two:

			Intent intent2 = new Intent(this, DeliveryActivity.class);
			startActivity(intent2);
			break;
		case R.id.lin_shipped:

			Intent intent3 = new Intent(this, HasshippedActivity.class);
			startActivity(intent3);
			break;
		case R.id.lin_order:

			Intent intent4 = new Intent(this, AllordersActivity.class);
			startActivity(intent4);
			break;
		case R.id.linear_five:

			Intent intent5 = new Intent(this, CustomerserviceActivity.class);
			startActivity(intent5);
			break;
		case R.id.linear_enter_setup:

			Intent intent6 = new Intent(this, SettingsPageActivity.class);
			startActivity(intent6);
			break;
		default:
			break;
		}
	}

	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery result: getBitpMap decodes the picked URI at a reduced size; a null bitmap
		// leaves the avatar unchanged.
		if (requestCode == Myaccount.RESULT_LOAD_IMAGE && data != null) {
			Uri selectedImage = data.getData();

			bmBitmap = Myaccount
					.getBitpMap(Myaccount.this, selectedImage);
			if (bmBitmap != null) {
				imgdialog.setImageBitmap(toRoundBitmap(bmBitmap));
				storeImageToSDCARD(bmBitmap);
			}

		} else if (requestCode == 1) {
			DateFormat df = new DateFormat();
			String name = df.format("yyyyMMdd_hhmmss",
					Calendar.getInstance(Locale.CHINA)) + ".jpg";

			// Camera result: without an output URI the camera returns only a thumbnail bitmap in
			// the extras, and that thumbnail becomes the avatar.
			if (data != null) {
				// get bundle
				Bundle bundle = data.getExtras();
				// get bitmap
				if (bundle != null) {
					Bitmap bitmap = (Bitmap) bundle.get("data");
					// set bitmap in imgview
					imgdialog.setImageBitmap(toRoundBitmap(bitmap));
					storeImageToSDCARD(bitmap);
				}
			}
		}
		// Whichever branch ran, including cancelled results with null data, the chooser dialog is
		// closed if it is still open.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	/**
	 * Adds the bitmap as a new MediaStore image titled "avatar" and saves the returned content URI
	 * for onCreate; each call adds another image rather than replacing the last. If insertImage
	 * returns null, putString with null removes the key.
	 */
	public void storeImageToSDCARD(Bitmap colorImage) {
		String tmpStr = "";
		tmpStr = MediaStore.Images.Media.insertImage(getContentResolver(),
				colorImage, "avatar", "avatar");
		preferences.edit().putString("avatar", tmpStr).commit();
	}

	/**
	 * Crops a square and masks it to a circle with radius half its side. For 300x200: roundPx 100,
	 * clip 50, source 50..250 by 0..200, giving a 200x200 output. For 200x300 the source is 0..200
	 * by 0..200, so portrait images keep their top square.
	 */
	public Bitmap toRoundBitmap(Bitmap bmBitmap) {

		int width = bmBitmap.getWidth();
		int height = bmBitmap.getHeight();
		float roundPx = 0;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		if (width <= height) {
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}

		// 大小.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// 裁切后所取的画布区域
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		// 裁切区域
		Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
				(int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		// Clears the output to transparent, so pixels outside the circle stay see-through after
		// SRC_IN keeps only the bitmap inside the drawn shape.
		canvas.drawARGB(0, 0, 0, 0);
		// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// 核心代码，取两个图片的交集部位
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// 将bitmap画到新的区域里面(src,dst 表示所截取的区域)
		canvas.drawBitmap(bmBitmap, src, dst, paint);
		return output;

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// Waits 1000 ms, then calls bindData and reports the refresh complete in the same run, not
		// in bindData's callback.
		refresh_view.postDelayed(new Runnable() {

			@Override
			public void run() {

				userentity = User.getuser();
				user = userentity.getUsername();
				userext = userentity.getUsernameext();
				password = userentity.getPassword();

				bindData();

				refresh_view.onHeaderRefreshComplete();
			}
		}, 1000);

	}

	/**
	 * Decodes an image URI twice on one descriptor: first for bounds only, then with a sample size
	 * aimed at about 480x800. It returns null if the URI can't be opened.
	 */
	public static Bitmap getBitpMap(Context context, Uri uri) {
		Bitmap bitmap = null;
		ParcelFileDescriptor pfd;
		try {
			pfd = context.getContentResolver()
					.openFileDescriptor(uri, "r");
		} catch (IOException e1) {

			return bitmap;
		}

		FileDescriptor fd = pfd.getFileDescriptor();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd, null, options);
		// For a 1920x1080 image the width is larger, so 1920/480 + 0.5 = 4.5, which rounds to 5.
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
		try {
			pfd.close();
		} catch (IOException e) {
		}

		return bitmap;
	}

	/**
	 * Returns 1 when both sides fit. Otherwise it divides the longer side by its limit and adds
	 * 0.5 before rounding, so an exact ratio still rounds up. For a 960x1600 portrait image:
	 * 1600/800 + 0.5 = 2.5, which gives 3.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) width / (float) reqWidth
						+ 0.5f);
			} else {
				inSampleSize = Math.round((float) height / (float) reqHeight
						+ 0.5f);
			}
		}
		options.outWidth = options.inSampleSize * width;
		options.outHeight = options.inSampleSize * height;
		return inSampleSize;
	}
}
