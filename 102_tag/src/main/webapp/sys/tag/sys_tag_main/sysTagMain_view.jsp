<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%@ page import="com.selnotix.kmss.sys.tag.forms.SysTagMainForm"%>
<%-- The tag record of a document (view, edit). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-tag");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% SysTagMainForm form = (SysTagMainForm) request.getAttribute("sysTagMainForm"); %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getDocSubject())%></title>
</head>
<body>
	<h1 id="docSubject"><%=h(form.getDocSubject())%></h1>
	<table border="1">
		<tr><th><%=msg("sysTagMain.fdModelName")%></th><td id="fdModelName"><%=h(form.getFdModelName())%></td></tr>
		<tr><th><%=msg("sysTagMain.fdUrl")%></th><td id="fdUrl"><%=h(form.getFdUrl())%></td></tr>
		<tr><th><%=msg("sysTagMain.fdTagNames")%></th><td id="fdTagNames"><%=h(form.getFdTagNames())%></td></tr>
		<tr><th><%=msg("sysTagMain.docCreateTime")%></th><td><%=h(form.getDocCreateTime())%></td></tr>
	</table>
</body>
</html>
