<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"%>
<%-- A failed JSON request (forward lui-failure): status 500 and the message the action left. --%>
<%
	response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	Object source = request.getAttribute("lui-source");
	out.print(source == null ? "{}" : source.toString());
%>
