<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<% String fwd = "edit"; %>
<%@ include file="/km/meeting/page.jspf"%>
