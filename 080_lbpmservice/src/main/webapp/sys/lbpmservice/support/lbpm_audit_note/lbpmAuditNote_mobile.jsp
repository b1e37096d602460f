<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8"%><%-- The audit notes for the mobile pages (auditNotes, a JSON array). --%><%=request.getAttribute("auditNotes")%>
