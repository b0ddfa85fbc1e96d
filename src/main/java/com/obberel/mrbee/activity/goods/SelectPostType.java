/*
 * Lets the user choose between collecting an order at a pickup point ("dsd") and delivery to a
 * home address ("shsm"), and pick a delivery date, then returns the choice to the caller with
 * result code 11. The current choice lives in instance fields and is mirrored into MyApplication,
 * which carries it between visits. onCreate snapshots the application's values into the last*
 * fields so that onBackPressed can put them back. startData fills both panels from the server,
 * clicks and onActivityResult switch modes or open sub-screens, and the confirm button validates
 * the fields before finishing.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.utils.MyApplication;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.MyDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择自提点或者送货到门
 */
public class SelectPostType extends Activity implements View.OnClickListener {
	private RelativeLayout xz_layout, wxz_layout, courierlayout,
			re_courierlayout,shsm_layout;//是否选中自提点  shsm_layout 上门自提布局
	private ImageView timer, xz, wxz;// 时间选择,送货方式安选项
	public String kdfs;// 快递方式（自提点或者送货上门）
	private TextView kdkzt, dsdzt, tx_addres,tishi,shsm_layout_textname,shsm_layout_text_phone,shsm_layout_text_dz;//tishi 收货地址为空时显示
	/**
	 * On confirm this only decides which label becomes kdfs (false gives the pickup label, true
	 * the home label); shouhuo_type decides the type that is sent.
	 */
	private boolean flag = false;// 判断是否选择自提点或者送货上门,默认选择自提点
	private int width, height;// 屏幕的宽高
	private RelativeLayout re_hidden;
	private TextView textview4, textview5, tx_date;// 收件人、电话号码
	private SharedPreferences preferences_mode;
	private List list_big, list_little;
	
	private ListView areaRadioListView;// 日期List
	/**
	 * adress, consignee, tel, district and shouhuo_type form the pending order that the confirm
	 * button sends; dsd(), shsm(), the mode clicks and onActivityResult each overwrite them
	 * together.
	 */
	private String adress, consignee, tel,shouhuo_type, zitiTel,ztQu, ztAddress,shsmQu;
	                                                            //shouhuo_type  用来保存传递给确认订单时，判断是自提还是送货上门
                                  //ztQu用pop中的地址信息  ztAddress地址  zitiTel联系电话
	private MyDialog dialogView;
	
	/**
	 * Snapshot of the MyApplication values as they were when the screen opened; onBackPressed
	 * writes them back, so leaving without confirming undoes changes made here. lastZitiTel is
	 * only filled later, in startData, for a stored pickup choice.
	 */
	private String lastAddress,lastName,lastTel,lastType,lastDate,lastZitiTel,lastAddressId,lastDis;//之前选定的收货方式
	private int lastDateIndex;
	private SimpleDateFormat sdf;
	
	private MyApplication application;

