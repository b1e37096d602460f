<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.xform.base.model.SysFormDbTable,com.sunbor.web.tag.Page"%>
<%-- The database tables that forms store their data in (queryPage). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	String action = request.getContextPath() + "/sys/xform/sys_form_db_table/sysFormDbTable.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>sysFormDbTable</title></head>
<body>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			SysFormDbTable t = (SysFormDbTable) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(t.getFdId())%>"><%=h(t.getFdName())%></a></td>
			<td><%=h(t.getFdTable())%></td>
			<td><%=h(t.getFdFormName())%></td>
			<td><%=h(t.getFdIsPublish())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
