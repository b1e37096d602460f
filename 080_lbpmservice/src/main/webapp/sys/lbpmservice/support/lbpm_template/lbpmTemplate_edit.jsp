<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmTemplateForm"%>
<%-- An existing process template (update): its name and its flow. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmservice");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/lbpmservice/support/lbpm_template/lbpmTemplate.do";
	LbpmTemplateForm f = (LbpmTemplateForm) request.getAttribute("lbpmTemplateForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmTemplate")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmTemplate")%></h1>
	<form method="post" action="<%=action%>">
		<input type="hidden" name="method" value="update">
		<input type="hidden" name="fdId" value="<%=h(f.getFdId())%>">
		<p><label><%=msg("lbpmTemplate.fdName")%> <input type="text" name="fdName" value="<%=h(f.getFdName())%>"></label></p>
		<p><label><%=msg("lbpmTemplate.fdType")%> <input type="text" name="fdType" value="<%=h(f.getFdType())%>"></label></p>
		<p><label><%=msg("lbpmTemplate.fdFlowContent")%> <textarea name="fdFlowContent"><%=h(f.getFdFlowContent())%></textarea></label></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
