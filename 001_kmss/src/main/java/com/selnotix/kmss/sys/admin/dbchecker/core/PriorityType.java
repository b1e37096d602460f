/*
 * Defines six fixed priority constants and looks them up by their type string. Each constant pairs
 * a type string with an ordering number, from TABLE 40 down to LOW -10. Instances are only created
 * here, so the constants can be compared by identity. The two comparison methods read only the
 * numbers.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 优先级枚举类
 */
public final class PriorityType {
	/**
	 * 表级别
	 */
	public static final PriorityType TABLE = new PriorityType("TABLE", 40);

	/**
	 * 字段级别
	 */
	public static final PriorityType COLUMN = new PriorityType("COLUMN", 30);

	/**
	 * 高优先级
	 */
	public static final PriorityType HIGHT = new PriorityType("HIGHT", 20);

	/**
	 * 中优先级
	 */
	public static final PriorityType MEDIUM = new PriorityType("MEDIUM", 10);

	/**
	 * 正常优先级
	 */
	public static final PriorityType NORM = new PriorityType("NORM", 0);

	/**
	 * 低优先级
	 */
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
	 * Returns null for any string that is not one of the six type names, and for null itself.
	 */
	public static PriorityType parse(String type) {
		return INSTANCES.get(type);
	}

	/**
	 * 优先级是否大于当前优先级
	 * 
	 * @param priorityType
	 * @return
	 */
	public boolean greaterThan(PriorityType priorityType) {
		// True when the argument ranks higher: NORM.greaterThan(HIGHT) compares 0 < 20 and returns
		// true.
		return this.priority < priorityType.priority;
	}

	/**
	 * 优先级是否小于当前优先级
	 * 
	 * @param priorityType
	 * @return
	 */
	public boolean lessThan(PriorityType priorityType) {
		// True when the argument ranks lower: NORM.lessThan(LOW) compares 0 > -10 and returns
		// true. Equal numbers make both methods return false.
		return this.priority > priorityType.priority;
	}

	private PriorityType(String type, int priority) {
		this.type = type;
		this.priority = priority;
	}

	/**
	 * 优级别的枚举类型
	 */
	private final String type;

	/**
	 * 优级别的枚举类型
	 * 
	 * @return 优级别的枚举类型 类型（String）
	 */
	public String getType() {
		return type;
	}

	/**
	 * 优先级 优先级数字本身没有意义，重要的是他们之间的顺序
	 */
	private final int priority;

	/**
	 * 优先级 优先级数字本身没有意义，重要的是他们之间的顺序
	 * 
	 * @return 优先级 优先级数字本身没有意义，重要的是他们之间的顺序 优先级（int）
	 */
	public int getPriority() {
		return priority;
	}
}
