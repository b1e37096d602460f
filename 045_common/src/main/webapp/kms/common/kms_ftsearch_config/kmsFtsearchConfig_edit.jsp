<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/kms/common/jsp/props.jspf"%>
<%-- A search service: its fields, and the modules, navigation categories and sort properties it may search. --%>
<%
	Map<String, String> props = props(form(request));
	boolean isAdd = "add".equals(props.get("method_GET"));
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>kmsFtsearchConfig</title></head>
<body>
	<form method="post" action="<%=request.getContextPath()%>/kms/common/kms_ftsearch_config/kmsFtsearchConfig.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<% for (Map.Entry<String, String> e : props.entrySet()) { %>
		<p><label><%=e.getKey()%> <input type="text" name="<%=e.getKey()%>" value="<%=h(e.getValue())%>"></label></p>
		<% } %>
		<p id="ftSearchModuleRange"><%=h(request.getAttribute("ftSearchModuleRange"))%></p>
		<p id="ftSearchCategoryRange"><%=h(request.getAttribute("ftSearchCategoryRange"))%></p>
		<p id="ftSearchPropertyRange"><%=h(request.getAttribute("ftSearchPropertyRange"))%></p>
		<p><input type="submit"></p>
	</form>
</body>
</html>
