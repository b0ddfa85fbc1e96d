/*
 * Listener with one method for a result and one for failure.
 */
package com.obberel.mrbee.util;

//带失败参数的回掉
public interface Callback2 {
	void done(Object data);
	void fail();
}
