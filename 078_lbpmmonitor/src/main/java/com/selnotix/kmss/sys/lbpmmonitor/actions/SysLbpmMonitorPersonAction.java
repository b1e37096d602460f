/*
 * Serves a user's own workflow process lists, either as paged HQL queries over LbpmProcess or as a
 * JSON list of modules. The listChildren and listPortlet actions each pick a where block from the
 * "myDoc" request value, then narrow it by module or template. They page the query through the
 * lazily cached process service, and getDetailInfo turns each row into a subject, link and number
 * for the view. getModuleMap and getSortedModule build the model-name to display-name map from the
 * flow definitions; that map feeds the module picker and the getModule JSON output. Any exception
 * in the list actions is stored as a message and routes to the "failure" forward.
 */
package com.selnotix.kmss.sys.lbpmmonitor.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Actions for listing the current user's workflow processes and the modules that own them.
 */
public class SysLbpmMonitorPersonAction extends BaseAction {

    private static final Log logger = LogFactory.getLog(SysLbpmMonitorPersonAction.class);

    /**
     * Filled on first use by getServiceImp and then reused by every action on this instance.
     */
    private ILbpmProcessService lbpmProcessService;

    /**
     * Builds a model-name to display-name map from all flow definitions. For each model name, the
     * first definition whose message key resolves to non-empty text wins, and later definitions
     * for that model are skipped. A definition whose key is null or resolves to empty text leaves
     * the slot open for a later one. The map is rebuilt on every call.
     */
    private Map<String, String> getModuleMap() {
        Map<String, String> moduleMap = new HashMap<String, String>();
        List<SysCfgFlowDef> sysCfgFlowDefs = SysConfigs.getInstance().getAllFlowDef();
        for (SysCfgFlowDef sysCfgFlowDef : sysCfgFlowDefs) {
            if (moduleMap.get(sysCfgFlowDef.getModelName()) == null && StringUtil.isNotNull(sysCfgFlowDef.getModuleMessageKey())) {
                String moduleName = ResourceUtil.getString(sysCfgFlowDef.getModuleMessageKey());
                if(StringUtil.isNotNull(moduleName))
                	moduleMap.put(sysCfgFlowDef.getModelName(), moduleName);
            }
        }
        return moduleMap;
    }

    /**
     * Orders the module entries by display name using the Chinese pinyin comparator, so getModule
     * returns them in that order.
     */
    private List<Map.Entry<String, String>> getSortedModule() {
        List<Map.Entry<String, String>> sortedModuleList = new ArrayList<Map.Entry<String, String>>(
                getModuleMap().entrySet());
        Collections.sort(sortedModuleList,
                new Comparator<Map.Entry<String, String>>() {
                    public int compare(Map.Entry<String, String> o1,
                            Map.Entry<String, String> o2) {
                        return ChinesePinyinComparator.compare(o1.getValue(), o2.getValue());
                    }
                });
        return sortedModuleList;
    }

