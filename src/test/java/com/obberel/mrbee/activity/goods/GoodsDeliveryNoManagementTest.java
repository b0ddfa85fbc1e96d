/*
 * Opens the no-delivery-address screen twice and checks the alert it shows on start. The neutral
 * button starts the delivery-address management screen and leaves this one open. The positive
 * button finishes the screen with result code 10.
 */
package com.obberel.mrbee.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.activity.buycloud.install.Deliverymanagement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class GoodsDeliveryNoManagementTest extends AppTestCase {

	@Test
	public void opensWithItsDialogWhoseButtonsLeaveOrOpenTheAddresses() {
		GoodsDeliveryNoManagement screen = Robolectric.buildActivity(GoodsDeliveryNoManagement.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有设置送货上门地址，请点击这里设置！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Idling runs the button's posted work before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Deliverymanagement.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertFalse(screen.isFinishing()); // it waits for the addresses' return

		GoodsDeliveryNoManagement other = Robolectric.buildActivity(GoodsDeliveryNoManagement.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 10 is the result code the calling screen receives.
		assertEquals(10, shadowOf(other).getResultCode());
		assertTrue(other.isFinishing());
	}
}
