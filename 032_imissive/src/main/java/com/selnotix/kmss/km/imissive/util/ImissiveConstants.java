/*
 * Shared string and int codes for the missive module: content formats, delivery and opinion kinds,
 * unit roles, template categories, registration and sync statuses, data and file formats, model
 * class names and signed-attachment keys. Codes are compared as strings, and several distinct
 * names carry the same value, so a value alone cannot tell them apart. The request kinds are taken
 * straight from ImissiveType.
 */
package com.selnotix.kmss.km.imissive.util;

public interface ImissiveConstants {
	// 发文正文类型：0：第三方pdf，1：普通正文，2：速位第三方OFD, 3：WPS第三方ofd,
	// 4:WPS第三方PDF， 5：WPS会聚PDF，6：WPS会聚OFD, 7：点聚PDF转换,8：点聚OFD转换缓存文件ID,
	// 9:福昕PDF转换缓存文件ID,10: 福昕OFD转换缓存文件ID
	public static final String DELIVER_CONTENTTYPE_PDF = "0";
	/**
	 * Same value as DELIVER_CONTENTTYPE_PDF, so a content type of "0" matches both names.
	 */
	public static final String DELIVER_CONTENTTYPE_ASPOSEPDF = "0";
	public static final String DELIVER_CONTENTTYPE_WPSPDF = "4";
	public static final String DELIVER_CONTENTTYPE_WPSCENTERPDF = "5";
	public static final String DELIVER_CONTENTTYPE_DIANJUPDF = "7";
	public static final String DELIVER_CONTENTTYPE_FOXITPDF = "9";
	public static final String DELIVER_CONTENTTYPE_COMMON = "1";
	public static final String DELIVER_CONTENTTYPE_OFD = "2";
	/**
	 * Same value as DELIVER_CONTENTTYPE_OFD, so both names mean content type "2".
	 */
	public static final String DELIVER_CONTENTTYPE_SUWELLOFD = "2";
	public static final String DELIVER_CONTENTTYPE_WPSOFD = "3";
	public static final String DELIVER_CONTENTTYPE_DIANJUOFD = "8";
	public static final String DELIVER_CONTENTTYPE_WPSCENTEROFD = "6";
	/**
	 * This is a two-character string, and as text "10" sorts before "9", so these codes carry no
	 * numeric order.
	 */
	public static final String DELIVER_CONTENTTYPE_FOXITOFD = "10";

	// 发文 业务类型 0:普通发文,1：分发主办单位,2：报送,3:会签
	public static final String DELIVERTYPE_COMMON = "0";
	public static final String DELIVERTYPE_DISTRIBUTE = "1";
	public static final String DELIVERTYPE_REPORT = "2";
	public static final String DELIVERTYPE_COUNTERSIGN = "3";
	// 和3都是会签
	public static final String DELIVERTYPE_SIGN = "3";
	/**
	 * Delivery kind "4" is not the advice opinion: OPINIONTYPE "4" means a process return, and
	 * advice opinions are "7".
	 */
	public static final String DELIVERTYPE_ADVICE = "4";// 征询

	// 意见类型：1主办，2：报送，3：会签，4：回退流程，5：回退文件 ，6：会签意见 ，7：征询意见
	public static final String OPINIONTYPE_DISTRIBUTE = "1";
	public static final String OPINIONTYPE_REPORT = "2";
	public static final String OPINIONTYPE_COUNTERSIGN = "3";
	public static final String OPINIONTYPE_RETURN = "4";
	public static final String OPINIONTYPE_RETURNDOC = "5";
	public static final String OPINIONTYPE_COUNTERSIGNOPINION = "6";// 会签意见
	public static final String OPINIONTYPE_ADVICE = "7";// 征询意见

