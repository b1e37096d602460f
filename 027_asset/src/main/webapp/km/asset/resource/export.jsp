<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="page.jspf"%>
<%-- The export of the cards as Excel (posts method=exportResult): the columns (fdColumns, properties separated by ";"),
     the cards chosen (checkIdValues, ids separated by ";"), else a range of rows (fdNumStart, fdNumEnd), else all. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>export</title></head>
<body>
	<form method="post" action="<%=action(request)%>">
		<input type="hidden" name="method" value="exportResult">
		<input type="hidden" name="fdModelName" value="com.selnotix.kmss.km.asset.model.KmAssetCard">
		<% for (String f : new String[] { "fdColumns", "checkIdValues", "fdNumStart", "fdNumEnd" }) { %>
		<p><label><%=f%> <input type="text" name="<%=f%>" value="<%=h(request.getParameter(f))%>"></label></p>
		<% } %>
		<p><input type="submit" value="export"></p>
	</form>
</body>
</html>
