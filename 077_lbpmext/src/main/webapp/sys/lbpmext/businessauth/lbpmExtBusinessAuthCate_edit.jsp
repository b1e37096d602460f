<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthCateForm"%>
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
	LbpmExtBusinessAuthCateForm form = (LbpmExtBusinessAuthCateForm) request.getAttribute("lbpmExtBusinessAuthCateForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.lbpmExtBusinessAuthCate")%></title>
</head>
<body>
	<h1><%=msg("table.lbpmExtBusinessAuthCate")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/lbpmext/businessauth/lbpmExtBusinessAuthCate.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("lbpmExtBusinessAuthCate.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("lbpmExtBusinessAuthCate.fdParentId")%> <input type="text" name="fdParentId" value="<%=h(form.getFdParentId())%>"></label></p>
		<p><input type="submit" value="<%=msg("lbpmExtBusinessAuthCate.button.save")%>"></p>
	</form>
</body>
</html>
