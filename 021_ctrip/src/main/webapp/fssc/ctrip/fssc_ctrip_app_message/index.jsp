<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- The app keys' page that configAppkey opens when each company has its own key: their list. --%>
<jsp:forward page="/fssc/ctrip/fssc_ctrip_app_message/fsscCtripAppMessage.do?method=list" />
