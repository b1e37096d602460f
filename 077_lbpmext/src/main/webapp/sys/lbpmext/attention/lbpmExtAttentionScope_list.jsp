<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmext.attention.model.LbpmExtAttentionScope,com.sunbor.web.tag.Page"%>
<%-- The scopes of all attentions (queryPage). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmext-attention");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% Page queryPage = (Page) request.getAttribute("queryPage"); %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmExtAttentionScope")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmExtAttentionScope")%></h1>
	<table id="list" border="1">
		<tr>
			<th><%=msg("lbpmExtAttention.fdScopeFormAttentionCateShowtexts")%></th>
			<th><%=msg("lbpmExtAttention.fdScopeFormTemplateIds")%></th>
			<th><%=msg("lbpmExtAttention.fdPersonId")%></th>
		</tr>
		<% if (queryPage != null && queryPage.getList() != null) { for (Object o : queryPage.getList()) {
			LbpmExtAttentionScope s = (LbpmExtAttentionScope) o; %>
		<tr>
			<td><%=h(s.getFdAttentionCateShowtext())%></td>
			<td><%=h(s.getFdTemplateId())%></td>
			<td><%=s.getLbpmExtAttention() == null || s.getLbpmExtAttention().getFdPerson() == null ? "" : h(s.getLbpmExtAttention().getFdPerson().getFdName())%></td>
		</tr>
		<% } } %>
	</table>
</body>
</html>
