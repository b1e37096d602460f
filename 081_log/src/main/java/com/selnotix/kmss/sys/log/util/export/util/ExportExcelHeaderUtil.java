/*
 * Holds the column headers for each kind of log export as four static lists of ExcelHeaderBean,
 * each entry pairing a label from the sys-log resource bundle with a column width. The lists are
 * filled once in the static initializer, so labels are looked up only when the class is first
 * initialized, not per export. getExcelHeader picks a list by numeric log type, and writeExcel
 * writes it as row 0 with one column per entry. ExportExcelConverter builds the data rows, whose
 * values must line up with the same positions.
 */
package com.selnotix.kmss.sys.log.util.export.util;

import com.selnotix.kmss.sys.log.util.export.dto.ExcelHeaderBean;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Excel表头工具类
 * 
 */
public class ExportExcelHeaderUtil {
    // 操作日志字段
    private final static List<ExcelHeaderBean> HEADER_OPER_LOG = new ArrayList();
    // 登陆、登陆系统日志的字段
    private final static List<ExcelHeaderBean> HEADER_LOGIN_LOG = new ArrayList();
    // 系统日志的字段
    private final static List<ExcelHeaderBean> HEADER_SYSTEM_LOG = new ArrayList();
    // 提醒通知日志的字段
    private final static List<ExcelHeaderBean> HEADER_NOTIFY_LOG = new ArrayList();
    static {
        // ##################操作日志字段start
        HEADER_OPER_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdCreateTime", "sys-log"),
                5000));
        // Entries are added in column order: the nth entry becomes column n of row 0 in
        // writeExcel, and convertOper fills the same position of each data row, so this list and
        // that array must change together. The number is the column width, passed to
        // Sheet.setColumnWidth in units of 1/256 of a character, so 5000 is about 19.5 characters.
        HEADER_OPER_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdReportTime", "sys-log"),
                5000));
        HEADER_OPER_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdEventType", "sys-log"),
                4000));
        HEADER_OPER_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdSuccess", "sys-log"),
                3000));
        HEADER_OPER_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdModelDesc", "sys-log"),
                4000));
        HEADER_OPER_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdParaMethod",
                        "sys-log"),
				4000));
		// Added without a width; writeExcel only sets a column width when getWidth() is above
		// zero, otherwise the sheet keeps its own width for this column.
		HEADER_OPER_LOG.add(new ExcelHeaderBean(
				ResourceUtil.getString("sysLogUserOper.fdModelName",
						"sys-log")));
        HEADER_OPER_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdStatus", "sys-log"),
                3000));
        HEADER_OPER_LOG.add(new ExcelHeaderBean(ResourceUtil
                .getString("sysLogUserOper.fdOperator", "sys-log"), 3000));
        HEADER_OPER_LOG.add(
                new ExcelHeaderBean(ResourceUtil
                        .getString("sysLogUserOper.fdOperatorId", "sys-log"),
						4000));
        HEADER_OPER_LOG
                .add(new ExcelHeaderBean(ResourceUtil.getString(
                        "sysLogUserOper.fdOperLoginName", "sys-log"), 3000));
        HEADER_OPER_LOG.add(new ExcelHeaderBean(ResourceUtil
                .getString("sysLogUserOper.fdUserGrade", "sys-log"), 3000));
        // 8000 gives this column room for about 31 characters.
        HEADER_OPER_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdUrl", "sys-log"),
				8000));
		// 2000, about 7.8 characters, is the narrowest width in these lists, shared with the
		// notify type column.
		HEADER_OPER_LOG.add(new ExcelHeaderBean(
				ResourceUtil.getString("sysLogUserOper.fdMethod", "sys-log"),
				2000));
        HEADER_OPER_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdEquipment", "sys-log"),
				4000));
        HEADER_OPER_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdIp", "sys-log"),
				3000));
        HEADER_OPER_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdUserAgent", "sys-log"),
				8000));
        // Content is the widest column at 10000, about 39 characters; the cell itself may hold up
        // to 32763 characters after parseContent shortens it.
        HEADER_OPER_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdContent", "sys-log"),
				10000));
        // ##################操作日志字段end

        // ##################系统日志字段start
        HEADER_SYSTEM_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogSystem.fdType", "sys-log"),
                4000));
        // System headers, thirteen in all, follow the value order of convertSystem, which starts
        // with the type column rather than a time.
        HEADER_SYSTEM_LOG
                .add(new ExcelHeaderBean(
                        ResourceUtil.getString("sysLogSystem.fdStartTime",
                                "sys-log"),
                        5000));
        HEADER_SYSTEM_LOG
                .add(new ExcelHeaderBean(
                        ResourceUtil.getString("sysLogSystem.fdEndTime",
                                "sys-log"),
                        5000));
        HEADER_SYSTEM_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogSystem.fdSubject", "sys-log"),
				8000));
        HEADER_SYSTEM_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogSystem.fdServiceBean", "sys-log"),
				8000));
        // Like the model name column above, this one has no width argument, so it relies on the
        // getWidth() check in writeExcel.
        HEADER_SYSTEM_LOG
                .add(new ExcelHeaderBean(ResourceUtil.getString(
                        "sysLogSystem.fdServiceMethod", "sys-log")));
        HEADER_SYSTEM_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogSystem.fdOriginUri", "sys-log"),
				8000));
        HEADER_SYSTEM_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogSystem.fdSuccess", "sys-log"),
				4000));
        HEADER_SYSTEM_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogSystem.fdDesc", "sys-log"),
				6000));
        // The four request and response columns get the 10000 width, the widest used.
        HEADER_SYSTEM_LOG
                .add(new ExcelHeaderBean(ResourceUtil.getString(
                        "sysLogSystem.fdRequestHeader", "sys-log"),
						10000));
        HEADER_SYSTEM_LOG.add(new ExcelHeaderBean(ResourceUtil.getString(
                "sysLogSystem.fdRequestMsg", "sys-log"), 10000));
        HEADER_SYSTEM_LOG
                .add(new ExcelHeaderBean(ResourceUtil.getString(
                        "sysLogSystem.fdResponseHeader", "sys-log"),
						10000));
        HEADER_SYSTEM_LOG.add(new ExcelHeaderBean(ResourceUtil.getString(
                "sysLogSystem.fdResponseMsg", "sys-log"), 10000));
        // ##################系统日志字段end

        // ##################登录日志字段start
        HEADER_LOGIN_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdCreateTime", "sys-log"),
                5000));
        // The login list is the operation list minus the model description, parameter method and
        // model name columns, fifteen entries in the order convertLogin writes them; the labels
        // use the same sysLogUserOper keys, so the shared columns read alike in both exports.
        HEADER_LOGIN_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdReportTime", "sys-log"),
                5000));
        HEADER_LOGIN_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdEventType", "sys-log"),
                4000));
        HEADER_LOGIN_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdSuccess", "sys-log"),
                3000));
        HEADER_LOGIN_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdStatus", "sys-log"),
                3000));
        HEADER_LOGIN_LOG.add(new ExcelHeaderBean(ResourceUtil
                .getString("sysLogUserOper.fdOperator", "sys-log"), 3000));
        HEADER_LOGIN_LOG.add(
                new ExcelHeaderBean(ResourceUtil
                        .getString("sysLogUserOper.fdOperatorId", "sys-log"),
						4000));
        HEADER_LOGIN_LOG
                .add(new ExcelHeaderBean(ResourceUtil.getString(
                        "sysLogUserOper.fdOperLoginName", "sys-log"), 3000));
        HEADER_LOGIN_LOG.add(new ExcelHeaderBean(ResourceUtil
                .getString("sysLogUserOper.fdUserGrade", "sys-log"), 3000));
        HEADER_LOGIN_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdUrl", "sys-log"),
				8000));
        HEADER_LOGIN_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdMethod", "sys-log"),
				2000));
        HEADER_LOGIN_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdEquipment", "sys-log"),
				4000));
        HEADER_LOGIN_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdIp", "sys-log"),
				3000));
        HEADER_LOGIN_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdUserAgent", "sys-log"),
				8000));
        HEADER_LOGIN_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogUserOper.fdContent", "sys-log"),
				10000));
        // ##################登录日志字段end

        // ##################提醒通知日志字段start
        HEADER_NOTIFY_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogNotify.fdSubject", "sys-log"),
                4000));
        // Notify headers end with the creation time, matching convertNotify, which puts that value
        // last.
        HEADER_NOTIFY_LOG.add(new ExcelHeaderBean(ResourceUtil.getString(
                "sysLogNotify.fdNotifyTargets", "sys-log"), 3000));
        HEADER_NOTIFY_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogNotify.fdDesc", "sys-log"),
				8000));
        HEADER_NOTIFY_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogNotify.fdNotifyType", "sys-log"),
				2000));
        HEADER_NOTIFY_LOG.add(new ExcelHeaderBean(
                ResourceUtil.getString("sysLogNotify.fdCreateTime", "sys-log"),
				5000));
        // ##################提醒通知日志字段end
    }

    // 获取Excel中各字段需要显示的标题
    public static List<ExcelHeaderBean> getExcelHeader(int fdLogType) {
        // Same grouping as convertDataList: 0, 4 and 5 share the operation headers, 1 and 2 the
        // login headers. The list returned is the shared static one, not a copy, so adding to or
        // removing from it changes the headers of every later export. Any other type returns null,
        // whereas convertDataList gives an empty list for it.
        switch (fdLogType) {
        case 0:
            return HEADER_OPER_LOG;
        // 登陆日志
        case 1:
            return HEADER_LOGIN_LOG;
        // 用户访问系统日志
        case 2:
            return HEADER_LOGIN_LOG;
        // 系统日志
        case 3:
            return HEADER_SYSTEM_LOG;
        case 4:
            return HEADER_OPER_LOG;
        case 5:
            return HEADER_OPER_LOG;
        // 提醒通知
        case 6:
            return HEADER_NOTIFY_LOG;
        default:
            return null;
        }
    }
}