	// 拟稿单位正则 main:主办单位，copy:分发单位， report:报送单位,
	public static final String REG_UNIT_TYPE_MAIN = "main";
	/**
	 * Each UNIT_TYPE_* string name is an alias of its REG_UNIT_TYPE_* value, so either name yields
	 * main, copy or report.
	 */
	public static final String UNIT_TYPE_MAIN = REG_UNIT_TYPE_MAIN;
	public static final String REG_UNIT_TYPE_COPY = "copy";
	public static final String UNIT_TYPE_COPY = REG_UNIT_TYPE_COPY;
	public static final String REG_UNIT_TYPE_REPORT = "report";
	public static final String UNIT_TYPE_REPORT = REG_UNIT_TYPE_REPORT;
	// 模版分类 0 不限，1 分发，2 报送
	public static final String MISSIVE_TYPE_UNLIMITED = "0";
	/**
	 * Template categories reuse "1" and "2" in the same order as the distribute and report
	 * delivery kinds, with "0" meaning no restriction.
	 */
	public static final String MISSIVE_TYPE_DISTRIBUTE = "1";
	public static final String MISSIVE_TYPE_REPORT = "2";

	// 拟稿发文交换单位本单位为 1 其他单位为0，集团不存在单位同步，设置为 2
	public final static int UNIT_TYPE_INNER = 1; // 同步登记，收发文登记类型
	/**
	 * Unlike the string unit roles above, these three unit kinds are int values 0, 1 and 2.
	 */
	public final static int UNIT_TYPE_OUTER = 0;
	public final static int UNIT_TYPE_SYNC = 2; // 同步登记，收发文登记类型

	// 附件同步：0单独附件，1：同步附件
	public static final String AUTO_TYPE_DEFAULT = "0";
	public static final String AUTO_TYPE_YES = "1";

	// 按钮是否联动 1不联动 2联动
	public static final String IS_JONIT_NO = "1";
	/**
	 * Linkage uses "1" for off and "2" for on, so a value of "0" matches neither.
	 */
	public static final String IS_JONIT_YES = "2";
	// 登记类型 1:发文登记，2：收文登记
	public static final String REG_TYPE_SEND = "1";
	public static final String REG_TYPE_RECEIVE = "2";

	// 流转同步 登记记录状态
	public static final String REGDETAIL_STATUS_TOSEND = "-1"; // 待登记
	/**
	 * Statuses run from "-1" to "7". The pairs at "6" and "7" share values, so a record's status
	 * alone does not show whether a countersign opinion or an advice is awaited or received.
	 */
	public final static String REGDETAIL_STATUS_NOOPEN = "0";// 未启用
	public final static String REGDETAIL_STATUS_WAITSIGN = "1";// 待签收
	public final static String REGDETAIL_STATUS_SIGNED = "2";// 已签收
	public final static String REGDETAIL_STATUS_RETURN = "3";// 流程回退
	public final static String REGDETAIL_STATUS_RETURNDOC = "4";// 文件回退
	public final static String REGDETAIL_STATUS_CANCEL = "5";// 作废
	public final static String REGDETAIL_STATUS_SIGNOPINION_TORECEIVE = "6";// 速桓，待接收会签意见
	public final static String REGDETAIL_STATUS_ADVICE_TORECEIVE = "6";// 速桓，待接收溯源征询意见
	public final static String REGDETAIL_STATUS_SIGNOPINION_RECEIVED = "7";// 速桓，已接收会签意见
	public final static String REGDETAIL_STATUS_ADVICE_RECEIVED = "7";// 速桓，已接收溯源征询意见

	// 流转同步 速桓节点状态
	// 分发主办单位
	public final static String REQ_TYPE_DISTRIBUTE = ImissiveType.DISTRIBUTE;
	// 分发收发报送单位
	public final static String REQ_TYPE_REPORT = ImissiveType.REPORT;
	// 会签
	public final static String REQ_TYPE_COUNTERSIGN = ImissiveType.COUNTERSIGN;
	// 会签意见
	public final static String REQ_TYPE_COUNTERSIGNOPINION = ImissiveType.COUNTERSIGNOPINION;
	// 催办签收
	public final static String REQ_TYPE_URGESIGN = ImissiveType.URGESIGN;
	// 撤回作废
	public final static String REQ_TYPE_CANCEL = ImissiveType.CANCEL;
	// 审批-签收-有操作
	public final static String REQ_TYPE_SIGN = ImissiveType.SIGN;
	// 其他节点，暂不实现操作，仅用于签收
	public final static String REQ_TYPE_SIGNONLY = ImissiveType.SIGNONLY;
	// 退签流程回退至拟稿
	public final static String REQ_TYPE_RETURN = ImissiveType.RETURN;
	// 退签文件回退至收文分发
	public final static String REQ_TYPE_RETURNDOC = ImissiveType.RETURNDOC;

