<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmext.voteweight.forms.LbpmVoteWeightForm"%>
<%-- One vote weight and its scopes. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmext-voteweight");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	LbpmVoteWeightForm form = (LbpmVoteWeightForm) request.getAttribute("lbpmVoteWeightForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmVoteWeight")%></title>
</head>
<body>
	<h1 id="fdVoterName"><%=h(form.getFdVoterName())%></h1>
	<p><%=msg("lbpmVoteWeight.fdVoteWeight")%>: <span id="fdVoteWeight"><%=h(form.getFdVoteWeight())%></span></p>
	<p><%=msg("lbpmVoteWeight.fdScopeFormVoteWeightCateShowtexts")%>: <span id="scopes"><%=h(form.getFdScopeFormVoteWeightCateShowtexts())%></span></p>
	<p><%=msg("lbpmVoteWeight.fdScopeFormTemplateIds")%>: <span id="templates"><%=h(form.getFdScopeFormTemplateIds())%></span></p>
	<p><%=msg("lbpmVoteWeight.fdCreator")%>: <%=h(form.getFdCreatorName())%>, <%=h(form.getFdCreateTime())%></p>
</body>
</html>
