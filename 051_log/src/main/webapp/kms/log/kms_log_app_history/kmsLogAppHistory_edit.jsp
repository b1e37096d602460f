<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.log.forms.KmsLogAppHistoryForm"%>
<%-- A new (add: save) or an existing (edit: update) row of KmsLogAppHistory. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsLogAppHistoryForm form = (KmsLogAppHistoryForm) request.getAttribute("kmsLogAppHistoryForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsLogAppHistory")%></title>
</head>
<body>
	<h1><%=msg("table.kmsLogAppHistory")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath() + "/kms/log/kms_log_app_history/kmsLogAppHistory.do"%>">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmsLogAppHistory.fdSubject")%> <input type="text" name="fdSubject" value="<%=h(form.getFdSubject())%>"></label></p>
		<p><label><%=msg("kmsLogAppHistory.fdTargetId")%> <input type="text" name="fdTargetId" value="<%=h(form.getFdTargetId())%>"></label></p>
		<p><label><%=msg("kmsLogAppHistory.modelName")%> <input type="text" name="modelName" value="<%=h(form.getModelName())%>"></label></p>
		<p><label><%=msg("kmsLogAppHistory.fdIp")%> <input type="text" name="fdIp" value="<%=h(form.getFdIp())%>"></label></p>
		<p><label><%=msg("kmsLogAppHistory.fdOprateMethod")%> <input type="text" name="fdOprateMethod" value="<%=h(form.getFdOprateMethod())%>"></label></p>
		<p><label><%=msg("kmsLogAppHistory.fdOperatorName")%> <input type="text" name="fdOperatorName" value="<%=h(form.getFdOperatorName())%>"></label></p>
		<p><input type="submit" value="<%=msg("kmsLog.button.save")%>"></p>
	</form>
</body>
</html>
