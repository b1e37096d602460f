/*
 * Shared base for the list-view actions. It narrows the paged list query by the PC/mobile flag,
 * the model id and the model name, serves id/name pairs and dictionary properties as JSON, and
 * runs batch deletion. Subclasses supply the service through getServiceImp. They also decide
 * through checkDelete whether a deletion may go ahead; when it returns false, the subclass has
 * already written the response and nothing is deleted. The dictionary service is looked up on
 * first use and cached per instance.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.modeling.base.formlog.action.ModelingFieldMappingDataAction;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingAppListviewModelDictService;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;

public abstract class ModelingAppListviewBaseAction extends ModelingFieldMappingDataAction {
    private ModelingAppListviewModelDictService modelingAppListviewModelDictService;
    public ModelingAppListviewModelDictService getModelingAppListviewModelDictService() {
        if (modelingAppListviewModelDictService == null) {
            modelingAppListviewModelDictService = (ModelingAppListviewModelDictService) getBean("modelingAppListviewModelDictService");
        }
        return modelingAppListviewModelDictService;
    }
    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
        // The parent's changes are applied first; the model name is set next, and the table alias
        // is read from hqlInfo only after that.
        super.changeFindPageHQLInfo(request, hqlInfo);
        hqlInfo.setModelName(this.getServiceImp(request)
                .getModelName());
        String tableName = hqlInfo.getModelTable();
        String whereBlock = hqlInfo.getWhereBlock();
        // An empty where block becomes "1=1 " so that each clause appended below can start with "
        // and".
        if (StringUtil.isNull(whereBlock)) {
            whereBlock = "1=1 ";
        }
        String all = request.getParameter("all");
        // Unless all=true is passed, only rows whose fdPcAndMobile is null or false are listed;
        // with all=true only rows where it is true are listed. For example, with no parameters the
        // block becomes "1=1  and (t.fdPcAndMobile IS NULL or t.fdPcAndMobile IS FALSE )".
        if (StringUtil.isNull(all) || !"true".equals(all)) {
            whereBlock += " and (" + tableName + ".fdPcAndMobile IS NULL " + " or " + tableName + ".fdPcAndMobile IS FALSE )";
        } else {
            whereBlock += " and " + tableName + ".fdPcAndMobile IS TRUE ";
        }
        String fdModelId = request.getParameter("fdModelId");
        if(!StringUtil.isNull(fdModelId)) {
        	// The model id and model name are bound as named parameters rather than concatenated
        	// into the query text.
        	whereBlock += " and " + tableName + ".fdModel.fdId = :fdModelId";
        	hqlInfo.setParameter("fdModelId", fdModelId);
        }
        String modelName = request.getParameter("fdModelName");
		if(!StringUtil.isNull(modelName)) {
        	whereBlock += " and " + tableName + ".fdModelName= :fdModelName";
        	hqlInfo.setParameter("fdModelName", modelName);
        }
        hqlInfo.setWhereBlock(whereBlock);
        // Runs last, so the criteria taken from the request are added on top of the where block
        // set above.
        CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo, ModelingAppListview.class);
    }


    public ActionForward listConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-listConfig", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String modelName = request.getParameter("modelName");
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setModelName(this.getServiceImp(request)
                    .getModelName());
            String tableName = hqlInfo.getModelTable();
            hqlInfo.setWhereBlock(tableName + ".fdModelName=:fdModelName");
            hqlInfo.setParameter("fdModelName", modelName);
            // Results are sorted by fdOrder and then by id, newest first, which fixes the order of
            // the option list.
            hqlInfo.setOrderBy( "fdOrder,"+tableName + ".fdId desc");
            List<?> list = getServiceImp(request).findList(hqlInfo);
            JSONArray array = new JSONArray();
            // Each record becomes one {"value": id, "text": name} entry in the "lui-source" array.
            for (Iterator<?> iterator = list.iterator(); iterator.hasNext(); ) {
                ModelingAppListviewBase ModelingAppListview = (ModelingAppListviewBase) iterator.next();
                JSONObject row = new JSONObject();
                row.put("value", ModelingAppListview.getFdId());
                row.put("text", ModelingAppListview.getFdName());
                array.add(row);
            }
            request.setAttribute("lui-source", array);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-listConfig", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request)
                    .addMessages(messages)
                    .addButton(0)
                    .save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return getActionForward("lui-source", mapping, form, request, response);
    }
    
    /**
     * 根据建模名称获取属性
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @throws IOException
     */
    public void getDictAttrByModelName(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
            throws IOException {
        String modelName = request.getParameter("modelName");
        // Without a model name the method returns without writing any response body.
        if (StringUtil.isNull(modelName)) {
            return;
        }
        List<SysDictCommonProperty> propertyList = null;
        propertyList = getModelingAppListviewModelDictService().getIDAndDisplayName(modelName);
        // The property list for the model name is turned into a JSON array, with null passed for
        // both remaining arguments.
        JSONArray fieldArray = getModelingAppListviewModelDictService().buildDictProperty(propertyList, null, null);
        response.setCharacterEncoding("UTF-8");
        response.setContentType("text/text;charset=utf-8");
        response.getWriter()
                .write(fieldArray.toString());
        
    }

    @Override
    public ActionForward deleteall(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-deleteall", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			// Null when nothing is selected; in that case nothing is deleted and the "success"
			// forward is still returned.
			String[] ids = request.getParameterValues("List_Selected");
			// 用于批量删除的日志记录
			OperLogUtil.setMultiLog(true);
			// When area authorization is on, ids the user may not delete are dropped. For example,
			// 5 selected ids with 3 permitted give an info message with the count 2, and only the
			// 3 are checked and deleted.
			if (ISysAuthConstant.IS_AREA_ENABLED && ids != null) {
				String[] authIds = SysAuthAreaUtils.removeNoAuthIds(ids, request, "method=delete&fdId=${id}");
				int noAuthIdNum = ids.length - authIds.length;
				if (noAuthIdNum > 0) {
					messages.addMsg(new KmssMessage("sys-authorization:area.batch.operation.info", noAuthIdNum));
				}
				if (!ArrayUtils.isEmpty(authIds)) {
	                // Returning null sends no forward, because checkDelete has already written the
	                // JSON response.
	                if (!checkDelete(request, response, authIds)) {
	                    return null;
	                }
					getServiceImp(request).delete(authIds);
				}
			} else if (ids != null) {
			    if (!checkDelete(request, response, ids)) {
                    return null;
                }
				getServiceImp(request).delete(ids);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// The messages are saved even on success, so the count of skipped unauthorized ids still
		// reaches the page.
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-deleteall", false, getClass());

		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

    /**
     * 删除元素视图前操作
     * @throws IOException 
     */
    protected abstract boolean checkDelete(HttpServletRequest request, HttpServletResponse response, String[] ids) throws Exception, IOException;

}
