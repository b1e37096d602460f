/*
 * Turns a list of log records into rows of cell text for an Excel export, one String array per
 * record. convertDataList picks a converter by the numeric log type, and the chosen private method
 * walks the records. Dates are formatted with ExportExcelUtil.formatDate and coded values become
 * labels through ExportExcelUtil.getColumnEnumsLabel, while user operation logs also have their
 * content text parsed and shortened. Each row's value order must match the header list that
 * ExportExcelHeaderUtil.getExcelHeader returns for the same log type, since writeExcel places both
 * by index.
 */
package com.selnotix.kmss.sys.log.util.export.util;

import com.selnotix.kmss.sys.log.model.SysLogNotify;
import com.selnotix.kmss.sys.log.model.SysLogSystem;
import com.selnotix.kmss.sys.log.model.SysLogUserOper;
import com.selnotix.kmss.sys.log.util.ParseOperContentUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 将原数据对象转成导出Excel的内容格式
 * 
 */
public class ExportExcelConverter {

    /**
     * Types 0, 4 and 5 use the operation layout, 1 and 2 the login layout, 3 the system layout and
     * 6 the notify layout, the same grouping getExcelHeader uses. Any other type, or a null or
     * empty list, gives an empty list. The casts are unchecked, so a list whose elements are not
     * of the expected class fails with ClassCastException inside the converter's loop.
     */
    public static List<String[]> convertDataList(int fdLogType,
            List<?> results) {
        if (results == null || results.size() <= 0) {
            return new ArrayList<String[]>();
        }
        switch (fdLogType) {
        case 0:
            return convertOper((List<SysLogUserOper>) results);
        case 1:
            return convertLogin((List<SysLogUserOper>) results);
        case 2:
            return convertLogin((List<SysLogUserOper>) results);
        case 3:
            return convertSystem((List<SysLogSystem>) results);
        case 4:
            return convertOper((List<SysLogUserOper>) results);
        case 5:
            return convertOper((List<SysLogUserOper>) results);
        case 6:
            return convertNotify((List<SysLogNotify>) results);
        default:
            return new ArrayList<String[]>();
        }
    }

    // 将操作日志转为Excel格式
    private static List<String[]> convertOper(List<SysLogUserOper> results) {
        List<String[]> dataList = new ArrayList();
        for (SysLogUserOper operLog : results) {
            String fdContent = parseContent(operLog);
            // Eighteen values, in the same order as HEADER_OPER_LOG; adding, removing or
            // reordering one here needs the same change there. A key missing from getFdRequest()
            // is passed on as null, so StringUtil.getString turns it into an empty cell.
            String[] data = {
                    ExportExcelUtil.formatDate(operLog.getFdCreateTime()),
                    ExportExcelUtil.formatDate(operLog.getFdReportTime()),
                    operLog.getFdEventType(),
                    ExportExcelUtil.getColumnEnumsLabel(
                            "sysLogUserOper_enum_fdSuccess",
                            operLog.getFdSuccess()),
                    operLog.getFdModelDesc(), operLog.getFdParaMethod(),
                    operLog.getFdModelName(),
                    ExportExcelUtil.getColumnEnumsLabel(
                            "sysLogUserOper_enum_fdStatus",
                            operLog.getFdStatus()),
                    operLog.getFdOperator(), operLog.getFdOperatorId(),
                    operLog.getFdOperLoginName(),
                    ExportExcelUtil.getColumnEnumsLabel(
                            "sysLogUserOper_enum_fdUserGrade",
                            operLog.getFdUserGrade()),
                    StringUtil.getString(
                            operLog.getFdRequest().get("fdUrl")),
                    StringUtil.getString(
                            operLog.getFdRequest().get("fdMethod")),
                    operLog.getFdEquipment(), operLog.getFdIp(),
                    StringUtil.getString(
                            operLog.getFdRequest().get("fdUserAgent")),
                    fdContent };

            dataList.add(data);
        }
        return dataList;
    }

