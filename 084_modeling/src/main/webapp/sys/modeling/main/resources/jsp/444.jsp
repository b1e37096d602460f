<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil"%>
<%-- The page ModelingMainFilter forwards to when a request's application may not be used. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=ResourceUtil.getString("modelingApplication.forbidden", "sys-modeling-base")%></title></head>
<body>
	<p id="appForbidden"><%=ResourceUtil.getString("modelingApplication.forbidden", "sys-modeling-base")%></p>
</body>
</html>
