<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobile,com.sunbor.web.tag.Page"%>
<%-- The mobile home pages (queryPage; fdAppId names one application). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/modeling/base/mobile/modelingAppMobile.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.modelingAppMobile")%></title></head>
<body>
	<h1><%=msg("table.modelingAppMobile")%></h1>
	<table id="list" border="1">
		<tr><th><%=msg("modelingAppMobile.docSubject")%></th><th><%=msg("table.modelingApplication")%></th></tr>
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) {
			ModelingAppMobile m = (ModelingAppMobile) o;
			String app = m.getFdApplication() == null ? "" : m.getFdApplication().getFdId(); %>
		<tr>
			<td><a href="<%=action%>?method=edit&fdAppId=<%=h(app)%>&fdId=<%=h(m.getFdId())%>"><%=h(m.getDocSubject())%></a></td>
			<td><%=m.getFdApplication() == null ? "" : h(m.getFdApplication().getFdAppName())%></td>
		</tr>
		<% } %>
	</table>
	<% if (queryPage != null) { %><p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p><% } %>
</body>
</html>
