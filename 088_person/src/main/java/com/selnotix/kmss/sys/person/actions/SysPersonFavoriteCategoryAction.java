/*
 * Serves a user's favorite categories: lists of template ids and names, stored per model name in
 * SysPersonFavoriteCategory records. edit and update show and save the whole set through
 * SysPersonFavoriteCategoryAllForm. moveUpdate, quickAdd and quickRemove rewrite, append to or
 * trim one model's ";"-joined id and name lists. favorite and favoriteWithCate read those lists
 * back, load the matching templates through the model's own service from the data dictionary, and
 * return {value, text, ...} JSON entries under lui-source. favoriteWithCate can also check a
 * template key and attach a document-creation URL taken from the flow definition of the template's
 * LbpmTemplate key.
 */
package com.selnotix.kmss.sys.person.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.person.forms.SysPersonFavoriteCategoryAllForm;
import com.selnotix.kmss.sys.person.forms.SysPersonFavoriteCategoryForm;
import com.selnotix.kmss.sys.person.model.SysPersonFavoriteCategory;
import com.selnotix.kmss.sys.person.service.ISysPersonFavoriteCategoryService;
import com.selnotix.kmss.sys.person.service.plugin.FavoriteCategoryHelp;
import com.selnotix.kmss.sys.person.service.util.FavoriteCategoryUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ArrayUtils;
import org.hibernate.CacheMode;
import org.hibernate.query.NativeQuery;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPersonFavoriteCategoryAction extends ExtendAction {
    private static final Logger logger = LoggerFactory.getLogger(SysPersonFavoriteCategoryAction.class);
	/**
	 * Filled on first use by getServiceImp and then reused by every later call on this action
	 * instance.
	 */
	private ISysPersonFavoriteCategoryService sysPersonFavoriteCategoryService;

	@Override
    protected ISysPersonFavoriteCategoryService getServiceImp(
            HttpServletRequest request) {
		// The bean is looked up by name only while the field is null; the request argument is
		// never read, which is why loadKeysFromLbpmTemplate can pass null.
		if (sysPersonFavoriteCategoryService == null) {
			sysPersonFavoriteCategoryService = (ISysPersonFavoriteCategoryService) getBean(
					"sysPersonFavoriteCategoryService");
		}
		return sysPersonFavoriteCategoryService;
	}

    public ActionForward edit(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Start and end markers let TimeCounter log the time taken; the end marker runs whether or
		// not an error was caught.
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			ISysPersonFavoriteCategoryService service = getServiceImp(request);
            List<SysPersonFavoriteCategory> categories = service.getAllFavoriteCategories();
            // display names of the category models, keyed by model name
			Map<String, String> modelNameMap = new HashMap<String, String>();
            for (SysPersonFavoriteCategory cate : categories) {
                modelNameMap.put(cate.getFdCategoryModel(), FavoriteCategoryHelp.getModelNameText(cate.getFdCategoryModel()));
            }
			RequestContext ctx = new RequestContext(request);
			// Each stored record becomes one form inside the aggregate form, and the edit page
			// reads that aggregate from the request attribute set below.
			SysPersonFavoriteCategoryAllForm all = new SysPersonFavoriteCategoryAllForm();
            for (SysPersonFavoriteCategory cate : categories) {
                SysPersonFavoriteCategoryForm cateForm = new SysPersonFavoriteCategoryForm();
                service.convertModelToForm(cateForm, cate, ctx);
                all.getCategories().add(cateForm);
            }
			// The modelNameMap built above lets the page show a readable name for each form's
			// fdCategoryModel.
			request.setAttribute("sysPersonFavoriteCategoryAllForm", all);
			request.setAttribute("modelNameMap", modelNameMap);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		// On error, a return page carrying the messages and button 0 is saved, and the failure
		// forward is used; otherwise the edit forward is used.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
			        .addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("edit", mapping, form, request, response);
		}
	}

	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Only POST may change data. Any other method throws UnexpectedRequestException, which
			// the catch turns into an error message and the failure forward.
			if (!"POST".equals((request.getMethod()))) {
				throw new UnexpectedRequestException();
			}
            // The bound form must be the aggregate form that edit produced, so every submitted
            // category form goes to saveAllForm in one call.
            SysPersonFavoriteCategoryAllForm all = (SysPersonFavoriteCategoryAllForm) form;
            getServiceImp(request).saveAllForm(all.getCategories(),
                    new RequestContext(request));
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		// Both outcomes save a return page with button 1; only success sets the optSuccess title.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(1).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.setTitle(new KmssMessage("return.optSuccess"))
					.addButton(1).save(request);
			return getActionForward("success", mapping, form, request,
					response);
		}
	}

    /**
     * Builds a relative add URL from the dictionary model's URL. It keeps the text up to ".do",
     * appends method=add and the template id, and returns "" when the URL has no ".do".
     */
    private String getAddURL(String templateId, String templateFieldName, SysDictModel dict) {

        String url = dict.getUrl();
        if (url.indexOf(".do") < 0) {
            return "";
        }
        // For url "/x/y/z.do?method=view" this gives "/x/y/z.do", and the next line makes it
        // "/x/y/z.do?method=add".
        String addUrl = url.substring(0, url.indexOf(".do")) + ".do";
        addUrl = addUrl + "?method=add";
        // A named template field takes precedence: with field "fdTplId" and id "T1", "&fdTplId=T1"
        // is appended.
        if (StringUtil.isNotNull(templateFieldName)) {
            addUrl = addUrl + "&" + templateFieldName + "=" + templateId;
        } else {
            // Without a field name, an id containing "&fdAppModelId" is passed whole as
            // fdAppFlowId. Any other id is sent under three names, e.g.
            // "&fdTemplateId=T1&.fdTemplate=T1&i.docTemplate=T1".
            if (templateId != null && templateId.indexOf("&fdAppModelId") > -1) {
                addUrl = addUrl + "&fdAppFlowId=" + templateId;
            } else {
                addUrl = addUrl + "&fdTemplateId=" + templateId;
                addUrl = addUrl + "&.fdTemplate=" + templateId;
                addUrl = addUrl + "&i.docTemplate=" + templateId;
            }
        }
        // The leading slash is dropped, so "/x/y/z.do?method=add&..." is returned as
        // "x/y/z.do?method=add&...".
        if (addUrl.startsWith("/")) {
            addUrl = addUrl.substring(1);
        }
        return addUrl;
    }
    /**
     * Returns favorite entries for one model, or for all of the user's models when modelName is
     * empty. parseCategoryAndFormatResult builds each category's entries, applying template-key
     * checks and, on request, add URLs.
     */
    public ActionForward favoriteWithCate(ActionMapping mapping, ActionForm form,
                                  HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-favorite", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String modelName = request.getParameter("modelName");
            String key = request.getParameter("key");
            String categoryKey = request.getParameter("categoryKey");
            // Passed on to parseCategoryAndFormatResult, which applies the fd_tempkey check only
            // to the models in this list.
            List<String> templateModelNames = new ArrayList<String>();
            // template models whose entries must match the fd_tempkey column
            templateModelNames.add("com.selnotix.kmss.km.asset.model.KmAssetApplyTemplate");
            templateModelNames.add("com.selnotix.kmss.hr.recruit.model.HrRecruitTemplate");
            templateModelNames.add("com.selnotix.kmss.hr.ratify.model.HrRatifyTemplate");
            // Either all of the user's records, or the single record for modelName wrapped in a
            // one-element list; it stays null when that model has no record.
            List<SysPersonFavoriteCategory> favoriteCategories = null;
            if(StringUtil.isNull(modelName)){
                favoriteCategories = getServiceImp(request).getAllFavoriteCategories();
            }else{
                SysPersonFavoriteCategory category = getServiceImp(request).getFavoriteCategory(modelName);
                if(category != null){
                    favoriteCategories = Arrays.asList(category);
                }

            }
            JSONArray cates = new JSONArray();
            if(!ArrayUtil.isEmpty(favoriteCategories)){
                RequestContext requestContext = new RequestContext(request);
                // Entries from each category are appended in category order into one array.
                for(SysPersonFavoriteCategory favoriteCategory : favoriteCategories){
                    cates.addAll(parseCategoryAndFormatResult(favoriteCategory, requestContext, templateModelNames));
                }
            }
            // Several categories, or the add-URL branch of parseCategoryAndFormatResult, can yield
            // entries with the same value. uniqueJSONArray keeps the first entry per value and
            // drops empty values before the array is exposed.
            uniqueJSONArray(cates);
            request.setAttribute("lui-source", cates);
        } catch (Exception e) {
            messages.addError(e);
            // The exception is both logged and added to messages, so the lui-failure forward is
            // chosen.
            if (logger.isErrorEnabled()) {
                logger.error("\u8bfb\u53d6\u5e38\u7528\u6d41\u7a0b\u53d1\u751f\u5f02\u5e38", e);
            }
        }
        TimeCounter.logCurrentTime("Action-favorite", false, getClass());
        if (messages.hasError()) {
            return getActionForward("lui-failure", mapping, form, request, response);
        } else {
            return getActionForward("lui-source", mapping, form, request, response);
        }

    }

    /**
     * Turns one stored category into JSON entries. It loads the templates by id through the
     * model's dictionary service with the AllCheck access parameters, filters them, and gives each
     * kept one value, text, modelName, fdIcon and, when available, cateName and addUrl. The
     * getAddUrl and key request parameters are read here rather than passed in by the caller.
     */
    private JSONArray parseCategoryAndFormatResult(SysPersonFavoriteCategory category,
                                                   RequestContext requestContext,
                                                   List<String> templateModelNames) throws Exception {
        JSONArray cates = new JSONArray();
        String getAddUrl = requestContext.getParameter("getAddUrl");
        String key = requestContext.getParameter("key");
        String modelName = category.getFdCategoryModel();
        String ids = category.getFdCategoryIds();
        String names = category.getFdCategoryNames();
        if (StringUtil.isNotNull(ids)) {
            // Ids and names pair by position: "A;B" with "Na;Nb" maps A to Na and B to Nb. A names
            // list shorter than the ids raises an index error, which is logged with both lists and
            // rethrown.
            String idArray[] = ids.split(";");
            String nameArray[] = names.split(";");

            if (idArray.length > 0) {
                Map<String, String> nameMap = new HashMap<String, String>();
                Map<String, String> idMap = new HashMap<String, String>();
                try {
                    for (int i = 0; i < idArray.length; i++) {
                        String id = idArray[i];
                        // For ModelingAppFlow, an entry such as "F1&rest" is cut to "F1" for the
                        // query and nameMap. idMap keeps F1 mapped to "F1&rest" so the response
                        // value can restore the full entry.
                        if ("com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow".equals(modelName)) {
                            id = idArray[i].split("&")[0];
                            idMap.put(id, idArray[i]);
                            idArray[i] = id;
                        }
                        nameMap.put(id, nameArray[i]);
                    }
                } catch (Exception e) {
                    logger.error("\u5e38\u7528\u6d41\u7a0bID\u548cname\u96c6\u4e0d\u5339\u914d\uff0c\u53d1\u9001\u9519\u8bef\u7684ID\u96c6\u4e3a\uff1a" + ids + "=>name\u96c6\u4e3a" + names + "=>fdID\u662f" + category.getFdId());
                    throw e;
                }
                // The dictionary entry names the service bean that loads the templates. The where
                // clause restricts fdId to the bare ids collected above.
                SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
                IBaseService bean = (IBaseService) SpringBeanUtil.getBean(dict.getServiceBean());
                HQLInfo hqlInfo = new HQLInfo();
                hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
                hqlInfo.setWhereBlock(ModelUtil.getModelTableName(modelName) + ".fdId in(:ids)");
                hqlInfo.setParameter("ids", Arrays.asList(idArray));
                List<IBaseModel> list = bean.findList(hqlInfo);
                list = FavoriteCategoryUtil.sortedModelsByIds(idArray, list);
                List<Map<String, String>> listMap = new ArrayList<>();
                // idKeysMap stays null unless templates were found and getAddUrl is "true". In
                // that case listMap also collects the extra keys of templates that have more than
                // one LbpmTemplate row.
                Map<String, String> idKeysMap = null;
                if(!ArrayUtil.isEmpty(list) && "true".equals(getAddUrl)) {
                    idKeysMap = loadKeysFromLbpmTemplate(Arrays.asList(idArray), listMap);
                }
                for (IBaseModel templateModel : list) {
                    JSONObject cate = new JSONObject();
                    // The value is the full stored entry for ModelingAppFlow and the plain fdId
                    // otherwise. nameMap is keyed by the bare id, so the text lookup uses fdId.
                    String templateModelId = idMap.containsKey(templateModel.getFdId())?idMap.get(templateModel.getFdId()):templateModel.getFdId();
                    cate.put("value", templateModelId);
                    cate.put("text", nameMap.get(templateModel.getFdId()));
                    cate.put("text", nameMap.get(templateModel.getFdId()));
                    cate.put("modelName", modelName);
                    // For the listed template models, an entry is kept only if the model's table
                    // has a row with this fd_id and fd_tempkey. The key comes from the key request
                    // parameter, or else from the LbpmTemplate key loaded for this template.
                    if (templateModelNames.contains(modelName)) {
                        String tempKey = key;
                        if(StringUtil.isNull(tempKey) && idKeysMap != null){
                            tempKey = idKeysMap.get(templateModelId);
                        }
                        String table = dict.getTable();
                        // The inner select yields one count, aliased fdId so it can be read back
                        // as an integer scalar; parameters 0 and 1 are the template id and the
                        // key.
                        String sql = "select fdId from ( select count(fd_id) as fdId from " + table + " where fd_id=? and fd_tempkey=? ) us ";
                        NativeQuery query = getServiceImp(requestContext.getRequest()).getBaseDao().getHibernateSession().createNativeQuery(sql).addScalar("fdId", StandardBasicTypes.INTEGER);
                        query.setString(0, templateModel.getFdId());
                        query.setString(1, tempKey);
                        // Results go into the query cache region sys-person, so repeated checks
                        // for the same id and key can be answered from the cache.
                        query.setCacheable(true);
                        query.setCacheMode(CacheMode.NORMAL);
                        query.setCacheRegion("sys-person");
                        List<Number> value = query.list();
                        // No row, or a count of 0, drops this template from the output.
                        if (value.isEmpty() || value.get(0).intValue() < 1) {
                            continue;
                        }
                    }
                    // skip disabled templates
                    if(PropertyUtils.isReadable(templateModel, "fdIsAvailable")){
                        Object fdIsAvailable = PropertyUtils.getProperty(templateModel, "fdIsAvailable");
                        if(fdIsAvailable != null) {
                            if ("false".equals(fdIsAvailable.toString()))
                                continue;
                        }
                    }
                    // Every entry reaching this point gets fdIcon, set to "" when the property is
                    // missing or null.
                    if(PropertyUtils.isReadable(templateModel, "fdIcon")){
                        Object fdIcon = PropertyUtils.getProperty(templateModel, "fdIcon");
                        if(fdIcon == null)
                            cate.put("fdIcon", "");
                        else
                            cate.put("fdIcon", fdIcon.toString());
                    } else {
                        cate.put("fdIcon", "");
                    }
                    if (templateModel != null) {
                        // cateName comes from the docCategory of a template model, from the
                        // parent's fdName or docSubject for a simple-category model, or from
                        // fdModel.fdName for ModelingAppFlow.
                        if (templateModel instanceof IBaseTemplateModel) {
                            IBaseTemplateModel baseTemplateModel = (IBaseTemplateModel) templateModel;
                            SysCategoryMain categoryMain = baseTemplateModel.getDocCategory();
                            if (categoryMain != null) {
                                cate.put("cateName",categoryMain.getFdName());
                            }
                        }else if (templateModel instanceof ISysSimpleCategoryModel) {
                            ISysSimpleCategoryModel baseTemplateModel = (ISysSimpleCategoryModel) templateModel;
                            if (baseTemplateModel!=null) {
                                IBaseTreeModel fdParent = baseTemplateModel.getFdParent();
                                if (fdParent!=null) {
                                    Object templateModelNameObj = null;
                                    try {
                                        templateModelNameObj = PropertyUtils.getProperty(fdParent, "fdName");
                                    } catch (Exception e) {
                                        // parent has no fdName, fall back to docSubject
                                        templateModelNameObj = PropertyUtils.getProperty(fdParent, "docSubject");
                                    }
                                    // When the parent's name value is null, the whole entry is
                                    // dropped, not only its cateName.
                                    if (templateModelNameObj == null) {
                                        continue;
                                    }
                                    cate.put("cateName",templateModelNameObj.toString());
                                }
                            }
                        }else if("com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow".equals(modelName)){
                            cate.put("cateName", PropertyUtils.getProperty(templateModel, "fdModel.fdName"));
                        }
                        // build the add URL from the flow definition bound to the template key
                        if("true".equals(getAddUrl) && idKeysMap != null && !idKeysMap.isEmpty()){
                            String tKey = null;
                            // The lookup uses the part of the value before "&", so ModelingAppFlow
                            // values still match the bare ids that key idKeysMap.
                            if(templateModelId.contains("&")) {
                                tKey = idKeysMap.get(templateModelId.split("&")[0]);
                            }
                            else {
                                tKey = idKeysMap.get(templateModelId);
                            }
                            if(StringUtil.isNotNull(modelName) && StringUtil.isNotNull(tKey)){
                                // When the flow definition for this key names a template property,
                                // the entry gets an add URL built from that definition's model URL
                                // and create-document template id field. The entry is then added,
                                // and continue skips the final add.
                                SysCfgFlowDef flowDef = SysConfigs.getInstance().getFlowDefByTemplate(modelName,tKey);
                                if(StringUtil.isNotNull(flowDef.getTemplatePropertyName())) {
                                    SysDictModel dictModel = SysDataDict.getInstance().getModel(flowDef.getModelName());
                                    String addUrl = getAddURL(templateModelId, flowDef.getCreateDocTemplateIdName(), dictModel);
                                    cate.put("addUrl", addUrl);
                                    cates.add(cate);
                                    continue;
                                }
                                // a template may carry several keys; try the remaining ones
                                if(listMap != null && !listMap.isEmpty()){
                                    // Each alternate key for this template is tried in turn. Every
                                    // match overwrites addUrl and adds the entry again, and
                                    // control still reaches the final add below, so several
                                    // entries with the same value can leave this method.
                                    for(Map<String, String> idsMap : listMap){
                                        if(templateModelId.contains("&"))
                                            tKey = idsMap.get(templateModelId.split("&")[0]);
                                        else
                                            tKey = idsMap.get(templateModelId);
                                        if(StringUtil.isNotNull(tKey)){
                                            SysCfgFlowDef flowDefOther = SysConfigs.getInstance().getFlowDefByTemplate(modelName,tKey);
                                            if(StringUtil.isNotNull(flowDefOther.getTemplatePropertyName())){
                                                SysDictModel dictModel = SysDataDict.getInstance().getModel(flowDefOther.getModelName());
                                                String addUrl = getAddURL(templateModelId, flowDefOther.getCreateDocTemplateIdName(), dictModel);
                                                cate.put("addUrl", addUrl);
                                                cates.add(cate);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Entries that skipped the add-URL branch, or whose keys gave no template
                    // property, are added here.
                    cates.add(cate);
                }
            }
        }
        return cates;
    }

    /**
     * Reads fdModelId and fdKey pairs from LbpmTemplate for the given template ids. The first key
     * seen for an id goes into the returned map, and each later key for that id goes into listMap
     * as its own single-entry map. Rows (T1,k1), (T1,k2), (T2,k3) give {T1:k1, T2:k3}, and listMap
     * gains {T1:k2}; which key counts as first follows the query's row order.
     */
    private Map<String, String> loadKeysFromLbpmTemplate(List<String> tempIds, List<Map<String, String>> listMap) throws Exception {
        Map<String, String> idKeyMap = new HashMap<>();
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName("com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate");
        hqlInfo.setSelectBlock("lbpmTemplate.fdModelId, lbpmTemplate.fdKey");
        // The IN condition is built directly from the id list by HQLUtil.buildLogicIN instead of a
        // bound parameter.
        hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("lbpmTemplate.fdModelId", tempIds));
        // With a two-column select block, findValue yields one Object[] per row: index 0 is the
        // model id, index 1 the key.
        List<Object[]> results = (List<Object[]>) getServiceImp(null).findValue(hqlInfo);
        for(Object[] obj : results){
            if(!idKeyMap.containsKey((String)obj[0])) {
                idKeyMap.put((String) obj[0], (String) obj[1]);
            } else {
                Map<String, String> map = new HashMap<>();
                map.put((String) obj[0], (String) obj[1]);
                listMap.add(map);
            }
        }
        return idKeyMap;
    }

	/**
	 * Returns one model's stored favorites as {value, text} entries, optionally narrowed to
	 * templates of a given type. Unlike favoriteWithCate, it does no key check, builds no add URL
	 * and removes no duplicates, and entries follow the order findList returns.
	 */
	public ActionForward favorite(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-favorite", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
            String fdTemplateTypeNum = request.getParameter("fdTemplateTypeNum");
            String modelName = request.getParameter("modelName");
            SysPersonFavoriteCategory category = getServiceImp(request).getFavoriteCategory(modelName);
            JSONArray cates = new JSONArray();
            if(category!=null) {
            	String ids = category.getFdCategoryIds();
                String names = category.getFdCategoryNames();
                if (StringUtil.isNotNull(ids)) {
                    String idArray[] = ids.split(";");
                    String nameArray[] = names.split(";");
                    // Whether a find record is written for each returned template depends on the
                    // log setting for the favorite operation on this service's model.
                    Boolean allow = UserOperHelper.allowLogOper("favorite",
                            getServiceImp(request).getModelName());
                    if (idArray.length > 0) {
                        Map<String, String> nameMap = new HashMap<String, String>();
                        // Names pair with ids by position, as in parseCategoryAndFormatResult, but
                        // here without the logging wrapper.
                        for (int i = 0; i < idArray.length; i++) {
                            nameMap.put(idArray[i], nameArray[i]);
                        }
                        SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
                        IBaseService bean = (IBaseService) SpringBeanUtil.getBean(dict.getServiceBean());
                        HQLInfo hqlInfo = new HQLInfo();
                        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
                        hqlInfo.setWhereBlock(ModelUtil.getModelTableName(modelName) + ".fdId in(:ids)");
                        hqlInfo.setParameter("ids", Arrays.asList(idArray));
                        List<IBaseModel> list = bean.findList(hqlInfo);
                        for (IBaseModel templateModel : list) {
                            JSONObject cate = new JSONObject();
                            cate.put("value", templateModel.getFdId());
                            cate.put("text", nameMap.get(templateModel.getFdId()));
                            if (allow) {
                                UserOperContentHelper.putFind(templateModel.getFdId(),
                                        nameMap.get(templateModel.getFdId()),
                                        modelName);
                            }
                            cates.add(cate);
                        }
                    }
                }
            }
            // keep only entries whose template type matches the requested one (or type 3)
            if(StringUtil.isNotNull(fdTemplateTypeNum)) {
                // Loads the model's records and reads them by reflection. Each record whose
                // fdTemplateType matches becomes a {value: fdId, text: fdName} entry used as a
                // filter for cates.
                SysDictModel dict = SysDataDict.getInstance()
                        .getModel(modelName);
                IBaseService service = (IBaseService) SpringBeanUtil
                        .getBean(dict.getServiceBean());
                HQLInfo hqlInfo = new HQLInfo();
                JSONArray ary = new JSONArray();
                List results = null;
                // No where block is set on this HQLInfo, so the query is limited only by whatever
                // findList applies by default.
                results = service.findList(hqlInfo);
                Iterator iterator = results.iterator();
                while (iterator.hasNext()) {
                    Object object = iterator.next();
                    Class cl = object.getClass();
                    PropertyDescriptor pd = new PropertyDescriptor("fdTemplateType",
                            cl);
                    Method getMethod = pd.getReadMethod();
                    Object o = getMethod.invoke(object);
                    // Type "3" is accepted for any requested type; a record with a null type is
                    // skipped.
                    if (o != null && (o.toString().equals(fdTemplateTypeNum)
                            || "3".equals(o.toString()))) {
                        PropertyDescriptor pdId = new PropertyDescriptor("fdId",
                                cl);
                        Method getMethodId = pdId.getReadMethod();
                        Object id = getMethodId.invoke(object);
                        PropertyDescriptor pdName = new PropertyDescriptor(
                                "fdName", cl);
                        Method getMethodName = pdName.getReadMethod();
                        Object name = getMethodName.invoke(object);
                        JSONObject cate = new JSONObject();
                        cate.put("value", id.toString());
                        cate.put("text", name.toString());
                        ary.add(cate);
                    }
                }
                JSONArray catesAry = new JSONArray();
                for (int i = 0; i < cates.size(); i++) {
                    // contains compares whole JSON objects, so a favorite survives only if both
                    // its id and its stored name equal the record's fdId and fdName.
                    if (ary.contains(cates.get(i))) {
                        catesAry.add(cates.get(i));
                    }
                }
                cates = catesAry;
            }
            request.setAttribute("lui-source", cates);
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-favorite", false, getClass());
		if (messages.hasError()) {
			return getActionForward("lui-failure", mapping, form, request,
					response);
		} else {
			return getActionForward("lui-source", mapping, form, request,
					response);
		}
	}

    /**
     * Overwrites one model's stored lists with the posted ids and names in the posted order, so
     * ids [B, A] are stored as "B;A". Empty input writes nothing, yet optSuccess is still
     * returned. Both outcomes answer with a JSON msg under lui-source.
     */
    public ActionForward moveUpdate(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-moveUpdate", true, getClass());
		KmssMessages messages = new KmssMessages();
		JSONObject msg = new JSONObject();
		try {
            String modelName = request.getParameter("modelName");
			String[] ids = request.getParameterValues("ids");
			String[] names = request.getParameterValues("names");
			if (!StringUtil.isNull(modelName) && !ArrayUtils.isEmpty(ids) && !ArrayUtils.isEmpty(names) ) {
                SysPersonFavoriteCategory category = getServiceImp(request).getFavoriteCategory(modelName);
				category.setFdCategoryIds(String.join(";", ids));
                category.setFdCategoryNames(String.join(";", names));
                getServiceImp(request).update(category);
			}
			msg.put("msg", ResourceUtil.getString("return.optSuccess"));
			request.setAttribute("lui-source", msg);
		} catch (Exception e) {
			messages.addError(e);
			msg.put("msg", ResourceUtil.getString("return.optFailure"));
			request.setAttribute("lui-source", msg);
		}
		TimeCounter.logCurrentTime("Action-moveUpdate", false, getClass());
        return getActionForward("lui-source", mapping, form, request, response);
    }
    /**
     * Appends the posted ids and names to one model's favorites, creating the record when the user
     * has none for that model. Empty input writes nothing but still reports optSuccess.
     */
    public ActionForward quickAdd(ActionMapping mapping, ActionForm form,
                                  HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-quickAdd", true, getClass());
        KmssMessages messages = new KmssMessages();
        JSONObject msg = new JSONObject();
        try {
            String modelName = request.getParameter("modelName");
            String[] ids = request.getParameterValues("ids");
            String[] names = request.getParameterValues("names");
            if (!StringUtil.isNull(modelName) && !ArrayUtils.isEmpty(ids) && !ArrayUtils.isEmpty(names) ) {
                // Whether the add or update below is logged depends on the log setting for
                // quickAdd on this service's model.
                Boolean allow = UserOperHelper.allowLogOper("quickAdd",
                        getServiceImp(request).getModelName());
                SysPersonFavoriteCategory category = getServiceImp(request).getFavoriteCategory(modelName);
                if (category == null) {
                    // no favorites for this model yet: create them
                    category = new SysPersonFavoriteCategory(modelName);
                    // A new record takes the posted lists as given and is saved with add; when
                    // logging is on, both list fields are recorded as added.
                    category.addCategories(ids, names);
                    if (allow) {
                        UserOperContentHelper.putAdd(category, new String[] { "fdCategoryIds", "fdCategoryNames" });
                    }
                    getServiceImp(request).add(category);
                } else {
                    // The old lists are read before the append so the update log can show before
                    // and after values.
                    String idss = category.getFdCategoryIds();
                    String namess = category.getFdCategoryNames();
                    // ModelingAppFlow uses its own append method, in line with the separate
                    // handling of its ids in parseCategoryAndFormatResult; other models use
                    // addCategories.
                    if("com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow".equals(modelName)){
                        category.addCateModelinggories(ids, names);
                    }else {
                        category.addCategories(ids, names);
                    }
                    if (allow) {
                        UserOperContentHelper.putUpdate(category)
                                .putSimple("fdCategoryIds", idss,
                                        category.getFdCategoryIds())
                                .putSimple("fdCategoryNames", namess,
                                        category.getFdCategoryNames());
                    }
                    getServiceImp(request).update(category);
                }
            }
            msg.put("msg", ResourceUtil.getString("return.optSuccess"));
            request.setAttribute("lui-source", msg);
        } catch (Exception e) {
            e.printStackTrace();
            messages.addError(e);
            msg.put("msg", ResourceUtil.getString("return.optFailure"));
            request.setAttribute("lui-source", msg);
        }
        TimeCounter.logCurrentTime("Action-quickAdd", false, getClass());
        // Both branches use the lui-source forward; only the msg text tells success from failure.
        if (messages.hasError()) {
            return getActionForward("lui-source", mapping, form, request,
                    response);
        } else {
            return getActionForward("lui-source", mapping, form, request,
                    response);
        }
    }
    /**
     * Removes the posted ids and names from one model's favorites. The record is looked up with
     * the current user and the ids; when none is found, nothing changes and success is still
     * reported.
     */
    public ActionForward quickRemove(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        TimeCounter.logCurrentTime("Action-quickRemove", true, getClass());
        KmssMessages messages = new KmssMessages();
        JSONObject msg = new JSONObject();
        try {
            String modelName = request.getParameter("modelName");
            String[] ids = request.getParameterValues("ids");
            String[] names = request.getParameterValues("names");
            if (!StringUtil.isNull(modelName) && !ArrayUtils.isEmpty(ids) && !ArrayUtils.isEmpty(names) ) {
                SysPersonFavoriteCategory category = getServiceImp(request).getFavoriteCategory(modelName,
                        UserUtil.getUser(),ids);
                if (category != null) {
                    // The old lists are captured before removal so the log can show the lists
                    // before and after.
                    String idss = category.getFdCategoryIds();
                    String namess = category.getFdCategoryNames();
                    // ModelingAppFlow again uses its own method, mirroring the split used when
                    // adding.
                    if("com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow".equals(modelName)){
                        category.removeCateModelinggories(ids, names);
                    }else {
                        category.removeCategories(ids, names);
                    }
                    if (UserOperHelper.allowLogOper("quickRemove",
                            getServiceImp(request).getModelName())) {
                        UserOperContentHelper.putUpdate(category)
                                .putSimple("fdCategoryIds", idss,
                                        category.getFdCategoryIds())
                                .putSimple("fdCategoryNames", namess,
                                        category.getFdCategoryNames());
                    }
                    getServiceImp(request).update(category);
                }
            }
            msg.put("msg", ResourceUtil.getString("return.optSuccess"));
            request.setAttribute("lui-source", msg);
        } catch (Exception e) {
            e.printStackTrace();
            messages.addError(e);
            msg.put("msg", ResourceUtil.getString("return.optFailure"));
            request.setAttribute("lui-source", msg);
        }
        TimeCounter.logCurrentTime("Action-quickRemove", false, getClass());
        if (messages.hasError()) {
            return getActionForward("lui-source", mapping, form, request,
                    response);
        } else {
            return getActionForward("lui-source", mapping, form, request,
                    response);
        }
    }

	// drops null entries and entries with an empty value, then removes duplicates by value
	private void uniqueJSONArray(JSONArray cates) {
		if (cates == null) return;
		// Example: [a, "", a, b] becomes [a, "", b] after i=0, then [a, b] once the empty value at
		// index 1 is removed.
		for (int i = 0; i < cates.size(); ++i) {
			JSONObject jsoni = (JSONObject) cates.get(i);
			// An entry with no value key is kept and never treated as a duplicate.
			if (jsoni == null || (jsoni.containsKey("value") && StringUtil.isNull(jsoni.getString("value")))) {
				cates.remove(i);
				// After index i is removed, stepping i back makes the entry that shifted into
				// position i the next one checked.
				--i;
				continue;
			}
			// Scanning from the end removes later duplicates without shifting positions still to
			// be visited, and the earliest occurrence is the one kept.
			for (int j = cates.size() - 1; j > i; --j) {
				JSONObject jsonj = (JSONObject) cates.get(j);
				if (jsoni.containsKey("value") && jsonj.containsKey("value") && jsoni.getString("value").equals(jsonj.getString("value"))) {
					cates.remove(j);
				}
			}
		}
	}
}
