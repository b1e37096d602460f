<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmext.attention.forms.LbpmExtAttentionForm"%>
<%-- One attention: whom it follows, in which scopes. --%>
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
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmExtAttention")%></title>
</head>
<body>
	<h1 id="fdPersonName"><%=h(form.getFdPersonName())%></h1>
	<p><%=msg("lbpmExtAttention.fdScopeFormAttentionCateShowtexts")%>: <span id="scopes"><%=h(form.getFdScopeFormAttentionCateShowtexts())%></span></p>
	<p><%=msg("lbpmExtAttention.fdScopeFormTemplateIds")%>: <span id="templates"><%=h(form.getFdScopeFormTemplateIds())%></span></p>
	<p><%=msg("lbpmExtAttention.docCreator")%>: <span id="docCreatorName"><%=h(form.getDocCreatorName())%></span>, <%=h(form.getDocCreateTime())%></p>
</body>
</html>
