/*
 * Shows an order's goods grouped by brand, lets the user set points, red packets and an invoice
 * for each group and choose a delivery option, then submits the order. The goods come either from
 * the server, looked up by cart record ids, or from a JSON object held on the application object
 * for a direct purchase. Child rows of the expandable list write into the shared maps prices,
 * points, redpags and fapiaos, and each change runs calPrices, calPoints or calRedpags, which all
 * end in calTotal. calTotal reads the footer TextViews back as numbers. On submit, each group
 * becomes a dash-joined string, the groups are joined with semicolons and posted, and the reply
 * decides whether the screen goes home, goes on to payment or closes.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.home.Home;
import com.obberel.mrbee.activity.utils.MyApplication;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.Callback2;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.MenuClickLister;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the back, refresh, courier, captcha and submit views, plus the invoice rows
 * that the adapter creates for each group.
 */
public class OrderCheck extends Activity implements View.OnClickListener{
	private static final String TAG = "OrderCheck";
	/**
	 * Inflated once in onCreate and added as the list footer; it holds the totals, the delivery
	 * fields, the captcha button and the submit button.
	 */
	private View footer;
	private RelativeLayout bwd;
	private ExpandableListView orders;
	private FinalBitmap finalBitmap;
	private MyApplication application;
	private AjaxParams params;
	private EditText order_postscript;
	private EditText order_check_mima;
	private EditText order_check_yanzhengma; 
	private Button order_check_but_imageView;
	private LinearLayout can_gone_layout;
	/**
	 * Read from the "type" extra. When true, the goods come from the application object instead of
	 * from cart record ids.
	 */
	private boolean isDirect = false;
	/**
	 * Formats amounts to two decimals, e.g. 12.5 becomes "12.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Points entered per group, keyed by the group's last goods rec_id. calPoints counts 100
	 * points as one unit of money.
	 */
	private Map<String , Integer> points = new HashMap<String, Integer>();
	/**
	 * Red packet count per group, keyed like points; calTotal subtracts the sum one for one.
	 */
	private Map<String , Integer> redpags = new HashMap<String, Integer>();
	/**
	 * Invoice text per group key: "个人" by default, or "普通发票:type:content" after the Invoice screen
	 * returns, which getChildView splits again.
	 */
	private Map<String, String> fapiaos = new HashMap<String, String>();
	private TextView total_price,currentInvoice,tx_quzitidian,fapiao_content,tx_kdk;
	private TextView bwdfy;
	private TextView xfjf;
	private TextView yfze;
	private TextView kdfy;
	private TextView xfhb;
	/**
	 * Integer sum of the groups' shipping fees, rebuilt on every cart load.
	 */
	private int fee = 0;
	/**
	 * Subtotal per goods rec_id, quantity times unit price; calPrices adds up every value in the
	 * map.
	 */
	private Map<String, Double> prices = new HashMap<String, Double>();
	/**
	 * JSON array text from the intent; buyFromCart turns it into a comma list only for the
	 * request, so a refresh can parse it again.
	 */
	private String rec_ids;
	private String tel,consignee,shouhuo_type,ziti,district,address;
	private String shouhuo_type1;
	private String yanzhengmaTel,jifen,redpag,fapiao,bestTime;
	/**
	 * Seconds left on the captcha button. The ClassCut thread and the UI callbacks share it.
	 */
	private int countdown=60 ;
	private TextView best_time;
	private List list_big, list_little;
	// 判断是否点击
	private boolean noCilck = true;
	// 主线程的Handler
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_check);
		application = (MyApplication) getApplication();
		finalBitmap = FinalBitmap.create(this);
		// The "type" extra picks the data source used by both the first load and refresh.
		isDirect = getIntent().getBooleanExtra("type", false);
		rec_ids = getIntent().getStringExtra("rec_ids");
		orders = (ExpandableListView) findViewById(R.id.orders);
		// Asynchronous; its callback only stores the returned "tel" in yanzhengmaTel.
		startData();
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };
		list_big = Arrays.asList(months_big);
		list_little = Arrays.asList(months_little);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(new MenuClickLister(this));
		// Kept as a field so refresh reuses the same user_id and rec_id parameters.
		params = new AjaxParams();
		params.put("user_id", User.getuser().getUserid());
		// The footer is inflated and bound before loading, because both load paths write into its
		// TextViews and then call calTotal, which parses them. It is also added before any adapter
		// is set, which older ListView versions require.
		footer = getLayoutInflater().inflate(R.layout.order_check_footer, null);
		initFooter(footer);
		orders.addFooterView(footer);
		if (!isDirect) {
			buyFromCart(rec_ids, params);
		} else {
			dirBuy();
		}
		findViewById(R.id.btn_refresh).setOnClickListener(this);
	}

	/**
	 * GETs with the user id and reads the reply as a JSONObject.
	 */
	private void startData() {
		ServiceUtil.afinalHttpGetArray("shouhuo_type_choose.php?user_id="+User.getuser().getUserid(), new Callback(){
			@Override
			public void done(Object obj) {
				JSONObject json = (JSONObject) obj;
						yanzhengmaTel = json.optString("tel");
			}}, this);
	}

	/**
	 * Binds every footer view used by the total calculations and submission, then sets a default
	 * delivery date.
	 */
	private void initFooter(View footer) {
		RelativeLayout courier = (RelativeLayout) footer.findViewById(R.id.courierlayout);
		courier.setOnClickListener(this);
		total_price = (TextView) footer.findViewById(R.id.total_price);
		kdfy = (TextView) footer.findViewById(R.id.kdfy);
		yfze = (TextView) footer.findViewById(R.id.ze);
		tx_quzitidian = (TextView) footer.findViewById(R.id.tx_quzitidian);
		footer.findViewById(R.id.btn_submit_order).setOnClickListener(this);
		tx_kdk = (TextView) footer.findViewById(R.id.tx_kdk);
		best_time = (TextView) footer.findViewById(R.id.best_time);
		xfjf = (TextView) footer.findViewById(R.id.xfjf);
		bwdfy = (TextView) footer.findViewById(R.id.bwdfy);
		xfhb = (TextView) footer.findViewById(R.id.xfhb);
		bwd = (RelativeLayout) footer.findViewById(R.id.bwd);
		can_gone_layout = (LinearLayout) footer.findViewById(R.id.can_gone_layout);
		order_check_mima = (EditText) footer.findViewById(R.id.order_check_mima);
		order_check_yanzhengma = (EditText) footer.findViewById(R.id.order_check_yanzhengma);
		order_check_but_imageView = (Button) footer.findViewById(R.id.order_check_but_imageView);
		order_check_but_imageView.setOnClickListener(this);
		// Before noon the default date is today, otherwise tomorrow. At 11:59 it shows today's
		// date; at 12:00 it shows the next day. Adding 0 days leaves the date unchanged.
		Time time = new Time();
		time.setToNow();
		Calendar now = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		 if (time.hour< 12) {
			now.add(Calendar.DATE, 0);
			best_time.setText(dateFormat.format(now.getTime()));
		} else{
			now.add(Calendar.DATE, 1);
			best_time.setText(dateFormat.format(now.getTime()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		// Reloads from the same source that onCreate used.
		case R.id.btn_refresh:
			if (!isDirect) {
				buyFromCart(rec_ids, params);
			} else {
				dirBuy();
			}
			break;
			
		// SelectPostType answers with result code 11, which onActivityResult handles.
		case R.id.courierlayout:
			Intent intent = new Intent(this, SelectPostType.class);
			startActivityForResult(intent, 100);
			break;
			
		// The button is disabled and the countdown starts before the request is sent, so the
		// button can't be pressed twice while waiting.
		case R.id.order_check_but_imageView :
			order_check_but_imageView.setEnabled(false);
			noCilck = true;
			new Thread(new ClassCut()).start();
			ServiceUtil.afinalHttpGetArray("get_captcha_reg.php",new Callback(){
				@Override
				public void done(Object obj) {
					JSONObject json = (JSONObject) obj;
					String msg = json.optString("msg");
							// When res is anything other than "false", the message is shown and
							// the countdown keeps running. On "false", clearing noCilck makes the
							// ClassCut loop stop at its next check, and the button is enabled
							// again.
							if (!json.optString("res").equals("false")) {
								// 回复不带验证码, 验证码只能由服务器校验
								Toast.makeText(OrderCheck.this, msg, Toast.LENGTH_SHORT).show();
							} else {
								noCilck = false;
								countdown=60;
								order_check_but_imageView.setEnabled(true);
								Toast.makeText(OrderCheck.this, msg, Toast.LENGTH_SHORT).show();
							}
				}}, this);
			break;
			
		// Builds one string per group from the adapter's groups, then checks the delivery fields
		// before posting.
		case R.id.btn_submit_order:
			AjaxParams params = new AjaxParams();
			params.put("user_id", User.getuser().getUserid());
			ExpandableListAdapter adapter = orders.getExpandableListAdapter();
			int count = adapter.getGroupCount();
			final String[] data = new String[count];
			for (int i = 0; i < count; i++) {
				JSONObject item = (JSONObject) adapter.getGroup(i);
				JSONArray goods = item.optJSONArray("data");
				// Six fields: comma-joined rec_ids, invoice text, shipping_fee, pack_fee, points
				// and red packets. A group with records 7 and 9, invoice "个人", shipping 5, pack 0,
				// 200 points and 1 red packet gives "7,9-个人-5-0-200-1".
				String[] values = new String[6];
				String[] rec_id = new String[goods.length()];
				for (int j = 0; j < goods.length(); j++) {
					rec_id[j] = goods.optJSONObject(j).optString("rec_id");
				}
				// Uses the same key as the adapter's footer row, which reads the last goods item
				// of the group. Each group needs at least one goods entry for this index.
				String record_id = rec_id[rec_id.length - 1];
				fapiao = fapiaos.get(record_id);
				// Stays "0" when the group's footer row never stored a value.
				jifen = "0";
				redpag = "0";
				if (points.containsKey(record_id)) {
					jifen = points.get(record_id).toString();
				}
				if (redpags.containsKey(record_id)) {
					redpag = redpags.get(record_id).toString();
				}
					values[0] = TextUtils.join(",", rec_id);
					values[1] = fapiao;
					values[2] = item.optString("shipping_fee");
					values[3] = item.optString("pack_fee");
					values[4] = jifen;
					values[5] = redpag;
				data[i] = TextUtils.join("-", values);
			}
			bestTime = best_time.getText().toString();
			// Checks run after the group strings are built, so a failed check just returns and
			// leaves the button clickable.
			if (TextUtils.isEmpty(bestTime)) {
				Toast.makeText(this, "请选择送货时间", Toast.LENGTH_SHORT).show();
					return;
			} 
			ziti = tx_quzitidian.getText().toString();
			// The placeholder text is set by both load paths and replaced only by a delivery
			// result in onActivityResult, so seeing it means no option was chosen.
			if (ziti.equals("请选择快递方式")) {
				Toast.makeText(this, "请选择快递方式", Toast.LENGTH_SHORT).show();
				return;
			}
			if (order_postscript.getText() != null && !order_postscript.getText().toString().trim().equals("")) {
				params.put("postscript",order_postscript.getText().toString().trim());
			}
			params.put("user_id", User.getuser().getUserid());
			params.put("shouhuo_type", shouhuo_type);
			params.put("consignee", consignee);
			params.put("tel", tel);
			params.put("district", district);
			// The address sent is ziti, the text read from tx_quzitidian.
			params.put("address", ziti);
			params.put("best_time", bestTime);
			params.put("data", TextUtils.join(";", data));
			params.put("cat", "2");
			// With zero groups nothing is posted and the screen closes.
			if (data.length <= 0) {
				finish();
				return;
			}
			// Disabled to stop repeated submits. Only the fail callback turns it back on, through
			// mHandler on the main thread.
			findViewById(R.id.btn_submit_order).setClickable(false);
			final Runnable resumeClick = new Runnable() {
				@Override
				public void run() {
					View btn = findViewById(R.id.btn_submit_order);
					if (!btn.isClickable()) {
						btn.setClickable(true);
					}
				}
			};
			ServiceUtil.post("order_generate_2.php", params, this, new Callback2() {
				@Override
				public void done(Object obj) {
					Log.d(TAG, "order generate:" + obj.toString());
					JSONObject json = (JSONObject) obj;
					// A res of "false" shows the message and closes. An is_paid of "true" opens
					// Home with current=3. An is_paid of "false" passes the same order fields to
					// GoodsParamsSelect and stores pay_list on the application object. Any other
					// reply does nothing and leaves the button disabled.
					if ("false".equals(json.optString("res"))) {
						Toast.makeText(OrderCheck.this, json.optString("msg"), 3000).show();
						finish();
					}else if("true".equals(json.optString("is_paid"))){
						Toast.makeText(OrderCheck.this, "购买成功！", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(OrderCheck.this, Home.class);
						intent.putExtra("current", 3);
						startActivity(intent);
						finish();
					}else if("false".equals(json.optString("is_paid"))){
						Intent intent = new Intent(OrderCheck.this, GoodsParamsSelect.class);
						if (order_postscript.getText() != null && !order_postscript.getText().toString().trim().equals("")) {
							intent.putExtra("postscript",order_postscript.getText().toString().trim());
						}
						intent.putExtra("user_id", User.getuser().getUserid());
						intent.putExtra("shouhuo_type", shouhuo_type);
						intent.putExtra("consignee", consignee);
						intent.putExtra("tel", tel);
						intent.putExtra("district", district);
						intent.putExtra("address", ziti);
						intent.putExtra("best_time", bestTime);
						intent.putExtra("data", TextUtils.join(";", data));
						application.setPay_list(json.optJSONArray("pay_list"));
						startActivity(intent);
						finish();
					}
				}

				@Override
				public void fail() {
					// 请求失败时恢复提交按钮可点击
					mHandler.post(resumeClick);
				}
			});
			break;
		// The clicked view is one group's invoice row. The two fields are pointed at that row's
		// views so that result code 10 writes back into the same group.
		case R.id.invoice_jump:
			Intent invoiceIntent=new Intent(OrderCheck.this, Invoice.class);
			currentInvoice=(TextView) v.findViewById(R.id.inv_payee);
			fapiao_content = (TextView) v.findViewById(R.id.fapiao_content);
			invoiceIntent.putExtra("content", fapiao_content.getText().toString());
			invoiceIntent.putExtra("current", currentInvoice.getText().toString());
			startActivityForResult(invoiceIntent, 101);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode: 10 comes from the Invoice screen and 11 from
		// the delivery screen.
		switch (resultCode) {
		case 10:
			String lexing=data.getStringExtra("leixing");
			Log.d(TAG,lexing);
			currentInvoice.setText(lexing);
			fapiao_content.setText(data.getStringExtra("content_back"));
			// The key is the inv_payee tag, which getChildView sets to the group's last rec_id.
			// With type A and content B the stored text is "普通发票:A:B".
			fapiaos.put(currentInvoice.getTag().toString(),"普通发票:"+lexing+":"+fapiao_content.getText().toString());
			break;
			
		case 11:
			String kdfs=data.getStringExtra("kdfs");
			String qu=data.getStringExtra("qu");
			tx_quzitidian.setTag(district);
			String date=data.getStringExtra("date");
			best_time.setText(date);
			tx_quzitidian.setText(qu);
			tx_kdk.setText(kdfs);
			consignee=data.getStringExtra("consignee");
			tel=data.getStringExtra("tel");
			district=data.getStringExtra("district");
			address=data.getStringExtra("qu");
			// ziti and address both take the "qu" extra, and submission sends ziti.
			ziti=address;
			shouhuo_type=data.getStringExtra("shouhuo_type");
			break;
		}
	}

	/**
	 * 加载购物车传递过来的购物车id
	 * @param rec_ids
	 * @param params
	 */
	private void buyFromCart(String rec_ids ,AjaxParams params) {
		// The parameter hides the field, so the field keeps the JSON text. If parsing fails, the
		// raw string is sent unchanged.
		try {
			JSONArray recs = new JSONArray(rec_ids);
			String[] ids = new String[recs.length()];
			for (int i = 0; i < recs.length(); i++) {
				ids[i] = recs.optString(i);
			}
			rec_ids = TextUtils.join(",", ids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("rec_id", rec_ids);
		ServiceUtil.post("order_check.php", params, this, new Callback() {
			@Override
			public void done(Object obj) {
				JSONObject json = (JSONObject) obj;
				Log.d(TAG, "buy from cart:" + json.toString());
				// kdfy is replaced below by the summed fee, and yfze by calTotal.
				kdfy.setText(json.optString("shipping_amount"));
				yfze.setText(json.optString("yingfu"));
				// The tag and text are both reset to the placeholder that submission checks for.
				tx_quzitidian.setTag("请选择快递方式");
				tx_quzitidian.setText("请选择快递方式");
				JSONArray arr = new JSONArray();
				JSONObject goods = json.optJSONObject("info");
				Iterator<String> it = goods.keys();
				// Reset before summing so that a refresh does not add the fees twice.
				fee = 0;
				while(it.hasNext()) {
					String brand_name = it.next();
					JSONObject item = goods.optJSONObject(brand_name);
					JSONArray data = item.optJSONArray("data");
					// Each brand can change the pack row's visibility, so the last brand that
					// meets either condition decides. The row shows the response's top-level
					// pack_fee.
					if(! item.optString("pack_fee").equals("0")) {
						bwdfy.setText(json.optString("pack_fee"));
						bwd.setVisibility(View.VISIBLE);
					} else if (json.optString("pack_fee").equals("0")) {
						bwd.setVisibility(View.GONE);
					}
					for(int i = 0;i < data.length();i++) {
						JSONObject good = data.optJSONObject(i);
						// E.g. 3 × 2.50 stores 7.5 under that rec_id.
						prices.put(good.optString("rec_id"), Double.valueOf(good.optString("goods_number"))*Double.valueOf(good.optString("goods_price")));
					}
					// Integer.valueOf needs whole-number text here; text like "5.00" throws
					// NumberFormatException.
					fee += Integer.valueOf(item.optString("shipping_fee"));
					try {
						// The brand name is the key of "info", so it is copied into the item for
						// the group header to show.
						item.putOpt("brand_name", brand_name);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					arr.put(item);
				}
				kdfy.setText(String.valueOf(fee));
				// Sets a numeric total_price before the adapter's rows call calPoints and
				// calTotal, which parse it.
				calPrices();
				orders.setAdapter(new OrdersAdapter(arr, OrderCheck.this));
				// Expects at least one brand in the reply.
				orders.expandGroup(0);
			}
		});
	}
	
	/**
	 * Wraps the application's JSON object as the only goods item of one group. Nothing is shown
	 * when that object is null.
	 */
	private void dirBuy() {
		MyApplication application = (MyApplication) getApplication();
		JSONObject json = application.getObject();
		if (json != null) {
			kdfy.setText(json.optString("shipping_fee"));
			// Here a zero pack fee is matched as "0.00".
			if(!json.optString("pack_fee").equals("0.00")) {
				bwdfy.setText(json.optString("pack_fee"));
				bwd.setVisibility(View.VISIBLE);
			}else {
				bwd.setVisibility(View.GONE);
			}
			tx_quzitidian.setTag("请选择快递方式");
			tx_quzitidian.setText("请选择快递方式");
			JSONArray arr = new JSONArray();
			JSONObject goods = new JSONObject();
			try {
				
				// The total comes straight from the object, not from calPrices. A goods row with
				// quantity 2 to 99 will later replace it through calPrices.
				total_price.setText(json.optString("total_price"));
				goods.put("brand_name", json.optString("brand_name"));
				goods.put("total_price", json.optString("total_price"));
				goods.put("pack_fee", json.optString("pack_fee"));
				JSONArray data = new JSONArray();
				data.put(json);
				goods.put("data", data);
				goods.put("shipping_fee", json.optString("shipping_fee"));
				goods.put("pay_points", json.optString("pay_points"));
				goods.put("bonus", json.optString("bonus"));
				arr.put(goods);
				orders.setAdapter(new OrdersAdapter(arr, this));
				orders.expandGroup(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// calPrices is not called, since prices is empty on this path.
			calTotal();
		}
	}

	/**
	 * 总商品金额计算
	 */
	private void calPrices() {
		// Adds every stored subtotal, e.g. 7.5 + 12 shows "19.50", then recomputes the amount
		// payable.
		double price = 0d;
		Iterator<Double> it = prices.values().iterator();
		while (it.hasNext()) {
			price += it.next();
		}
		total_price.setText(df.format(price));
		calTotal();
	}

	/**
	 * 红包计算
	 */
	private void calRedpags() {
		// Integer sum of red packets, shown in xfhb, which calTotal parses as an int.
		int total = 0;
		Iterator<Integer> it = redpags.values().iterator();
		while(it.hasNext()) {
			total += it.next();
		}
		xfhb.setText(String.valueOf(total));
		calTotal();
	}

	/**
	 * 积分计算
	 */
	private void calPoints() {
		// Points are summed, then divided by 100 for display: 250 points show "2.5".
		int total = 0;
		Iterator<Integer> it = points.values().iterator();
		while (it.hasNext()) {
			total += it.next();
		}
		xfjf.setText(String.valueOf(total * 1f/100));
		// Only warns when the points are worth more than the goods total, e.g. 350 points against
		// 3.00; the value is not capped.
		if (total > Double.valueOf(total_price.getText().toString()) * 100) {
			Toast.makeText(this, "请注意，您使用的积分已超过商品总额！", 2000).show();
		}
		calTotal();
	}

	/**
	 * 应付金额计算
	 */
	private void calTotal() {
		// Every footer field read here must hold numeric text, which initFooter, the loaders and
		// the other cal methods provide.
		double total = Double.valueOf(total_price.getText().toString());
		double points = Double.valueOf(xfjf.getText().toString());
		double pack_fee=0.00000;
		// The pack fee counts only while the pack row is visible.
		if(bwd.getVisibility()!=View.GONE) {
			pack_fee= Double.valueOf(bwdfy.getText().toString());
		}else {
			pack_fee=0.0d;
		}
		int redpags = Integer.valueOf(xfhb.getText().toString());
		double shipping = Double.valueOf(kdfy.getText().toString());
		// Goods minus points minus red packets, plus shipping and pack fee, floored at zero. 19.50
		// − 2.5 − 1 + 5 + 0 gives "21.00".
		double result = total - points -redpags + shipping + pack_fee;
		if (result < 0) {
			result = 0;
		}
		yfze.setText(df.format(result));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication application = (MyApplication) getApplication();
		// Clears the date and address choices kept on the application object so that the next
		// order screen starts without them.
		if (application.getDate() != null) {
			application.setDate(null);
			application.setSeleTime(null);
			application.setDateIndex(0);
		}
		if (application.getAddress() != null) {
			application.setAddress(null);
			application.setTel(null);
			application.setName(null);
			application.setAddressId(null);
			application.setType(null);
		}
	}

	 /**
	  * Runs on a background thread. It ticks once a second while countdown is positive and noCilck
	  * is true, posting each label update to the main thread.
	  */
	 class ClassCut implements Runnable {
		@Override
		public void run() {
			while (countdown > 0&&noCilck) {
				countdown--;
				// 发送消息更新UI。
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Reads countdown when the post runs, not when it was posted.
						order_check_but_imageView.setText(countdown + "");
						order_check_but_imageView.setEnabled(false);
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Restores the label and the button after the loop ends, whether it ran out or noCilck
			// was cleared.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					order_check_but_imageView.setText("获取短信验证码");
					order_check_but_imageView.setEnabled(true);
				}
			});
			// Reset so that the next press counts down from 60 again.
			countdown = 60;
		}
	}
	
	/**
	 * Each group is a brand JSON object with a "data" array of goods. The children are those goods
	 * plus one footer row per group holding points, red packets, invoice and note.
	 */
	private class OrdersAdapter implements ExpandableListAdapter {
		
		private Context context;
		private JSONArray data;
		public OrdersAdapter(JSONArray arr, Context context) {
			this.data = arr;
			this.context = context;
		}

		/**
		 * Observers are not kept, so the list is never told about data changes.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public int getGroupCount() {
			return data.length();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The +1 is the footer row that follows the goods.
			return data.optJSONObject(groupPosition).optJSONArray("data").length() + 1 ;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return data.opt(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return data.optJSONObject(groupPosition).optJSONArray("data").optJSONObject(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Group 0, child 3 gives 103. hasStableIds returns false, so these ids are not relied
			// on.
			return (groupPosition + 1) * 100 + childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.orders_brand_list, null);
			}
			TextView brand_name = (TextView) convertView.findViewById(R.id.brand_name);
			JSONObject item = (JSONObject) getGroup(groupPosition);
			TextView price = (TextView) convertView.findViewById(R.id.price);
			price.setText(item.optString("total_price"));
			brand_name.setText(item.optString("brand_name"));
			ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
			if (isExpanded) {
				arrow.setImageResource(R.drawable.btn_arrow_selected);
			} else {
				arrow.setImageResource(R.drawable.btn_arrow_normal);
			}
			convertView.setTag("group" + groupPosition);
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			final JSONObject brand = (JSONObject) getGroup(groupPosition);
			if (childPosition == getChildrenCount(groupPosition) - 1) {
					// Takes the last goods item, whose rec_id keys this group in the points,
					// redpags and fapiaos maps.
					final JSONObject item = (JSONObject) getChild(groupPosition, childPosition - 1);
					View view = LayoutInflater.from(context).inflate(R.layout.orders_goods_footer, null);
					view.setTag("group_footer_" + groupPosition);
					final TextView bonus = (TextView) view.findViewById(R.id.bonus);
					final TextView shipping_fee = (TextView) view.findViewById(R.id.shipping_fee);
					TextView text1 = (TextView) view.findViewById(R.id.text1);
					final TextView pack_fee=(TextView) view.findViewById(R.id.pack_fee);
					final LinearLayout gone = (LinearLayout) view.findViewById(R.id.gone);
					final ImageView img1 = (ImageView) view.findViewById(R.id.img1);
					// The activity keeps only the newest note field. The text of the previous one
					// is copied over first, so a row that is rebuilt keeps what the user typed,
					// and submission reads this field.
					EditText note = (EditText) view.findViewById(R.id.order_postscript);
					if (order_postscript != null) {
						note.setText(order_postscript.getText());
					}
					order_postscript = note;
					if (User.getuser().getBonus_num() != null) {
						text1.setText("（单次购买最多使用￥" + User.getuser().getBonus_num() + ")");
					} else {
						text1.setText("（单次购买最多使用￥0)");
					}
					// The pack fee row and its image are hidden when pack_fee reads "0" or "0.00";
					// otherwise the fee is shown.
					if (brand.optString("pack_fee").equals("0")) {
						gone.setVisibility(View.GONE);
						img1.setVisibility(View.GONE);
					} else if(brand.optString("pack_fee").equals(0)) {
						gone.setVisibility(View.GONE);
						img1.setVisibility(View.GONE);
					} else if (brand.optString("pack_fee").equals("0.00")) {
						gone.setVisibility(View.GONE);
						img1.setVisibility(View.GONE);
					} else {
						gone.setVisibility(View.VISIBLE);
						img1.setVisibility(View.VISIBLE);
						pack_fee.setText(brand.optString("pack_fee"));
					}
					TextView pay_points = (TextView) view.findViewById(R.id.pay_points);
					String pay_point = brand.optString("pay_points");
					pay_points.setText(pay_point);
					TextView kdy = (TextView) view.findViewById(R.id.kdy);
					try {
						// Shows the points' money value, e.g. "250" gives "2.50"; text that is not
						// an integer shows "0".
						kdy.setText(df.format(Integer.valueOf(pay_point) /100.0));
					}catch (NumberFormatException e) {
						kdy.setText("0");
					}
					final EditText point = (EditText) view.findViewById(R.id.point);
					// Restores the value that the watcher stored on the brand. It is set before
					// the watcher is attached, so it does not trigger calPoints.
					point.setText(brand.optString("use_points", "0"));
					if("0".equals(pay_point)) {
						point.setEnabled(false);
					}
					final String rec_id = item.optString("rec_id");
					// Seeds 0 so that submission and calPoints find an entry for this group.
					if (!points.containsKey(rec_id)) {
					points.put(rec_id, 0);
					}
					// The tag marks that the watcher is attached, so it is not added twice.
					if (point.getTag() == null) {
						point.setTag(true);
						point.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start, int before,int count) {
								
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count,int after) {
								
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								String str = s.toString();
								// Empty text counts as 0 points. Non-empty text that is not all
								// digits is ignored and the previous value stays.
								if (TextUtils.isEmpty(str) || !TextUtils.isDigitsOnly(str)) {  
									if (str.equals("")) {
										points.put(item.optString("rec_id"), 0);
										calPoints();
									}
								} else {
									int value = Integer.valueOf(str);
									points.put(item.optString("rec_id"), value);
									calPoints();
									try {
										// Stored on the brand so that a rebuilt row shows the same
										// number.
										brand.putOpt("use_points", str);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if( Double.valueOf(yfze.getText().toString()) == 0.0d) {
									}
								}
							}
						});
					}
					
					final EditText redpag = (EditText) view.findViewById(R.id.redpag);
					redpag.setText(item.optString("red_pag", "0"));
					// Three parents up is the red packet container that checkRedpag may hide and
					// reset.
					checkRedpag(brand.optDouble("total_price"), (View) redpag.getParent().getParent().getParent());
					int redpag_value = Integer.valueOf(redpag.getText().toString());
					// Only the first build of this row seeds the map and recomputes; later builds
					// keep the stored count.
					if (!redpags.containsKey(rec_id)) {
						redpags.put(rec_id, redpag_value);
						calRedpags();
					}
					final ImageView redpag_plus = (ImageView) view.findViewById(R.id.redpag_plus);
					final ImageView redpag_reduce = (ImageView) view.findViewById(R.id.redpag_reduce);
					redpag_plus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int value = Integer.valueOf(redpag.getText().toString());
							// Stops at the user's Bonus_num cap (0 if null) or at the group's
							// bonus value, and refuses when the amount payable is already 0. Both
							// values must be integer text.
							if(value == (User.getuser().getBonus_num() != null ? Integer.valueOf(User.getuser().getBonus_num()) : 0) || value == Integer.valueOf(bonus.getText().toString())) {
								return;
							}
							if(Double.valueOf(yfze.getText().toString()) == 0) {
								Toast.makeText(context, "总金额为０", Toast.LENGTH_SHORT).show();
								return;
							}
							// The map and totals are updated before the field text.
							value ++;
							redpags.put(item.optString("rec_id"), value);
							try {
								item.putOpt("red_pag", String.valueOf(value));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							calRedpags();
							
							redpag.setText(String.valueOf(value));
						}
					});
					redpag_reduce.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int value = Integer.valueOf(redpag.getText().toString());
							// Never goes below 0.
							if (value != 0) {
								value --;
								try {
									item.putOpt("red_pag", String.valueOf(value));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								redpags.put(item.optString("rec_id"), value);
								calRedpags();
							} else return;
							redpag.setText(String.valueOf(value));
						}
					});
					RelativeLayout invoice_jump=(RelativeLayout) view.findViewById(R.id.invoice_jump);
					TextView  currentInvoice=(TextView) view.findViewById(R.id.inv_payee);
					// The tag tells onActivityResult which group key receives the invoice.
					currentInvoice.setTag(item.optString("rec_id"));
					invoice_jump.setOnClickListener(OrderCheck.this);
					shipping_fee.setTag("fee_"+groupPosition);
					shipping_fee.setText(brand.optString("shipping_fee"));
					
					bonus.setText(brand.optString("bonus"));
					pay_points.setText(brand.optString("pay_points"));
					// The first build stores the default "个人". A stored "普通发票:A:B" is split at its
					// last colon after the 5-character prefix, giving type "A" and content "B".
					if (!fapiaos.containsKey(rec_id)) {
						fapiaos.put(rec_id, "个人");
					}else if (fapiaos.get(rec_id).startsWith("普通发票:")) {
						String f = fapiaos.get(rec_id);
						currentInvoice.setText(f.substring(5, f.lastIndexOf(':')));
						((TextView) view.findViewById(R.id.fapiao_content)).setText(f.substring(f.lastIndexOf(':') + 1));
					}
					return view;
			} else {
				JSONObject item = (JSONObject) getChild(groupPosition, childPosition);
				View view = LayoutInflater.from(context).inflate(R.layout.orders_goods_list, null);
				TextView goods_name = (TextView) view.findViewById(R.id.goods_name);
				ImageView goods_img = (ImageView) view.findViewById(R.id.goods_img);
				TextView goods_price = (TextView) view.findViewById(R.id.goods_price);
				TextView goods_spec = (TextView) view.findViewById(R.id.goods_spec);
				TextView goods_num = (TextView) view.findViewById(R.id.goods_num);
				goods_name.setText(item.optString("goods_name"));
				// FinalBitmap loads the thumbnail into the ImageView.
				finalBitmap.display(goods_img, item.optString("goods_thumb"));
				goods_price.setText(item.optString("goods_price"));
				goods_spec.setText(item.optString("goods_attr"));
				goods_num.setText(item.optString("goods_number"));
				int goodnum=Integer.valueOf(item.optString("goods_number"));
				// Only quantities from 2 to 99 update prices here, and calPrices then rewrites
				// total_price; quantity 1 relies on the entry from buyFromCart.
				if(goodnum<=99 && goodnum!=1) {
					prices.put(item.optString("rec_id"), goodnum*Double.valueOf(item.optString("goods_price")));
					calPrices();
				}
				return view;
			}
		}
		
		/**
		 * 使用红包判断
		 * @param goods_price
		 * @param parent
		 */
		private void checkRedpag(double goods_price, View parent) {
			// Hides the red packet container and sets it to 0 when the group total is below the
			// user's Bonus_total, e.g. 80 against 100. With no Bonus_total it stays visible.
			if(User.getuser().getBonus_total() != null && goods_price < Integer.parseInt(User.getuser().getBonus_total())) {
				parent.setVisibility(View.GONE);
				((TextView) parent.findViewById(R.id.redpag)).setText("0");
				calRedpags();
			} else {
				parent.setVisibility(View.VISIBLE);
			}
		}
		/**
		 * 邮费计算
		 * @param total_price
		 * @param brand
		 * @param tv
		 */
		private void changeShoppingfee(double total_price, JSONObject brand,TextView tv) {
			// Fee is "5" when the total is below the user's Shipping_total, otherwise "0.00". It
			// is stored on the brand and also shown in tv and kdfy when tv is given.
			String fee = "0.00";
			if (User.getuser().getShipping_total() != null) {
				if (total_price < Integer.parseInt(User.getuser().getShipping_total())) {
					fee = "5";
				} 
			}
			try {
				brand.putOpt("shipping_fee", fee);
				if (tv != null) {
					tv.setText(fee);
					kdfy.setText(fee);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 改变产品数目
		 * @param value
		 * @param item
		 */
		private void changeNumber(int value,JSONObject item) {
			// Updates goods_number locally, then posts the new quantity; the reply is ignored.
			try {
				item.putOpt("goods_number", value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AjaxParams params = new AjaxParams();
			params.put("user_id", User.getuser().getUserid());
			params.put("number", String.valueOf(value));
			params.put("rec_id", item.optString("rec_id"));
			ServiceUtil.post("change_goods_number.php", params, context, new Callback() {
				@Override
				public void done(Object obj) {
				}
			});
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEmpty() {
			return data.length() == 0;
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {
			// Both combined-id methods return 0 for every id.
			return 0;
		}

		@Override
		public long getCombinedGroupId(long groupId) {
			return 0;
		}
	}
}
