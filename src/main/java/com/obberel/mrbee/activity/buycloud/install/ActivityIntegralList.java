/*
 * Lists coin records filtered by one of three types picked from a drop-down popup. onCreate wires
 * the views, attaches an IntegralListAdapter over an empty JSONArray, builds the popup in initPopu
 * and then calls loadData with the current type. Tapping the type bar opens or closes the popup.
 * Tapping a row inside it calls loadData with that row's type, moves the check image to that row
 * and closes the popup. initPopu must run before any click is handled, since onClick and onDestroy
 * use popupWindow and the three check images.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.views.IntegralListAdapter;
import com.obberel.mrbee.views.MenuClickLister;

import org.json.JSONArray;

/**
 * 新增云币列表
 */
public class ActivityIntegralList extends Activity implements View.OnClickListener {
    
    private LinearLayout integral_list_type;
    private PopupWindow popupWindow;
    /**
     * Check images inside the popup rows. Each branch of onClick that changes the type shows one
     * of them and hides the other two.
     */
    private ImageView integral_list_type_image,all,out,input;
    
    private RelativeLayout all_layout,out_layout,input_layout;
    
    private ListView listView;
    private IntegralListAdapter adapter;
    //0 全部  1 支出  2 收入
    private int type=0;
    private TextView integral_title;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_list);
        integral_title=(TextView) findViewById(R.id.integral_title);
        
        findViewById(R.id.back_to_my_integral).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(new MenuClickLister(ActivityIntegralList.this));
        integral_list_type=(LinearLayout) findViewById(R.id.integral_list_type);
        integral_list_type.setOnClickListener(this);
        integral_list_type_image= (ImageView) findViewById(R.id.integral_list_type_image);
        
        listView=(ListView) findViewById(R.id.integral_list);
        adapter=new IntegralListAdapter(ActivityIntegralList.this,new JSONArray());
        listView.setAdapter(adapter);
        
        initPopu();
        loadData(type);
        
        
        
        
    }
    
    
    /**
     * Stores the type so onClick can skip reselecting the current one, then sets the title for 0,
     * 1 or 2; any other value leaves the title unchanged. After that it shows a toast, and the
     * adapter keeps the empty array it was created with.
     */
    private void loadData(int type) {
        this.type=type;
        if(type==0){
            integral_title.setText("全部");
        }else if(type==1){
            integral_title.setText("支出");
        }else if(type==2){
            integral_title.setText("收入");
            
        }
        Toast.makeText(this, "正在努力开发...", 3000).show();
    }

  //下拉菜单的点击事件监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_to_my_integral:
                finish();
                break;
            case R.id.integral_list_type:
                // The same bar both opens and closes the popup, which is anchored directly beneath
                // the bar.
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else{
                    popupWindow.showAsDropDown(integral_list_type);
                }
                break;
            case R.id.all_layout:
                // Picking the type already shown skips the reload and the check-image change, but
                // the popup is still closed.
                if(type!=0){
                    loadData(0);
                    all.setVisibility(View.VISIBLE);
                    out.setVisibility(View.GONE);
                    input.setVisibility(View.GONE);
                }
                popupWindow.dismiss();
                break;
            case R.id.out_layout:
                if(type!=1){
                    loadData(1);
                    all.setVisibility(View.GONE);
                    out.setVisibility(View.VISIBLE);
                    input.setVisibility(View.GONE);
                }
                popupWindow.dismiss();
                break;
            case R.id.input_layout:
                if(type!=2){
                    loadData(2);
                    all.setVisibility(View.GONE);
                    out.setVisibility(View.GONE);
                    input.setVisibility(View.VISIBLE);
                }
                popupWindow.dismiss();
                break;
            
        }
        
    }
    
  //初始化 下拉菜单
    private void initPopu() {
        // Inflated with a null parent, so the popup's size comes from the MATCH_PARENT width and
        // WRAP_CONTENT height given to the PopupWindow.
        View v=LayoutInflater.from(ActivityIntegralList.this).inflate(R.layout.popu_integral_type, null);
        popupWindow=new PopupWindow(v, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        all_layout=(RelativeLayout) v.findViewById(R.id.all_layout);
        all_layout.setOnClickListener(this);
        out_layout=(RelativeLayout) v.findViewById(R.id.out_layout);
        out_layout.setOnClickListener(this);
        input_layout=(RelativeLayout) v.findViewById(R.id.input_layout);
        input_layout.setOnClickListener(this);
        
        all=(ImageView) v.findViewById(R.id.all);
        out=(ImageView) v.findViewById(R.id.out);
        input=(ImageView) v.findViewById(R.id.input);
        
        popupWindow.dismiss();
        
        
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup still showing is dismissed so its window does not outlive the activity; the
        // reference is cleared only in that case.
        if(popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow=null;
        }
    }

}
