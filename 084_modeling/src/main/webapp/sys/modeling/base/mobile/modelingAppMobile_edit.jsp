<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.mobile.forms.ModelingAppMobileForm"%>
<%-- A new (save) or an existing (update) mobile home page of an application; version: custom or fixed. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ModelingAppMobileForm form = (ModelingAppMobileForm) request.getAttribute("modelingAppMobileForm");
	boolean isNew = Boolean.TRUE.equals(request.getAttribute("isNew"));
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.modelingAppMobile")%></title></head>
<body>
	<h1><%=msg("table.modelingAppMobile")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/modeling/base/mobile/modelingAppMobile.do">
		<input type="hidden" name="method" value="<%=isNew ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdApplicationId" value="<%=h(form.getFdApplicationId())%>">
		<input type="hidden" name="version" value="<%=h(request.getAttribute("version"))%>">
		<p><label><%=msg("modelingAppMobile.docSubject")%> <input type="text" name="docSubject" value="<%=h(form.getDocSubject())%>"></label></p>
		<p><label><%=msg("modelingAppMobile.fdIndex")%> <input type="text" name="fdIndex" value="<%=h(form.getFdIndex())%>"></label></p>
		<p><label><%=msg("modelingAppMobile.fdDesignCfg")%> <textarea name="fdDesignCfg"><%=h(form.getFdDesignCfg())%></textarea></label></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
