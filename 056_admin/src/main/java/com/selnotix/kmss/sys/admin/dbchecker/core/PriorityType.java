/*
 * Defines six fixed priority levels, each pairing a code with a number from 40 down to -10. parse
 * maps a code back to its constant, and two comparison methods work on the numbers.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 优先级类型
 * 
 */
public final class PriorityType {

	/** 具有重大结构错误 */
	public static final PriorityType TABLE = new PriorityType("TABLE", 40);

	/** 具有重大数据错误 */
	public static final PriorityType COLUMN = new PriorityType("COLUMN", 30);

	/** 重要级别 */
	public static final PriorityType HIGHT = new PriorityType("HIGHT", 20);

	/** 常规级别 */
	public static final PriorityType MEDIUM = new PriorityType("MEDIUM", 10);

	/** 普通级别 */
	public static final PriorityType NORM = new PriorityType("NORM", 0);

	/** 不重要级别 */
	public static final PriorityType LOW = new PriorityType("LOW", -10);

	private static final Map<String, PriorityType> INSTANCES = new HashMap<String, PriorityType>(
			5);

	static {
		INSTANCES.put(TABLE.type, TABLE);
		INSTANCES.put(COLUMN.type, COLUMN);
		INSTANCES.put(HIGHT.type, HIGHT);
		INSTANCES.put(MEDIUM.type, MEDIUM);
		INSTANCES.put(NORM.type, NORM);
		INSTANCES.put(LOW.type, LOW);

	}

	/**
	 * 解析PriorityType
	 * 
	 * @param type
	 *            PriorityType code
	 * @return PriorityType
	 */
	public static PriorityType parse(String type) {
		// Exact, case-sensitive lookup that returns null for unknown codes. PluginUtil upper-cases
		// priorities before they reach this method.
		return INSTANCES.get(type);
	}

	private final String type;

	private final int priority;

	public boolean greaterThan(PriorityType priorityType) {
		// True when this number is strictly smaller than the argument's. For example, LOW (-10)
		// against NORM (0) gives true, and equal numbers give false.
		if (this.priority < priorityType.priority) {
			return true;
		}
		return false;
	}

	public boolean lessThan(PriorityType priorityType) {
		// True when this number is strictly larger than the argument's. For example, TABLE (40)
		// against COLUMN (30) gives true.
		if (this.priority > priorityType.priority) {
			return true;
		}
		return false;
	}

	private PriorityType(String type, int priority) {
		this.type = type;
		this.priority = priority;
	}

	public String getType() {
		return type;
	}

	public int getPriority() {
		return priority;
	}

}
