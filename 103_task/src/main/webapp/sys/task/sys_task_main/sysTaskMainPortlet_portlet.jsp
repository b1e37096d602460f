<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<% String fwd = "portlet"; %>
<%@ include file="/sys/task/page.jspf"%>
