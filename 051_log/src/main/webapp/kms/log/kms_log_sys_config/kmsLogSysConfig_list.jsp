<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.kms.log.model.KmsLogSysConfig,com.sunbor.web.tag.Page"%>
<%-- The shown entries of the settings log (queryPage), with their module and operation names. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-log");
	}
	static String h(Object o) {
		if (o instanceof java.util.Date) {
			return DateUtil.convertDateToString((java.util.Date) o, "yyyy-MM-dd HH:mm:ss");
		}
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/kms/log/kms_log_sys_config/kmsLogSysConfig.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsLogSysConfig")%></title>
</head>
<body>
	<h1><%=msg("table.kmsLogSysConfig")%></h1>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("kmsLog.list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) { KmsLogSysConfig row = (KmsLogSysConfig) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(row.getFdId())%>"><%=h(row.getFdItemKey())%></a></td>
			<td><%=h(row.getFdModuleName())%></td>
			<td><%=h(row.getFdOprateMethod())%></td>
			<td><%=h(row.getFdCreator() == null ? null : row.getFdCreator().getFdName())%></td>
			<td><%=h(row.getFdCreateTime())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
