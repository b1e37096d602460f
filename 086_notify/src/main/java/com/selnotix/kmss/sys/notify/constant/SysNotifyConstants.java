package com.selnotix.kmss.sys.notify.constant;

import java.util.HashMap;
import java.util.Map;

public interface SysNotifyConstants {

	/**
	 * 待办日志的待办类型
	 */
	public final static Integer REDIS_LOG_TODO_TYPE = 1;

	/**
	 * 清理历史待办，清理可用的未删除掉的
	 */
	public final static String CLEAR_TODO_OR_DONE_AVILD = "1";

	/**
	 * 清理历史待办，清理删除的
	 */
	public final static String CLEAR_TODO_OR_DONE_DELETED = "2";

	/**
	 * 清理sys_notify_type模块提醒(查看模块)
	 */
	public final static String CLEAR_NOTIFY_VIEW = "3";

	/**
	 * 清理sys_notify_type模块提醒(待办模块)
	 */
	public final static String CLEAR_NOTIFY_TODO = "4";

	/**
	 * 清理sys_notify_type模块已办(查看模块)
	 */
	public final static String CLEAR_NOTIFY_DONE_VIEW = "5";

	/**
	 * 清理sys_notify_node_type模块已办(待办模块)
	 */
	public final static String CLEAR_NOTIFY_DONE_TODO = "6";

	/**
	 * 清理sys_notify_type系统消息
	 */
	public final static String CLEAR_NOTIFY_SYSTEM = "7";

	/**
	 * 清理sys_notify_type系统已阅消息
	 */
	public final static String CLEAR_NOTIFY_DONE_SYSTEM = "8";

	/**
	 * Each unit pairs a lowercase key with a code, from minute as 1 through week as 4.
	 */
	public static enum SysNotifyFdTimeUnit {
		MINUTE("minute", 1), HOUR("hour", 2), DAY("day", 3), WEEK("week", 4);

		private final String key;
		private final int value;

		/**
		 * The Integer argument is unboxed into the int field, so a null would throw
		 * NullPointerException, but all four constants pass literals.
		 */
		SysNotifyFdTimeUnit(String key, Integer value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		/**
		 * The int field is autoboxed on return.
		 */
		public Integer getValue() {
			return value;
		}

		/**
		 * Builds a new HashMap on each call, for example "hour" maps to 2 and "week" maps to 4. A
		 * HashMap does not keep the declaration order of the constants.
		 */
		public static Map<String, Integer> getList() {
			Map<String, Integer> map = new HashMap<String, Integer>();
			for (SysNotifyFdTimeUnit e : SysNotifyConstants.SysNotifyFdTimeUnit
					.values()) {
				map.put(e.getKey(), e.getValue());
			}
			return map;
		}
	}
	
	/**
	 * notify_todo表中fd_todo_type已办类型
	 */
	public final static int NOTIFY_TODOTYPE_MANUAL_DONE = -1;
	
	/**
	 * 待办类型(全选)
	 */
	public final static String NOTIFY_TODOTYPE_ALL = "14";
	
	/**
	 * 挂起
	 */
	public final static int NOTIFY_TODOTYPE_MANUALSUSPEND = 13;
	
	public final static int NOTIFY_TODOTYPE_TODO_DONE = 4;
	public final static int NOTIFY_TODOTYPE_VIEW_DONE = 5;
    public final static String SUPPORT_MORETIMES_SEND_TODO= "support_moretimes_send_todo";
    
    
    /**
     * Queue type keys, with each queue matched by executor names in the next group.
     */
    public final static String NOTIFY_QUEUE_TYPE_TODO = "todo";
    public final static String NOTIFY_QUEUE_TYPE_MAIL = "email";
    public final static String NOTIFY_QUEUE_TYPE_MOBILE = "mobile";
    public final static String NOTIFY_QUEUE_TYPE_TODOEXTEND = "todoExtend";
    
    public final static String NOTIFY_QUEUE_EXECUTOR_TODO = "todoExecutor";
    public final static String NOTIFY_QUEUE_EXECUTOR_OTHER = "notifyExecutor";
    public final static String NOTIFY_QUEUE_EXECUTOR_TODOEXTEND = "todoExtendExecutor";
    
    /**
     * Queue error states are strings, with "0" for still sending and "1" for failed.
     */
    public final static String NOTIFY_QUEUE_ERROR_SENDING = "0";
    public final static String NOTIFY_QUEUE_ERROR_ERROR = "1";
    
    /**
     * 待办紧急
     */
    public final static int NOTIFY_LEVEL_EMERGENCY= 1;
    /**
     * 待办加急
     */
    public final static int NOTIFY_LEVEL_URGENCY= 2;
    /**
     * 待办一般
     */
    public final static int NOTIFY_LEVEL_GENERAL= 3;
    
    /**
     * 消息通知最大失败次数
     */
    public final static int NOTIFY_ERROR_REPEAT= 3;
}
