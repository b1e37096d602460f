/*
 * Turns one imported spreadsheet row, handed in as a context map, into a saved document-library
 * knowledge entry with its attachments. addImport checks the subject length and resolves the
 * category path, using a per-import cache. It then checks the category's template type, rejects a
 * subject already present in that category, and builds the model through the knowledge service's
 * form setup and conversion. After that it fills authors, readers and editors, saves the model and
 * binds the row's attachments to it. Each failure stops the row and is reported through the
 * returned map as isSuccess false with a localized errMsg. checkAndGetDocModel reuses the same
 * category walk and duplicate query to look up an existing entry.
 */
package com.selnotix.kmss.kms.multidoc.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeCategoryService;
import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeFileStoreExcelImport;
import com.selnotix.kmss.kms.multidoc.forms.KmsMultidocKnowledgeForm;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocKnowledgeService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.doc.model.SysDocAuthor;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessSubService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文档库对应的导入数据迁移实现
 */
public class KmsMultidocFileStoreExcelImportServiceImp implements IKmsKnowledgeFileStoreExcelImport{

	/**
	 * Used by the lookup helpers, which log query exceptions and return null instead of throwing,
	 * so a failed query looks the same to callers as "not found".
	 */
	Logger logger = LoggerFactory.getLogger(KmsMultidocFileStoreExcelImportServiceImp.class);
	
	/**
	 * Each service getter below follows one pattern: on first call it fetches the Spring bean by
	 * name and keeps it in the field for later calls.
	 */
	IKmsKnowledgeCategoryService kmsKnowledgeCategoryService;
	
	public IKmsKnowledgeCategoryService getKmsKnowledgeCategoryService(){
		if(kmsKnowledgeCategoryService == null){
			kmsKnowledgeCategoryService = (IKmsKnowledgeCategoryService) SpringBeanUtil.getBean("kmsKnowledgeCategoryService");
		}
	    return kmsKnowledgeCategoryService;
	}
	
	IKmsMultidocKnowledgeService kmsMultidocKnowledgeService;
	
	protected IKmsMultidocKnowledgeService getKmsMultidocKnowledgeService(){
		if(kmsMultidocKnowledgeService == null){
			kmsMultidocKnowledgeService = (IKmsMultidocKnowledgeService) SpringBeanUtil.getBean("kmsMultidocKnowledgeService");
		}
		return kmsMultidocKnowledgeService;		
	}
	
	private ISysAttMainCoreInnerService sysAttMainService;
	
