/*
 * Screen that only shows the goods_choose layout; it sets no listeners and loads no data.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.os.Bundle;

import com.obberel.mrbee.R;

public class GoodsChoose extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_choose);
	}

}
