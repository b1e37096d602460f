<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess,com.sunbor.web.tag.Page,java.util.List,java.util.Map"%>
<%-- Processes: a page of them (list), the sub-processes of a parent (listNodeSubs: mainModels), or the
     document of one process (viewSub, viewParent: mainModel and its address mainModelUrl). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmservice");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/lbpmservice/support/lbpm_process/lbpmProcess.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
	List<?> rows = queryPage != null ? queryPage.getList() : null;
	List<?> subs = (List<?>) request.getAttribute("mainModels");
	Object mainModelUrl = request.getAttribute("mainModelUrl");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmProcess")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmProcess")%></h1>
	<% if (mainModelUrl != null) { %>
	<p><a id="mainModel" href="<%=h(mainModelUrl)%>"><%=h(mainModelUrl)%></a></p>
	<% } %>
	<% if (subs != null) { rows = new java.util.ArrayList<Object>();
		for (Object o : subs) ((List<Object>) rows).add(((Map<?, ?>) o).get("process"));
	} %>
	<% if (rows == null || rows.isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr><th>fdId</th><th><%=msg("lbpmProcess.fdModelName")%></th><th><%=msg("lbpmProcess.fdStatus")%></th><th><%=msg("lbpmProcess.fdCreateTime")%></th></tr>
		<% for (Object o : rows) {
			LbpmProcess p = (LbpmProcess) o; %>
		<tr>
			<td><a href="<%=action%>?method=viewChart&fdId=<%=h(p.getFdId())%>"><%=h(p.getFdId())%></a></td>
			<td><%=h(p.getFdModelName())%></td>
			<td><%=h(p.getFdStatus())%></td>
			<td><%=h(p.getFdCreateTime())%></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
