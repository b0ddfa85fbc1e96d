/*
 * Pickup point settings: onCreate fetches the district names into nameList, sets up the point list
 * and calls defaultZiti, whose reply shows either the saved default point or the empty list.
 * Picking a district, from the single-choice dialog or from the spinner popup, goes through
 * showDistrict, which sets the label and calls bindData to load that district's points. Tapping a
 * point, or getting an address back from the search screen, stores address and calls setZt. setZt
 * saves it together with the shouhuo_type and district kept from the last bindData reply. The
 * label text doubles as state: it holds the prompt until a district is chosen.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.widget.AbstractSpinerAdapter;
import com.obberel.mrbee.activity.buycloud.widget.SpinerPopWindow;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.MenuClickLister;
import com.obberel.mrbee.views.PointManagementAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointManagementActivity extends Activity  implements View.OnClickListener,
AbstractSpinerAdapter.IOnItemSelectListener{
	/**当前选中站点标识*/
	private int currentPosition=-1;
	private TextView tx_tel;
	private LinearLayout lin_default;
	private TextView tx_dz;
	private ListView areaRadioListView;
	/**
	 * Filled from the bindData reply and sent by setZt; it stays null until a district's points
	 * have loaded.
	 */
	private String shouhuo_type;
	private String district;
	/**
	 * Set either from the tapped row's address field or from the search screen's result, then sent
	 * by setZt.
	 */
	private String address;
	private PointManagementAdapter pointManagementAdapter;
	private ImageView current;
	private List<String> nameList = new ArrayList<String>();
	private ListView point_list = null;
	private View mRootView;
	private ImageView mBtnDropDown;
	private TextView districtLabel;
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * Starting at 0 makes the first district the checked item the first time the dialog opens.
	 */
	private RadioOnClick radioOnClick =  new RadioOnClick(0);

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.point_of_management);
		findViewById(R.id.btn_more).setOnClickListener(new MenuClickLister(this));
		AjaxParams params = new AjaxParams();
		// Posts with empty params; the reply must hold a district object, whose keys are dropped
		// and whose values are appended to nameList in the order keys() yields them.
		ServiceUtil.post("my_dsd_district.php", params, this, new Callback() {

			@Override
			public void done(Object obj) {
				JSONObject json = (JSONObject) obj;
				JSONArray arr = new JSONArray();
				JSONObject josd = json.optJSONObject("district");
				Iterator it = josd.keys();
				while(it.hasNext()){
					//获得key
					String key  = it.next().toString();
					String value = josd.optString(key);
					arr.put(value);
				}
				// Appends rather than replaces, so the dialog can only list districts once this
				// reply has arrived.
				for(int i=0;i<arr.length();i++){
					nameList.add(arr.optString(i));
				}
			}
		});
		districtLabel = (TextView) findViewById(R.id.textView4);
		mBtnDropDown = (ImageView) findViewById(R.id.bt_dropdown);
		mBtnDropDown.setOnClickListener(this);
		point_list = (ListView) super.findViewById(R.id.point_list);

		pointManagementAdapter = new PointManagementAdapter(this);
		point_list.setAdapter(pointManagementAdapter);
		point_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Marks the tapped row, reads its JSON back through getCurrent and saves it at
				// once with setZt, with no separate confirm step.
				pointManagementAdapter.setCurrent(position);
				JSONObject jsonObject = pointManagementAdapter.getCurrent();
				address = jsonObject.optString("address");

				pointManagementAdapter.notifyDataSetChanged();

				setZt();
			}
		});

		findViewById(R.id.iv_toback1).setOnClickListener(this);
		findViewById(R.id.relativeLayout2).setOnClickListener(this);
				
		mSpinerPopWindow = new SpinerPopWindow(this);

		mSpinerPopWindow.refreshData(nameList, 0);
		mSpinerPopWindow.setItemListener(this);
		findViewById(R.id.imageView1).setOnClickListener(this);
		lin_default = (LinearLayout) findViewById(R.id.lin_default);
		tx_dz = (TextView) findViewById(R.id.tx_dz);
		tx_tel = (TextView) findViewById(R.id.tx_tel);
		// Runs last in onCreate, so its reply decides whether lin_default or point_list is visible
		// first.
		defaultZiti();
	}
	//默认自提点
	private void defaultZiti() {
		ServiceUtil.afinalHttpGetArray("my_ziti.php?user_id=" + User.getuser().getUserid(), new Callback() {

			@Override
			public void done(Object obj) {
				JSONObject jsonObject = (JSONObject) obj;
				String obberel_district = jsonObject.optString("obberel_district");
				String obberel = jsonObject.optString("obberel");
				String phone = jsonObject.optString("phone");
				// An empty obberel_district means no default point, so the list is shown instead.
				// Both branches reset the label to the prompt text.
				if(obberel_district.equals("")){
					districtLabel.setText("请选择区");
					lin_default.setVisibility(View.GONE);
					point_list.setVisibility(View.VISIBLE);
				}else{
					districtLabel.setText("请选择区");
					tx_dz.setText(obberel);
					tx_tel.setText(phone);
					lin_default.setVisibility(View.VISIBLE);
					point_list.setVisibility(View.GONE);
				}
			}
		}, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.imageView1:
				//搜索按钮
				if(districtLabel.getText().toString().equals("请选择区")){
					Toast.makeText(PointManagementActivity.this, "请选择区", 3000).show();
				}else{
					Intent intent = new Intent(PointManagementActivity.this,SearchPointManageMent.class);
					intent.putExtra("qu",districtLabel.getText().toString());
					// onActivityResult checks only resultCode 10 and then reads the address extra;
					// request code 100 is not checked there.
					startActivityForResult(intent, 100);
				}

			break;
			case R.id.iv_toback1 :
				//返回
				finish();
			break;
			case R.id.relativeLayout2 :
				//选择区域弹出对话框
				/**构建用于在对话框中显示的数据*/
				String[] lv_area= new String[nameList.size()];
				// setSingleChoiceItems takes an array, so the list is copied; if the district
				// reply has not come yet, the dialog has no items.
				for(int i=0;i<nameList.size();i++){
					lv_area[i]= nameList.get(i);
				}
				/**创建并显示对话框*/
				AlertDialog ad = new AlertDialog.Builder(this)    //使用Builder构建对话框
						.setSingleChoiceItems(lv_area,radioOnClick.getIndex(),radioOnClick)
						.create();

				areaRadioListView = ad.getListView();    //获取ListView对象
				ad.show();    //显示对话框
			break;
			case  R.id.but_setzt:
				setZt();
		}
	}

	/**点击单选按钮时调用该方法的监听器类*/
	class RadioOnClick implements DialogInterface.OnClickListener{
		/**当前被点击的按钮在被绘制时的下表*/
		private int index;

		/**
		 * The index is kept between dialogs, so the next dialog opens with the last chosen
		 * district checked via getIndex.
		 */
		public RadioOnClick(int index){
			this.index = index;
		}

		public void setIndex(int index){
			this.index = index;
		}

		public int getIndex(){
			return index;
		}

		//重写的onClick()方法中的参数which表示当前被点击的项目的下标
		public void onClick(DialogInterface dialog, int which) {
			//设置当前被点击的项目等级为被点击的项目等级
			setIndex(which);
			// The dialog and the spinner popup both go through showDistrict to load a district.
			showDistrict(index);
			//关闭对话框
			dialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code is ignored, so the address and the saved point stay unchanged.
		if(resultCode==10){
			address = data.getStringExtra("address");
			setZt();
		}


	}
	private void setZt() {
		// Only address goes through ServiceUtil.encode. A reply res of "true" shows a toast, and
		// any other reply is silent.
		ServiceUtil.afinalHttpGetArray("my_ziti_set.php?user_id="+User.getuser().getUserid()+"&shouhuo_type="+shouhuo_type+"&district="+district+"&ziti="+ServiceUtil.encode(address),new Callback() {
			@Override
			public void done(Object para) {
				JSONObject json=(JSONObject)para;
				String res=json.optString("res");
				if (res.equals("true")) {
					Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
				}
			}
		},this);

	}

	private void showDistrict(int pos) {
		//显示所属地区
		if (pos >= 0 && pos <= nameList.size()) {
			String value = nameList.get(pos);
			districtLabel.setText(value);
			// Switches the view to the list whatever defaultZiti showed, because a new district
			// means a new choice of point.
			lin_default.setVisibility(View.GONE);
			point_list.setVisibility(View.VISIBLE);
			bindData();

		}
	}

	private void bindData() {
		// Uses the label text that showDistrict just wrote. The reply also stores shouhuo_type and
		// district, which setZt sends later.
		ServiceUtil.afinalHttpGetArray("my_dsd_ziti_1.php?district="+districtLabel.getText(), new Callback() {

			@Override
			public void done(Object obj) {
				JSONObject json = (JSONObject) obj;
				shouhuo_type = json.optString("shouhuo_type");
				district = json.optString("district");
				JSONArray jso = json.optJSONArray("data");
				pointManagementAdapter.setData(jso);
				// Clears the selection, since the old row index refers to the previous district's
				// data.
				pointManagementAdapter.setCurrent(-1);
				pointManagementAdapter.notifyDataSetChanged();




			}
		}, this);
	}

	private void showSpinWindow() {
		Log.e("", "showSpinWindow");
		mSpinerPopWindow.setWidth(districtLabel.getWidth());
		mSpinerPopWindow.showAsDropDown(districtLabel);
	}

	@Override
	public void onItemClick(int pos) {
		// pos is the popup's row index and is used directly as the index into nameList.
		showDistrict(pos);
	}
}
