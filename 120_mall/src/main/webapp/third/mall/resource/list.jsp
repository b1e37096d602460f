<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"%>
<%-- The mall's page of templates that getDataList left in the request attribute queryPage (forward list.4m). --%>
<%
	Object queryPage = request.getAttribute("queryPage");
	out.print(queryPage == null ? "{}" : queryPage.toString());
%>
