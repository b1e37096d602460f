<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.appconfig.forms.SysAppConfigForm"%>
<%-- The portal cache settings of the surveys (maxElementsInMemory, cacheSearchCount, cacheType). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% SysAppConfigForm form = (SysAppConfigForm) request.getAttribute("sysAppConfigForm"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>kmPindagateCacheConfig</title></head>
<body>
	<form method="post" action="<%=request.getContextPath()%>/km/pindagate/km_pindagate_config/kmPindagateCacheConfig.do">
		<input type="hidden" name="method" value="update">
		<input type="hidden" name="modelName" value="com.selnotix.kmss.km.pindagate.model.KmPindagateCacheConfig">
		<% for (String key : new String[] { "maxElementsInMemory", "cacheSearchCount", "cacheType" }) { %>
		<p><label><%=key%> <input type="text" name="value(<%=key%>)" value="<%=h(form.getValue(key))%>"></label></p>
		<% } %>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
