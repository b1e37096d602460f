<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<% String fwd = "childList"; %>
<%@ include file="/sys/task/page.jspf"%>
