<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"%>
<%-- The mobile home's chart: the modules' titles (name) and their counts (value) for dateType. --%>
{"name":<%=request.getAttribute("name")%>,"value":<%=request.getAttribute("value")%>}
