<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.space.forms.ModelingAppSpaceForm"%>
<%-- One space (view), or the space page the index opens (its spaceId). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ModelingAppSpaceForm form = (ModelingAppSpaceForm) request.getAttribute("modelingAppSpaceForm");
	String fdId = "index".equals(request.getParameter("method")) ? request.getParameter("spaceId") : form.getFdId();
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.modelingAppSpace")%></title></head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("modelingAppSpace.fdDesc")%>: <span id="fdDesc"><%=h(form.getFdDesc())%></span></p>
	<p><%=msg("table.modelingApplication")%>: <span id="fdApplicationName"><%=h(form.getFdApplicationName())%></span></p>
	<p id="fdId" hidden><%=h(fdId)%></p>
</body>
</html>
