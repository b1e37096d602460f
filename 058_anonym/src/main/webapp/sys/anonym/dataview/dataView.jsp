<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- A published document of dataCommonView: the view page of its module (viewUrl). --%>
<jsp:include page="<%=(String) request.getAttribute(\"viewUrl\")%>" />
