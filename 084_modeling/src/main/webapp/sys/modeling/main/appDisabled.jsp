<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The page ModelingAppStatusFilter forwards to when an ordinary user opens a disabled application
     (t=pc or t=m). --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=ResourceUtil.getString("modelingApplication.disabled", "sys-modeling-base")%></title></head>
<body>
	<p id="appDisabled" data-t="<%=StringUtil.XMLEscape(request.getParameter("t"))%>"><%=ResourceUtil.getString("modelingApplication.disabled", "sys-modeling-base")%></p>
</body>
</html>
