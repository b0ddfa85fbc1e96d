/*
 * Keeps the current user's profile in a lazily created static instance, and a shopping cart as a
 * JSONArray cached in a static field and stored as text under the "cart" key of the default shared
 * preferences. Login reads the saved credentials, posts them, fills the instance from the reply
 * and then syncs the cart. With a user id set, a sync posts each cart item to the server and drops
 * an item locally once its reply has "res" equal to "true". With no user id, a sync only writes
 * the cached cart to preferences. addToCart and changeNumber change the cached array in memory
 * only, so they rely on a later sync to be saved.
 */
package com.obberel.mrbee.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {

	private static final String TAG = "User";

	String phone;
	String type;
	String tel;
	String username;
	String password;
	/**
	 * A null userid means not logged in; both sync methods branch on it.
	 */
	String userid;
	
	String clientId;
	String shipping_total;
	String shipping_fee;
	String bonus_total;
	String bonus_num;
	ProgressDialog dia;
	ProgressDialog dialog1;
	String paystatus;//支付状态
	String usernameext;
	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUsernameext() {
		return usernameext;
	}

	public void setUsernameext(String usernameext) {
		this.usernameext = usernameext;
	}

	public String getShipping_total() {
		return shipping_total;
	}

	public void setShipping_total(String shipping_total) {
		this.shipping_total = shipping_total;
	}

	public String getShipping_fee() {
		return shipping_fee;
	}

	public void setShipping_fee(String shipping_fee) {
		this.shipping_fee = shipping_fee;
	}

	public String getBonus_total() {
		return bonus_total;
	}

	public void setBonus_total(String bonus_total) {
		this.bonus_total = bonus_total;
	}

	

	public String getBonus_num() {
		return bonus_num;
	}

	public void setBonus_num(String bonus_num) {
		this.bonus_num = bonus_num;
	}

	public ProgressDialog getDia() {
		return dia;
	}

	public void setDia(ProgressDialog dia) {
		this.dia = dia;
	}

	public ProgressDialog getDialog1() {
		return dialog1;
	}

	public void setDialog1(ProgressDialog dialog1) {
		this.dialog1 = dialog1;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUsername() {
		return username;
	}
	public String getClientId() {
		return clientId;
	}

	public void setClientId(String cid) {
		this.clientId = cid;
	}
	public String getPaystatus() {
		return paystatus;
	}

	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Drops the shared instance and the stored password, but keeps the saved "user" name and the
	 * cart.
	 */
	public static void clear(Context context) {
		user = null;
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		sharedPreferences.edit().remove("password").commit();
	}

	/**
	 * Creates the shared instance on first use; after clear the next call makes a new, empty one.
	 */
	public static User getuser() {
		if (user == null) {
			user = new User();
		}
		return user;
	}

	private static User user = null;

	/**
	 * Null means not loaded yet; getCart fills it from preferences on first use.
	 */
	private static JSONArray _cart = null;

	public static JSONArray getCart(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String cartString = sharedPreferences.getString("cart", "[]");

		// Once cached, the same array object is returned every time, so callers that change it
		// change the cart directly.
		if (_cart != null) {
			return _cart;
		}

		try {
			_cart = new JSONArray(cartString);
		} catch (JSONException e) {
			// Stored text that fails to parse gives an empty cart.
			_cart = new JSONArray();
		}
		return _cart;
	}

	public static void addToCart(Context context, JSONObject obj) {
		JSONArray cart = getCart(context);
		String goods_id = obj.optString("goods_id");
		for (int i = 0; i < cart.length(); i++) {
			JSONObject product = cart.optJSONObject(i);
			if (product != null && product.optString("goods_id").equals(goods_id)) {
				// Example: the cart holds goods_id "7" with goods_number 2 and obj brings 3, so
				// the entry becomes 5 and obj itself is not added.
				int number = product.optInt("goods_number");
				try {
					product.putOpt("goods_number", number
							+ obj.optInt("goods_number"));
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// A new goods_id is stored as the given object itself.
		cart.put(obj);
	}

	public static void syncCarts(final Context context, final ProgressDialog progressDialog) {
		if (getuser().getUserid() != null) {
			JSONArray arr = getCart(context);
			// An empty cart sends nothing and only closes the dialog.
			if (arr.length() == 0) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				return;
			}
			
			// One asynchronous request per item; the dialog is closed by whichever reply arrives
			// first.
			for (int i = 0; i < arr.length(); i++) {
				AjaxParams params = new AjaxParams();
				final JSONObject goods = arr.optJSONObject(i);
				params.put("goods_id", goods.optString("goods_id"));
				params.put("user_id", getuser().getUserid());
				params.put("number", goods.optString("goods_number"));
				params.put("parent", goods.optString("parent_id"));
				params.put("spec", goods.optString("spec"));
				// This path posts to add_to_cart_1.php; syncCartsWithCallback posts to
				// add_to_cart.php.
				ServiceUtil.post("add_to_cart_1.php", params, context,new Callback() {
					
					@Override
					public void done(Object data) {
						Log.d(TAG, data.toString());
						// The item is removed only when the server confirms it.
						uploaded(context, goods, data);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
			}
		}else{
			JSONArray arr = getCart(context);
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Logged out, the cached cart is written as text so it survives a restart.
			sharedPreferences.edit().putString("cart", arr.toString()).commit();
		}

	}

	public static void syncCartsWithCallback(final Context context,
			final Callback callback) {
		if (getuser().getUserid() != null) {
			JSONArray arr = getCart(context);
			if (arr.length() == 0) {
				// An empty cart reports done(null) at once.
				if (callback != null) callback.done(null);
				return;
			}
			for (int i = 0; i < arr.length(); i++) {
				AjaxParams params = new AjaxParams();
				final JSONObject goods = arr.optJSONObject(i);
				params.put("goods_id", goods.optString("goods_id"));
				params.put("user_id", getuser().getUserid());
				params.put("number", goods.optString("goods_number"));
				params.put("parent", goods.optString("parent_id"));
				params.put("spec", goods.optString("spec"));
				ServiceUtil.post("add_to_cart.php", params, context,new Callback() {
					@Override
					public void done(Object data) {
						Log.d(TAG, data.toString());
						uploaded(context, goods, data);
						if (callback != null) {
							// Called once per item's reply, so a three-item cart gives three calls
							// in arrival order.
							callback.done(data);
						}

					}
				});
			}
		}else{
			JSONArray arr = getCart(context);
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			sharedPreferences.edit().putString("cart", arr.toString()).commit();
		}
		
	}

	/**
	 * Takes goods out of the local cart once the server's reply says it was added ("res" "true"), so
	 * that goods whose upload failed stay; the cart is cleared when none is left.
	 */
	private static void uploaded(Context context, JSONObject goods, Object reply) {
		if (!(reply instanceof JSONObject) || !"true".equals(((JSONObject) reply).optString("res"))) {
			return;
		}
		JSONArray cart = getCart(context);
		JSONArray rest = new JSONArray();
		for (int i = 0; i < cart.length(); i++) {
			// Matching is by reference, so goods must be the very object taken from the cache; an
			// equal copy would not match. rest keeps the same objects, so later replies still
			// match.
			if (cart.opt(i) != goods) {
				rest.put(cart.opt(i));
			}
		}
		// Example: with cart [A, B], A's confirmation leaves [B] cached and saved; B's
		// confirmation then empties it, and clearCart runs.
		if (rest.length() == 0) {
			clearCart(context);
		} else {
			_cart = rest;
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("cart", rest.toString()).commit();
		}
	}

	/**
	 * After this, getCart reloads from preferences and, with the key gone, gets an empty array.
	 */
	private static void clearCart(Context context) {
		_cart = null;
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		sharedPreferences.edit().remove("cart").commit();
	}

	/**
	 * Sets the first entry with that goods_id, storing the number as a string, in memory only.
	 */
	public static void changeNumber(Context context, String goods_id,
			String number) {
		JSONArray arr = getCart(context);
		for (int i = 0; i < arr.length(); i++) {
			JSONObject product = arr.optJSONObject(i);
			if (product.optString("goods_id").equals(goods_id)) {
				try {
					product.putOpt("goods_number", number);
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 改变购物车状态
	public static void removeCart(List<String> goods_id, Context context) {
		JSONArray list = new JSONArray();
		JSONArray arr = getCart(context);
		int len = arr.length();
		if (arr != null) {
			for (int i = 0; i < len; i++) {

				// Matching items are skipped and the rest kept; removing ["3"] from items 1, 3, 5
				// leaves 1 and 5.
				if (goods_id.contains(arr.optJSONObject(i).optString("goods_id"))) {
				} else {
					try {
						list.put(arr.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// The filtered list replaces the cache, and the sync then uploads it when logged in or
			// saves it otherwise.
			_cart = list;
			User.syncCarts(context, null);

		}
	}

	/**
	 * login reads these same two keys.
	 */
	public void save(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		sharedPreferences.edit().putString("user", this.username)
				.putString("password", this.password).commit();
	}

	public static void login(final Context context,String cid) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String user = sharedPreferences.getString("user", null);
		final String passwd = sharedPreferences.getString("password", null);
		// Nothing is sent unless both a saved user name and password are present.
		if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(passwd)) {
			// credentials go in the form body, not in the URL
			AjaxParams login = new AjaxParams();
			login.put("username", user);
			login.put("password", passwd);
			login.put("logged", "1");
			login.put("clientid", cid);
			ServiceUtil.post("my_yungou.php", login, context, new Callback() {

				@Override
				public void done(Object data) {
					// A non-object reply is treated as an empty object, which has no user_id and
					// so changes nothing.
					JSONObject json = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
					// The presence of user_id is the sign of a successful login.
					if (json.has("user_id")) {
						
						User userentity = User.getuser();
						userentity.setUsername(user);
						userentity.setPassword(passwd);
						userentity.setUserid(json.optString("user_id"));
						userentity.setShipping_total(json.optString("shipping_total"));
						userentity.setBonus_total(json.optString("bonus_total"));
						userentity.setBonus_num(json.optString("bonus_num"));
						// Runs after userid is set, so the sync takes the upload branch.
						User.syncCarts(context,null);
					} 
				}
			});
		}
	}
}
