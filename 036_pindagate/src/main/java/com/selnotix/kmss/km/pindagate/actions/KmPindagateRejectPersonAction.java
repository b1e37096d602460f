/*
 * Serves the page that lists who rejected a given survey and why. It builds a SQL query joining
 * reject records to organisation elements and reads paging values from the request. It then asks
 * the reject-person service for one page of rows and puts the result map, with the paging values,
 * on the request for the viewRejectInfo view. Any exception becomes an error message and the
 * failure forward.
 */
package com.selnotix.kmss.km.pindagate.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateRejectPersonService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KmPindagateRejectPersonAction extends ExtendAction {

    protected IKmPindagateRejectPersonService kmPindagateRejectPersonService;

    @Override
    protected IKmPindagateRejectPersonService getServiceImp(HttpServletRequest request) {
        if (kmPindagateRejectPersonService == null) {
            try {
                // A lookup failure is swallowed and the field stays null. The null result then
                // throws inside viewRejectInfo's try block, which ends on the failure page.
                kmPindagateRejectPersonService = (IKmPindagateRejectPersonService) getBean("kmPindagateRejectPersonService");
            } catch (Exception e) {
            }
        }
        return kmPindagateRejectPersonService;
    }


    public ActionForward viewRejectInfo(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-add", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String kmPindaId = request.getParameter("kmPindagateId");
            if (kmPindaId != null) {
                // escape so the id stays a single SQL string literal
                kmPindaId = kmPindaId.replace("\\", "\\\\").replace("'", "''");
            }
            String rejectSql = null;
	    // The WHERE clause tests a column of the reject table, so unmatched rows of the right join
	    // are dropped. Only reject records whose person is an available organisation element with
	    // a hierarchy id come back, each with that element's name.
	    rejectSql = new StringBuilder()
			        	    .append("select org.fd_name as fd_name,reject_person_id,reject_time,reject_reason from  km_pindagate_reject_person pindagate right join sys_org_element org")
			        	    .append(" on org.fd_id=pindagate.reject_person_id")
			        	    .append("  and org.fd_is_available=1")
			        	    .append(" and org.fd_hierarchy_id is not null")
			        	    .append(" where pindagate.kmpindagate_id='").append(kmPindaId).append("'")
			        	    .toString();
            // Defaults are page 1 and 100 rows. For example, rejectGoto=3 and rejectRowPerPage=20
            // give page 3 of 20 rows, while rejectRowPerPage=0 keeps 100. A non-numeric value
            // throws NumberFormatException, which the catch turns into the failure page.
            int pageno =1;
	    int rowSize =100;
	    String rejectGoto = request.getParameter("rejectGoto");
	    String rejectRowPerPage = request.getParameter("rejectRowPerPage");
	    if (StringUtil.isNotNull(rejectGoto)) {
	    	pageno = Integer.parseInt(rejectGoto);
	    }
	    if (StringUtil.isNotNull(rejectRowPerPage) && Integer.parseInt(rejectRowPerPage) !=0 ) {
	    	rowSize = Integer.parseInt(rejectRowPerPage);
	    }
	    Map<String,Object> rejectMap = getServiceImp(request).getDataFromAll(rejectSql,pageno,rowSize);
	    // The paging values are written into the map the service returned, so that map must accept
	    // new entries.
	    rejectMap.put("currentPage",pageno);
	    rejectMap.put("rowPerPage",rowSize);
            request.setAttribute("rejectMap", rejectMap);
        } catch (Exception e) {
            messages.addError(e);
        }

        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("viewRejectInfo", mapping, form, request,
                response);
    }
}
