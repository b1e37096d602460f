<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%-- The password of a data center (fdId): the old one and the new one; alertPassword when the old one is wrong. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-unit");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysUnitDataCenter.editPassword")%></title>
</head>
<body>
	<p id="alertPassword"><%=h(request.getAttribute("alertPassword"))%></p>
	<form method="post" action="<%=request.getContextPath()%>/sys/unit/sys_unit_data_center/sysUnitDataCenter.do">
		<input type="hidden" name="method" value="editPassword">
		<input type="hidden" name="fdId" value="<%=h(request.getAttribute("fdId"))%>">
		<p><label><%=msg("sysUnitDataCenter.oldPassword")%> <input type="password" name="oldPassword"></label></p>
		<p><label><%=msg("sysUnitDataCenter.newPassword")%> <input type="password" name="newPassword"></label></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
