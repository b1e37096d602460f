<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The page an action forwards to with the request attribute "redirectto" (a path in the program):
     the browser is sent there. --%>
<%
	String to = (String) request.getAttribute("redirectto");
	response.sendRedirect(to.startsWith("/") ? request.getContextPath() + to : to);
%>
