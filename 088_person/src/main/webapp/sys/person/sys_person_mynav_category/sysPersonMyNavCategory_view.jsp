<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.person.forms.BaseNavCategoryForm,com.selnotix.kmss.sys.person.forms.BaseNavLinkForm,com.selnotix.kmss.web.action.ActionForm,java.util.Enumeration"%>
<%-- One navigation or tab category with its links (view). --%>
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
	<h2 id="fdName"><%=h(form.getFdName())%></h2>
	<p><%=msg("sysPerson.category.fdShortName")%>: <%=h(form.getFdShortName())%>, <%=msg("sysPerson.category.fdOrder")%>: <%=h(form.getFdOrder())%>, <%=msg("sysPerson.category.fdStatus")%>: <span id="fdStatus"><%=h(form.getFdStatus())%></span></p>
	<ul id="links">
		<% for (Object o : form.getFdLinks()) { BaseNavLinkForm link = (BaseNavLinkForm) o; %>
		<li><a href="<%=h(link.getFdUrl())%>"><%=h(link.getFdName())%></a></li>
		<% } %>
	</ul>
</body>
</html>
