package com.obberel.mrbee.activity.goods;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the checkout tests: a logged-in user's cart, the order screen, results handed back. */
abstract class CheckoutTestCase extends AppTestCase {

	static String addToCart(String goodsId, int number, String spec) throws Exception {
		return get(server.apiUrl() + "add_to_cart_1.php?user_id=1&goods_id=" + goodsId + "&number=" + number + "&spec=" + spec,
				"rec_id");
	}

	/** The body of the url, or the value of key in its JSON. */
	static String get(String url, String key) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return key == null ? body : new JSONObject(body).getString(key);
		}
	}

	/** OrderCheck as Cart starts it, once order_check.php has answered. */
	static OrderCheck fromCart(String... recIds) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCheck.class).putExtra("type", false)
				.putExtra("rec_ids", Arrays.asList(recIds).toString());
		OrderCheck check = Robolectric.buildActivity(OrderCheck.class, intent).setup().get();
		ExpandableListView orders = check.findViewById(R.id.orders);
		waitFor("order_check.php", () -> orders.getExpandableListAdapter() != null);
		return check;
	}

	/** Hands the result the child finished with to the activity that started it. */
	static void returnResult(Activity from, Activity child) {
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}
