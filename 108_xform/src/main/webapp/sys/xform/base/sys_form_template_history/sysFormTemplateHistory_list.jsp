<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory,com.sunbor.web.tag.Page"%>
<%-- The editions of the forms (queryPage). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	String action = request.getContextPath() + "/sys/xform/base/sys_form_template_history/sysFormTemplateHistory.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>sysFormTemplateHistory</title></head>
<body>
	<table id="list" border="1">
		<% for (Object o : queryPage.getList()) {
			SysFormTemplateHistory t = (SysFormTemplateHistory) o; %>
		<tr>
			<td><a href="<%=action%>?method=view&fdId=<%=h(t.getFdId())%>"><%=h(t.getFdTemplateEdition())%></a></td>
			<td><%=h(t.getFdFormFileName())%></td>
			<td><%=h(t.getFdAlterTime())%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
</body>
</html>
