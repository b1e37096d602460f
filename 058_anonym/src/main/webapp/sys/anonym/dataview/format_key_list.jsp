<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The published documents of dataCommonList in a format of its own (anonymContext.formatKey):
     the same list. --%>
<jsp:include page="/sys/anonym/dataview/dataPage.jsp" />
