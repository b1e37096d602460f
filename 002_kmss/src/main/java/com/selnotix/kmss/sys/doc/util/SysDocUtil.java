/*
 * Builds query where-clause strings for document lists from a status value and from request flags,
 * prefixing every column with the given table alias. buildWhereBlockFromRequest always restricts
 * the list to the newest version. It then adds my-document, introduced and workflow conditions as
 * the request asks. Finally it passes the clause through buildStatusWhereBlock before joining it
 * to the caller's own block.
 */
package com.selnotix.kmss.sys.doc.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

public class SysDocUtil {
	/**
	 * 构建文档状态查询条件
	 * 
	 * @param status
	 * @param whereBlock
	 * @param tableName
	 * @return
	 */
	public static String buildStatusWhereBlock(String status, String whereBlock,
			String tableName) {
		String m_where = null;
		// An empty status selects statuses starting with 3, and "all" leaves m_where null so no
		// status filter is added. Any other value is matched exactly, with its single quotes
		// doubled.
		if (StringUtil.isNull(status)) // 如果没有文档状态，则默认查询以3开头的状态
			m_where = tableName + ".docStatus like '3%'";
		else {
			if (!"all".equals(status))
				m_where = tableName + ".docStatus='" + status.replace("'", "''") + "'";
		}
		// The caller's block is wrapped in parentheses so that its own or-terms stay grouped when
		// it is joined with "and".
		return StringUtil.linkString(StringUtil.isNull(whereBlock) ? null
				: ("(" + whereBlock + ")"), " and ", m_where);
	}

	public static String buildWhereBlockFromRequest(
			RequestContext requestContext, String whereBlock, String tableName) {
		// 我的文档标志
		String para = requestContext.getParameter("mydoc");
		// 查询最新文档版本
		String m_where = tableName + ".docIsNewVersion=true";
		if (!StringUtil.isNull(para)) // 查询我的文档
			m_where += " and " + tableName + ".docCreator.fdId='"
					+ UserUtil.getUser().getFdId() + "'";
		// 推荐标志
		para = requestContext.getParameter("pink");
		if (!StringUtil.isNull(para))
			m_where += " and " + tableName + ".docIsIntroduced=true";
		// 流程标志
		para = requestContext.getParameter("myflow");
		if (!StringUtil.isNull(para)) {
			// Only 0 and 1 change the clause, and other myflow values are ignored. Each workflow
			// helper receives the clause built so far and returns its replacement.
			if ("0".equals(para)) // myflow为0，我的审批
				m_where = SysFlowUtil.buildMyAuditingWhereBlock(tableName,
						m_where);
			else if ("1".equals(para)) // myflow为1，我已审批
				m_where = SysFlowUtil.buildMyAuditedWhereBlock(tableName,
						m_where);
		}
		// 状态标志
		para = requestContext.getParameter("status");
		// Status runs last, so its condition is layered on top of every flag condition built
		// above.
		m_where = SysDocUtil.buildStatusWhereBlock(para, m_where, tableName);


		return StringUtil.linkString(StringUtil.isNull(whereBlock) ? null : ("("+whereBlock+")"), " and ", m_where);
	}
}
