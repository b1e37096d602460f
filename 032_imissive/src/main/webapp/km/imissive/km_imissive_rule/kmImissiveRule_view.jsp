<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveRuleForm"%>
<%-- One KmImissiveRule record. --%>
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
	String action = request.getContextPath() + "/km/imissive/km_imissive_rule/kmImissiveRule.do";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveRule")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveRule")%></h1>
	<p><%=msg("kmImissiveRule.docSubject")%>: <span id="docSubject"><%=h(form.getDocSubject())%></span></p>
	<p><%=msg("kmImissiveRule.fdImissiveType")%>: <span id="fdImissiveType"><%=h(form.getFdImissiveType())%></span></p>
	<p><%=msg("kmImissiveRule.fdIsAvailable")%>: <span id="fdIsAvailable"><%=h(form.getFdIsAvailable())%></span></p>
	<p><%=msg("kmImissiveRule.fdOrder")%>: <span id="fdOrder"><%=h(form.getFdOrder())%></span></p>
	<p><%=msg("kmImissiveRule.fdNodeRule")%>: <span id="fdNodeRule"><%=h(form.getFdNodeRule())%></span></p>
	<p><%=msg("kmImissiveRule.fdAdditionRule")%>: <span id="fdAdditionRule"><%=h(form.getFdAdditionRule())%></span></p>
	<p><%=msg("kmImissiveRule.authReaders")%>: <span id="authReaders"><%=h(form.getAuthReaders())%></span></p>
	<p><%=msg("kmImissiveRule.jobsElementIds")%>: <span id="jobsElementIds"><%=h(form.getJobsElementIds())%></span></p>
	<p><%=msg("kmImissiveRule.jobsElementNames")%>: <span id="jobsElementNames"><%=h(form.getJobsElementNames())%></span></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("kmImissive.button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>"><%=msg("kmImissive.button.delete")%></a></p>
</body>
</html>
