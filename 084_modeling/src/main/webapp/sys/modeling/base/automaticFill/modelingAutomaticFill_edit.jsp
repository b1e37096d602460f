<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.formDesign.form.ModelingAutomaticFillForm"%>
<%-- An automatic fill of a form (save, update): its name, form and timing (fdTimeCfg, a JSON with its cron). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ModelingAutomaticFillForm form = (ModelingAutomaticFillForm) request.getAttribute("modelingAutomaticFillForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.modelingAutomaticFill")%></title></head>
<body>
	<h1><%=msg("table.modelingAutomaticFill")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/modeling/base/modelingAutomaticFill.do">
		<input type="hidden" name="method" value="<%=StringUtil.isNull(form.getFdId()) || "add".equals(form.getMethod_GET()) ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("modelingAppListview.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("table.modelingAppModel")%> <input type="text" name="fdModelId" value="<%=h(form.getFdModelId())%>"></label></p>
		<p><label><%=msg("modelingAutomaticFill.fdIsEnable")%> <input type="text" name="fdIsEnable" value="<%=h(form.getFdIsEnable())%>"></label></p>
		<p><label><%=msg("modelingAutomaticFill.fdTimeCfg")%> <input type="text" name="fdTimeCfg" value="<%=h(form.getFdTimeCfg())%>"></label></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
