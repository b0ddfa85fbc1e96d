/*
 * Tests the review screen's rating buttons and its photo slots. Each slot opens a dialog with
 * gallery, view and clear choices, and filled slots feed the full-screen ShowImage pager. Photos
 * are written to storage or inserted into MediaStore as small bitmaps. Activity results are
 * delivered by hand through Robolectric's shadows, both normally and after the screen is
 * recreated.
 */
package com.obberel.mrbee.activity.buycloud.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;
import com.obberel.mrbee.views.ShowImage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CommentActivityTest extends AppTestCase {

	/**
	 * Idles first so that earlier results and dialogs have settled, then taps the slot and returns
	 * the dialog it opened.
	 */
	private static Dialog slot(Activity screen, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(id).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void photosFillTheSlotsAndOpenFullScreen() throws Exception {
		CommentActivity screen = Robolectric.buildActivity(CommentActivity.class).setup().get();
		// Only the tapped rating gets a background; the other stays without one.
		screen.findViewById(R.id.review_bad).performClick();
		assertNotNull(screen.findViewById(R.id.review_bad).getBackground());
		assertNull(screen.findViewById(R.id.review_good).getBackground());

		Dialog dialog = slot(screen, R.id.shangchuantupian1);
		// An empty slot hides the view choice.
		assertEquals(View.GONE, dialog.findViewById(R.id.look).getVisibility());
		// the host cannot start the camera with a file output (no media scanner): its answer comes as the result
		File photo = new File(Environment.getExternalStorageDirectory(), "mrbee/第一行_1.jpg");
		// mkdirs creates the folder the photo file goes into, so the FileOutputStream can open it.
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		// Request code 1 comes with no data, so the screen must take slot 1's photo from the file
		// written above; the slot dialog is then dismissed.
		shadowOf(screen).callOnActivityResult(1, Activity.RESULT_OK, null);
		assertFalse(dialog.isShowing());

		dialog = slot(screen, R.id.shangchuantupian2);
		dialog.findViewById(R.id.xiangce).performClick();
		Uri picked = Uri.parse(MediaStore.Images.Media.insertImage(screen.getContentResolver(),
				Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), "p", "p"));
		// As in the gallery pick elsewhere, the result is tied to the intent the gallery choice
		// started.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(picked));

		dialog = slot(screen, R.id.shangchuantupian2);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.clear).getVisibility());
		dialog.findViewById(R.id.look).performClick();
		ShowImage show = openNext(screen);
		ViewPager pager = show.findViewById(R.id.show_pager);
		// Two filled slots give two pages, and opening from slot 2 starts on page 1, the second.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		show.findViewById(R.id.close).performClick();
		assertTrue(show.isFinishing());

		// Clearing slot 1 empties it, so its next dialog hides the view choice again.
		slot(screen, R.id.shangchuantupian1).findViewById(R.id.clear).performClick();
		assertEquals(View.GONE, slot(screen, R.id.shangchuantupian1).findViewById(R.id.look).getVisibility());
	}

	@Test
	public void galleryPickFillsTheSlotAfterARecreateAndWithoutAFilePath() throws Exception {
		ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class).setup();
		slot(controller.get(), R.id.shangchuantupian3).findViewById(R.id.xiangce).performClick();
		Uri picked = Uri.parse(MediaStore.Images.Media.insertImage(controller.get().getContentResolver(),
				Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), "p", "p"));
		// the system recreated the screen while the gallery was open
		CommentActivity screen = controller.recreate().get();
		// The same request code 4 serves the picks for slots 3 and 4. The slot tapped before the
		// recreate must therefore survive it for the picture to land in slot 3.
		shadowOf(screen).callOnActivityResult(4, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(View.VISIBLE, slot(screen, R.id.shangchuantupian3).findViewById(R.id.look).getVisibility());

		// a file manager answers with a file: address, which has no media columns
		File file = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		slot(screen, R.id.shangchuantupian4).findViewById(R.id.xiangce).performClick();
		// A file: URI has no MediaStore columns, yet the slot still fills.
		shadowOf(screen).callOnActivityResult(4, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(View.VISIBLE, slot(screen, R.id.shangchuantupian4).findViewById(R.id.look).getVisibility());
	}
}
