/*
 * Defines a closed set of four severity levels, each holding a code plus a display name and a
 * description read from the "sys-admin" resource bundle when the class is initialised. The private
 * constructor keeps these constants the only instances, so they can be compared by identity, and
 * parse maps a code back to its constant.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import com.selnotix.kmss.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public final class LevelType {

	/** 错误 */
	public static final LevelType ERROR = new LevelType("ERROR", ResourceUtil
			.getString("LevelType.type.ERROR", "sys-admin"), ResourceUtil
			.getString("LevelType.info.ERROR", "sys-admin"));

	/** 警告 */
	public static final LevelType WARN = new LevelType("WARN", ResourceUtil
			.getString("LevelType.type.WARN", "sys-admin"), ResourceUtil
			.getString("LevelType.info.WARN", "sys-admin"));

	/** 建议 */
	public static final LevelType SUGGEST = new LevelType("SUGGEST", ResourceUtil
			.getString("LevelType.type.SUGGEST", "sys-admin"), ResourceUtil
			.getString("LevelType.info.SUGGEST", "sys-admin"));

	/** 信息 */
	public static final LevelType INFO = new LevelType("INFO", ResourceUtil
			.getString("LevelType.type.INFO", "sys-admin"), ResourceUtil
			.getString("LevelType.info.INFO", "sys-admin"));

	/**
	 * Registry from code to constant. The static block below fills it after the constants are
	 * assigned, because static initialisers run in textual order.
	 */
	private static final Map<String, LevelType> INSTANCES = new HashMap<String, LevelType>(
			4);

	static {
		INSTANCES.put(ERROR.type, ERROR);
		INSTANCES.put(WARN.type, WARN);
		INSTANCES.put(SUGGEST.type, SUGGEST);
		INSTANCES.put(INFO.type, INFO);

	}

	/**
	 * 解析LevelType
	 * 
	 * @param type
	 *            LevelType code
	 * @return LevelType
	 */
	public static LevelType parse(String type) {
		// Matching is exact and case-sensitive, and an unknown code yields null.
		return INSTANCES.get(type);
	}

	private final String type;

	private final String name;

	private final String info;

	private LevelType(String type, String name, String info) {
		this.type = type;
		this.name = name;
		this.info = info;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}

	@Override
	public String toString() {
		// Returns the code rather than the localised name.
		return type;
	}
}
