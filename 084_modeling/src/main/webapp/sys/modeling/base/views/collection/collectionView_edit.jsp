<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.views.collection.forms.ModelingAppCollectionViewForm"%>
<%-- A new (save) or an existing (update) collection view of a form: its name, type (0 list, 1 card, 2 board) and configuration. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ModelingAppCollectionViewForm form = (ModelingAppCollectionViewForm) request.getAttribute("modelingAppCollectionViewForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getFdName())%></title></head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/modeling/base/collectionView.do">
		<input type="hidden" name="method" value="<%=StringUtil.isNull(form.getFdId()) || "add".equals(form.getMethod_GET()) ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdType" value="<%=h(form.getFdType())%>">
		<p><input type="text" name="fdName" value="<%=h(form.getFdName())%>"></p>
		<p><input type="text" name="fdModelId" value="<%=h(form.getFdModelId())%>"></p>
		<p><textarea name="fdConfig"><%=h(form.getFdConfig())%></textarea></p>
		<p><input type="submit"></p>
	</form>
</body>
</html>
