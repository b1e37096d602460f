<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.integral.forms.KmsIntegralRuleTotalForm"%>
<%-- One row of KmsIntegralRuleTotal. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-integral");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsIntegralRuleTotalForm form = (KmsIntegralRuleTotalForm) request.getAttribute("kmsIntegralRuleTotalForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getRuleId())%></title>
</head>
<body>
	<h1 id="ruleId"><%=h(form.getRuleId())%></h1>
	<p><%=msg("kmsIntegralRuleTotal.totalScore")%>: <span id="totalScore"><%=h(form.getTotalScore())%></span></p>
	<p><%=msg("kmsIntegralRuleTotal.totalRiches")%>: <span id="totalRiches"><%=h(form.getTotalRiches())%></span></p>
	<p><%=msg("kmsIntegralRuleTotal.userId")%>: <span id="userId"><%=h(form.getUserId())%></span></p>
	<p><%=msg("kmsIntegralRuleTotal.moduleId")%>: <span id="moduleId"><%=h(form.getModuleId())%></span></p>
	<p><%=msg("kmsIntegralRuleTotal.userName")%>: <span id="userName"><%=h(form.getUserName())%></span></p>
	<p><%=msg("kmsIntegralRuleTotal.moduleName")%>: <span id="moduleName"><%=h(form.getModuleName())%></span></p>
</body>
</html>
