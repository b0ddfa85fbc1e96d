// Part of the stand-in for the shop's API server: all its state while it runs, fresh from seed.json at each start.
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Records are JSONObjects with string values, kept in the JSONArrays of {@link #data} (named as in
 * seed.json): brands, categories (flat, parent_id "0" for a top level), goods, banners, districts,
 * points (pickup points), pay_list, users, addresses, carts, orders, returns, feedback. Single
 * objects: settings, oneyuan, version, texts, pages. A list missing from the seed is created empty
 * by {@link #list}. Picture and page paths are kept relative ("/img/..", "/page/..");
 * ApiServer makes them absolute in every reply.
 *
 * USER: user_id, user_name, password (plain), mobile_phone, email, pay_points, bonus (red packets,
 *   yuan), avatar, pickup_point_id (default pickup point, a points id, "" for none),
 *   collection_point_id (collection point, a points id or ""), last_ip, last_mac, clientid.
 * ADDRESS: address_id, user_id, consignee, tel, zipcode, region_id, district (region name),
 *   address (the street part only), is_default ("1"/"0").
 * CART item: rec_id, user_id, goods_id, parent_id, goods_number, spec (value ids, sorted, joined
 *   with ","), goods_attr ("颜色:红,尺寸:M", in the goods' group order), add_time.
 * ORDER:
 *   order_id, order_sn, user_id, brand_id, brand_name,
 *   status: "unpaid" | "unshipped" (awaiting shipment) | "shipped" | "received" | "cancelled",
 *   pay_id ("4" online, "3" cash on delivery), pay_name, pay_status ("0" not paid, "2" paid),
 *   transaction (payment trade number, "" until paid),
 *   shouhuo_type ("dsd" pickup point | "shsm" door delivery), consignee, tel, district, address
 *   (pickup point address or full delivery address), best_time, postscript, invoice,
 *   goods: [ {rec_id, goods_id, goods_name, goods_thumb, goods_price, goods_number, goods_attr,
 *            spec, is_check ("0" no return asked, "-1" return pending, "1" refused, "2" done)} ],
 *   goods_amount, shipping_fee, pack_fee, integral (points used, 100 = 1 yuan), bonus (red packets
 *   used, yuan), total_fee (= goods_amount + shipping_fee + pack_fee - integral/100 - bonus),
 *   amounts as "0.00" strings,
 *   add_time, pay_time, shipping_time, receive_time ("yyyy-MM-dd HH:mm:ss", "" when not yet),
 *   remind (times the buyer asked to ship),
 *   tracking: [ {shipping_status ("0".."7" as logisticsaAdapter labels them), log_time, code
 *              (plain pickup code for status 7, "" otherwise; encrypt it when replying)} ], oldest first.
 * RETURN: return_id, user_id, order_id, rec_id, note, img (file name), add_time, is_check.
 * FEEDBACK: user_id, content, contact, add_time.
 */
public class Store {
	public final JSONObject data;
	/** SMS codes issued, by phone ("" for a request that named no phone); the next call checks them. */
	public final Map<String, String> codes = new HashMap<>();
	/** Crash reports, by request_id. */
	public JSONObject crashes = new JSONObject();
	private int lastId = 1000;

	Store(JSONObject data) {
		this.data = data;
	}

	static Store load() throws Exception {
		try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
			if (in == null) {
				throw new IllegalStateException("seed.json is not on the class path");
			}
			return new Store(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
	}

	/** Back to the seed, as at a new start (tests share one running server). */
	public synchronized void reset() throws Exception {
		JSONObject seed = load().data;
		for (String name : new ArrayList<>(toList(data.names()))) {
			data.remove(name);
		}
		for (String name : toList(seed.names())) {
			put(name, seed.get(name));
		}
		codes.clear();
		crashes = new JSONObject();
		lastId = 1000;
	}

	private static List<String> toList(JSONArray names) {
		List<String> list = new ArrayList<>();
		for (int i = 0; names != null && i < names.length(); i++) {
			list.add(names.optString(i));
		}
		return list;
	}

	/** The named list, created empty if the seed has none. */
	public JSONArray list(String name) {
		JSONArray a = data.optJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			put(name, a);
		}
		return a;
	}

	/** The named single object, created empty if the seed has none. */
	public JSONObject obj(String name) {
		JSONObject o = data.optJSONObject(name);
		if (o == null) {
			o = new JSONObject();
			put(name, o);
		}
		return o;
	}

	private void put(String name, Object value) {
		try {
			data.put(name, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first record of the list whose key equals value, or null. */
	public JSONObject find(String list, String key, String value) {
		for (JSONObject o : all(list, key, value)) {
			return o;
		}
		return null;
	}

	/** The records of the list whose key equals value (all records when key is null). */
	public List<JSONObject> all(String list, String key, String value) {
		List<JSONObject> found = new ArrayList<>();
		JSONArray a = list(list);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && (key == null || o.optString(key).equals(value))) {
				found.add(o);
			}
		}
		return found;
	}

	/** Removes the record (the same object) from the list. */
	public void remove(String list, JSONObject record) {
		JSONArray a = list(list);
		for (int i = a.length() - 1; i >= 0; i--) {
			if (a.opt(i) == record) {
				a.remove(i);
			}
		}
	}

	public JSONObject userById(String id) {
		return id == null || id.isEmpty() ? null : find("users", "user_id", id);
	}

	/** The user whose user name, e-mail or phone is login, or null. */
	public JSONObject userByName(String login) {
		if (login == null || login.isEmpty()) {
			return null;
		}
		for (JSONObject u : all("users", null, null)) {
			if (login.equals(u.optString("user_name")) || login.equalsIgnoreCase(u.optString("email"))
					|| login.equals(u.optString("mobile_phone"))) {
				return u;
			}
		}
		return null;
	}

	/** The user of userByName(login) if the password matches, or null. */
	public JSONObject userByLogin(String login, String password) {
		JSONObject u = userByName(login);
		return u != null && u.optString("password").equals(password) ? u : null;
	}

	public JSONObject goods(String id) {
		return find("goods", "goods_id", id);
	}

	public JSONObject brand(String id) {
		return find("brands", "brand_id", id);
	}

	/** A new id, unique among all records made while running (seed ids stay below 1000). */
	public String nextId() {
		return String.valueOf(++lastId);
	}

	/** A new order number: date and time plus a counter. */
	public String orderSn() {
		return new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date()) + nextId();
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}
}
