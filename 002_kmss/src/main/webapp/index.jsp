<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.UserUtil, com.selnotix.kmss.util.StringUtil"%>
<%-- The home page of a logged-in user. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>首页</title></head>
<body>
	<p id="user"><%=StringUtil.XMLEscape(UserUtil.getKMSSUser().getUserName())%></p>
	<p><a href="<%=request.getContextPath()%>/logout.jsp">退出</a></p>
</body>
</html>