    // 将登陆、访问系统日志转为Excel格式
    private static List<String[]> convertLogin(List<SysLogUserOper> results) {
        List<String[]> dataList = new ArrayList();
        for (SysLogUserOper operLog : results) {
            String fdContent = parseContent(operLog);
            // Fifteen values in HEADER_LOGIN_LOG order: the operation layout without the model
            // description, parameter method and model name columns.
            String[] data = {
                    ExportExcelUtil.formatDate(operLog.getFdCreateTime()),
                    ExportExcelUtil.formatDate(operLog.getFdReportTime()),
                    operLog.getFdEventType(),
                    ExportExcelUtil.getColumnEnumsLabel(
                            "sysLogUserOper_enum_fdSuccess",
                            operLog.getFdSuccess()),
                    ExportExcelUtil.getColumnEnumsLabel(
                            "sysLogUserOper_enum_fdStatus",
                            operLog.getFdStatus()),
                    operLog.getFdOperator(), operLog.getFdOperatorId(),
                    operLog.getFdOperLoginName(),
                    ExportExcelUtil.getColumnEnumsLabel(
                            "sysLogUserOper_enum_fdUserGrade",
                            operLog.getFdUserGrade()),
                    StringUtil.getString(
                            operLog.getFdRequest().get("fdUrl")),
                    StringUtil.getString(
                            operLog.getFdRequest().get("fdMethod")),
                    operLog.getFdEquipment(), operLog.getFdIp(),
                    StringUtil.getString(
                            operLog.getFdRequest().get("fdUserAgent")),
                    fdContent };
            dataList.add(data);
        }
        return dataList;
    }

    // 解析操作内容，超长时截断
    private static String parseContent(SysLogUserOper operLog) {
        // Must run before getFdContent is read, which then supplies the cell text.
        ParseOperContentUtil.parseContent(operLog, null);
        String fdContent = operLog.getFdContent().toString();
        // Content over 32760 characters keeps its first 32760 and gains "...", so the longest cell
        // is 32763 characters, under the 32767-character limit of an Excel cell; a 40000-character
        // text becomes 32760 characters plus the three dots.
        if (fdContent.length() > 32760)
            fdContent = new StringBuilder(fdContent.substring(0, 32760))
                    .append("...").toString();
        return fdContent;
    }

    // 将应用日志转为Excel格式
    private static List<String[]> convertSystem(List<SysLogSystem> results) {
        List<String[]> dataList = new ArrayList();
        for (SysLogSystem sysLog : results) {
            // Thirteen values in HEADER_SYSTEM_LOG order; type and success go through the
            // sysLogSystem enum keys and both times through formatDate, while the other fields are
            // copied as they are, so a null one becomes a blank cell.
            String[] data = {
                    ExportExcelUtil.getColumnEnumsLabel("sysLogSystem_enum_fdType",
                            sysLog.getFdType()),
                    ExportExcelUtil.formatDate(sysLog.getFdStartTime()),
                    ExportExcelUtil.formatDate(sysLog.getFdEndTime()),
                    sysLog.getFdSubject(), sysLog.getFdServiceBean(),
                    sysLog.getFdServiceMethod(), sysLog.getFdOriginUri(),
                    ExportExcelUtil.getColumnEnumsLabel(
                            "sysLogSystem_enum_fdSuccess",
                            sysLog.getFdSuccess()),
                    sysLog.getFdDesc(), sysLog.getFdRequestHeader(),
                    sysLog.getFdRequestMsg(), sysLog.getFdResponseHeader(),
                    sysLog.getFdResponseMsg() };
            dataList.add(data);
        }
        return dataList;
    }

    // 将提醒通知日志转为Excel格式
    private static List<String[]> convertNotify(List<SysLogNotify> results) {
        List<String[]> dataList = new ArrayList();
        for (SysLogNotify notifyLog : results) {
            // Five values in HEADER_NOTIFY_LOG order, with the creation time last rather than
            // first as in the other layouts.
            String[] data = { notifyLog.getFdSubject(),
                    notifyLog.getFdNotifyTargets(), notifyLog.getFdDesc(),
                    notifyLog.getFdNotifyType(),
                    ExportExcelUtil.formatDate(notifyLog.getFdCreateTime()) };
            dataList.add(data);
        }
        return dataList;
    }
}
