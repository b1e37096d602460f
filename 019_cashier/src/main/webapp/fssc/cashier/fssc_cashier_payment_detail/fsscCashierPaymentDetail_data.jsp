<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"%>
<%@ page import="java.util.Map,com.sunbor.web.tag.Page,net.sf.json.JSONArray,net.sf.json.JSONObject"%>
<%@ page import="com.selnotix.kmss.fssc.cashier.model.FsscCashierPaymentDetail"%>
<%-- The page of payment details (queryPage) as JSON, each with the payment status of its document (statusMap). --%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	Map<?, ?> statusMap = (Map<?, ?>) request.getAttribute("statusMap");
	JSONArray rows = new JSONArray();
	for (Object o : queryPage.getList()) {
		FsscCashierPaymentDetail detail = (FsscCashierPaymentDetail) o;
		JSONObject row = new JSONObject();
		row.put("fdId", detail.getFdId());
		row.put("fdPayeeName", detail.getFdPayeeName());
		row.put("fdPaymentMoney", detail.getFdPaymentMoney());
		row.put("fdStatus", detail.getFdStatus());
		row.put("fdPaymentStatus", statusMap == null ? null : statusMap.get(detail.getFdModelId()));
		rows.add(row);
	}
	JSONObject data = new JSONObject();
	data.put("totalrows", queryPage.getTotalrows());
	data.put("rows", rows);
	out.print(data);
%>
