<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.kms.log.forms.KmsLogSysConfigForm"%>
<%-- One entry of the settings log. --%>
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
	KmsLogSysConfigForm form = (KmsLogSysConfigForm) request.getAttribute("kmsLogSysConfigForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsLogSysConfig")%></title>
</head>
<body>
	<h1 id="fdItemKey"><%=h(form.getFdItemKey())%></h1>
	<p><span id="fdModuleName"><%=h(form.getFdModuleName())%></span> <span id="fdOprateMethod"><%=h(form.getFdOprateMethod())%></span></p>
	<p><span id="fdCreatorName"><%=h(form.getFdCreatorName())%></span> <span id="fdCreateTime"><%=h(form.getFdCreateTime())%></span></p>
	<pre id="fdContent"><%=h(form.getFdContent())%></pre>
</body>
</html>
