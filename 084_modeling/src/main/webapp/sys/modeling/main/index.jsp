<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.SpringBeanUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.common.service.IBaseService,com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel,com.selnotix.kmss.sys.modeling.base.model.ModelingApplication"%>
<%-- An application's page (fdAppId): its name and its forms, each leading to a new record. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String fdAppId = request.getParameter("fdAppId");
	IBaseService service = (IBaseService) SpringBeanUtil.getBean("modelingApplicationService");
	ModelingApplication app = StringUtil.isNull(fdAppId) ? null
			: (ModelingApplication) service.findByPrimaryKey(fdAppId, null, true);
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.modelingApplication")%></title></head>
<body>
<% if (app == null) { %>
	<p id="notExists"><%=msg("modelingApplication.not.exists")%></p>
<% } else { %>
	<h1 id="fdAppName"><%=h(app.getFdAppName())%></h1>
	<h2><%=msg("table.modelingAppModel")%></h2>
	<ul>
	<% if (app.getFdModels() != null) for (ModelingAppModel model : app.getFdModels()) { %>
		<li><a href="<%=request.getContextPath()%>/sys/modeling/main/<%=Boolean.TRUE.equals(model.getFdEnableFlow()) ? "modelingAppModelMain.do" : "modelingAppSimpleMain.do"%>?method=add&fdAppModelId=<%=h(model.getFdId())%>"><%=h(model.getFdName())%></a></li>
	<% } %>
	</ul>
<% } %>
</body>
</html>
