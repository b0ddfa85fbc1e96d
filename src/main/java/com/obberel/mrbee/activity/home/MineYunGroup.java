/*
 * Hosts either the MineYun or the Myaccount screen as the child of a tab group, picking one by
 * whether the current User has a user id. onActivityResult only stores the request code, result
 * code and data. The next onResume forwards them to the current child when the code matches: 200
 * goes to MineYun, and 1 or 2 go to Myaccount. In that case it returns without restarting the
 * child; otherwise it starts the matching child again with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.obberel.mrbee.activity.home;

import android.app.Activity;
import android.content.Intent;

import com.obberel.mrbee.activity.buycloud.myaccount.Myaccount;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.TabGroupActivity;

public class MineYunGroup extends TabGroupActivity {
	/**
	 * Holds the last result from onActivityResult until onResume hands it to the child.
	 */
	private int requestCode;
	private int resultCode;
	private Intent data;

	@Override
	protected void onResume() {
		Activity activity = getCurrentActivity();
		if (activity instanceof MineYun || activity instanceof Myaccount) {
			if (activity instanceof MineYun) {
				if (requestCode == 200) {
					((MineYun) activity).onActivityResult(requestCode,
							resultCode, data);
					// Setting -1 matches none of 200, 1 or 2, so the next resume restarts the
					// child instead of forwarding the same result again.
					requestCode = -1;
					resultCode = -1;
					if (User.getuser().getDialog1() != null)
						User.getuser().getDialog1().dismiss();
					super.onResume();
					return;
				}
			} else {
				if (requestCode == 1) {
					((Myaccount) activity).onActivityResult(requestCode,
							resultCode, data);
					requestCode = -1;
					resultCode = -1;
					super.onResume();
					return;
				} else if (requestCode == 2) {
					((Myaccount) activity).onActivityResult(requestCode,
							resultCode, data);
					requestCode = -1;
					resultCode = -1;
					super.onResume();
					return;
				}
			}
		}
		// Reached when no stored result matched: a null user id selects MineYun and any id selects
		// Myaccount.
		if (User.getuser().getUserid() == null) {
			startChildActivity(MineYun.class.getName(), new Intent(this,
					MineYun.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} else {
			startChildActivity(Myaccount.class.getName(), new Intent(this,
					Myaccount.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only records the result, because Android calls this before onResume, which then acts on
		// it.
		this.resultCode = resultCode;
		this.requestCode = requestCode;
		this.data = data;
	}
}