    /**
     * Paged list of the user's processes, driven by the request parameters pageno, rowsize,
     * orderby, ordertype, myDoc, fdStatus, fdModelName and getTotalOnly, plus any other criteria
     * in the request.
     */
    public ActionForward listChildren(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            String s_pageno = request.getParameter("pageno");
            String s_rowsize = request.getParameter("rowsize");
            String orderby = request.getParameter("orderby");
            String ordertype = request.getParameter("ordertype");
            boolean isReserve = false;
            // Only "down" (in any letter case) gives descending order; any other value or no value
            // keeps ascending order.
            if(ordertype!=null && ordertype.equalsIgnoreCase("down")) {
                isReserve = true;
            }
            int pageno = 0;
            int rowsize = SysConfigParameters.getRowSize();
            // A non-numeric pageno or rowsize makes parseInt throw; the catch below turns that
            // into the failure forward.
            if(s_pageno!=null && s_pageno.length()>0) {
                pageno=Integer.parseInt(s_pageno);
            }
            if(s_rowsize!=null && s_rowsize.length()>0) {
                rowsize = Integer.parseInt(s_rowsize);
            }
            // Rejects any orderby that isPropertyList does not accept, so sorting falls back to
            // the default. For example, "fdCreateTime" is kept, while "fdCreateTime desc" is
            // dropped because of the space.
            if(orderby!=null && !isPropertyList(orderby)) {
                orderby = null;
            }
            // The suffix goes after the whole list, so "a,b" becomes "a,b desc" and in HQL only b
            // is sorted descending.
            if(isReserve && orderby!=null) {
                orderby += " desc";
            }
            CriteriaValue cv = new CriteriaValue(request);
            HQLInfo hqlInfo = new HQLInfo();
            String myDoc = cv.poll("myDoc");
            // Each myDoc value chooses a where block. Values it does not recognise add none here,
            // so buildModuleHql starts from "1=1".
            if ("create".equals(myDoc)) {
                hqlInfo.setWhereBlock("lbpmProcess.fdCreator.fdId=:fdCreatorId"+
                						" and lbpmProcess.fdLastHandleTime is not null");
                hqlInfo.setParameter("fdCreatorId", UserUtil.getKMSSUser().getUserId());
            } else if("start".equals(myDoc)) {
                hqlInfo.setWhereBlock("lbpmProcess.fdCreator.fdId=:fdCreatorId"+
                                  " and lbpmProcess.fdStatus !=:createStatus");
                hqlInfo.setParameter("fdCreatorId", UserUtil.getKMSSUser().getUserId());
                hqlInfo.setParameter("createStatus", "10");
            } else if ("draft".equals(myDoc)) {
                hqlInfo.setWhereBlock("lbpmProcess.fdCreator.fdId=:fdCreatorId"
                        +" and lbpmProcess.fdStatus =:createStatus"
                        +" and lbpmProcess.fdLastHandleTime is not null");
                hqlInfo.setParameter("fdCreatorId", UserUtil.getKMSSUser().getUserId());
                hqlInfo.setParameter("createStatus", "10");
            } else if("approved".equals(myDoc)) {
                // For the approved and approval lists, the access check is switched off and
                // buildStatusHql excludes status "10". The optional fdStatus value narrows the
                // list to one status.
                SysFlowUtil.buildLimitBlockForMyApproved("lbpmProcess", hqlInfo);
                hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
                String fdStatus = cv.poll("fdStatus");
                buildStatusHql(fdStatus, hqlInfo, request);
            } else if("approval".equals(myDoc)) {
                SysFlowUtil.buildLimitBlockForMyApproval("lbpmProcess", hqlInfo);
                hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
                String fdStatus = cv.poll("fdStatus");
                buildStatusHql(fdStatus, hqlInfo, request);
            }
            // A null array means no module filter; see buildModuleHql for when the module picker
            // is shown.
            String[] fdModelNames = cv.polls("fdModelName");
            buildModuleHql(fdModelNames, hqlInfo, request);
            CriteriaUtil.buildHql(cv, hqlInfo, LbpmProcess.class);
            hqlInfo.setOrderBy(orderby);
            hqlInfo.setPageNo(pageno);
            hqlInfo.setRowSize(rowsize);
            String whereBlock = hqlInfo.getWhereBlock();
            hqlInfo.setWhereBlock(whereBlock);

            Page page = null;
            String getTotalOnly = request.getParameter("getTotalOnly");
            // With getTotalOnly=true, only a count(*) query runs. Its single result row holds the
            // total, which goes on an empty page with no detail maps.
            if (getTotalOnly != null && getTotalOnly.equals("true")) {
                hqlInfo.setSelectBlock("count(*)");
                @SuppressWarnings("unchecked")
				List<Object> list = getServiceImp(request).findList(hqlInfo);
                page = Page.getEmptyPage();
                page.setTotalrows(Integer.valueOf(list.get(0).toString()));
                request.setAttribute("queryPage", page);
            } else {
                // 根据查询条件查询指定的文档
                page = getServiceImp(request).findPage(hqlInfo);
                // getDetailInfo stores the filtered page as "queryPage" and fills the subject,
                // link and number maps.
                getDetailInfo(page, request);
            }
        } catch (Exception e) {
            // Every failure above ends here: it is added to the messages and logged, then shown on
            // the failure page with button 0.
            messages.addError(e);
            logger.error(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(
                    0).save(request);
            return mapping.findForward("failure");
        }
        return mapping.findForward("listChildren");
    }

