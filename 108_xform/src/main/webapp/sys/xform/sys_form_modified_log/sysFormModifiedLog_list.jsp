<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.xform.base.model.SysFormModifiedLog,com.sunbor.web.tag.Page"%>
<%-- The changes of forms (queryPage): the template, the form's edition and whether it is the latest. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>sysFormModifiedLog</title></head>
<body>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			SysFormModifiedLog log = (SysFormModifiedLog) o; %>
		<tr id="<%=h(log.getFdId())%>">
			<td><%=h(log.getFdName())%></td>
			<td><%=h(log.getFdFormVersion())%></td>
			<td><%=h(log.getIsLatestVersion())%></td>
			<td><%=h(log.getFdIp())%></td>
			<td><%=h(log.getDocCreateTime())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
