<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"%>
<%-- The filters and buttons the action left in the request attribute filterDetail (forward filterDetail). --%>
<%=request.getAttribute("filterDetail")%>
