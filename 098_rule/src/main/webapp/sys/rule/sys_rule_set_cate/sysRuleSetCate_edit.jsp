<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.rule.forms.SysRuleSetCateForm"%>
<%-- A new (add: save, parentId gives the parent) or an existing (edit: update) category of rule sets. --%>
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
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysRuleSetCate")%></title>
</head>
<body>
	<h1><%=msg("table.sysRuleSetCate")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/sys/rule/sys_rule_set_cate/sysRuleSetCate.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysRuleSetCate.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("sysRuleSetCate.fdOrder")%> <input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></label></p>
		<p><label><%=msg("sysRuleSetCate.fdParent")%> <input type="text" name="fdParentId" value="<%=h(form.getFdParentId())%>"></label>
			<span id="fdParentName"><%=h(form.getFdParentName())%></span></p>
		<p><label><%=msg("sysRuleSetCate.authReaders")%> <input type="text" name="authReaderIds" value="<%=h(form.getAuthReaderIds())%>"></label>
			<%=h(form.getAuthReaderNames())%></p>
		<p><label><%=msg("sysRuleSetCate.authEditors")%> <input type="text" name="authEditorIds" value="<%=h(form.getAuthEditorIds())%>"></label>
			<%=h(form.getAuthEditorNames())%></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
