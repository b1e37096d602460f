<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.log.forms.KmsLogAppHistoryForm"%>
<%-- One row of KmsLogAppHistory. --%>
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
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdSubject())%></title>
</head>
<body>
	<h1 id="fdSubject"><%=h(form.getFdSubject())%></h1>
	<p><%=msg("kmsLogAppHistory.fdTargetId")%>: <span id="fdTargetId"><%=h(form.getFdTargetId())%></span></p>
	<p><%=msg("kmsLogAppHistory.modelName")%>: <span id="modelName"><%=h(form.getModelName())%></span></p>
	<p><%=msg("kmsLogAppHistory.fdIp")%>: <span id="fdIp"><%=h(form.getFdIp())%></span></p>
	<p><%=msg("kmsLogAppHistory.fdOprateMethod")%>: <span id="fdOprateMethod"><%=h(form.getFdOprateMethod())%></span></p>
	<p><%=msg("kmsLogAppHistory.fdOperatorName")%>: <span id="fdOperatorName"><%=h(form.getFdOperatorName())%></span></p>
	<p><%=msg("kmsLogAppHistory.fdCreateTime")%>: <span id="fdCreateTime"><%=h(form.getFdCreateTime())%></span></p>
</body>
</html>
