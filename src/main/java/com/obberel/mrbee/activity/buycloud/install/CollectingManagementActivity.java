/*
 * Shows and sets the user's pickup point: a district and a service point within it. bindData loads
 * the current choice and the shouhuo_type value from my_dsd.php. The district row opens
 * SelectCollectingArea (result code 30), and the point row opens SelectCollecting for the shown
 * district (result code 40). Leaving by the back icon or the back key saves through
 * my_dsd_set.php, unless either label still shows its default text; in that case the screen just
 * closes.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.goods.SelectCollecting;
import com.obberel.mrbee.activity.goods.SelectCollectingArea;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.MenuClickLister;

import org.json.JSONObject;

/**
 * 代收点管理
 */
public class CollectingManagementActivity extends  Activity implements View.OnClickListener{
	private ImageView returnuserset;//返回
	private RelativeLayout dsdxuanzhequ,relayoutdsdzitidian;//选择区;提货点
	private TextView dsdmrqu;	//代收点默认区
	private TextView dsdztdian;	//代收点自提点
	private User user;
	private String userid;
	/**
	 * shouhou is the shouhuo_type read from my_dsd.php and sent back unchanged on save. selectArea
	 * and selectAddr hold the values to save, filled by bindData or by the pickers.
	 */
	private String shouhou;
	private String selectAddr,selectArea;
	private static final String TAG="CollectingManagementActivity";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.collecting_management);
        user = User.getuser();
        userid = user.getUserid();
        //返回
        returnuserset=(ImageView) findViewById(R.id.return_userset);
        returnuserset.setOnClickListener(this);
        //更多
        this.findViewById(R.id.btn_more).setOnClickListener(new MenuClickLister(this));
        //选择区
        dsdxuanzhequ=(RelativeLayout) findViewById(R.id.dsdxuanzhequ);
        dsdxuanzhequ.setOnClickListener(this);
        //默认区
        dsdmrqu=(TextView) findViewById(R.id.dsdmrqu);
        //代收点自提点
        dsdztdian=(TextView) findViewById(R.id.dsdztdian);
        relayoutdsdzitidian=(RelativeLayout) findViewById(R.id.relayoutdsdzitidian);
        relayoutdsdzitidian.setOnClickListener(this);
        bindData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.return_userset:
                // 同返回键: 没选好代收点时不保存
                if (dsdmrqu.getText().toString().equals("xx区") || dsdztdian.getText().toString().equals("xx服务点")) {
                    finish();
                } else {
                    saveCollectingPoint();
                }
                break;
            //选择区
            case R.id.dsdxuanzhequ:
                Intent intent=new Intent(this, SelectCollectingArea.class);
                startActivityForResult(intent,104);
                break;
            //提货点
            case R.id.relayoutdsdzitidian:
                // A point can only be picked once a district is shown. The district name is passed
                // to the picker as the "area" extra.
                if (dsdmrqu.getText().toString().equals("xx区")) {
                    Toast.makeText(getApplicationContext(), "请选择区", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent1 = new Intent(this, SelectCollecting.class);
                    intent1.putExtra("area", dsdmrqu.getText().toString());
                    intent1.putExtra("2", "2");
                    startActivityForResult(intent1, 105);
                }
                break;
        }
    }
    /**
     * Sends the user id, shouhou, the district and the encoded point. The screen closes on res
     * "true" or "false". Any other reply, including a missing res that is read as empty, keeps it
     * open.
     */
    private void saveCollectingPoint() {
        ServiceUtil.afinalHttpGetArray("my_dsd_set.php?user_id=" + userid
                        + "&shouhuo_type=" + shouhou
                        + "&district=" + selectArea
                    + "&ziti=" + ServiceUtil.encode(selectAddr),
                new Callback() {
                    @Override
                    public void done(Object obj) {
                        JSONObject json = (JSONObject) obj;
                        String res = json.optString("res");
                        if (res.equals("true")) {
                            finish();
                        } else if (res.equals("false")) {
                            finish();
                        }
                    }
                }, this);
    }

    private void bindData()
    {
    	ServiceUtil.afinalHttpGetArray("my_dsd.php?user_id="+userid,new Callback(){
			
			@Override
			public void done(Object obj) {
				JSONObject json=(JSONObject)obj;
				shouhou = json.optString("shouhuo_type");
				// If either district or point is empty, both labels get their default texts and
				// selectArea/selectAddr keep their previous values. Back then leaves without
				// saving.
				if(json.optString("obberel_district").equals("") || json.optString("obberel").equals(""))
				{
					dsdmrqu.setText("xx区");
					dsdztdian.setText("xx服务点");
				}else{
					dsdmrqu.setText(json.optString("obberel_district"));
					dsdztdian.setText(json.optString("obberel"));
					selectArea=dsdmrqu.getText().toString();
					selectAddr=dsdztdian.getText().toString();
				}
			}
    	},this);
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Request codes are not checked; the picker's result code tells the two cases apart.
        // Example: with district A showing, picking B resets the point label and clears
        // selectAddr, while picking A again keeps the point.
        if(resultCode == 30) {
            selectArea=data.getStringExtra("area");
            // 换了区才清空已选的代收点
            if(!selectArea.equals(dsdmrqu.getText().toString()))
            {
                dsdztdian.setText("xx服务点");
                selectAddr = null;
            }
            dsdmrqu.setText(selectArea);


        }
        else if(resultCode == 40) {//选择提货点
            selectAddr=data.getStringExtra("addr");
            dsdztdian.setText(selectAddr);
        }
    }
	
	//设置返回键处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first event of a held key acts. The rule matches the
        // back icon: a default label means close without saving, otherwise saveCollectingPoint
        // closes the screen after the reply. Returning true stops the default back handling from
        // finishing first.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
        	if (dsdmrqu.getText().toString().equals("xx区") || dsdztdian.getText().toString().equals("xx服务点")) {
        		finish();
        	} else {
        		//发送插入代收点数据的借口
        		saveCollectingPoint();
        	}
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
