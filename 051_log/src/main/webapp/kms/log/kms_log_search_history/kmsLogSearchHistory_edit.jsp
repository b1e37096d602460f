<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.log.forms.KmsLogSearchHistoryForm"%>
<%-- A new (add: save) or an existing (edit: update) row of KmsLogSearchHistory. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsLogSearchHistoryForm form = (KmsLogSearchHistoryForm) request.getAttribute("kmsLogSearchHistoryForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsLogSearchHistory")%></title>
</head>
<body>
	<h1><%=msg("table.kmsLogSearchHistory")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath() + "/kms/log/kms_log_search_history/kmsLogSearchHistory.do"%>">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmsLogSearchHistory.fdSearchKey")%> <input type="text" name="fdSearchKey" value="<%=h(form.getFdSearchKey())%>"></label></p>
		<p><label><%=msg("kmsLogSearchHistory.fdIp")%> <input type="text" name="fdIp" value="<%=h(form.getFdIp())%>"></label></p>
		<p><label><%=msg("kmsLogSearchHistory.fdOperatorName")%> <input type="text" name="fdOperatorName" value="<%=h(form.getFdOperatorName())%>"></label></p>
		<p><input type="submit" value="<%=msg("kmsLog.button.save")%>"></p>
	</form>
</body>
</html>
