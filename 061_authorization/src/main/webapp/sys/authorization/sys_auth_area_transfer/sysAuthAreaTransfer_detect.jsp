<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/authorization/resource/page.jspf"%>
<%@ page import="java.util.Collection,com.selnotix.kmss.sys.authorization.model.SysAuthRoleInfo"%>
<%-- The role relations that do not fit the area mode (uraList, rraList or areaRoleList), which
     repairRole removes. --%>
<%
	String action = request.getContextPath() + "/sys/authorization/sys_auth_area_transfer/sysAuthAreaTransfer.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("sysAuthAreaTransfer.detectRole")%></title></head>
<body>
	<h1><%=msg("sysAuthAreaTransfer.detectRole")%></h1>
	<ul id="roles">
	<% for (String name : new String[] { "uraList", "rraList", "areaRoleList" }) {
		Collection<?> list = (Collection<?>) request.getAttribute(name);
		if (list != null) {
			for (Object o : list) { %>
		<li><%=h(((SysAuthRoleInfo) o).getFdName())%></li>
	<% 		}
		}
	} %>
	</ul>
	<p><a id="repairRole" href="<%=action%>?method=repairRole"><%=msg("sysAuthAreaTransfer.repairRole")%></a></p>
</body>
</html>
