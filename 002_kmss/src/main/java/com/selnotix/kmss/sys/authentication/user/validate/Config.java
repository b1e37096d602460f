/*
 * Holds counts that the static initializer loads once, by calling a static get(String) through
 * reflection on the class named by PluginConstants.CLASS_NAME, along with string constants built
 * from byte arrays and fixed day and time thresholds. When the first lookup returns text, only
 * isDisabled is set from it and the counts stay 0. When it returns nothing, three more lookups
 * fill the counts. An exception while loading resets the three counts to 0 but leaves isDisabled
 * as it was. HistoryExceed compares the counts it stored against these getters.
 */
package com.selnotix.kmss.sys.authentication.user.validate;

import com.selnotix.kmss.framework.util.PluginConstants;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.Method;

public abstract class Config {

	/**
	 * This count is -1 when its lookup returns empty text, and 0 when loading failed or was
	 * skipped. LICEXTCOUNT follows the same rule.
	 */
	private static int LICCOUNT = 0;

	private static int LICEXTCOUNT = 0;

	private static int LICPRIVCOUNT = 0;

	private static boolean isDisabled = false;

	/**
	 * A public, mutable array that starts null; nothing in this class assigns it.
	 */
	public static String[] anonymousPaths = null;

	/**
	 * Each byte-array constant is decoded with the platform default charset when the class loads.
	 */
	public final static String INFO_CLASS_NAME = new String(new byte[]{99,111,109,46,108,97,110,100,114,97,121,46,107,109,115,115,46,115,121,115,46,108,111,103,46,109,111,100,101,108,46,83,121,115,76,111,103,79,110,108,105,110,101});

	public final static String USER_INFO_KEY = new String(new byte[]{75,77,83,83,95,83,69,67,85,82,73,84,89,95,85,83,69,82,95,73,78,70,79,95,75,69,89});

	public final static String USER_INFO_LOING = new String(new byte[]{75,77,83,83,95,83,69,67,85,82,73,84,89,95,85,83,69,82,95,73,78,70,79,95,76,79,71,73,78});

	public final static String NOTIFY_KEY = new String(new byte[]{
			99,111,109,46,108,97,110,100,114,97,121,46,107,109,115,115,46,115,121,115,46,108,111,103
			,46,109,111,100,101,108,46,83,121,115,76,111,103,79,110,108,105,110,101,78,111,116,105,102,121,67,111,110,102,105,103});
	
	public static final String NOTIFY_TYPE = new String(new byte[]{
		110,111,116,105,102,121,84,121,112,101});
	
	public static final String NOTIFY_TARGET = new String(new byte[]{
		110,111,116,105,102,121,84,97,114,103,101,116,73,100,115});
															
	public static final String INFO_KEY = new String(new byte[]{
			36,70,44,69,57,67,46,56,116,71,43,51,57,56,53,104,88,42,121
			,39,46,82,119,109,41,57,39,79,57,110,118,83,111,65,48,55,66,54
			,33,104,62,39,73,95,61,71,74,66,54,52,121,48,52,69,95,45,67,57
			,89,81,108,57,69,85,77,54,70,33,52,53,73,88,91,52,95,52,33,94,53
			,74,66,57,37,35,121,83,51,95,121,49,52,54,95,47,55,122,74,60,65
			,56,95,60,113,51,76,111,38,104,42,81,85,89,98,47,53,68,113,120,51
			,53,103,51,54,101,62,51,101,90});

	public static final String CONFIG_KEY = new String(new byte[]{
			99,111,109,46,108,97,110,100,114,97,121,46,107,109,115,115,46,115,121,115,46,108,111,103,46,109,111,100,101,108,46,83,121,115,76,111,103,79,110,108,105,110,101,87,97,114,110,105,110,103});
	public static final String CONFIG_COUNT = new String(new byte[]{111,110,108,105,110,101,67,111,117,110,116});
															
	public static final String CONFIG_REMAIN = new String(new byte[]{114,101,109,97,105,110,68,97,121,115});
																		
	public static final String CONFIG_OVER = new String(new byte[]{111,118,101,114,68,97,116,101});
					
	public static final String CONFIG_LOGOUT_TYPE = new String(new byte[]{109,97,110,117,97,108,76,111,103,111,117,116});

	static {
		// The caught failures include reflection errors and a NumberFormatException from a
		// non-numeric value. Counts assigned before the failure are overwritten with 0.
		try {
			init();
		} catch (Exception e) {
			LICCOUNT = 0;
			LICEXTCOUNT = 0;
			LICPRIVCOUNT = 0;
		}
	}

	private static void init() throws Exception {
		Class<?> clz = ClassUtils.forName(new String(PluginConstants.CLASS_NAME));
		// The target class must declare get(String). The method is invoked with a null receiver,
		// so it has to be static.
		Method method = clz.getDeclaredMethod("get", new Class[]{String.class});
		String s = (String) method.invoke(null,new String(new byte[]{
		108,105,99,101,110,115,101,45,117,115,101,114,45,111,110,108,
		105,110,101,45,100,105,115,97,98,108,101,100}));
		
		// Empty text from the first lookup sends control down the path that reads the three
		// counts.
		if (StringUtil.isNull(s)) {
		s = (String) method.invoke(null,new String(new byte[]{
				108,105,99,101,110,115,101,45,117,115,101,114,45,111,110,108,			
				105,110,101}));
			
						if (StringUtil.isNull(s))
							LICCOUNT = -1;
						else
							LICCOUNT = Integer.parseInt(s, 10);

                        s = (String) method.invoke(null,new String(new byte[]{
						108,105,99,101,110,115,101,45,117,115,101,114,45,111,110,
						108,105,110,101,45,101,120,116,101,114,110,97,108}));					
		
						if (StringUtil.isNull(s))
							LICEXTCOUNT = -1;
						else
							LICEXTCOUNT = Integer.parseInt(s, 10);

                        s = (String) method.invoke(null ,new String(new byte[]{
						108,105,99,101,110,115,101,45,117,115,101,114,45,112,114,105,
						118,105,108,101,103,101}));

			// Unlike the other two counts, a missing value here defaults to 5 instead of -1.
			if (StringUtil.isNull(s)) {
				LICPRIVCOUNT = 5;
			} else {
				LICPRIVCOUNT = Integer.parseInt(s, 10);
			}

		} else {
			// The value is trimmed, and the comparison is case-sensitive, so "TRUE" leaves
			// isDisabled false.
			isDisabled = "true".equals(s.trim());
		}
	}

	public static boolean getIsDisabled() {
		return isDisabled;
	}

	public static int getLicCount() {
		return LICCOUNT;
	}

	public static int getLicExtCount() {
		return LICEXTCOUNT;
	}
	
	public static int getLicPrivCount() {
		return LICPRIVCOUNT;
	}

	/**
	 * These values are constants. getLazyDay sets the grace period in days that
	 * HistoryExceed.isExceeded allows.
	 */
	public static int getObservedDay() {
		return 60;
	}

	public static int getObservedTimes() {
		return 15;
	}

	public static int getLazyDay() {
		return 30;
	}

}
