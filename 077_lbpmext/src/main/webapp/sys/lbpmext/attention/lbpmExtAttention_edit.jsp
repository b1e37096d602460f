<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmext.attention.forms.LbpmExtAttentionForm"%>
<%-- A new (add: save) or an existing (edit: update) attention; the scopes are posted as ";"-joined fields. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmext-attention");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	LbpmExtAttentionForm form = (LbpmExtAttentionForm) request.getAttribute("lbpmExtAttentionForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
	String[][] fields = { { "fdPersonId", form.getFdPersonId() }, { "fdScopeFormAttentionCateIds", form.getFdScopeFormAttentionCateIds() },
			{ "fdScopeFormAttentionCateNames", form.getFdScopeFormAttentionCateNames() },
			{ "fdScopeFormAttentionCateShowtexts", form.getFdScopeFormAttentionCateShowtexts() },
			{ "fdScopeFormModelNames", form.getFdScopeFormModelNames() }, { "fdScopeFormModuleNames", form.getFdScopeFormModuleNames() },
			{ "fdScopeFormTemplateIds", form.getFdScopeFormTemplateIds() }, { "fdScopeFormTemplateNames", form.getFdScopeFormTemplateNames() } };
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmExtAttention")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmExtAttention")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/lbpmext/attention/lbpmExtAttention.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<% for (String[] f : fields) { %>
		<p><label><%=msg("lbpmExtAttention." + f[0])%> <input type="text" name="<%=f[0]%>" value="<%=h(f[1])%>"></label></p>
		<% } %>
		<p><span id="fdPersonName"><%=h(form.getFdPersonName())%></span></p>
		<p><input type="submit" value="<%=msg("lbpmExtAttention.button.save")%>"></p>
	</form>
</body>
</html>
