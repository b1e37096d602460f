<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"%>
<%@ page import="net.sf.json.JSONArray"%>
<%-- The templates of the portlet (request attribute list), as JSON. --%>
<%
	Object list = request.getAttribute("list");
	out.print(list == null ? "[]" : JSONArray.fromObject(list).toString());
%>
