<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.sys.notepad.model.SysNotepadMain,com.sunbor.web.tag.Page,java.util.List,java.util.Map"%>
<%@ page import="com.selnotix.kmss.common.actions.RequestContext,com.selnotix.kmss.common.service.IXMLDataBean,com.selnotix.kmss.util.SpringBeanUtil"%>
<%-- The current user's notes (queryPage), newest first; year / month narrow the list, the time
     tree links to the years of the notes, or to the months of the year shown. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-notepad");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/notepad/sys_notepad_main/sysNotepadMain.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
	List<Map<String, String>> tree = ((IXMLDataBean) SpringBeanUtil.getBean("sysNotepadMainTimeTreeService"))
			.getDataList(new RequestContext(request));
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysNotepadMain")%></title>
</head>
<body>
	<h1><%=msg("table.sysNotepadMain")%></h1>
	<p><a id="add" href="<%=action%>?method=add"><%=msg("sysNotepadMain.button.add")%></a></p>
	<p id="tree"><% for (Map<String, String> node : tree) { %><a href="<%=h(node.get("href"))%>"><%=h(node.get("text"))%></a> <% } %></p>
	<% if (queryPage == null || queryPage.getList() == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("sysNotepadMain.list.empty")%></p>
	<% } else { %>
	<form method="post" action="<%=action%>?method=deleteall">
	<table id="list" border="1">
		<tr>
			<th></th>
			<th><%=msg("sysNotepadMain.docSubject")%></th>
			<th><%=msg("sysNotepadMain.docCreateTime")%></th>
			<th></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			SysNotepadMain note = (SysNotepadMain) o; %>
		<tr>
			<td><input type="checkbox" name="List_Selected" value="<%=h(note.getFdId())%>"></td>
			<td><a href="<%=action%>?method=view&fdId=<%=h(note.getFdId())%>"><%=h(note.getDocSubject())%></a></td>
			<td><%=h(DateUtil.convertDateToString(note.getDocCreateTime(), DateUtil.TYPE_DATETIME, request.getLocale()))%></td>
			<td><a href="<%=action%>?method=edit&fdId=<%=h(note.getFdId())%>"><%=msg("sysNotepadMain.button.edit")%></a>
				<a href="<%=action%>?method=delete&fdId=<%=h(note.getFdId())%>"><%=msg("sysNotepadMain.button.delete")%></a></td>
		</tr>
		<% } %>
	</table>
	<p><input type="submit" value="<%=msg("sysNotepadMain.button.delete")%>"></p>
	</form>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
