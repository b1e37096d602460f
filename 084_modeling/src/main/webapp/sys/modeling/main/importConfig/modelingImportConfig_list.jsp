<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.model.ModelingImportConfig,com.sunbor.web.tag.Page"%>
<%-- The import settings (of a form: fdModelId); each opens its edit page. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	String action = request.getContextPath() + "/sys/modeling/main/modelingImportConfig.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.modelingImportConfig")%></title></head>
<body>
	<table id="list" border="1">
		<tr><th><%=msg("modelingImportConfig.fdName")%></th><th><%=msg("modelingImportConfig.fdImportType")%></th></tr>
		<% if (queryPage != null && queryPage.getList() != null) for (Object o : queryPage.getList()) {
			ModelingImportConfig c = (ModelingImportConfig) o; %>
		<tr id="<%=h(c.getFdId())%>">
			<td><a href="<%=action%>?method=edit&fdId=<%=h(c.getFdId())%>"><%=h(c.getFdName())%></a></td>
			<td><%=h(c.getFdImportType())%></td>
		</tr>
		<% } %>
	</table>
</body>
</html>
