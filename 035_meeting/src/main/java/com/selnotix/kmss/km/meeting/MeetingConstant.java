package com.selnotix.kmss.km.meeting;

import com.selnotix.kmss.constant.SysDocConstant;

/**
 * 功能：会议管理的常量类
 * 
 * 
 */
public interface MeetingConstant extends SysDocConstant {

	/**
	 * 会议主通道的会议状态 已取消
	 */
	public final static String STATUS_CANCEL = "41";

	/**
	 * 催办纪要给参与人员的状态 是
	 */
	public final static String HURRY_SUMMARY_YES = "true";

	/**
	 * 催办纪要给参与人员的状态 否
	 */
	public final static String HURRY_SUMMARY_NO = "false";

	/**
	 * 资源继承状态属性 是
	 */
	public final static String RESOURCE_CONTINUE_YES = "true";

	/**
	 * 资源继承状态属性 否
	 */
	public final static String RESOURCE_CONTINUE_NO = "false";

	/**
	 * 会议模板上属性 是否关联会议纪要：是
	 */
	public final static String MAIN_CONTAINS_SUMMARY_YES = "true";

	/**
	 * 会议模板上属性 是否关联会议纪要：否
	 */
	public final static String MAIN_CONTAINS_SUMMARY_NO = "false";

	/**
	 * 会议模板上属性 是否关联会议决议单：是
	 */
	public final static String MAIN_CONTAINS_EXCUTE_YES = "true";

	/**
	 * 会议模板上属性 是否关联会议决议单：否
	 */
	public final static String MAIN_CONTAINS_EXCUTE_NO = "false";

	/**
	 * 会议主通道上的临时会议属性 是
	 */
	public final static String IS_CHANGEMEETING_YES = "true";

	/**
	 * 会议主通道上的临时会议属性 否
	 */
	public final static String IS_CHANGEMEETING_NO = "false";

	/**
	 * 会议主通道上的与会者状态属性 出席
	 */
	public final static String MEETING_ATTEND = "01";

	/**
	 * 会议主通道上的与会者状态属性 缺席
	 */
	public final static String MEETING_UNATTEND = "02";

	/**
	 * 会议主通道上的与会者状态属性 取消
	 */
	public final static String MEETING_CANCEL = "03";

	/**
	 * 会议主通道上的与会者状态属性 变更
	 */
	public final static String MEETING_CHANGE = "04";

	/**
	 * 会议主通道上的与会者状态属性 其它(备注)
	 */
	public final static String MEETING_OTHER_REMARKDETAILS = "05";

	/**
	 * 会议主通道上的与会者状态属性 历史
	 */
	public final static String MEETING_HISTORY = "06";

	/**
	 * 会议主通道上的开始日期属性 不限日期的长时间间隔
	 */
	public final static int MEETING_PERIOD_INDEFINITE = 5;

	/**
	 * 会议主通道上的流程标识的取值起始
	 */
	public final static Long FLOW_NUMBER_START = new Long(1L);

	/**
	 * 会议主通道上的状态属性 提交回执
	 */
	public final static String STATUS_DRAW = "31";

	/**
	 * 会议主通道上的状态属性 反馈
	 */
	public final static String STATUS_FEEDBACK = "32";

	/**
	 * 会议主通道上的状态属性 取消执行
	 */
	public final static String STATUS_CANCEL_RES = "33";

	/**
	 * 会议主通道上的状态属性 内部值 资源已起用
	 */
	public final static String STATUS_RESOURCE_ON = "1";

	/**
	 * 会议主通道上的状态属性 内部值 资源未起用
	 */
	public final static String STATUS_RESOURCE_OFF = "0";

	/**
	 * 权限过滤时，是否过滤资源 是
	 */
	public final static String MEETING_RESOURCE_YES = "1";

	/**
	 * 权限过滤时，是否过滤资源 否
	 */
	public final static String MEETING_RESOURCE_NO = "0";

	/**
	 * 权限过滤时，是否过滤资源的会议室类型
	 */
	public final static String MEETING_RESOURCE_TYPE_ROOM = "1";

	/**
	 * 权限过滤时，是否过滤资源的会议设备类型
	 */
	public final static Long MEETING_RESOURCE_TYPE_EQUIP = 2L;

	/**
	 * 权限过滤时，是否过滤资源的其他分类类型
	 */
	public final static String MEETING_RESOURCE_TYPE_EXTRA = "0";
}