    /**
     * 门户流程监控模块,穿透详情页面
     */
    public ActionForward listPortlet(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        KmssMessages messages = new KmssMessages();
        try {

            // Unlike listChildren, this list always shows the first page, ordered by fdCreateTime
            // descending, and takes no generic criteria from the request.
            String s_rowsize = request.getParameter("rowsize");
            String orderby = "fdCreateTime";
            String myDoc = request.getParameter("myDoc");
            String type =  request.getParameter("type");
            String s_moduleName = request.getParameter("moduleName");
            List<String> moduleNameList = new ArrayList<String>();
            boolean isReserve = true;
            int pageno = 0;
            int rowsize = SysConfigParameters.getRowSize();
            if(s_rowsize!=null && s_rowsize.length()>0) {
                rowsize = Integer.parseInt(s_rowsize);
            }
            if(isReserve) {
                orderby += " desc";
            }
            HQLInfo hqlInfo = new HQLInfo();
            if ("create".equals(myDoc)) {
                hqlInfo.setWhereBlock("lbpmProcess.fdCreator.fdId=:fdCreatorId"+
                        " and lbpmProcess.fdLastHandleTime is not null");
                hqlInfo.setParameter("fdCreatorId", UserUtil.getKMSSUser().getUserId());
            } else if("start".equals(myDoc)) {
                hqlInfo.setWhereBlock("lbpmProcess.fdCreator.fdId=:fdCreatorId"+
                        " and lbpmProcess.fdStatus !=:createStatus");
                hqlInfo.setParameter("fdCreatorId", UserUtil.getKMSSUser().getUserId());
                hqlInfo.setParameter("createStatus", "10");
            } else if ("draft".equals(myDoc)) {
                hqlInfo.setWhereBlock("lbpmProcess.fdCreator.fdId=:fdCreatorId"
                        +" and lbpmProcess.fdStatus =:createStatus"
                        +" and lbpmProcess.fdLastHandleTime is not null");
                hqlInfo.setParameter("fdCreatorId", UserUtil.getKMSSUser().getUserId());
                hqlInfo.setParameter("createStatus", "10");
            } else if("approved".equals(myDoc)) {
                SysFlowUtil.buildLimitBlockForMyApproved("lbpmProcess", hqlInfo);
                hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
                buildStatusHql(null, hqlInfo, request);
            } else if("approve".equals(myDoc)) {
                SysFlowUtil.buildLimitBlockForMyApproval("lbpmProcess", hqlInfo);
                hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
                buildStatusHql(null, hqlInfo, request);
            }
            // Falls back to " 1=1 " so the module or template clause can be appended when no myDoc
            // branch set a where block.
            String whereBlock = StringUtil.isNull(hqlInfo.getWhereBlock())?" 1=1 ":hqlInfo.getWhereBlock();
            if(StringUtil.isNotNull(s_moduleName) && "type_module".equalsIgnoreCase(type)){
                // The moduleName value is a ";"-separated list of model names, for example "a;b"
                // gives [a, b]. Empty segments between separators are passed on as they are.
                moduleNameList = ArrayUtil.convertArrayToList(s_moduleName.split(";"));
                whereBlock += " and lbpmProcess.fdModelName in (:moduleName) ";
                hqlInfo.setWhereBlock(whereBlock);
                hqlInfo.setParameter("moduleName", moduleNameList);
            }

            // Entries containing "com.selnotix.kmss" must split into exactly three dash-separated
            // parts, otherwise they are skipped. For example, "x-abc-y" contributes "abc". Entries
            // without that text are kept whole.
            if(StringUtil.isNotNull(s_moduleName) && "type_template".equalsIgnoreCase(type)){
                // The check looks at the whole string. If any entry contains the text, each entry
                // is parsed on its own; otherwise the value is split as-is into template ids.
                if(s_moduleName.contains("com.selnotix.kmss")){
                    String[] temp = s_moduleName.split(";");
                    for(int i = 0;i<temp.length;i++){
                        String val = temp[i];
                        // In this branch, empty segments are skipped before the list is built.
                        if(!StringUtil.isNotNull(val))
                            continue;
                        if(!val.contains("com.selnotix.kmss")){
                            moduleNameList.add(val);
                        }else{
                            // 形如 前缀-模板ID-后缀，取中间的模板ID
                            String[] strArr = val.split("\\-");
                            if(strArr.length==3){
                                moduleNameList.add(strArr[1]);
                            }
                        }
                    }
                }else{
                    moduleNameList = ArrayUtil.convertArrayToList(s_moduleName.split(";"));
                }

                whereBlock += " and lbpmProcess.fdTemplateModelId in (:templateIds) ";
                hqlInfo.setWhereBlock(whereBlock);
                hqlInfo.setParameter("templateIds", moduleNameList);
            }
            // Reads the block again because the module or template step may have replaced it. It
            // falls back to " 1=1 " when nothing set a block, for example with an unknown myDoc
            // and another type.
            whereBlock = StringUtil.isNull(hqlInfo.getWhereBlock())?" 1=1 ":hqlInfo.getWhereBlock();
            // Appended in every case, so deleted processes never appear in the portlet list.
            whereBlock += " and lbpmProcess.docDeleteFlag=0 ";
            hqlInfo.setWhereBlock(whereBlock);
            // The view gets the myDoc value under "type", not the type parameter.
            request.setAttribute("type", myDoc);
            hqlInfo.setOrderBy(orderby);
            hqlInfo.setPageNo(pageno);
            hqlInfo.setRowSize(rowsize);
            Page page = getServiceImp(request).findPage(hqlInfo);
            getDetailInfo(page, request);
        } catch (Exception e) {
            messages.addError(e);
            logger.error(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(
                    0).save(request);
            return mapping.findForward("failure");
        }
        return mapping.findForward("portlet");
    }

    /**
     * Accepts only comma-separated names that start with a letter or underscore and continue with
     * word characters or dots, with no spaces. For example, "fdCreator.fdName,fdId" matches, while
     * "fdId;drop" and "fdId desc" do not.
     */
    private static boolean isPropertyList(String value) {
        return value.matches("[A-Za-z_][\\w.]*(,[A-Za-z_][\\w.]*)*");
    }

    /**
     * Appends an exclusion of status "10" and, when fdStatus is non-null, an equality on it. It
     * starts from "1=1" if there is no block yet. For example, with fdStatus "20", "X" becomes "X
     * and lbpmProcess.fdStatus !=:createStatus and lbpmProcess.fdStatus =:fdStatus".
     */
    private void buildStatusHql(String fdStatus, HQLInfo hqlInfo, HttpServletRequest request) {
        String whereBlock = StringUtil.isNull(hqlInfo.getWhereBlock()) ? "1=1" : hqlInfo.getWhereBlock();
        String statusBlcok = " and lbpmProcess.fdStatus !=:createStatus";
        hqlInfo.setParameter("createStatus", "10");
        if (fdStatus != null) {
            statusBlcok += " and lbpmProcess.fdStatus =:fdStatus";
            hqlInfo.setParameter("fdStatus", fdStatus);
        }
        hqlInfo.setWhereBlock(whereBlock + statusBlcok);
    }

    private void buildModuleHql(String[] fdModelNames, HQLInfo hqlInfo, HttpServletRequest request) {
        String whereBlock = StringUtil.isNull(hqlInfo.getWhereBlock()) ? "1=1" : hqlInfo.getWhereBlock();
        // With one model name, the query is only filtered. With two or more, it is filtered and
        // the view also gets the module map so it can show the picker.
        if (fdModelNames != null) {
            if (fdModelNames.length >= 2) {
                request.setAttribute("showModule", true);
                request.setAttribute("moduleMap", getModuleMap());
            }
            hqlInfo.setWhereBlock(whereBlock + " and lbpmProcess.fdModelName in (:fdModelNames)");
            hqlInfo.setParameter("fdModelNames", ArrayUtil.convertArrayToList(fdModelNames));
        } else {
            // No fdModelName means no module filter, and the picker is shown with every known
            // module.
            request.setAttribute("showModule", true);
            request.setAttribute("moduleMap", getModuleMap());
        }
    }

    /**
     * Loads the business document behind each process row and builds three maps keyed by process
     * fdId for the view: link, XML-escaped subject and document number. It then replaces the
     * page's list and stores the page as "queryPage".
     */
    private void getDetailInfo(Page page, HttpServletRequest request) throws Exception {
        List<LbpmProcess> lbpmProcesses = page.getList();
        List<LbpmProcess> filterLbpmProcesses = new ArrayList<LbpmProcess>();
    	Map<String, String> subjectMap = new HashMap<String, String>();
        Map<String, String> urltMap = new HashMap<String, String>();
        Map<String, String> numberMap = new HashMap<String, String>();
        for (LbpmProcess lbpmProcess : lbpmProcesses) {
        	IBaseModel model;
        	try{
        		// The document is looked up by the process id under the model name stored on the
        		// process.
        		model = getServiceImp(request).getBaseDao().findByPrimaryKey(lbpmProcess.getFdId(), lbpmProcess.getFdModelName(), true);
        	}catch(Exception e){
        		logger.debug(lbpmProcess.getFdId() + "所在模块:" + lbpmProcess.getFdModelName()+"已经被移除,忽略......", e);
        		// If the lookup throws, the row is kept with a placeholder subject and no link or
        		// number, so the list still shows it.
        		filterLbpmProcesses.add(lbpmProcess);
        		subjectMap.put(lbpmProcess.getFdId(), "【文档不存在】");
        		continue;
        	}
        	  
            // If the lookup returns null, the row is left out of the page list.
            if (model != null) {
                urltMap
                        .put(lbpmProcess.getFdId(), ModelUtil.getModelUrl(model));
                String docSubject = LbpmTemplateUtil.getDocSubject(model);
                subjectMap.put(lbpmProcess.getFdId(), StringUtil.XMLEscape(docSubject));
                try {
                    String fdNumber = "";
                    // The first readable property in this order gives the number: fdNumber,
                    // docNumber, fdReceiveNum, fdDocNum, fdNoRule, fdNo. If none is readable, the
                    // number is an empty string.
                    if (PropertyUtils.isReadable(model, "fdNumber")) {
                        fdNumber = (String) PropertyUtils.getSimpleProperty(model, "fdNumber");
                    } else if (PropertyUtils.isReadable(model, "docNumber")) {
                        fdNumber = (String) PropertyUtils.getSimpleProperty(model, "docNumber");
                    } else if (PropertyUtils.isReadable(model, "fdReceiveNum")) {
                        fdNumber = (String) PropertyUtils.getSimpleProperty(model, "fdReceiveNum");
                        numberMap.put(lbpmProcess.getFdId(), fdNumber);
                    } else if (PropertyUtils.isReadable(model, "fdDocNum")) {
                        fdNumber = (String) PropertyUtils.getSimpleProperty(model, "fdDocNum");
                        numberMap.put(lbpmProcess.getFdId(), fdNumber);
                    } else if (PropertyUtils.isReadable(model, "fdNoRule")) {
                        fdNumber = (String) PropertyUtils.getSimpleProperty(model, "fdNoRule");
                        numberMap.put(lbpmProcess.getFdId(), fdNumber);
                    } else if( PropertyUtils.isReadable(model, "fdNo")){
                        fdNumber = (String) PropertyUtils.getSimpleProperty(model, "fdNo");
                    }
                    numberMap.put(lbpmProcess.getFdId(), fdNumber);
                } catch (Exception e) {
                }
                filterLbpmProcesses.add(lbpmProcess);
            }
        }
        
        // The page list now holds only the rows kept above, in their original order.
        page.setList(filterLbpmProcesses);
        request.setAttribute("urltMap", urltMap);
        request.setAttribute("numberMap", numberMap);
        request.setAttribute("subjectMap", subjectMap);
        request.setAttribute("queryPage", page);
    }

    @SuppressWarnings("unchecked")
    public ActionForward getModule(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONArray jsonArr = new JSONArray();
        JSONObject jsonObj = null;
        List<Map.Entry<String, String>> moduleList = getSortedModule();
        for (Map.Entry<String, String> entry : moduleList) {
            jsonObj = new JSONObject();
            jsonObj.put("text", entry.getValue());
            jsonObj.put("value", entry.getKey());
            jsonArr.add(jsonObj);
        }
        // The encoding must be set before getWriter is called, or it does not apply to the writer.
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(jsonArr.toString());
        // Returning null means no forward, because the body has already been written.
        return null;
    }

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        if (lbpmProcessService == null) {
            lbpmProcessService = (ILbpmProcessService) getBean("lbpmProcessService");
        }
        return lbpmProcessService;
    }
}
