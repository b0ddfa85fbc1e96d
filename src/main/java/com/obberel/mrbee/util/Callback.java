/*
 * One-method listener that receives a result as an untyped Object.
 */
package com.obberel.mrbee.util;

public interface Callback {
	void done(Object data);
}
