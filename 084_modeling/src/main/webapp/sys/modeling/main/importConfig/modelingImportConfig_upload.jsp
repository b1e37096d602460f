<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.forms.ModelingImportConfigForm"%>
<%-- The upload of an Excel file for an import setting (importDoc, type upload); its template downloads from here. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ModelingImportConfigForm form = (ModelingImportConfigForm) request.getAttribute("modelingImportConfigForm");
	String action = request.getContextPath() + "/sys/modeling/main/modelingImportConfig.do";
	String appModelId = request.getParameter("fdAppModelId");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.modelingImportConfig")%></title></head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<a id="templet" href="<%=action%>?method=importDoc&type=downloadTemplet&fdAppModelId=<%=h(appModelId)%>&fdId=<%=h(form.getFdId())%>"><%=msg("modelingImportConfig.templet")%></a>
	<form method="post" enctype="multipart/form-data" action="<%=action%>">
		<input type="hidden" name="method" value="importDoc">
		<input type="hidden" name="type" value="importData">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdAppModelId" value="<%=h(appModelId)%>">
		<input type="file" name="file">
		<input type="submit" value="<%=msg("modelingImportConfig.import")%>">
	</form>
</body>
</html>
