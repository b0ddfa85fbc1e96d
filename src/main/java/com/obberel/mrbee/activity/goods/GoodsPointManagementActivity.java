/*
 * Lets the user pick a pickup point by district and hands the chosen point back to the caller.
 * onCreate fetches district names from my_dsd_district.php into nameList. Picking a name from the
 * single-choice dialog or the spinner calls showDistrict, which sets the label and loads that
 * district's points into PointManagementAdapter through my_dsd_ziti_1.php. Tapping a point records
 * its address and tel, and but_setzt returns them with the district under result code 101. The
 * search button passes the district to SearchPointManageMent, and a result code of 10 from it is
 * forwarded the same way; back returns code 100 with flag 2.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.install.SearchPointManageMent;
import com.obberel.mrbee.activity.buycloud.widget.AbstractSpinerAdapter;
import com.obberel.mrbee.activity.buycloud.widget.SpinerPopWindow;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.views.PointManagementAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsPointManagementActivity extends Activity implements
		View.OnClickListener,AbstractSpinerAdapter.IOnItemSelectListener {
	private ImageView current;
	private String address;
	private int currentPosition = -1;
	private String tel;
	private String shouhuo_type;
	private String district;
	/**
	 * District names in reply order; filled asynchronously after onCreate returns, so the list may
	 * still be empty when the dialog first opens.
	 */
	private List<String> nameList = new ArrayList<String>();
	private ListView areaRadioListView;
	private ListView point_list = null;
	private PointManagementAdapter pointManagementAdapter;
	/**
	 * Keeps the chosen index between dialog openings, so the dialog reopens with the last choice
	 * checked; it starts at 0 before any choice.
	 */
	private RadioOnClick radioOnClick = new RadioOnClick(0);
	private SpinerPopWindow mSpinerPopWindow;
	private TextView districtLabel;
	private ImageView mBtnDropDown;
	private View mRootView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.goods_point_of_management);
		AjaxParams params = new AjaxParams();
		ServiceUtil.post("my_dsd_district.php", params, this,
				new Callback() {

					public void done(Object obj) {

						JSONObject json = (JSONObject) obj;
						JSONArray arr = new JSONArray();
						JSONObject district = json.optJSONObject("district");
						Iterator<String> iterator = district.keys();
						while(iterator.hasNext()){
							// Only the values are kept and the keys are dropped; a reply of
							// {"district":{"1":"A","2":"B"}} adds A and B.
							arr.put(district.optString(iterator.next().toString()));
						}
						for (int i = 0; i < arr.length(); i++) {
							nameList.add(arr.optString(i));

						}

					}
				});

		districtLabel = (TextView) findViewById(R.id.textView4);
		point_list = (ListView) super.findViewById(R.id.point_list);
		pointManagementAdapter = new PointManagementAdapter(this);
		point_list.setAdapter(pointManagementAdapter);
		point_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the tapped row, then reads its object back so that the result uses that
				// point's address and tel.
				pointManagementAdapter.setCurrent(position);
				JSONObject cur = pointManagementAdapter.getCurrent();
				address = cur.optString("address");
				tel = cur.optString("tel");
				pointManagementAdapter.notifyDataSetChanged();
			}
		});
		this.findViewById(R.id.iv_toback1).setOnClickListener(this);
		this.findViewById(R.id.relativeLayout2).setOnClickListener(this);
		this.findViewById(R.id.but_setzt).setOnClickListener(this);
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.refreshData(nameList, 0);
		mSpinerPopWindow.setItemListener(this);
		// 监听搜索按钮
		findViewById(R.id.imageView1).setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_toback1:
			onBackPressed();
			break;
		case R.id.relativeLayout2:
			// Copies nameList into an array because setSingleChoiceItems takes a CharSequence
			// array; the dialog lists whatever names have arrived so far.
			String[] nameStrings = new String[nameList.size()]; 
			for(int i=0;i<nameList.size();i++){
				nameStrings[i] = nameList.get(i);
			}
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setSingleChoiceItems(nameStrings, radioOnClick.getIndex(),
							radioOnClick).create();
			areaRadioListView = dialog.getListView();
			dialog.show();
			break;
		case R.id.but_setzt:
			Intent data = new Intent();

			// address and tel are null if no point has been tapped since the last district load.
			data.putExtra("address", address);
			data.putExtra("tel", tel);
			// The district sent back is the label's text, not the district field from the server
			// reply.
			data.putExtra("district", districtLabel.getText().toString());

			this.setResult(101, data);
			this.finish();

			break;
		case R.id.imageView1:
			// The label shows its placeholder text until a district is chosen, so search is
			// refused until then.
			if(districtLabel.getText().toString().equals("请选择区")){
				Toast.makeText(GoodsPointManagementActivity.this, "请选择区",Toast.LENGTH_LONG)
				.show();
			}else{
				Intent intent = new Intent(this,SearchPointManageMent.class);
				intent.putExtra("qu", districtLabel.getText().toString());
				startActivityForResult(intent, 100);
			}
			break;
       
		}
		
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Back returns code 100 with flag 2 instead of just closing, which differs from the 101
		// used for a chosen point.
		intent.putExtra("flag", 2);
		this.setResult(100, intent);
		this.finish();
	}

	class RadioOnClick implements DialogInterface.OnClickListener {
		private int index;

		public RadioOnClick(int index) {
			this.index = index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		public void onClick(DialogInterface dialog, int whichButton) { // 当用户点击选项的时候，执行这个方法，其中参数whichButton就是点击了选项的对应下标
			setIndex(whichButton); // 并把这个下标赋值给index
			showDistrict(index);
			dialog.dismiss(); // 记得将对话框关闭
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only result code 10 with data is forwarded; the request code is not checked, and any
		// other result keeps this screen open.
		if(resultCode==10){
			Intent data = new Intent();
			if(intent!=null){
				data.putExtra("address", intent.getStringExtra("address"));
				data.putExtra("tel", intent.getStringExtra("tel"));
				data.putExtra("district", districtLabel.getText().toString());
				this.setResult(101, data);
				this.finish();
			}
		}
	
	}

	private void showDistrict(int pos) {
		if (pos >= 0 && pos <= nameList.size()) {
			String value = nameList.get(pos);
			districtLabel.setText(value);
			
			bindData();
		}
		
	}
	private void bindData() {
		// The label text is appended to the URL as it is.
		ServiceUtil.afinalHttpGetArray("my_dsd_ziti_1.php?district=" + districtLabel.getText(),new Callback(){
			public void done(Object obj){

				JSONObject json = (JSONObject) obj;
				shouhuo_type = json.optString("shouhuo_type");
				district = json.optString("district");
				JSONArray jso = json.optJSONArray("data");
				pointManagementAdapter.setData(jso);
				// Clearing the selection and address/tel after each load keeps a point from the
				// previous district from being returned.
				pointManagementAdapter.setCurrent(-1);
				address = tel = null;
				pointManagementAdapter.notifyDataSetChanged();
				
			
		}},this);
		
	}
	private void showSpinWindow(){
    	Log.e("", "showSpinWindow");

       mSpinerPopWindow.setWidth(districtLabel.getWidth());
       mSpinerPopWindow.showAsDropDown(districtLabel);
    }
	@Override
	public void onItemClick(int pos) {
		// Spinner choices follow the same path as the dialog but leave radioOnClick's index
		// unchanged.
		showDistrict(pos);
		
		
	}

}
