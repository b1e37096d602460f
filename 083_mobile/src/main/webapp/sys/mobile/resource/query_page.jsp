<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"%>
<%@ page import="net.sf.json.JSONArray"%>
<%-- The rows of queryPage as JSON (forward data). --%>
<%
	out.print(JSONArray.fromObject(request.getAttribute("queryPage")));
%>
