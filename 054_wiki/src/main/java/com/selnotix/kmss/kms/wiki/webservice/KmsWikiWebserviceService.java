/*
 * Web service that lists wiki categories and creates wiki documents for an external caller.
 * getCateoryList maps each category, ordered by hierarchy id, to a CategoryEntry. addWiki resolves
 * the creator and then runs the creation as that user through backgroundAuthService. It builds a
 * RequestContext holding category, template and initial model values, initializes the main form,
 * sets the creator as reader, and fills the sections from the template's catalog. It then saves
 * the document, its tags and its properties. The service beans are injected through the setters
 * and must be set before either operation is called.
 */
package com.selnotix.kmss.kms.wiki.webservice;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.kms.wiki.forms.KmsWikiCatelogForm;
import com.selnotix.kmss.kms.wiki.forms.KmsWikiMainForm;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCategory;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCatelogTemplate;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiCategoryService;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiCatelogTemplateService;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiMainService;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.category.model.SysCategoryProperty;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWsOrgService;
import com.selnotix.kmss.sys.workflow.webservice.DefaultStartParameter;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsWikiWebserviceService implements IKmsWikiWebserviceService {
	
	private static final Log logger = LogFactory.getLog(KmsWikiWebserviceService.class);
	
	private IKmsWikiMainService kmsWikiMainService;

	private ISysOrgCoreService sysOrgCoreService;

	private IKmsWikiCatelogTemplateService kmsWikiCatelogTemplateService;
	
	private IKmsWikiCategoryService kmsWikiCategoryService;
	
    private ISysWsOrgService sysWsOrgService;
	
	private IBackgroundAuthService backgroundAuthService;


	public void setKmsWikiCategoryService(IKmsWikiCategoryService kmsWikiCategoryService) {
		this.kmsWikiCategoryService = kmsWikiCategoryService;
	}
	
	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	public void setKmsWikiCatelogTemplateService(
			IKmsWikiCatelogTemplateService kmsWikiCatelogTemplateService) {
		this.kmsWikiCatelogTemplateService = kmsWikiCatelogTemplateService;
	}

	public void setKmsWikiMainService(IKmsWikiMainService kmsWikiMainService) {
		this.kmsWikiMainService = kmsWikiMainService;
	}
	
	public void setSysWsOrgService(ISysWsOrgService sysWsOrgService) {
		this.sysWsOrgService = sysWsOrgService;
	}

	public void setBackgroundAuthService(IBackgroundAuthService backgroundAuthService) {
		this.backgroundAuthService = backgroundAuthService;
	}


	@Override
	public List<CategoryEntry> getCateoryList() throws Exception {
        // The query passes an empty condition and orders by fdHierarchyId. A missing fdOrder
        // becomes 0, and a category without a parent gets a null parentId.
        List<KmsWikiCategory> list = kmsWikiCategoryService.findList("", "kmsWikiCategory.fdHierarchyId ");
		List<CategoryEntry> res = new ArrayList<CategoryEntry>();
		if(!list.isEmpty()) {
			for (KmsWikiCategory c : list) {
				CategoryEntry mc = new CategoryEntry();
				mc.setFdId(c.getFdId());
				mc.setFdName(c.getFdName());
				mc.setHierarchyId(c.getFdHierarchyId());
				mc.setOrder(c.getFdOrder()==null ? 0 : c.getFdOrder());
				mc.setParentId(c.getFdParent()==null ? null : c.getFdParent().getFdId());
				res.add(mc);
			}
			return res;
		} else {
			return res;
		}
	}


	@Override
	public String addWiki(KmsWikiParamterForm webParamForm) throws Exception {
		// The creator is looked up before switching users, so a blank or unknown id fails here
		// with IllegalArgumentException before anything is created.
		SysOrgElement creator = getUser(webParamForm.getDocCreator());
		if (creator == null) {
			throw new IllegalArgumentException("docCreator is empty or does not exist: " + webParamForm.getDocCreator());
		}
		// The Runner receives webParamForm as its parameter, and its return value, the new
		// document id, is this method's result. Inside it, the form must be initialized and filled
		// before add, and tags and properties need the id that add returns.
		return (String)backgroundAuthService.switchUserById(creator.getFdId(), new Runner() {

			@Override
			public Object run(Object parameter) throws Exception {
				KmsWikiParamterForm webForm = (KmsWikiParamterForm)parameter;
				RequestContext requestContext = getContext(webForm);
				if (logger.isDebugEnabled()) {
					logger.debug("开始kmswiki webService启动流程...");
				}
				
				// 初始化表单
				IExtendForm form = kmsWikiMainService.initFormSetting(null, requestContext);
				// The creator's id and name are set as the form's reader ids and names.
				setReader((KmsWikiMainForm)form, webForm.getDocCreator());
				
				setCatelogList(webForm,(KmsWikiMainForm)form);
				String modelId = kmsWikiMainService.add(form, requestContext);
				// 标签处理
				kmsWikiMainService.saveTagMain(modelId, webForm.getTags());
				// 属性处理
				List<HashMap> list = new ArrayList<HashMap>();
				// Each property becomes a map with propertyName and propertyValue keys, which is
				// the shape passed to savePropertyList.
				for (PropertyEntry entry : webForm.getPropertyList()) {
					HashMap map = new HashMap();
					map.put("propertyName", entry.getKey());
					map.put("propertyValue", entry.getValue());
					list.add(map);
				}
				kmsWikiMainService.savePropertyList(modelId, list);
				
				if(logger.isDebugEnabled()) {
					logger.debug("kmsMultidoc webService流程启动完毕！");
				}
				
				return modelId;
			}
			
		},webParamForm);
	}
	
	
	/**
	 * The INIT_MODELDATA_KEY attribute carries initial field values that initFormSetting receives
	 * with this context. The creator fills creator, author and author name. The creator is looked
	 * up again and must exist, which addWiki has already checked before calling this.
	 */
	private RequestContext getContext(KmsWikiParamterForm webForm) throws Exception {
		RequestContext requestContext = new RequestContext();
		requestContext.setParameter("fdCategoryId", webForm.getFdCategoryId());
		requestContext.setParameter("fdTemplateId", webForm.getFdTemplateId());
		Map<String, Object> values = new HashMap<String, Object>();
		requestContext.setAttribute("INIT_MODELDATA_KEY", values);
		SysOrgElement creator = getUser(webForm.getDocCreator());

		values.put("docStatus", "10");
		values.put("docSubject", webForm.getDocSubject());
		values.put("docCardContent", webForm.getDocContent());
		values.put("docCreator", creator);
		values.put("fdAutherType", 0);
		values.put("fdAuther", creator);
		values.put("fdAutherName", creator.getFdName());
		return requestContext;
	}
	
	
	/**
	 * Builds one catalog entry per template section, in fdOrder order. A section whose name
	 * matches a SectionEntry key takes that entry's content; otherwise its content is empty.
	 * Request sections with no matching template name are dropped, and with duplicate keys the
	 * first match wins. For example, template sections A(1) and B(2) with request entries A="x"
	 * and C="y" give A="x" with order "1", B empty with order "2", and no C.
	 */
	private void setCatelogList(KmsWikiParamterForm webForm,KmsWikiMainForm f) throws Exception {
		
		List<KmsWikiCatelogForm> fdCatelogList = new AutoArrayList(
				KmsWikiCatelogForm.class);
		
		// 模板ID来自外部调用，转义单引号后再拼入查询条件
		String templateId = webForm.getFdTemplateId();
		if (templateId != null) {
			templateId = templateId.replace("'", "''");
		}
		
		List<KmsWikiCatelogTemplate> ktlist = this.kmsWikiCatelogTemplateService.findList(
				new StringBuilder("kmsWikiCatelogTemplate.fdTemplate.fdId='")
				.append(templateId)
				.append("'").toString(), "kmsWikiCatelogTemplate.fdOrder");
		
		for(KmsWikiCatelogTemplate t : ktlist) {
			boolean b = false;
			for(SectionEntry e : webForm.getSectionList()) {
				if(t.getFdName().equals(e.getKey())) {
					KmsWikiCatelogForm form = new KmsWikiCatelogForm();
					form.setFdMainId(null);
					form.setFdName(e.getKey());
					form.setDocContent(e.getValue());
					form.setFdOrder(String.valueOf(t.getFdOrder()));
					fdCatelogList.add(form);
					b = true;
					break;
				}
				else 
					b = false;
			}
			if(!b) {
				KmsWikiCatelogForm form = new KmsWikiCatelogForm();
				form.setFdMainId(null);
				form.setFdName(t.getFdName());
				form.setDocContent("");
				form.setFdOrder(String.valueOf(t.getFdOrder()));
				fdCatelogList.add(form);
			}
		}
		f.setFdCatelogList(fdCatelogList);
	}
	
	
	private DefaultStartParameter getStartParameter(KmsWikiParamterForm webForm) throws Exception {
		DefaultStartParameter param = new DefaultStartParameter();
		param.setDocStatus("20");
		SysOrgElement creator = getUser(webForm.getDocCreator());
		param.setDrafterId(creator.getFdId());
		return param;
	}
	
	/**
	 * Each JSON array element is cast to String and used as the id of a new SysCategoryProperty; a
	 * non-string element throws ClassCastException.
	 */
	private List<SysCategoryProperty> parseDocProperties(String jsonArrStr){
		JSONArray jsonArr = JSONArray.fromObject(jsonArrStr);
		List<SysCategoryProperty> categoryList = new ArrayList<SysCategoryProperty>();
		for(Object value : jsonArr){
		    SysCategoryProperty category = new SysCategoryProperty();
		    category.setFdId((String)value);
	        categoryList.add(category);
		}
		return categoryList;
	}
	
	/**
	 * A blank id returns null without a lookup; otherwise the result is whatever findByPrimaryKey
	 * returns for the id.
	 */
	private SysOrgElement getUser(String userId) throws Exception {
		if (StringUtil.isNull(userId))
			return null;
		return sysOrgCoreService.findByPrimaryKey(userId);
	}
	
	
	/**
	 * A blank userId leaves the reader fields untouched. Otherwise the user must exist, since
	 * getFdId is called on the lookup result.
	 */
	private void setReader(KmsWikiMainForm form, String userId) throws Exception {
		if (StringUtil.isNull(userId))
			return;
		SysOrgElement p = getUser(userId);
		form.setAuthReaderIds(p.getFdId());
		form.setAuthReaderNames(p.getFdName());
	}
	
	

}
