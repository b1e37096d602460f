<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.property.custom.DynamicAttributeField,com.sunbor.web.tag.Page"%>
<%-- The custom fields of the model modelName (queryPage). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	String action = request.getContextPath() + "/sys/property/custom_field/customField.do?modelName="
			+ h(request.getParameter("modelName"));
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>customField</title></head>
<body>
	<table id="list" border="1">
		<% if (queryPage.getList() != null) for (Object o : queryPage.getList()) {
			DynamicAttributeField f = (DynamicAttributeField) o; %>
		<tr>
			<td><a href="<%=action%>&amp;method=edit&amp;fieldName=<%=h(f.getFieldName())%>"><%=h(f.getFieldName())%></a></td>
			<td><%=h(f.getColumnName())%></td>
			<td><%=h(f.getFieldTextByCurrentLang())%></td>
			<td><%=h(f.getFieldType())%></td>
			<td><%=h(f.getStatus())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
