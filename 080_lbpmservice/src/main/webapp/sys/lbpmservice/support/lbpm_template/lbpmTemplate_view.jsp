<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmTemplateForm"%>
<%-- One process template and its flow. --%>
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
	<table border="1">
		<tr><th><%=msg("lbpmTemplate.fdName")%></th><td id="fdName"><%=h(f.getFdName())%></td></tr>
		<tr><th><%=msg("lbpmTemplate.fdType")%></th><td id="fdType"><%=h(f.getFdType())%></td></tr>
		<tr><th><%=msg("lbpmTemplate.fdIsDefault")%></th><td id="fdIsDefault"><%=h(f.getFdIsDefault())%></td></tr>
		<tr><th><%=msg("lbpmTemplate.fdCreator")%></th><td id="fdCreator"><%=h(f.getFdCreatorName())%></td></tr>
		<tr><th><%=msg("lbpmTemplate.fdCreateTime")%></th><td id="fdCreateTime"><%=h(f.getFdCreateTime())%></td></tr>
		<tr><th><%=msg("lbpmTemplate.fdFlowContent")%></th><td id="fdFlowContent"><pre><%=h(f.getFdFlowContent())%></pre></td></tr>
	</table>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(f.getFdId())%>"><%=msg("button.edit")%></a>
		<a href="<%=action%>?method=setDefault&fdId=<%=h(f.getFdId())%>"><%=msg("lbpmTemplate.setDefault")%></a></p>
</body>
</html>
