<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.rule.model.SysRuleSetCate,com.sunbor.web.tag.Page"%>
<%-- The categories of rule sets (queryPage), filtered by q.fdName when it is given. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-rule");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/rule/sys_rule_set_cate/sysRuleSetCate.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysRuleSetCate")%></title>
</head>
<body>
	<h1><%=msg("table.sysRuleSetCate")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("button.add")%></a></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<form method="post" action="<%=action%>?method=deleteall">
	<table id="list" border="1">
		<tr>
			<th></th>
			<th><%=msg("sysRuleSetCate.fdName")%></th>
			<th><%=msg("sysRuleSetCate.fdParent")%></th>
			<th><%=msg("sysRuleSetCate.fdOrder")%></th>
			<th></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysRuleSetCate cate = (SysRuleSetCate) o; %>
		<tr>
			<td><input type="checkbox" name="List_Selected" value="<%=h(cate.getFdId())%>"></td>
			<td><a href="<%=action%>?method=view&fdId=<%=h(cate.getFdId())%>"><%=h(cate.getFdName())%></a></td>
			<td><%=cate.getFdParent() == null ? "" : h(cate.getFdParent().getFdName())%></td>
			<td><%=h(cate.getFdOrder())%></td>
			<td><a href="<%=action%>?method=edit&fdId=<%=h(cate.getFdId())%>"><%=msg("button.edit")%></a>
				<a href="<%=action%>?method=delete&fdId=<%=h(cate.getFdId())%>"><%=msg("button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><input type="submit" value="<%=msg("button.delete")%>"></p>
	</form>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
