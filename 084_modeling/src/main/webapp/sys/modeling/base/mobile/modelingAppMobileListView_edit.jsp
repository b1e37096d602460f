<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.mobile.forms.ModelingAppMobileListViewForm"%>
<%-- A new (save) or an existing (update) mobile list view of a form: its name, form and configuration. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ModelingAppMobileListViewForm form = (ModelingAppMobileListViewForm) request.getAttribute("modelingAppMobileListViewForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getFdName())%></title></head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/modeling/base/mobile/modelingAppMobileListView.do">
		<input type="hidden" name="method" value="<%="add".equals(request.getParameter("method")) ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><input type="text" name="fdName" value="<%=h(form.getFdName())%>"></p>
		<p><input type="text" name="fdModelId" value="<%=h(StringUtil.isNull(form.getFdModelId()) ? request.getParameter("fdModelId") : form.getFdModelId())%>"></p>
		<p><input type="text" name="fdMobileWhereType" value="<%=h(form.getFdMobileWhereType())%>"></p>
		<p><textarea name="fdViewCfg"><%=h(form.getFdViewCfg())%></textarea></p>
		<p><input type="submit"></p>
	</form>
</body>
</html>
