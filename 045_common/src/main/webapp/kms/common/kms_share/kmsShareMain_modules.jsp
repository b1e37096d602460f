<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"%>
<%-- The modules a document can be shared to (shareJson). --%>
<%=request.getAttribute("shareJson")%>
