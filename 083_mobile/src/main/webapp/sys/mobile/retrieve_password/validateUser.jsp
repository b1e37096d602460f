<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="java.util.List"%>
<%-- The account whose password is forgotten, with the picture code (validateAccount). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-mobile");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("mobile.retrieve.title")%></title>
</head>
<body>
	<h1><%=msg("mobile.retrieve.title")%></h1>
	<p id="errMsg"><%=h(request.getAttribute("errMsg"))%></p>
	<form method="post" action="<%=request.getContextPath()%>/sys/mobile/retrieve_password/sysMobileRetrievePassword.do">
		<input type="hidden" name="method" value="validateAccount">
		<p><label><%=msg("mobile.retrieve.userid")%> <input type="text" name="userid" value="<%=h(request.getParameter("userid"))%>"></label></p>
		<p><label><%=msg("mobile.retrieve.vcode")%> <input type="text" name="vcode"></label> <img src="<%=request.getContextPath()%>/vcode" alt=""></p>
		<p><input type="submit" value="<%=msg("mobile.retrieve.next")%>"></p>
	</form>
</body>
</html>
