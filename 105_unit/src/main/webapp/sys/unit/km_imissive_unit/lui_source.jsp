<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The JSON of the unit addUnit made (request attribute lui-source). --%>
<%=request.getAttribute("lui-source")%>
