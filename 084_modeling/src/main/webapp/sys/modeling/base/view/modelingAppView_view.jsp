<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewForm"%>
<%-- One view entry. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ModelingAppViewForm form = (ModelingAppViewForm) request.getAttribute("modelingAppViewForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getFdName())%></title></head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("table.modelingAppModel")%>: <span id="fdModelId"><%=h(form.getFdModelId())%></span></p>
	<p><%=msg("modelingApplication.docCreator")%>: <%=h(form.getDocCreatorName())%>, <%=h(form.getDocCreateTime())%></p>
</body>
</html>
