/*
 * Same district list as its parent, but it finishes with result code 30.
 */
package com.obberel.mrbee.activity.goods;

/**
 * 代收点选择区：与选择区域相同的区列表，以结果码 30 返回 "area"（区名）。
 */
public class SelectCollectingArea extends SelectArea {

	public SelectCollectingArea() {
		resultCode = 30;
	}
}
