<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"%>
<%-- The JSON an action left in the request attribute lui-source (forward lui-source). --%>
<%
	Object source = request.getAttribute("lui-source");
	out.print(source == null ? "{}" : source.toString());
%>
