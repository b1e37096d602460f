<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.log.forms.KmsLogGenerateRuleForm"%>
<%-- One row of KmsLogGenerateRule. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsLogGenerateRuleForm form = (KmsLogGenerateRuleForm) request.getAttribute("kmsLogGenerateRuleForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdName())%></title>
</head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("kmsLogGenerateRule.fdClassName")%>: <span id="fdClassName"><%=h(form.getFdClassName())%></span></p>
	<p><%=msg("kmsLogGenerateRule.fdOperateMethod")%>: <span id="fdOperateMethod"><%=h(form.getFdOperateMethod())%></span></p>
	<p><%=msg("kmsLogGenerateRule.fdModuleKey")%>: <span id="fdModuleKey"><%=h(form.getFdModuleKey())%></span></p>
	<p><%=msg("kmsLogGenerateRule.fdStatus")%>: <span id="fdStatus"><%=h(form.getFdStatus())%></span></p>
	<p><%=msg("kmsLogGenerateRule.fdType")%>: <span id="fdType"><%=h(form.getFdType())%></span></p>
</body>
</html>
