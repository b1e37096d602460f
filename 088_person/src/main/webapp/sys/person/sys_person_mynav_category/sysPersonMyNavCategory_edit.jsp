<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.person.forms.BaseNavCategoryForm,com.selnotix.kmss.sys.person.forms.BaseNavLinkForm,com.selnotix.kmss.web.action.ActionForm,java.util.Enumeration"%>
<%-- A new (add: save) or existing (edit: update) navigation or tab category; its links are posted as fdLinks[i]. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-person");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	BaseNavCategoryForm form = null;
	for (Enumeration<String> e = request.getAttributeNames(); e.hasMoreElements();) {
		Object o = request.getAttribute(e.nextElement());
		if (o instanceof BaseNavCategoryForm) {
			form = (BaseNavCategoryForm) o;
		}
	}
	String action = (String) request.getAttribute("javax.servlet.forward.request_uri");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("module.sys.person")%></title>
</head>
<body>
	<h1><%=msg("module.sys.person")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=h(action)%>">
		<input type="hidden" name="method" value="<%="edit".equals(form.getMethod_GET()) ? "update" : "save"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysPerson.category.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("sysPerson.category.fdShortName")%> <input type="text" name="fdShortName" value="<%=h(form.getFdShortName())%>"></label></p>
		<p><label><%=msg("sysPerson.category.fdOrder")%> <input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></label></p>
		<p><label><%=msg("sysPerson.category.fdStatus")%> <input type="text" name="fdStatus" value="<%=h(form.getFdStatus())%>"></label></p>
		<% for (int i = 0; i < form.getFdLinks().size(); i++) { BaseNavLinkForm link = (BaseNavLinkForm) form.getFdLinks().get(i); %>
		<p><input type="text" name="fdLinks[<%=i%>].fdName" value="<%=h(link.getFdName())%>">
			<input type="text" name="fdLinks[<%=i%>].fdUrl" value="<%=h(link.getFdUrl())%>"></p>
		<% } %>
		<p><input type="submit" value="<%=msg("sysPerson.button.save")%>"></p>
	</form>
</body>
</html>
