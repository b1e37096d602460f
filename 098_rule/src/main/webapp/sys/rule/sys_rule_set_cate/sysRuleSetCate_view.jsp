<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.rule.forms.SysRuleSetCateForm"%>
<%-- One category of rule sets. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-rule");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysRuleSetCateForm form = (SysRuleSetCateForm) request.getAttribute("sysRuleSetCateForm");
	String action = request.getContextPath() + "/sys/rule/sys_rule_set_cate/sysRuleSetCate.do";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdName())%></title>
</head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("sysRuleSetCate.fdParent")%>: <span id="fdParentName"><%=h(form.getFdParentName())%></span></p>
	<p><%=msg("sysRuleSetCate.fdOrder")%>: <%=h(form.getFdOrder())%></p>
	<p><%=msg("sysRuleSetCate.authReaders")%>: <%=h(form.getAuthReaderNames())%></p>
	<p><%=msg("sysRuleSetCate.authEditors")%>: <%=h(form.getAuthEditorNames())%></p>
	<p><%=msg("sysRuleSetCate.fdCreator")%>: <%=h(form.getFdCreatorName())%>, <%=h(form.getFdCreateTime())%></p>
	<p><a href="<%=action%>?method=add&parentId=<%=h(form.getFdId())%>"><%=msg("button.add")%></a>
		<a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>"><%=msg("button.delete")%></a></p>
</body>
</html>
