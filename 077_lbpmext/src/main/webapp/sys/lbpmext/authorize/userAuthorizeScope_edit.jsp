<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmext.authorize.forms.UserAuthorizeScopeForm"%>
<%-- The modules in which users may authorize others (update), as ";"-joined fields. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmext-authorize");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	UserAuthorizeScopeForm form = (UserAuthorizeScopeForm) request.getAttribute("userAuthorizeScopeForm");
	String[][] fields = { { "fdScopeFormAuthorizeCateIds", form.getFdScopeFormAuthorizeCateIds() },
			{ "fdScopeFormAuthorizeCateNames", form.getFdScopeFormAuthorizeCateNames() },
			{ "fdScopeFormAuthorizeCateShowtexts", form.getFdScopeFormAuthorizeCateShowtexts() },
			{ "fdScopeFormModelNames", form.getFdScopeFormModelNames() }, { "fdScopeFormModuleNames", form.getFdScopeFormModuleNames() },
			{ "fdScopeFormTemplateIds", form.getFdScopeFormTemplateIds() }, { "fdScopeFormTemplateNames", form.getFdScopeFormTemplateNames() } };
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.userAuthorizeScope")%></title>
</head>
<body>
	<h1><%=msg("table.userAuthorizeScope")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/lbpmext/authorize/userAuthorizeScope.do">
		<input type="hidden" name="method" value="update">
		<% for (String[] f : fields) { %>
		<p><label><%=msg("userAuthorizeScope." + f[0])%> <input type="text" name="<%=f[0]%>" value="<%=h(f[1])%>"></label></p>
		<% } %>
		<p><input type="submit" value="<%=msg("userAuthorizeScope.button.save")%>"></p>
	</form>
</body>
</html>
