/*
 * Lets the user pick an invoice title type and an invoice content, then returns both to the caller
 * with result code 10. flag records whether the unit option is chosen. When it is false the title
 * is the text of tx_personal; when true it is the text typed into unit. content holds one of three
 * strings set by the three content rows, and the matching radio image gets btnDrawable2 while the
 * others get btnDrawable1. onCreate restores both choices from the starting Intent, and the return
 * button and the back key send the same extras.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.views.MenuClickLister;

public class Invoice extends Activity implements OnClickListener{

	private ImageView return_orderCheck,food_selected;
	private RelativeLayout rediolayout,unitlayout;
	private ImageView selected,not_selected;
	private EditText unit;
	private boolean flag = false;//是否选择单位
	private String leixing; //个人,单位
	private TextView tx_personal;
	
    private RelativeLayout content_no_layout, content_food_layout, content_need_layout;
    private ImageView no_selected, need_selected;
    private String content = "无需发票"; //发票内容
    /**
     * btnDrawable1 is the unselected radio image and btnDrawable2 the selected one.
     */
    private Drawable btnDrawable1,btnDrawable2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice);
        Resources res = getResources();
        btnDrawable1 = res.getDrawable(R.drawable.pop_radio_normal);
        btnDrawable2 = res.getDrawable(R.drawable.pop_radio_selected);
		findViewById(R.id.btn_more).setOnClickListener(new MenuClickLister(this));
		return_orderCheck = (ImageView) findViewById(R.id.return_orderCheck);
		return_orderCheck.setOnClickListener(this);
		rediolayout = (RelativeLayout) findViewById(R.id.rediolayout);
		rediolayout.setOnClickListener(this);
		selected = (ImageView) findViewById(R.id.selected);
		tx_personal = (TextView) findViewById(R.id.tx_personal);
		unitlayout = (RelativeLayout) findViewById(R.id.unitlayout);
		unitlayout.setOnClickListener(this);
		not_selected = (ImageView) findViewById(R.id.not_selected);
		unit = (EditText) findViewById(R.id.unit);
		
		content_no_layout = (RelativeLayout)findViewById(R.id.content_no_layout);
		content_no_layout.setOnClickListener(this);
		content_food_layout = (RelativeLayout)findViewById(R.id.content_food_layout);
		content_food_layout.setOnClickListener(this);
		content_need_layout = (RelativeLayout)findViewById(R.id.content_need_layout);
		content_need_layout.setOnClickListener(this);
		
		no_selected = (ImageView)findViewById(R.id.no_selected);
		food_selected = (ImageView)findViewById(R.id.food_selected);
		need_selected = (ImageView)findViewById(R.id.need_selected);
		// If the "current" extra equals "个人", rediolayout is clicked. Because flag starts false,
		// that click changes nothing and the layout's own images stay. Any other value, including
		// null, is put into unit and switches to the unit option.
		String current = getIntent().getStringExtra("current");
		if("个人".equals(current)){
			rediolayout.callOnClick();
		}else{
			unit.setText(current);
			unitlayout.callOnClick();
		}
		// A "content" extra other than the two matched strings keeps the default "无需发票" and the
		// layout's own images.
		if("食品".equals(getIntent().getStringExtra("content"))){
			no_selected.setImageDrawable(btnDrawable1);
		    food_selected.setImageDrawable(btnDrawable2);
		    need_selected.setImageDrawable(btnDrawable1);
		    content = "食品";
		}else if("日用品".equals(getIntent().getStringExtra("content"))){
			no_selected.setImageDrawable(btnDrawable1);
		    food_selected.setImageDrawable(btnDrawable1);
		    need_selected.setImageDrawable(btnDrawable2);
		    content = "日用品";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_orderCheck://返回按钮
			Intent intent = new Intent();
			// The title returned follows flag, so unit text that was typed is ignored once the
			// personal option is chosen again.
			if(!flag){
			   leixing = tx_personal.getText().toString();
			}else{
			   leixing = unit.getText().toString();
			}
			intent.putExtra("content_back", content);
			intent.putExtra("leixing", leixing);
			// The caller reads the extras "content_back" and "leixing" under result code 10.
			setResult(10, intent);
			finish();
			break;
		case R.id.rediolayout:
			// The flag checks make a tap on the option already chosen do nothing.
			if(flag){
				selected.setImageDrawable(btnDrawable2);
				not_selected.setImageDrawable(btnDrawable1);
				unit.setVisibility(View.GONE);
				flag = false;
			}
			break;
		case R.id.unitlayout:
			if(!flag){
				selected.setImageDrawable(btnDrawable1);
				not_selected.setImageDrawable(btnDrawable2);
				unit.setVisibility(View.VISIBLE);
				flag = true;
			}
			break;
		case R.id.content_no_layout://点击无需发票
			no_selected.setImageDrawable(btnDrawable2);
		    food_selected.setImageDrawable(btnDrawable1);
		    need_selected.setImageDrawable(btnDrawable1);
		    content = "无需发票";
			break;
		case R.id.content_food_layout://点击食品
			no_selected.setImageDrawable(btnDrawable1);
		    food_selected.setImageDrawable(btnDrawable2);
		    need_selected.setImageDrawable(btnDrawable1);
		    content = "食品";
			break;
		case R.id.content_need_layout://点击日用品
			no_selected.setImageDrawable(btnDrawable1);
		    food_selected.setImageDrawable(btnDrawable1);
		    need_selected.setImageDrawable(btnDrawable2);
		    content = "日用品";
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only the first back press (repeat count 0) returns the same result as the return button.
		// Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			if(!flag){
			   leixing = tx_personal.getText().toString();
			}else{
			   leixing = unit.getText().toString();
			}
			intent.putExtra("content_back", content);
			intent.putExtra("leixing", leixing);
			setResult(10, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
