<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%-- One fsscCtripTrainSettleInfo record. --%>
<%
	String bundle = "fssc-ctrip", table = "fsscCtripTrainSettleInfo", formName = "fsscCtripTrainSettleInfoForm", action = "/fssc/ctrip/fssc_ctrip_train_settle_info/fsscCtripTrainSettleInfo.do";
	String[] fields = { "fdUid", "fdDetailType" };
%>
<%@ include file="/fssc/base/resource/view.jspf"%>
