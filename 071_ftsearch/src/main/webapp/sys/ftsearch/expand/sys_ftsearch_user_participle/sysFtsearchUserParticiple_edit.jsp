<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchUserParticipleForm"%>
<%-- A word of the users' dictionary (add: save, edit: update). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-ftsearch-expand");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% SysFtsearchUserParticipleForm form = (SysFtsearchUserParticipleForm) request.getAttribute("sysFtsearchUserParticipleForm"); %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysFtsearchUserParticiple")%></title>
</head>
<body>
	<h1><%=msg("table.sysFtsearchUserParticiple")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/ftsearch/expand/sys_ftsearch_user_participle/sysFtsearchUserParticiple.do">
		<input type="hidden" name="method" value="<%="add".equals(form.getMethod_GET()) ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysFtsearchUserParticiple.fdParticiple")%> <input type="text" name="fdParticiple" value="<%=h(form.getFdParticiple())%>"></label></p>
		<p><label><%=msg("sysFtsearchUserParticiple.fdPartOfSpeech")%> <input type="text" name="fdPartOfSpeech" value="<%=h(form.getFdPartOfSpeech())%>"></label></p>
		<p><input type="submit" value="<%=msg("sysFtsearch.button.save")%>"></p>
	</form>
</body>
</html>