	private ArrayList<String> dates;
	/**
	 * While true, the confirm button appends a default marker to the date; only picking a date in
	 * the dialog clears it.
	 */
	private boolean isMoRen=true;//是否是默认日期
	private String date;
	private String district;//区的信息
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_post_type);
		application=(MyApplication) getApplication();
		date=application.getDate();
		isMoRen=date==null;// 之前选过的日期不是默认日期
	 	shouhuo_type="dsd";//初始选定为自提点
		 preferences_mode=getSharedPreferences("last_receiving_mode", Context.MODE_PRIVATE);
		 String[] big = { "1", "3", "5", "7", "8", "10", "12" };
		 String[] little = { "4", "6", "9", "11" };
		 list_big=Arrays.asList(big);//大小月初始化
		 list_little = Arrays.asList(little);
		 // Dates are stored and looked up as text with this pattern, so the dialog list and the
		 // stored date must use the same format for indexOf to match.
		 sdf = new SimpleDateFormat("yyyy-MM-dd");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		
		tx_date = (TextView) findViewById(R.id.tx_date);
		// Without a stored date the default is today before noon and tomorrow from noon on: at
		// 11:59 the field shows today's date, at 12:00 tomorrow's.
		if(date==null){
		Time time=new Time();
		time.setToNow();
		if(time.hour<12){
			Calendar cal2 = Calendar.getInstance();
			cal2.add(Calendar.DATE, +0);
			tx_date.setText(sdf.format(cal2.getTime()));
		}else{
			Calendar cal1 = Calendar.getInstance();
			cal1.add(Calendar.DATE, +1);
			tx_date.setText(sdf.format(cal1.getTime()));
		}
		}else{
			tx_date.setText(date);
		}
		timer = (ImageView) findViewById(R.id.timer);
		timer.setOnClickListener(this);
		xz_layout = (RelativeLayout) findViewById(R.id.xz_layout);
		xz_layout.setOnClickListener(this);
		wxz_layout = (RelativeLayout) findViewById(R.id.wxz_layout);
		wxz_layout.setOnClickListener(this);
		courierlayout = (RelativeLayout) findViewById(R.id.courierlayout);
		courierlayout.setOnClickListener(this);
		re_courierlayout = (RelativeLayout) findViewById(R.id.re_courierlayout);
		re_courierlayout.setOnClickListener(this);
		xz = (ImageView) findViewById(R.id.xz);
		kdkzt = (TextView) findViewById(R.id.kdkzt);
		wxz = (ImageView) findViewById(R.id.wxz);
		dsdzt = (TextView) findViewById(R.id.dsdzt);
		tx_addres = (TextView) findViewById(R.id.tx_addres);
		tishi=(TextView)findViewById(R.id.tishi);
		textview4 = (TextView) findViewById(R.id.textView4);
		textview5 = (TextView) findViewById(R.id.textView5);
		re_hidden = (RelativeLayout) findViewById(R.id.re_hidden);
		re_hidden.setOnClickListener(this);
		findViewById(R.id.iv_toback).setOnClickListener(this);
		findViewById(R.id.iv_yes).setOnClickListener(this);
		findViewById(R.id.img_ztinformation).setOnClickListener(this);
		 shsm_layout= (RelativeLayout)findViewById(R.id.shsm_layout);
		 shsm_layout_textname=(TextView)findViewById(R.id.shsm_layout_textname);
		 shsm_layout_text_phone=(TextView)findViewById(R.id.shsm_layout_text_phone);
		 shsm_layout_text_dz=(TextView)findViewById(R.id.shsm_layout_text_dz);
	
			if(application.getDate()!=null){
		    	lastDate=application.getDate();//记录上次的日期
		    	lastDateIndex=application.getDateIndex();
			}
			if(application.getType()!=null){//记录上次保存的信息
				lastAddress=application.getAddress();
				lastName=application.getName();
				lastTel=application.getTel();
				lastDis=application.getDistrict();
				lastType=application.getType();
				// A stored home-delivery choice is shown selected before the server reply arrives;
				// lastAddressId is kept only in this case, and onBackPressed uses its presence to
				// tell the two modes apart.
				if(application.getType().equals("shsm")){
					lastAddressId=application.getAddressId();
					Resources res=getResources();
					Drawable drawable_n=res.getDrawable(R.drawable.pop_radio_normal);
					Drawable drawable=res.getDrawable(R.drawable.pop_radio_selected);
					wxz.setImageDrawable(drawable);
					xz.setImageDrawable(drawable_n);
				}
			}
			
		startData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 渲染数据
	private void startData() {
		// The reply's dsd and shsm objects are the pickup point and the home address, and its
		// consignee and tel are the recipient; a choice already stored in MyApplication wins over
		// these defaults.
		ServiceUtil.afinalHttpGetArray("shouhuo_type_choose.php?user_id="
				+ User.getuser().getUserid(), new Callback() {

			@Override
			public void done(Object obj) {
				JSONObject json = (JSONObject) obj;
				JSONObject dsd = json.optJSONObject("dsd");
				JSONObject shsm = json.optJSONObject("shsm");
				textview4.setText(json.optString("consignee"));
				textview5.setText(json.optString("tel"));
				// With a stored choice, that mode is restored and the other panel is filled from
				// the server, so switching modes still has something to show.
				if(application.getType()!=null){//判断是上次填写的还是累加上次的
					if(application.getType().equals("shsm")){
						shsm(application.getAddress(), application.getTel(), application.getName(),application.getDistrict(), application.getType());
					if(dsd!=null){
						tx_addres.setText("地址：" + dsd.optString("address")
								+ "\n电话：" + dsd.optString("tel")); 
						ztQu=dsd.optString("district");
						ztAddress=dsd.optString("address");
						zitiTel=dsd.optString("tel");
						textview4.setText(json.optString("consignee"));
						textview5.setText(json.optString("tel"));
						}
					}
					else if(application.getType()!=null&&application.getType().equals("dsd")){
						lastZitiTel=application.getZitiTel();
						dsd(application.getAddress(), application.getZitiTel(), application.getTel(), application.getName(), application.getDistrict(),application.getType());
						 moren(shsm);
						 application.setAddressId(null);//修改自提点时，将上次的地址id置空
					}
				}else{
				// No stored choice: pickup is preferred when the server has a point, and its
				// recipient is saved as the application's name and tel; home delivery is selected
				// only when no pickup point exists.
				if (dsd != null) {
					application.setName(json.optString("consignee"));
					application.setTel( json.optString("tel"));
					dsd(dsd.optString("address"), dsd.optString("tel"),
							json.optString("tel"),
							json.optString("consignee"),
							dsd.optString("district"),
							dsd.optString("shouhuo_type"));
					moren(shsm);
				}else if(shsm != null){//如果自提点为空，就显示上门自提
					application.setAddressId(shsm.optString("address_id"));//更新application的addressId
					application.setShownAddressId(shsm.optString("address_id"));//之前展示的
					shsm(shsm.optString("address"), shsm.optString("tel"),shsm.optString("consignee"),shsm.optString("district"),shsm.optString("shouhuo_type"));
				}
			}}

		}, this);

	}
	
	/**
	 * Selects home delivery on screen and makes the given address the pending order; the recipient
	 * row is hidden because the home address carries its own name and phone.
	 */
	private void shsm(String address,String tel,String consignee,String district,String shouhuo_type){
		chooseAddress();
		tishi.setVisibility(View.GONE);
		shsm_layout.setVisibility(View.VISIBLE);
		shsm_layout_text_dz.setText(address);
		shsm_layout_text_phone.setText(tel);
		shsm_layout_textname.setText(consignee);
		flag = true;
		this.adress=address;
		this.consignee=consignee;
		this.tel=tel;
		this.district=district;
		this.shouhuo_type=shouhuo_type;
		re_hidden.setVisibility(View.GONE);
		shsmQu=district;
	}
	
	/**
	 * Selects pickup and makes the given point the pending order; ziti is the point's phone shown
	 * in the address text, tel is the recipient's phone, and ztQu, ztAddress and zitiTel keep the
	 * point so a later pickup click can restore it.
	 */
	private void dsd(String address,String ziti,String tel,String consignee,String district,String shouhuo){
		chooseZiTi();
		textview4.setText(consignee);
		textview5.setText(tel);
		tx_addres.setText("地址：" + address
				+ "\n电话：" + ziti);
		flag = false;
		this.adress=address;
		this.consignee=consignee;
		this.tel=tel;
		this.district=district;
		this.shouhuo_type=shouhuo;
		re_hidden.setVisibility(View.VISIBLE);
		ztQu=district;
		ztAddress=address;
		zitiTel=ziti;
	}
	
	private void moren(JSONObject shsm){//显示默认的上门收货地址，为空时显示提示
		// Unlike shsm() this leaves the pending order and flag untouched, so the address only
		// becomes the order when the home panel is clicked.
		if (shsm != null) {
			tishi.setVisibility(View.GONE);
			shsm_layout.setVisibility(View.VISIBLE);
			shsm_layout_text_dz.setText(shsm.optString("address"));
			shsm_layout_text_phone.setText(shsm.optString("tel"));
			shsm_layout_textname.setText(shsm.optString("consignee"));
			shsmQu=shsm.optString("district");
			application.setShownAddressId(shsm.optString("address_id"));
			
			
			} else {
				tishi.setVisibility(View.VISIBLE);//默认的那个背景图片
				shsm_layout.setVisibility(View.GONE);
			}
	}

	private void  setDate(){	
		// Rebuilt each time the dialog opens, so the list follows the current hour.
		dates = new ArrayList<String>();
		Calendar cal1 = Calendar.getInstance();
		Time time=new Time();//当前系统时间
		time.setToNow();
		if(time.hour<12){
			cal1.add(Calendar.DATE, +0);
			dates.add(sdf.format(cal1.getTime()));
		}
		// Before noon the list starts with today and holds 8 dates; from noon on it starts with
		// tomorrow and holds 7, so the same saved index points at a different day depending on the
		// hour (the dialog finds a stored date by its text).
		for(int i = 0; i < 7; i++) {
			cal1.add(Calendar.DATE, 1);
        	dates.add(sdf.format(cal1.getTime()));
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_toback://返回按钮
			onBackPressed();break;
		// 点击自提点列表
		case R.id.courierlayout:
			chooseZiTi();
			Intent intent2 = new Intent(SelectPostType.this,
					GoodsPointManagementActivity.class);
			startActivityForResult(intent2, 101);
			break;
			// 确定按钮
		case R.id.iv_yes: 
			 Intent intent=new Intent();
			 if(shouhuo_type.equals("dsd")&&(consignee==null||tel==null)){//自提并且未修改收货人信息时，采用默认信息
				 consignee=textview4.getText().toString().trim();
				 tel=textview5.getText().toString().trim();
			 }
			 if(flag==false){
				 kdfs=kdkzt.getText().toString();//自提点
			 }else {
				 kdfs=dsdzt.getText().toString();//送货上门
			}		
			 // Confirm only goes through when every value is non-empty; otherwise a toast asks for
			 // complete details and the screen stays open.
			 if(adress!=null&&!adress.equals("")&&kdfs!=null&&!kdfs.equals("")&&consignee!=null&&!consignee.equals("")&&
					 tel!=null&&!tel.equals("")&&district!=null&&!district.equals("")&&shouhuo_type!=null
					 &&!shouhuo_type.equals("")&&tx_date.getText().toString()!=null&&!tx_date.getText().toString().equals("")){
				
				 intent.putExtra("qu", adress);
					intent.putExtra("kdfs", kdfs);
					intent.putExtra("consignee", consignee);
					intent.putExtra("tel", tel);
					intent.putExtra("district", district);//区
					intent.putExtra("shouhuo_type", shouhuo_type);
					// A date never picked in the dialog is sent with the default marker appended
					// after two spaces.
					if(isMoRen)
					intent.putExtra("date", tx_date.getText().toString()+"  (默认)");
					else intent.putExtra("date", tx_date.getText().toString());
					SelectPostType.this.setResult(11, intent);
					SelectPostType.this.finish();
				 
			 }else{
				 Toast.makeText(SelectPostType.this, "请完善收货信息", 3000).show();
			 }
			break;
		case R.id.img_ztinformation:
			Intent intentzt=new Intent(SelectPostType.this,ZtInformation.class);
			startActivity(intentzt);
			break;
			// 点击送货到门时
		case R.id.wxz_layout:
			chooseAddress();
			// The hint is visible only when there is no home address, so the click opens the
			// address screen; otherwise the displayed address becomes the pending order and is
			// saved to the application.
			if(tishi.getVisibility()==View.VISIBLE){
			Intent intent3 = new Intent(SelectPostType.this,
					GoodsDeliverymanagement.class);
			startActivityForResult(intent3, 102);
			}else{//记录上门自提的信息
				shouhuo_type="shsm";
				adress=shsm_layout_text_dz.getText().toString();
				tel=shsm_layout_text_phone.getText().toString();
				consignee=shsm_layout_textname.getText().toString();
				district=shsmQu;
				application.setType(shouhuo_type);
				application.setName(consignee);
				application.setTel(tel);
				application.setAddress(adress);
				application.setDistrict(district);
			}
			break;
			// 送货到门
		case R.id.re_courierlayout:
			chooseAddress();
			Intent intent4 = new Intent(SelectPostType.this,
					GoodsDeliverymanagement.class);
			startActivityForResult(intent4, 102);
			break;
		case R.id.xz_layout://点击自提时  整个布局
			chooseZiTi();
			// The placeholder text means no pickup point is set (case 101 writes it when none came
			// back), so the list opens; otherwise the remembered point and the recipient on screen
			// become the pending order.
			if(tx_addres.getText().toString().equals("请选择自提点地址")){//尚未选择自提点时打开自提点列表
				Intent intent6 = new Intent(SelectPostType.this,
						GoodsPointManagementActivity.class);
				startActivityForResult(intent6, 101);
				 
			}else{
				shouhuo_type="dsd";
				 consignee=textview4.getText().toString().trim();
				 tel=textview5.getText().toString().trim();
				 district=ztQu;
				 adress=ztAddress;
				 application.setType(shouhuo_type);
				 application.setName(consignee);
				 application.setTel(tel);
				 application.setZitiTel(zitiTel);
				 application.setAddress(adress);
				 application.setDistrict(district);
				 application.setAddressId(null);
			}
			break;
		// 修改收件人信息
		case R.id.re_hidden:
			Intent intent5 = new Intent(SelectPostType.this,
					ModifyTheUser.class);
			intent5.putExtra("name", textview4.getText().toString().trim());
			intent5.putExtra("tel", textview5.getText().toString().trim());
			startActivityForResult(intent5, 100);
			break;
		case R.id.timer://送货时间
		    setDate();
		    String[] strDate=new String[dates.size()];
		    for(int j=0;j<dates.size();j++){
		    		strDate[j]=dates.get(j); 	
		    }		    
		    	// Seeding with the place of the date stored in the application makes the previously
		    	// picked date appear checked when the dialog reopens, whatever the hour.
		    	RadioOnClick ra=new RadioOnClick(application.getDate()!=null?dates.indexOf(application.getDate()):application.getDateIndex());
		    	// If the stored date is no longer in today's list, indexOf gives -1 and the dialog
		    	// opens with no row checked.
		    	AlertDialog.Builder builder = new AlertDialog.Builder(SelectPostType.this).setSingleChoiceItems(strDate, ra.getIndex(),ra);
		        AlertDialog dialog = builder.create();
		        areaRadioListView=dialog.getListView();
				dialog.show();
			
			break;
		}

	}

	// 点击自提时  根据上次选定的方式修改布局
	private void chooseZiTi() {
		// Only swaps the radio images, flag and recipient row; shouhuo_type and the pending order
		// stay as they were, so callers set those themselves.
		Resources res=getResources();
		Drawable drawable_n=res.getDrawable(R.drawable.pop_radio_normal);
		Drawable drawable=res.getDrawable(R.drawable.pop_radio_selected);
		xz.setImageDrawable(drawable);
		wxz.setImageDrawable(drawable_n);
		flag = false;
		re_hidden.setVisibility(View.VISIBLE);
		
	}
	
	// 点击送货到门时  根据上次选定的方式修改布局
		private void chooseAddress() {
			// Mirror of chooseZiTi for home delivery, with the same limits.
			Resources res=getResources();
			Drawable drawable_n=res.getDrawable(R.drawable.pop_radio_normal);
			Drawable drawable=res.getDrawable(R.drawable.pop_radio_selected);
			wxz.setImageDrawable(drawable);
			xz.setImageDrawable(drawable_n);
			flag = true;
			re_hidden.setVisibility(View.GONE);
			
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the result code rather than the request code, so each sub-screen is
		// recognised by the code it returns: 10 recipient, 100 a flag, 101 pickup point, 201 home
		// address.
		switch (resultCode) {
		// 修改收件人信息
		case 10:
			consignee=data.getStringExtra("consignee");
			textview4.setText(data.getStringExtra("consignee"));
			tel=data.getStringExtra("tel");
			textview5.setText(data.getStringExtra("tel"));
			application.setTel(tel);
			application.setName(consignee);
			break;
		case 100:
			// A missing flag extra reads as 2; each branch only re-highlights a mode that is
			// already the pending type, and no order field changes.
			if (data.getIntExtra("flag", 2) == 1) {
				if(shouhuo_type.equals("dsd"))
					chooseZiTi();
			} else if (data.getIntExtra("flag", 2) == 2) {
				if(shouhuo_type.equals("shsm"))
					chooseAddress();
			}
			
			break; 
			// 更改地址
		case 101:
			shouhuo_type="dsd";
			adress=data.getStringExtra("address");// 自提点
			district=data.getStringExtra("district");
			ztQu=district;
			// The pickup recipient is the one on screen, as the application copy below.
			consignee=textview4.getText().toString().trim();
			tel=textview5.getText().toString().trim();
			// A null address leaves the placeholder text, so the next pickup click reopens the
			// list; the application is updated anyway, storing the null address.
			if(adress==null){
				tx_addres.setText("请选择自提点地址");
			}else{
			tx_addres.setText("地址：" + data.getStringExtra("address")
					+ "\n电话：" + data.getStringExtra("tel"));
			ztAddress=data.getStringExtra("address");
			zitiTel=data.getStringExtra("tel");
			}
			application.setAddress(data.getStringExtra("address"));
			application.setZitiTel(data.getStringExtra("tel"));
			application.setTel(textview5.getText().toString().trim());
			application.setName(textview4.getText().toString().trim());
			application.setType(shouhuo_type);
			application.setDistrict(district);
			application.setAddressId(null);//修改自提点时，将上次的地址id置空
			break;
			// 填写上门收货信息
		case 201:
			// The new home address becomes both the pending order and the shown panel, which
			// replaces the hint; the application's address id is left as it was.
			shouhuo_type="shsm";
			consignee = data.getStringExtra("consignee");//收货人姓名
			tel = data.getStringExtra("tel");
			adress = data.getStringExtra("address");// 上门收货地址
			district= data.getStringExtra("district");	
			shsmQu=district;
			application.setAddress(adress);
			application.setTel(tel);
			application.setName(consignee);
			application.setType(shouhuo_type);
			application.setDistrict(district);
			tishi.setVisibility(View.GONE);
			shsm_layout.setVisibility(View.VISIBLE);
			shsm_layout_text_dz.setText(adress);
			shsm_layout_text_phone.setText(tel);
			shsm_layout_textname.setText(consignee);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Both checks look at current values: opening with no date, picking one, then backing out
		// resets the date to null and the index to 0, since lastDate and lastDateIndex were never
		// set.
		if(application.getDate()!=null){//恢复为上次的没有保存的状态
	    	application.setDate(lastDate);
	    	application.setDateIndex(lastDateIndex);
		}
		if(application.getType()!=null&&!application.getType().equals("")){
			application.setAddress(lastAddress);
			application.setName(lastName);
			application.setTel(lastTel);
			application.setType(lastType);
			application.setDistrict(lastDis);
			// The snapshot holds an address id only for a stored home choice, so that id is
			// restored; otherwise the pickup phone is restored instead.
			if(lastAddressId!=null&&!lastAddressId.equals(""))
				application.setAddressId(lastAddressId);
			else application.setZitiTel(lastZitiTel);
		}
		finish();
	}

	/**
	 * Tracks the dialog's checked row; a click writes the picked date and its position to
	 * MyApplication, which reopening the dialog and onBackPressed later read.
	 */
	class RadioOnClick implements android.content.DialogInterface.OnClickListener {
		private int index;//保存DialogInterface.OnClickListener的index值，即点了第几个 
		public RadioOnClick(int index)
		      {
		          this.index = index;
		      }
		public void setIndex(int index)
		{
		this.index = index;
		}
		 public int getIndex()
		  {
		      return index;
		  }	     
		@Override  
		public void onClick(DialogInterface dialog, int whichButton) {  
		     setIndex(whichButton); 
		     // Clearing isMoRen makes confirm send the date without the default marker.
		     isMoRen=false;
		     tx_date.setText(dates.get(whichButton)); 
		    application.setDate(tx_date.getText().toString());//记录选定的日期
			application.setDateIndex(whichButton);
		    dialog.dismiss();//关闭窗口 
		}  
	} 
}
