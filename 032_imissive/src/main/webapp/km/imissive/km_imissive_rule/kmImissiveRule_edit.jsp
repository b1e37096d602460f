<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveRuleForm"%>
<%-- A new (add: save) or an existing (edit: update) KmImissiveRule record. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "km-imissive");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmImissiveRuleForm form = (KmImissiveRuleForm) request.getAttribute("kmImissiveRuleForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveRule")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveRule")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/km/imissive/km_imissive_rule/kmImissiveRule.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmImissiveRule.docSubject")%> <input type="text" name="docSubject" value="<%=h(form.getDocSubject())%>"></label></p>
		<p><label><%=msg("kmImissiveRule.fdImissiveType")%> <input type="text" name="fdImissiveType" value="<%=h(form.getFdImissiveType())%>"></label></p>
		<p><label><%=msg("kmImissiveRule.fdIsAvailable")%> <input type="text" name="fdIsAvailable" value="<%=h(form.getFdIsAvailable())%>"></label></p>
		<p><label><%=msg("kmImissiveRule.fdOrder")%> <input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></label></p>
		<p><label><%=msg("kmImissiveRule.fdNodeRule")%> <input type="text" name="fdNodeRule" value="<%=h(form.getFdNodeRule())%>"></label></p>
		<p><label><%=msg("kmImissiveRule.fdAdditionRule")%> <input type="text" name="fdAdditionRule" value="<%=h(form.getFdAdditionRule())%>"></label></p>
		<p><label><%=msg("kmImissiveRule.authReaders")%> <input type="text" name="authReaders" value="<%=h(form.getAuthReaders())%>"></label></p>
		<p><label><%=msg("kmImissiveRule.jobsElementIds")%> <input type="text" name="jobsElementIds" value="<%=h(form.getJobsElementIds())%>"></label></p>
		<p><label><%=msg("kmImissiveRule.jobsElementNames")%> <input type="text" name="jobsElementNames" value="<%=h(form.getJobsElementNames())%>"></label></p>
		<p><input type="submit" value="<%=msg("kmImissive.button.save")%>"></p>
	</form>
</body>
</html>
