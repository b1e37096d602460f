/*
 * Builds a table-layout string for audit notes from a style and a flag.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.auditnote;

// 审批意见展表格显示工具类接口
public interface AuditNoteDataShowByTable {
	String buildTableStyle(AuditNoteStyle auditNoteStyle, boolean isxkDingAuditNoteVersion);
}
