<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/anonym/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.anonym.forms.SysAnonymCateForm"%>
<%-- One category. --%>
<%!
	static final String[] FIELDS = { "fdName", "fdModelName", "fdOrder", "fdDesc", "fdParentName",
			"authReaderNames", "authEditorNames", "docCreatorName", "docCreateTime", "docAlterTime" };
%>
<%
	SysAnonymCateForm form = (SysAnonymCateForm) request.getAttribute("sysAnonymCateForm");
	String action = request.getContextPath() + "/sys/anonym/sys_anonym_cate/sysAnonymCate.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getFdName())%></title></head>
<body>
	<h1><%=msg("table.sysAnonymCate")%></h1>
	<% for (String f : FIELDS) { %>
	<p><%=msg("sysAnonymCate." + f)%>: <span id="<%=f%>"><%=p(form, f)%></span></p>
	<% } %>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>"><%=msg("button.delete")%></a></p>
</body>
</html>
