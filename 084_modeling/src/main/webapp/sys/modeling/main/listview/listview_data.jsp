<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page,com.selnotix.kmss.common.model.IBaseModel"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.result.model.ListviewResult,com.selnotix.kmss.sys.modeling.base.result.model.ListviewResultColumn"%>
<%-- The records a list view finds (queryPage), one row each, in the columns of viewResultInfo. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	ListviewResult result = (ListviewResult) request.getAttribute("viewResultInfo");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(result.getTitle())%></title></head>
<body>
	<table id="list" border="1">
		<tr><% for (ListviewResultColumn c : result.getColumns()) { %><th><%=h(c.getLabel())%></th><% } %></tr>
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) { %>
		<tr id="<%=h(((IBaseModel) o).getFdId())%>">
			<% for (ListviewResultColumn c : result.getColumns()) { %><td><%=c.getPropertyValue(o, request.getLocale())%></td><% } %>
		</tr>
		<% } %>
	</table>
	<% if (queryPage != null) { %><p id="total"><%=queryPage.getTotalrows()%></p><% } %>
</body>
</html>
