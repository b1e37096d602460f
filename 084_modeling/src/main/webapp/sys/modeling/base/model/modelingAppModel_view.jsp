<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.forms.ModelingAppModelForm"%>
<%-- One form (model) of an application: view, viewInfo, frame, viewFormInfo. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ModelingAppModelForm form = (ModelingAppModelForm) request.getAttribute("modelingAppModelForm");
	String action = request.getContextPath() + "/sys/modeling/base/modelingAppModel.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getFdName())%></title></head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("table.modelingApplication")%>: <span id="fdApplicationName"><%=h(form.getFdApplicationName())%></span></p>
	<p><%=msg("modelingAppModel.fdTableName")%>: <span id="fdTableName"><%=h(form.getFdTableName())%></span></p>
	<p><%=msg("modelingApplication.docCreator")%>: <%=h(form.getDocCreatorName())%>, <%=h(form.getDocCreateTime())%></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("button.edit")%></a></p>
</body>
</html>
