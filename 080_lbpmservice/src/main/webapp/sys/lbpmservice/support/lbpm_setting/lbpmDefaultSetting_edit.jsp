<%-- The default workflow settings (LbpmSettingDefault): the same form as the switches. --%>
<%@ include file="lbpmFunctionSwitch_edit.jsp"%>
