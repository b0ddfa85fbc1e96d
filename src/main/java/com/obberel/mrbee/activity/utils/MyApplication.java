/*
 * Application object that, at startup, applies an optional API address override, sets up crash
 * handling and logs in with the stored client id. Its fields hold order data that pages set and
 * read through the shared instance, so every activity sees the same values. It also reports the
 * device's first non-loopback IPv4 address and MAC address.
 */
package com.obberel.mrbee.activity.utils;

import android.app.Application;

import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;

import im.fir.sdk.crash.CrashHandler;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用类：保存各页面之间共享的下单状态，提供本机IP和MAC地址。
 */
public class MyApplication extends Application {

	private JSONObject object;// 立即购买返回的订单数据
	private JSONArray pay_list;// 支付方式列表
	private String date;// 选定的送货日期
	private String seleTime;
	private int dateIndex;// 选定日期的序号
	private String type;// 收货方式 dsd / shsm
	/**
	 * Receiver details for the order. Each stays null until a page sets it and then keeps its
	 * value until it is set again.
	 */
	private String address;
	private String name;
	private String tel;
	private String district;
	private String zitiTel;// 自提点电话
	private String addressId;// 选定的送货地址id
	private String shownAddressId;// 列表中打勾的地址id

	@Override
	public void onCreate() {
		super.onCreate();
		// Only a non-empty mrbee.api system property replaces ServiceUtil.WEBSERVICE_IP; otherwise
		// the existing value stays.
		String api = System.getProperty("mrbee.api");
		if (api != null && api.length() > 0) {
			ServiceUtil.WEBSERVICE_IP = api;
		}
		// 崩溃日志：注册异常处理并上传已保存的日志
		new CrashHandler(this);
		// 用保存的账号自动登录
		User.login(this, User.getuser().getClientId());
	}

	/**
	 * 本机IP地址（第一个非回环的IPv4地址），没有时为空串
	 */
	public String getIp() {
		try {
			// Interfaces and addresses are visited in the order the platform lists them. IPv6
			// addresses are skipped, so a device with only IPv6 addresses gets the empty string.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Any exception during enumeration, such as a SocketException, is printed, and the
			// method falls through to the empty string.
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 本机MAC地址（第一个有硬件地址的非回环网卡），没有时为空串
	 */
	public String getMac() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isLoopback()) {
					continue;
				}
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mac.length; i++) {
					if (i > 0) {
						sb.append(':');
					}
					// Each byte becomes two lower-case hex digits, and Formatter treats a negative
					// byte as unsigned, so the bytes 0x00, 0x1A, 0xFF give "00:1a:ff".
					sb.append(String.format("%02x", mac[i]));
				}
				// Only the first non-loopback interface that has a hardware address is reported.
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public JSONObject getObject() {
		return object;
	}

	public void setObject(JSONObject object) {
		this.object = object;
	}

	public JSONArray getPay_list() {
		return pay_list;
	}

	public void setPay_list(JSONArray pay_list) {
		this.pay_list = pay_list;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setSeleTime(String seleTime) {
		this.seleTime = seleTime;
	}

	public int getDateIndex() {
		return dateIndex;
	}

	public void setDateIndex(int dateIndex) {
		this.dateIndex = dateIndex;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getZitiTel() {
		return zitiTel;
	}

	public void setZitiTel(String zitiTel) {
		this.zitiTel = zitiTel;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getShownAddressId() {
		return shownAddressId;
	}

	public void setShownAddressId(String shownAddressId) {
		this.shownAddressId = shownAddressId;
	}
}
