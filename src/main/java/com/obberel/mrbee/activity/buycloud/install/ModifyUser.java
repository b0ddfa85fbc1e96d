/*
 * Changes the user's nickname. The confirm button sends the typed text to change_username.php and
 * always shows the server's msg. On a "true" reply it stores the new name in the shared User
 * object. The screen stays open after either reply, and only the back icon closes it.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.AesDLBUtil;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;

import org.json.JSONObject;

/**
 * 设置页面修改昵称
 */
public class ModifyUser extends Activity implements View.OnClickListener {
    private Button determine;
    private ImageView return_userupthe;
    private EditText ed_newuser;
    private User user;
    private String userid1;

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.modify_user);
        user = User.getuser();
        userid1 = user.getUserid();
        // 确定
        determine = (Button) findViewById(R.id.determine);
        determine.setOnClickListener(this);
        // 新昵称
        ed_newuser = (EditText) findViewById(R.id.ed_newuser);
        // 返回
        return_userupthe = (ImageView) findViewById(R.id.return_userupthe);
        return_userupthe.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.return_userupthe:
                finish();
                break;
            // 确定修改
            case R.id.determine:
                modify();
                break;
        }
    }
    //修改用户昵称
    private void modify() {

        // Declared final so the anonymous callback can read it after the request. The text is sent
        // as typed.
        final String newUserName = ed_newuser.getText().toString();
        ServiceUtil.afinalHttpGetArray("change_username.php?user_id=" + userid1
                + "&username=" + ServiceUtil.encode(newUserName), new Callback() {
            @Override
            public void done(Object obj) {
                JSONObject json = (JSONObject) obj;
               Toast.makeText(ModifyUser.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                if (json.optString("res").equals("true")) {
                    // The value stored locally is what AesDLBUtil.encrypt returns for the new
                    // name, not the plain text sent to the server.
                    User.getuser().setUsername(AesDLBUtil.encrypt(newUserName));
                }
            }
        }, this);
    }
}
