/*
 * Keeps one KMSSUser per thread in a static ThreadLocal.
 */
package com.selnotix.kmss.sys.authentication.background;

import com.selnotix.kmss.sys.authentication.user.KMSSUser;

/**
 * 当前线程的后台临时用户：请求处理期间或后台任务中代表当前操作人
 */
public abstract class BackgroundTempUserHolder {

	private static final ThreadLocal<KMSSUser> HOLDER = new ThreadLocal<KMSSUser>();

	public static KMSSUser get() {
		return HOLDER.get();
	}

	public static void set(KMSSUser user) {
		// Null removes the entry rather than storing null, so runAs can restore an absent previous
		// user.
		if (user == null) {
			HOLDER.remove();
		} else {
			HOLDER.set(user);
		}
	}

	public static void remove() {
		HOLDER.remove();
	}

}
