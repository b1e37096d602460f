<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthForm"%>
<%-- A new (add: save) or an existing (edit: update) record. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmext-businessauth");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	LbpmExtBusinessAuthForm form = (LbpmExtBusinessAuthForm) request.getAttribute("lbpmExtBusinessAuthForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmExtBusinessAuth")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmExtBusinessAuth")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/lbpmext/businessauth/lbpmExtBusinessAuth.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("lbpmExtBusinessAuth.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("lbpmExtBusinessAuth.fdNumber")%> <input type="text" name="fdNumber" value="<%=h(form.getFdNumber())%>"></label></p>
		<p><label><%=msg("lbpmExtBusinessAuth.fdType")%> <input type="text" name="fdType" value="<%=h(form.getFdType())%>"></label></p>
		<p><label><%=msg("lbpmExtBusinessAuth.fdCategoryId")%> <input type="text" name="fdCategoryId" value="<%=h(form.getFdCategoryId())%>"></label></p>
		<p><label><%=msg("lbpmExtBusinessAuth.fdCategoryName")%> <input type="text" name="fdCategoryName" value="<%=h(form.getFdCategoryName())%>"></label></p>
		<p><label><%=msg("lbpmExtBusinessAuth.fdIsNotDelegate")%> <input type="text" name="fdIsNotDelegate" value="<%=h(form.getFdIsNotDelegate())%>"></label></p>
		<p><label><%=msg("lbpmExtBusinessAuth.fdDesc")%> <input type="text" name="fdDesc" value="<%=h(form.getFdDesc())%>"></label></p>
		<p><input type="submit" value="<%=msg("lbpmExtBusinessAuth.button.save")%>"></p>
	</form>
</body>
</html>