	// 收发文登记同步 线条状态
	public static final String REG_QU_STATUS_TOSEND = "-1";
	/**
	 * Failure is "0" and success "1", while a line not yet sent is "-1", so checking for "0" alone
	 * does not catch unsent lines.
	 */
	public static final String REG_QU_STATUS_SUCCESS = "1";
	public static final String REG_QU_STATUS_FAIL = "0";

	// 收发文登记同步 线条范围
	public static final String REG_QU_RANGE_INNER = "0"; // 当前站点内
	public static final String REG_QU_RANGE_OUTER = "1"; // 当前站点外

	// 收发文登记同步 线条类型
	// 基于发文的收发文登记同步
	public static final String REG_QU_TYPE_SEND = "1";
	// 基于收文的，分发单位登记同步
	public static final String REG_QU_TYPE_RECEIVE = "2";

	// 收发文登记同步 登记记录状态
	public static final String REGDETAILLIST_QU_STATUS_TORECEIVE = "-1";// 待接收
	public static final String REGDETAILLIST_QU_STATUS_SUCCESS = "1";
	public static final String REGDETAILLIST_QU_STATUS_FAIL = "0";
	/**
	 * Cancelled is "2", outside the "-1" to "1" range that the other list states use.
	 */
	public static final String REGDETAILLIST_QU_STATUS_CANCEL = "2";// 作废

	// 收发文登记同步 意见反馈状态
	public static final String OPINION_QU_STATUS_SEND = "-1";
	/**
	 * Equal to OPINION_QU_STATUS_SEND, so sent and waiting-to-receive opinions share "-1".
	 */
	public static final String OPINION_QU_STATUS_TORECEIVE = "-1";// 待接收
	public static final String OPINION_QU_STATUS_SUCCESS = "1";
	public static final String OPINION_QU_STATUS_FAIL = "0";

	// 公文交换中心
	public static final String DATA_CENTER_TYPE_0 = "0"; // 发文
	public static final String DATA_CENTER_TYPE_1 = "1"; // 收文

	public static final String DATA_TYPE_JSON = "json";
	public static final String DATA_TYPE_XML = "xml";

	public static final String FILE_TYPE_BASE64 = "base64";
	public static final String FILE_TYPE_REST = "rest";

	// 反签并验签但是来源格式是pdf 要转ofd，并验章的情况
	public static final String FILE_TYPE_TOOFD = "toOFD";
	// 反签并验签但是来源格式是ofd
	public static final String FILE_TYPE_TOPDF = "toPDF";

	/**
	 * These equal the fully qualified names of the model classes in
	 * com.selnotix.kmss.km.imissive.model.
	 */
	public static final String IMISSIVE_SEND_MODELNAME = "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain";
	public static final String IMISSIVE_RECEIVE_MODELNAME = "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain";
	public static final String IMISSIVE_SIGN_MODELNAME = "com.selnotix.kmss.km.imissive.model.KmImissiveSignMain";

	/**
	 * Short names for the three document kinds, matching the send, receive and sign model names
	 * above.
	 */
	public static final String IMISSIVE_SEND = "send";
	public static final String IMISSIVE_RECEIVE = "receive";
	public static final String IMISSIVE_SIGN = "sign";

	/**
	 * There are eight attachment keys, and the last two are "convert_" followed by the
	 * FILE_TYPE_TOOFD and FILE_TYPE_TOPDF values.
	 */
	public static final String[] SIGN_ATT_FD_KEYS = {
			"yqqSigned", "eqbSign", "ofdEqbSign", "ofdCySign", "dianjuSign",
			"ofdSursenSign", "convert_toOFD", "convert_toPDF"};
}
