<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.integral.forms.KmsIntegralRuleTotalForm"%>
<%-- A new (add: save) or an existing (edit: update) row of KmsIntegralRuleTotal. --%>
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
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsIntegralRuleTotal")%></title>
</head>
<body>
	<h1><%=msg("table.kmsIntegralRuleTotal")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath() + "/kms/integral/kms_integral_rule_total/kmsIntegralRuleTotal.do"%>">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmsIntegralRuleTotal.ruleId")%> <input type="text" name="ruleId" value="<%=h(form.getRuleId())%>"></label></p>
		<p><label><%=msg("kmsIntegralRuleTotal.totalScore")%> <input type="text" name="totalScore" value="<%=h(form.getTotalScore())%>"></label></p>
		<p><label><%=msg("kmsIntegralRuleTotal.totalRiches")%> <input type="text" name="totalRiches" value="<%=h(form.getTotalRiches())%>"></label></p>
		<p><label><%=msg("kmsIntegralRuleTotal.userId")%> <input type="text" name="userId" value="<%=h(form.getUserId())%>"></label></p>
		<p><label><%=msg("kmsIntegralRuleTotal.moduleId")%> <input type="text" name="moduleId" value="<%=h(form.getModuleId())%>"></label></p>
		<p><input type="submit" value="<%=msg("kmsIntegral.button.save")%>"></p>
	</form>
</body>
</html>