	protected ISysAttMainCoreInnerService getSysAttMainService(){
		if(sysAttMainService == null){
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}
	
	
	
	private IBackgroundAuthService backgroundAuthService;
	
	public IBackgroundAuthService getBackgroundAuthService(){
		if(backgroundAuthService == null){
			backgroundAuthService = (IBackgroundAuthService) SpringBeanUtil.getBean("backgroundAuthService");
		}
		return backgroundAuthService;
	}
	
	private ISysWfProcessSubService sysWfProcessSubService;
	
	public ISysWfProcessSubService getSysWfProcessSubService(){
		if(sysWfProcessSubService == null){
			sysWfProcessSubService = (ISysWfProcessSubService) SpringBeanUtil.getBean("sysWfProcessSubService");
		}
		return sysWfProcessSubService;
	}
	
	private ISysOrgElementService sysOrgElementService;
	
	public ISysOrgElementService getSysOrgElementService(){
		if(sysOrgElementService == null){
			sysOrgElementService = (ISysOrgElementService) SpringBeanUtil.getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}
	
	private ISysOrgPersonService sysOrgPersonService;
	
	public ISysOrgPersonService getSysOrgPersonService(){
		if(sysOrgPersonService == null){
			sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
		}
		return sysOrgPersonService;
	}
	
	/**
	 * Unlike the getters above, this looks the bean up on every call and keeps no field.
	 */
	private ICoreOuterService getRelationCoreService() {
    	return (ICoreOuterService)SpringBeanUtil.getBean("sysRelationMainCoreService");
    }

	/**
	 * Reads currentSysAttMainList, currentCategoryName, currentDocSubject, currentDocSubjectKey
	 * and categoryCacheMap from the context, plus the keys the author, reader and editor helpers
	 * read. On success the map holds isSuccess true, fdModelId, fdModelName and baseModel; on any
	 * failed check it holds isSuccess false and errMsg, and nothing is saved.
	 */
	@Override
	public Map<String, Object> addImport(Map<String, Object> context) throws Exception {
		List<SysAttMain> sysAttMainList = (List<SysAttMain>) context.get("currentSysAttMainList");
		String categoryName = (String)context.get("currentCategoryName");
		String docSubject = (String)context.get("currentDocSubject");
		String docSubjectKey = (String)context.get("currentDocSubjectKey");
		Map<String,Object> resultMap = new HashMap();
		//校验文档名称长度
		int subL = docSubject.getBytes().length;
		// The limit counts bytes in the platform default charset, not characters: under UTF-8, 67
		// Chinese characters give 201 bytes and the row fails.
		if(subL > 200) {
			String errorStr = ResourceUtil.getString("kmsKnowledgeFileStoreExcelImport.error.docSubject.tooLong", "kms-knowledge");
			errorStr = MessageFormat.format(errorStr, docSubjectKey);
			resultMap.put("isSuccess", false);
			resultMap.put("errMsg", errorStr);
			return resultMap;
		}
		//校验文档分类是否存在
		Map<String,KmsKnowledgeCategory> categoryCacheMap = (Map<String,KmsKnowledgeCategory>)context.get("categoryCacheMap");			
		// The cache is keyed by the raw path string, so "A>B" and "A> B" are separate entries; a
		// miss walks the hierarchy, and a path that is not found is never cached and is queried
		// again on each row.
		KmsKnowledgeCategory knowledgeCategory = categoryCacheMap.get(categoryName);
		if(knowledgeCategory == null) {
			knowledgeCategory = this.checkAndReturnCategory(categoryCacheMap,categoryName);
			if(knowledgeCategory == null){
				String errorStr = ResourceUtil.getString("kmsKnowledgeFileStoreExcelImport.error.docCategory.notExist", "kms-knowledge");
				errorStr = MessageFormat.format(errorStr, categoryName);
				resultMap.put("isSuccess", false);
				resultMap.put("errMsg", errorStr);
				return resultMap;
			}
		}
		
		//校验知识分类是否支持文档库的导入：模板类型为空或为 "2" 时不支持
		String templateType = knowledgeCategory.getFdTemplateType();
		if(StringUtils.isBlank(templateType) || "2".equals(templateType)){ 
			String errorStr = ResourceUtil.getString("kmsKnowledgeFileStoreExcelImport.error.docCategory.notSupportKmsMultidoc", "kms-knowledge");
			errorStr = MessageFormat.format(errorStr, categoryName);
			resultMap.put("isSuccess", false);
			resultMap.put("errMsg", errorStr);
			return resultMap;
		}
		
		//校验文档信息是否存在
		if(checkDocSubjectIsExistByCategory(knowledgeCategory.getFdId(), docSubject) != null){
			String errorStr = ResourceUtil.getString("kmsKnowledgeFileStoreExcelImport.error.docIsExist", "kms-knowledge");
			errorStr = MessageFormat.format(errorStr, categoryName,docSubject);
			resultMap.put("isSuccess", false);
			resultMap.put("errMsg", errorStr);
			return resultMap;
		}
		
		RequestContext requestContext = new RequestContext();
		// Both parameters carry the category id and are read by initFormSetting when preparing the
		// form.
		requestContext.setParameter("fdTemplateId", knowledgeCategory.getFdId());
		requestContext.setParameter("categoryIndicateName", knowledgeCategory.getFdId());
		KmsMultidocKnowledgeForm form = new KmsMultidocKnowledgeForm();
		form.setDocSubject(docSubject);
		form.setDocCategoryId(knowledgeCategory.getFdId());
		form.setDocCategoryName(knowledgeCategory.getFdName());
		// The id is generated up front so the form and the model converted from it already carry
		// it before saving.
		form.setFdId(IDGenerator.generateID());
		IExtendForm targetForm = getKmsMultidocKnowledgeService().initFormSetting(form, requestContext);
		// 清空主模型缓存
		requestContext.setAttribute("EXTENDDATASERVICE_MAIN_MODEL_CACHE", null);
		// With a null model argument the conversion produces a new entity from the prepared form
		// rather than updating an existing one.
		KmsMultidocKnowledge	multidocKnowledge =	(KmsMultidocKnowledge)getKmsMultidocKnowledgeService().convertFormToModel(targetForm, null, requestContext);
		
		//处理作者信息
		if(!handleAuthors(context, resultMap, multidocKnowledge)){
			return resultMap;
		}
		
		//处理可阅读者
		if(!knowledgeCategory.getAuthChangeReaderFlag() && !handleAuthReaders(context, resultMap, multidocKnowledge)){
			return resultMap;
		}
		
		//处理可编辑者
		if(!knowledgeCategory.getAuthChangeEditorFlag() && !handleAuthEditors(context, resultMap, multidocKnowledge)){
			return resultMap;
		}
		
		// The subject is set again on the model after conversion, alongside the fixed fields below
		// that every imported entry gets.
		multidocKnowledge.setDocSubject(docSubject);
		// Body content is copied from the category's document template only when one exists;
		// otherwise it keeps whatever the conversion produced.
		if(knowledgeCategory.getDocTemplate()!=null){
			String docContent = knowledgeCategory.getDocTemplate().getDocContent();
			multidocKnowledge.setDocContent(docContent);
		}
		multidocKnowledge.setFdKnowledgeType(1);
		multidocKnowledge.setDocExpire(0L);
		multidocKnowledge.setDocDeleteFlag(0);
		multidocKnowledge.setDocStatus("20");
		// Only defaulted when the conversion left it unset, so a value coming from the template is
		// kept.
		if(multidocKnowledge.getDocIsIndexTop() == null){
			multidocKnowledge.setDocIsIndexTop(false);
		}
		
		// The model is saved first; each attachment is then rebound to it under the key
		// "attachment" using the model's class name and id, and saved one by one.
		getKmsMultidocKnowledgeService().add(multidocKnowledge);
		if(sysAttMainList != null){
			for(SysAttMain sysAttMain:sysAttMainList ){
				sysAttMain.setFdKey("attachment");
				sysAttMain.setFdModelName(KmsMultidocKnowledge.class.getName());
				sysAttMain.setFdModelId(multidocKnowledge.getFdId());
				getSysAttMainService().add(sysAttMain);
			}
		}
		resultMap.put("isSuccess",true);
		resultMap.put("fdModelId", multidocKnowledge.getFdId());
		resultMap.put("fdModelName", KmsMultidocKnowledge.class.getName());
		resultMap.put("baseModel", multidocKnowledge);
		return resultMap;
	}
	
	/**
	 * Uses a throwaway cache, so nothing is shared with an import run; returns null when any level
	 * of the path is missing or no entry with that subject exists there.
	 */
	@Override
	public IBaseModel checkAndGetDocModel(String categoryNames, String docSubject) {
		Map<String,KmsKnowledgeCategory> categoryCacheMap = new HashMap();
		KmsKnowledgeCategory category = this.checkAndReturnCategory(categoryCacheMap,categoryNames);
		if(category != null){
			return checkDocSubjectIsExistByCategory(category.getFdId(), docSubject);
			
		}
		return null;
	}
	
	/**
	 * The author type is compared with localized labels fetched in the context locale, so the
	 * sheet must use the label text of that locale; any other value, including the other locale's
	 * label, fails as a type error.
	 */
	private boolean handleAuthors(Map<String, Object> context, Map<String,Object> resultMap,KmsKnowledgeBaseDoc knowledgeBaseDoc)
			{
		Locale locale = (Locale)context.get("locale");
		String authorType = (String)context.get("currentAuthorType");
		String author = (String)context.get("currentAuthor");
		String innerKey = ResourceUtil.getString("kmsKnowledgeFileStoreExcelImport.property.docAuthor.inner", "kms-knowledge",locale); 
		String outerKey = ResourceUtil.getString("kmsKnowledgeFileStoreExcelImport.property.docAuthor.outer", "kms-knowledge",locale); 
		if(authorType.equals(innerKey)){ //内部人员
			List<SysDocAuthor> fdDocAuthorList = knowledgeBaseDoc.getFdDocAuthorList();
			String[] authors = author.split(";");
			List<String> errorLoginNames = new ArrayList();
			// Order number for each found author: for "a;b;c" all found, a gets 0, b gets 1, c
			// gets 2; names not found do not consume a number.
			int fag = 0;
			for(String loginName:authors){
				if(StringUtils.isNotBlank(loginName)) {
					HQLInfo hqlInfo = new HQLInfo();;
					hqlInfo.setWhereBlock("sysOrgPerson.fdLoginName=:fdLoginName");
					hqlInfo.setParameter("fdLoginName", loginName);
					SysOrgPerson person = getSysOrgPerson(hqlInfo,loginName);
					if(person != null){
						SysDocAuthor docAuthor = new SysDocAuthor();
						docAuthor.setFdAuthorFag(fag);
						fag ++;
						docAuthor.setFdSysOrgElement(person);
						docAuthor.setFdSysDocBaseInfo(knowledgeBaseDoc);
						// Found authors are appended even when a later name fails; in that case
						// addImport returns without saving, so the half-filled list is never
						// persisted.
						fdDocAuthorList.add(docAuthor);
					} else {
						errorLoginNames.add(loginName);
					}
				}
			}
			// All unknown login names are gathered first so one message lists them together, e.g.
			// "x,y".
			if(errorLoginNames.size()>0) {
				String errorStr = ResourceUtil.getString("kmsKnowledgeFileStoreExcelImport.error.authorNotExist", "kms-knowledge");  
				errorStr = MessageFormat.format(errorStr, StringUtils.join(errorLoginNames.toArray(),","));
				resultMap.put("isSuccess",false);
				resultMap.put("errMsg", errorStr);
				return false;
			}
		} else if(authorType.equals(outerKey)){
			// 外部作者只允许中文、字母、数字、下划线、减号、点号、分号和空白字符
			String regx = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w\\_\\-\\.\\;\\s]+$";
			// Pattern.matches needs the whole string to match, and the "+" rejects an empty
			// author.
			boolean isMatch = Pattern.matches(regx, author);
			if(!isMatch) {
				String errorStr = ResourceUtil.getString("kmsKnowledgeFileStoreExcelImport.error.authorCharacterError", "kms-knowledge");
				resultMap.put("isSuccess",false);
				resultMap.put("errMsg", errorStr);
				return false;
			}
			// Outer authors are stored as the raw text, semicolons included, without splitting.
			knowledgeBaseDoc.setOuterAuthor(author);
		} else {
			//文档作者类型错误
			String errorStr = ResourceUtil.getString("kmsKnowledgeFileStoreExcelImport.error.authorTypeError", "kms-knowledge"); 
			resultMap.put("isSuccess",false);
			resultMap.put("errMsg", errorStr);
			return false;
		}
		return true;
	}
	
	
	/**
	 * A blank reader cell leaves the reader list unchanged and counts as success; otherwise each
	 * semicolon-separated login name must resolve to a person, and empty segments such as in
	 * "a;;b" are skipped.
	 */
	private boolean handleAuthReaders(Map<String, Object> context, Map<String,Object> resultMap,KmsKnowledgeBaseDoc knowledgeBaseDoc)
			{
		int row = (Integer)context.get("currentRow");
		String authReaders = (String)context.get("currentAuthReaders");
		if(StringUtils.isNotBlank(authReaders)){
			List<SysOrgElement> authReaderList = knowledgeBaseDoc.getAuthReaders();
			String[] authors = authReaders.split(";");
			List<String> errorLoginNames = new ArrayList();
			for(String loginName:authors){
				if(StringUtils.isNotBlank(loginName)) {
					HQLInfo hqlInfo = new HQLInfo();
					hqlInfo.setWhereBlock("sysOrgPerson.fdLoginName=:fdLoginName");
					hqlInfo.setParameter("fdLoginName", loginName);
					SysOrgPerson person = getSysOrgPerson(hqlInfo, loginName);
					if(person != null){
						authReaderList.add(person);
					} else {
						errorLoginNames.add(loginName);
					}
				}
			}
			if(errorLoginNames.size()>0) {
				String errorStr = ResourceUtil.getString("kmsKnowledgeFileStoreExcelImport.error.authReadersNotExist", "kms-knowledge");
				errorStr = MessageFormat.format(errorStr, StringUtils.join(errorLoginNames.toArray(),","));
				resultMap.put("isSuccess",false);
				resultMap.put("errMsg", errorStr);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Same rules as the reader handling, applied to the editor list and the currentAuthEditors
	 * cell.
	 */
	private boolean handleAuthEditors(Map<String, Object> context,Map<String,Object> resultMap,KmsKnowledgeBaseDoc knowledgeBaseDoc)
			{
		String authEditors = (String)context.get("currentAuthEditors");
		if(StringUtils.isNotBlank(authEditors)){
			List<SysOrgElement> authEditorList = knowledgeBaseDoc.getAuthEditors();
			String[] authors = authEditors.split(";"); 
			List<String> errorLoginNames = new ArrayList();
			for(String loginName:authors){
				if(StringUtils.isNotBlank(loginName)) {
					HQLInfo hqlInfo = new HQLInfo();
					hqlInfo.setWhereBlock("sysOrgPerson.fdLoginName=:fdLoginName");
					hqlInfo.setParameter("fdLoginName", loginName);
					SysOrgPerson person = getSysOrgPerson(hqlInfo,loginName);
					if(person != null){
						authEditorList.add(person);
					} else {
						errorLoginNames.add(loginName);
					}
				}
			}
			if(errorLoginNames.size()>0) {
				String errorStr = ResourceUtil.getString("kmsKnowledgeFileStoreExcelImport.error.authEditorsNotExist", "kms-knowledge");
				errorStr = MessageFormat.format(errorStr, StringUtils.join(errorLoginNames.toArray(),","));
				resultMap.put("isSuccess",false);
				resultMap.put("errMsg", errorStr);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The name is used only for the log message; the caller has already bound it into the query.
	 */
	private SysOrgPerson getSysOrgPerson(HQLInfo hqlInfo,String name) {
		SysOrgPerson person = null;
		try {
			person = (SysOrgPerson) getSysOrgPersonService().findFirstOne(hqlInfo);
		} catch(Exception e) {
			logger.error("查询系统用户失败:{}:",name,e);
		}
		return person;
	}
	
	/**
	 * Splits the path on ">" and drops blank segments, so "A>>B" becomes A then B. It then
	 * resolves level by level from a root category, passing each found id as the next parent. The
	 * first missing level makes the whole result null, and an input with no segments also yields
	 * null.
	 */
	private KmsKnowledgeCategory checkAndReturnCategory(Map<String,KmsKnowledgeCategory> categoryCacheMap,String categoryName) {
		KmsKnowledgeCategory resultCategory = null;
		List<String> categoryHierarchy = new ArrayList();
		String[] names = categoryName.split(">");
		for(int i = 0;i<names.length;i++){
			 if(StringUtils.isNotBlank(names[i])) {
				 categoryHierarchy.add(names[i]);
			 }
		};
		String parentId = null;
		for(String category : categoryHierarchy) {
			// Segments are not trimmed, so " B" is looked up with its leading space.
			KmsKnowledgeCategory kmsKnowledgeCategory = getKnowledgeCategory(parentId, category);
			if(kmsKnowledgeCategory == null){
				resultCategory = null;
				break;
			} else {
				resultCategory = kmsKnowledgeCategory;
				parentId = kmsKnowledgeCategory.getFdId();
			}
		}
		if(resultCategory != null){
			categoryCacheMap.put(categoryName, resultCategory);
		}
		
		return resultCategory;
	}
	
	private KmsKnowledgeCategory getKnowledgeCategory(String parentId,String name) {
		KmsKnowledgeCategory category = null;
		HQLInfo hqlInfo = new HQLInfo();
		String hql = "fdName=:name";
		// With no parent id the query is limited to root categories, which stops a child named
		// like a root from matching the first level.
		if(StringUtil.isNotNull(parentId)){
			hql += " and hbmParent.fdId=:parentId";
			hqlInfo.setParameter("parentId", parentId);
		} else {
			hql += " and hbmParent is null ";
		}
		hqlInfo.setWhereBlock(hql);
		hqlInfo.setParameter("name", name);
		try {
			// If several categories share a name under one parent, the first row the query returns
			// is used.
			category = (KmsKnowledgeCategory)getKmsKnowledgeCategoryService().findFirstOne(hqlInfo);
		} catch(Exception e) {
			logger.error("查找父分类Id为:{} 下的子分类名称为 {} 失败",parentId,name,e);
		}
		return category;
	}
	
	/**
	 * A query exception is logged and returns null, which addImport treats as "no duplicate" and
	 * goes on importing.
	 */
	private KmsMultidocKnowledge checkDocSubjectIsExistByCategory(String categoryId,String docSubject) {
		HQLInfo hqlInfo = new HQLInfo();
		String hql = "docSubject=:docSubject and docCategory.fdId=:categoryId";
		hqlInfo.setWhereBlock(hql);
		hqlInfo.setParameter("docSubject", docSubject);
		hqlInfo.setParameter("categoryId", categoryId);
		KmsMultidocKnowledge obj = null;
		try {
			obj = (KmsMultidocKnowledge) getKmsMultidocKnowledgeService().findFirstOne(hqlInfo);
		} catch(Exception e) {
			logger.error("查找分类Id为:{} 下的文档名称为 {} 的文档失败",categoryId,docSubject,e);
		}
		
		return obj;
	}
}
