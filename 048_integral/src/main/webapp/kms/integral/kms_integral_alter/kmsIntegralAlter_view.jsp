<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.integral.forms.KmsIntegralAlterForm"%>
<%-- One manual change of points. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-integral");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsIntegralAlterForm form = (KmsIntegralAlterForm) request.getAttribute("kmsIntegralAlterForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdSubject())%></title>
</head>
<body>
	<h1 id="fdSubject"><%=h(form.getFdSubject())%></h1>
	<p><%=msg("kmsIntegralAlter.fdValue")%>: <span id="fdValue"><%=h(form.getFdValue())%></span></p>
	<p><%=msg("kmsIntegralAlter.fdType")%>: <span id="fdType"><%=h(form.getFdType())%></span></p>
	<p><%=msg("kmsIntegralAlter.fdDescription")%>: <span id="fdDescription"><%=h(form.getFdDescription())%></span></p>
	<p><%=msg("kmsIntegralAlter.fdDeptNames")%>: <span id="fdDeptNames"><%=h(form.getFdDeptNames())%></span></p>
	<p><%=msg("kmsIntegralAlter.fdCreate")%>: <span id="fdCreateName"><%=h(form.getFdCreateName())%></span></p>
	<p><%=msg("kmsIntegralAlter.fdStatus")%>: <span id="fdStatus"><%=h(form.getFdStatus())%></span></p>
</body>
</html>
