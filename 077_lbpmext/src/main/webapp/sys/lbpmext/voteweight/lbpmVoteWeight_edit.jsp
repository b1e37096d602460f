<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmext.voteweight.forms.LbpmVoteWeightForm"%>
<%-- A new (add: save) or an existing (edit: update) vote weight; the scopes are posted as ";"-joined fields. --%>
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
	boolean isAdd = "add".equals(form.getMethod_GET());
	String[][] fields = { { "fdVoterId", form.getFdVoterId() }, { "fdScopeFormVoteWeightCateIds", form.getFdScopeFormVoteWeightCateIds() },
			{ "fdScopeFormVoteWeightCateNames", form.getFdScopeFormVoteWeightCateNames() },
			{ "fdScopeFormVoteWeightCateShowtexts", form.getFdScopeFormVoteWeightCateShowtexts() },
			{ "fdScopeFormModelNames", form.getFdScopeFormModelNames() }, { "fdScopeFormModuleNames", form.getFdScopeFormModuleNames() },
			{ "fdScopeFormTemplateIds", form.getFdScopeFormTemplateIds() }, { "fdScopeFormTemplateNames", form.getFdScopeFormTemplateNames() } };
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmVoteWeight")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmVoteWeight")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/lbpmext/voteweight/lbpmVoteWeight.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("lbpmVoteWeight.fdVoteWeight")%> <input type="text" name="fdVoteWeight" value="<%=h(form.getFdVoteWeight())%>"></label></p>
		<% for (String[] f : fields) { %>
		<p><label><%=msg("lbpmVoteWeight." + f[0])%> <input type="text" name="<%=f[0]%>" value="<%=h(f[1])%>"></label></p>
		<% } %>
		<p><span id="fdVoterName"><%=h(form.getFdVoterName())%></span></p>
		<p><input type="submit" value="<%=msg("lbpmVoteWeight.button.save")%>"></p>
	</form>
</body>
</html>
