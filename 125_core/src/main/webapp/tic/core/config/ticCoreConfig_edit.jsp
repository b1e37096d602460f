<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.tic.core.config.forms.TicCoreConfigForm"%>
<%-- The cache settings of the integration centre (one per kind of function). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	TicCoreConfigForm form = (TicCoreConfigForm) request.getAttribute("ticCoreConfigForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>TicCoreConfig</title></head>
<body>
	<h1>TicCoreConfig</h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/tic/core/config/ticCoreConfig.do">
		<input type="hidden" name="method" value="update">
		<p><label>jdbcCache <input type="text" name="jdbcCache" value="<%=h(form.getJdbcCache())%>"></label></p>
		<p><label>sapCache <input type="text" name="sapCache" value="<%=h(form.getSapCache())%>"></label></p>
		<p><label>soapCache <input type="text" name="soapCache" value="<%=h(form.getSoapCache())%>"></label></p>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
