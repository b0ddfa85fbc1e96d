/*
 * Builds the points screen directly for the seed user and opens each entry with open. It checks
 * the placeholder toasts, the list's type popup, and when the recharge and transfer buttons become
 * clickable.
 */
package com.obberel.mrbee.activity.buycloud.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obberel.mrbee.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The points screens (我的云币) are opened by no other screen; what they do is all on the phone. */
public class IntegralTest extends InstallTestCase {

	@Test
	public void pointsScreensOpenAndShowWhatIsNotReadyYet() {
		loginSeedUser();
		MyIntegralActivity mine = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
		open(mine, R.id.rule);
		assertToast("功能正在开发中...敬请期待!");

		ActivityIntegralList list = open(mine, R.id.integral_layout);
		assertToast("正在努力开发...");
		list.findViewById(R.id.integral_list_type).performClick();
		// The latest popup shown in the app is the type menu just opened by the click; picking
		// out_layout must both retitle the list and dismiss the popup.
		PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(types.isShowing());
		types.getContentView().findViewById(R.id.out_layout).performClick();
		assertEquals("支出", text(list, R.id.integral_title));
		assertFalse(types.isShowing());

		ActivityRechargeIntegral recharge = open(mine, R.id.recharge_layout);
		// The recharge button stays unclickable while the amount field is empty and becomes
		// clickable once 100 is entered.
		assertFalse(recharge.findViewById(R.id.to_recharge).isClickable());
		((EditText) recharge.findViewById(R.id.rechage_intrgral_input)).setText("100");
		assertTrue(recharge.findViewById(R.id.to_recharge).isClickable());
		open(recharge, R.id.to_recharge);
		assertToast("功能正在开发中...敬请期待!");

		ActivityTransfer transfer = open(mine, R.id.transfer_layout);
		((EditText) transfer.findViewById(R.id.count_transfer)).setText("alice");
		((EditText) transfer.findViewById(R.id.integral_transfer)).setText("50");
		// An amount of 50 leaves the transfer button unclickable while 500 enables it; the
		// recipient field is filled in both cases.
		assertFalse(transfer.findViewById(R.id.sure_transfer).isClickable());
		((EditText) transfer.findViewById(R.id.integral_transfer)).setText("500");
		assertTrue(transfer.findViewById(R.id.sure_transfer).isClickable());
		transfer.findViewById(R.id.sure_transfer).performClick();
		Dialog code = ShadowDialog.getLatestDialog();
		assertTrue(code.isShowing());
		// The dialog asks for the SMS code sent to the masked phone, and tapping no closes it.
		assertEquals("请输入注册手机130XXXX4565接收的短信验证码", ((TextView) code.findViewById(R.id.phone)).getText().toString());
		code.findViewById(R.id.no).performClick();
		assertFalse(code.isShowing());
	}
}
