<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="page.jspf"%>
<%-- The batch edit of the chosen cards (fdIds): each ticked field (List_Selected: 0 name, 1 standard, 2 category,
     3 department, 4 responsible person, 5 address, 6 status) takes the value given. --%>
<%
	ActionForm form = form(request);
	Object ids = request.getAttribute("fdIds");
	String[] names = { "fdName", "fdStandard", "fdAssetCategoryId", "docDeptId", "fdResponsiblePersonId", "fdAssetAddressId", "fdAssetStatus" };
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>batchEdit</title></head>
<body>
	<form method="post" action="<%=action(request)%>">
		<input type="hidden" name="method" value="batchEdit">
		<input type="hidden" name="fdIds" value="<%=ids != null ? h(ids) : p(form, "fdIds")%>">
		<% for (int i = 0; i < names.length; i++) { %>
		<p><label><input type="checkbox" name="List_Selected" value="<%=i%>"> <%=names[i]%>
			<input type="text" name="<%=names[i]%>" value="<%=p(form, names[i])%>"></label></p>
		<% } %>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
