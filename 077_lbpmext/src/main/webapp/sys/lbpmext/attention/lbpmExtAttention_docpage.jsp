<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The attention page: the lists of attentions one made (dataType 1) and of attentions on oneself. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmext-attention");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% String action = request.getContextPath() + "/sys/lbpmext/attention/lbpmExtAttention.do"; %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmExtAttention")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmExtAttention")%></h1>
	<p><a id="mine" href="<%=action%>?method=list&dataType=1"><%=msg("lbpmExtAttention.mine")%></a>
		<a id="onMe" href="<%=action%>?method=list"><%=msg("lbpmExtAttention.onMe")%></a>
		<a id="add" href="<%=action%>?method=add"><%=msg("lbpmExtAttention.button.add")%></a></p>
</body>
</html>
