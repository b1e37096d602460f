/*
 * Returns the lifecycle records of one asset card, given by fdId, as a JSON array written straight
 * to the response, after logging the read. When fdId is empty, it writes "{}" instead.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.asset.model.KmAssetCardLife;
import com.selnotix.kmss.km.asset.service.IKmAssetCardLifeService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

public class KmAssetCardLifeAction extends ExtendAction {

    protected IKmAssetCardLifeService kmAssetCardLifeService;

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        if (kmAssetCardLifeService == null) {
            kmAssetCardLifeService = (IKmAssetCardLifeService) getBean("kmAssetCardLifeService");
        }
        return kmAssetCardLifeService;
    }
    
    public ActionForward getCardLifes(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        String cardId = request.getParameter("fdId");
        ArrayList<KmAssetCardLife> cardLifes = null;
        JSONArray cardLifeArraies = null;
        PrintWriter writer = response.getWriter();
        if (StringUtil.isNotNull(cardId)) {
            // The cast is needed because getServiceImp is declared to return IBaseService, and
            // getCardLife exists only on the card-life service.
            cardLifes = ((IKmAssetCardLifeService) getServiceImp(request)).getCardLife(cardId);
            UserOperHelper.logFindAll(cardLifes,
                    getServiceImp(request).getModelName());
            cardLifeArraies = JSONArray.fromObject(cardLifes);
            writer.print(cardLifeArraies.toString());
            this.log.debug(cardLifeArraies.toString());
        } else {
            writer.print("{}");
        }
        writer.flush();
        // A null forward is returned because the response body has already been written and
        // flushed.
        return null;
    }
}
