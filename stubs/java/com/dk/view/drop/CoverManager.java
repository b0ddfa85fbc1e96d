// Stand-in for the drag-badge library's CoverManager: the shared drag settings WaterDrop reads.
package com.dk.view.drop;

import android.app.Activity;

public class CoverManager {

	private static final CoverManager INSTANCE = new CoverManager();

	private float density = 1f;

	private int maxDragDistance = 100;

	private int explosionTime;

	public static CoverManager getInstance() {
		return INSTANCE;
	}

	/** Records the screen density, so the drag distance is in dp. */
	public void init(Activity activity) {
		density = activity.getResources().getDisplayMetrics().density;
	}

	public void setMaxDragDistance(int distance) {
		maxDragDistance = distance;
	}

	/** Kept only: the stand-in draws no explosion, the badge just disappears. */
	public void setExplosionTime(int time) {
		explosionTime = time;
	}

	float getMaxDragDistancePx() {
		return maxDragDistance * density;
	}
}
