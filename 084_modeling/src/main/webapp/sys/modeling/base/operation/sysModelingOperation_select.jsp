<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation,com.sunbor.web.tag.Page"%>
<%-- The buttons a list view or a view of a form may show, to choose from: name and kind. --%>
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
<head><meta charset="UTF-8"><title></title></head>
<body>
	<table id="list" border="1">
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) {
			SysModelingOperation op = (SysModelingOperation) o; %>
		<tr id="<%=h(op.getFdId())%>"><td><%=h(op.getFdName())%></td><td><%=h(op.getFdDefType())%></td></tr>
		<% } %>
	</table>
</body>
</html>
