/*
 * Referral screen: onCreate binds the views and calls bindDate, which asks recommend.php about the
 * current user and fills the title, body and description views from the reply. The copy button
 * puts the body's plain text, description followed by the link, on the clipboard.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.MenuClickLister;

import org.json.JSONObject;

public class RecommendCourteousActivity extends Activity implements View.OnClickListener {

	private ImageView setuptwo;
	private User user;
	private String userid;
	private Button btn_copy;
	private TextView recommend_tx_biaoti;
	private TextView recommend_tx_neirong;
	private TextView recommend_tx_miaosu;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.recommend_courteous);
		findViewById(R.id.btn_more).setOnClickListener(new MenuClickLister(this));
		setuptwo = (ImageView) findViewById(R.id.return_setup_two);
		setuptwo.setOnClickListener(this);
		// The user id is read once here and reused by bindDate, so it must already be set when the
		// screen opens.
		user = User.getuser();
		userid = user.getUserid();
		btn_copy=(Button)findViewById(R.id.btn_copy);
		btn_copy.setOnClickListener(this);
		recommend_tx_biaoti=(TextView)findViewById(R.id.recommend_tx_biaoti);
		recommend_tx_neirong=(TextView)findViewById(R.id.recommend_tx_neirong);
		recommend_tx_miaosu=(TextView)findViewById(R.id.recommend_tx_miaosu);
		bindDate();
	}
	private void bindDate() {
		ServiceUtil.afinalHttpGetArray("recommend.php?user_id=" + userid, new Callback() {

			@Override
			public void done(Object obj) {
				JSONObject json = (JSONObject) obj;
				recommend_tx_biaoti.setText(json.optString("title"));
				// The "<br>" makes Html.fromHtml put the link on its own line under the
				// description, and the copy button copies both.
				recommend_tx_neirong.setText(Html.fromHtml(json.optString("description")+"<br>"+json.optString("link")));
				// Parsed as HTML like the body, so markup in content shows as styled text rather
				// than raw tags.
				recommend_tx_miaosu.setText(Html.fromHtml(json.optString("content")));
			}
		}, this);


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_setup_two:
			finish();
			break;
		case R.id.btn_copy :
			ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE); 
			// toString drops the HTML styling, so plain text is copied; before the reply arrives
			// this is whatever the view already holds.
			cmb.setText(recommend_tx_neirong.getText().toString()); 
			Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}
}
