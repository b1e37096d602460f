<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.List"%>
<%@ page import="com.selnotix.kmss.kms.log.forms.KmsLogExtendMainForm,com.selnotix.kmss.kms.log.forms.KmsLogExtendForm,com.selnotix.kmss.kms.log.forms.KmsLogExtendItemForm"%>
<%-- The extension rules of the log (rules of data source 0), one block a module with its operations, posted back whole (updateExtendInfo). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsLogExtendMainForm form = (KmsLogExtendMainForm) request.getAttribute("kmsLogExtendMainForm");
	List<KmsLogExtendForm> extendList = form.getExtendList();
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsLogGenerateRule")%></title>
</head>
<body>
	<h1><%=msg("table.kmsLogGenerateRule")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath() + "/kms/log/kms_log_extend_main/kmsLogExtendMain.do"%>">
		<input type="hidden" name="method" value="updateExtendInfo">
		<% for (int i = 0; i < extendList.size(); i++) { KmsLogExtendForm extend = extendList.get(i); String e = "extendList[" + i + "]."; %>
		<fieldset>
			<p><input type="text" name="<%=e%>fdModuleKey" value="<%=h(extend.getFdModuleKey())%>">
				<input type="text" name="<%=e%>fdModuleName" value="<%=h(extend.getFdModuleName())%>"></p>
			<% for (int j = 0; j < extend.getItemList().size(); j++) { KmsLogExtendItemForm item = extend.getItemList().get(j); String t = e + "itemList[" + j + "]."; %>
			<p><input type="hidden" name="<%=t%>fdId" value="<%=h(item.getFdId())%>">
				<input type="text" name="<%=t%>fdOperateName" value="<%=h(item.getFdOperateName())%>">
				<input type="text" name="<%=t%>fdOperateValue" value="<%=h(item.getFdOperateValue())%>">
				<input type="text" name="<%=t%>isSelected" value="<%=h(item.getIsSelected())%>"></p>
			<% } %>
		</fieldset>
		<% } %>
		<p><input type="submit" value="<%=msg("kmsLog.button.save")%>"></p>
	</form>
</body>
</html>
