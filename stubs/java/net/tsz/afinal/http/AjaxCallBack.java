// Stand-in for the afinal library's AjaxCallBack: the reply callbacks FinalHttp calls on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** The reply body (a String for FinalHttp). */
	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status, or 0 when no reply came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
