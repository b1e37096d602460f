<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFormModifiedLog,com.sunbor.web.tag.Page"%>
<%-- The change logs of a form's design (queryPage; fdModelId names the form). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/modeling/base/modelingFormModifiedLog.do";
	Page queryPage = (Page) request.getAttribute("queryPage");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.modelingFormModifiedLog")%></title></head>
<body>
	<h1><%=msg("table.modelingFormModifiedLog")%></h1>
	<table id="list" border="1">
		<tr><th><%=msg("modelingFormModifiedLog.fdIp")%></th><th><%=msg("table.modelingAppModel")%></th><th><%=msg("modelingApplication.docCreateTime")%></th></tr>
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) {
			ModelingFormModifiedLog m = (ModelingFormModifiedLog) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(m.getFdId())%>"><%=h(m.getFdIp())%></a></td>
			<td><%=m.getModelMain() == null ? "" : h(m.getModelMain().getFdName())%></td>
			<td><%=h(DateUtil.convertDateToString(m.getDocCreateTime(), DateUtil.TYPE_DATETIME, request.getLocale()))%></td>
		</tr>
		<% } %>
	</table>
	<% if (queryPage != null) { %><p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p><% } %>
</body>
</html>
