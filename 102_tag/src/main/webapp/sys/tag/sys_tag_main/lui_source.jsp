<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The JSON an action left in the request attribute lui-source. --%>
<%=request.getAttribute("lui-source")%>
