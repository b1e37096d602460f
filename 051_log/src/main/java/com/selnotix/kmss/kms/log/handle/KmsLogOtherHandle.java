/*
 * Builds and updates the per-document log context (KmsLogCommonContext) for log entries handled as
 * type 6. The context is keyed by the log's target id. It takes creator, author, department,
 * subject, status and category from the target model, which it loads through the module's service
 * and reads by bean-property reflection. _saveOrUpdate first looks for a context in the batch
 * cache held by KmsLogContextInfo, then in the stored records, and creates one only if neither has
 * it. It fills the context and puts it back into that cache, so later logs in the same batch reuse
 * the same object. The remaining methods answer author, subject and status queries, and use HQL to
 * bulk-update status columns directly.
 */
package com.selnotix.kmss.kms.log.handle;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.ILastModifiedTimeModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogCommonContext;
import com.selnotix.kmss.kms.log.service.IKmsLogCommonContextService;
import com.selnotix.kmss.kms.log.service.IKmsLogElementService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.doc.model.SysDocAuthor;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

public class KmsLogOtherHandle extends KmsLogHandleAbstract implements
		IKmsLogHandle {

	private static Log logger = LogFactory.getLog(KmsLogOtherHandle.class);
	// 没有文档状态的模型，状态统一按发布(30)处理
	private static Set<String> noStatusMap = new HashSet<String>();
	static {
		noStatusMap.add("com.selnotix.kmss.sns.fshare.model.SnsFshareMain");
		noStatusMap.add("com.selnotix.kmss.kms.diploma.model.KmsDiploma");
	}
	
	@Override
    protected int getLogType() {
	    
	    return 6;
    }

	private IKmsLogCommonContextService kmsLogCommonContextService = null;
	
	private ISysOrgElementService sysOrgElementService;

	public void setKmsLogCommonContextService(
			IKmsLogCommonContextService kmsLogCommonContextService) {
		this.kmsLogCommonContextService = kmsLogCommonContextService;
	}
	
	@Override
	public IBaseService getServiceImp() {
		// Returning the context service makes the base-class operations act on KmsLogCommonContext
		// records.
		return kmsLogCommonContextService;
	}
	
	/**
	 * Resolved from the Spring context on first use; only the non-document branch of _saveOrUpdate
	 * needs it.
	 */
	private ISysOrgElementService getElementService() {
	    if (sysOrgElementService == null)
	        sysOrgElementService = (ISysOrgElementService)SpringBeanUtil.getBean("sysOrgElementService");
	    
	    return sysOrgElementService;
    }
	
	private IKmsLogElementService kmsLogElementService;
	
	public void setKmsLogElementService(IKmsLogElementService kmsLogElementService) {
		this.kmsLogElementService = kmsLogElementService;
	}
	
	@Override
	public void saveOrUpdateFromLog(KmsLogApp kmsLogApp,KmsLogContextInfo logContext)
			throws Exception {
	    // Only updates the context; unlike saveOrUpdate, it adds no log element record.
	    _saveOrUpdate(kmsLogApp, logContext);		
	}
	
	
	
	@Override
    public void saveOrUpdate(KmsLogApp kmsLogApp,KmsLogContextInfo logContextInfo) throws Exception {
	    String fdOperator = kmsLogApp.getFdOperator();
		String fdAuthor = null;
	    KmsLogCommonContext target = _saveOrUpdate(kmsLogApp,logContextInfo);
	    // _saveOrUpdate returns null when no service resolves for the model, so the existing
	    // context is looked up again here to still get an author.
	    if (target == null) {
	    		target = findContext(kmsLogApp.getFdTargetId(),logContextInfo);
		}
		if (target != null) {
			fdAuthor = target.getFdAuthor();
		}
		
		// fdAuthor stays null when no context exists; the element record is still added with that
		// null author.
		kmsLogElementService.addKmsLogElement(kmsLogApp.getFdId(), fdOperator ,fdAuthor, kmsLogApp.getFdCreateTime());
	}
	
	/**
	 * Returns null when no service is found; the filled context when the target model exists; the
	 * existing context set to status "50" when the model is gone; or null when neither model nor
	 * context exists.
	 */
	public KmsLogCommonContext _saveOrUpdate(KmsLogApp kmsLogApp,KmsLogContextInfo logContextInfo) throws Exception {
	    KmsLogCommonContext target = null;
	    IBaseService service = getLogService(kmsLogApp);
	    if(service==null){
		return target;	
	    }
	    IBaseModel model = service.findByPrimaryKey(kmsLogApp.getFdTargetId(), null, true);
	    if(model!=null){
                // Checks the batch cache before the stored record, so changes made earlier in this
                // batch are not lost.
                target=findContext(kmsLogApp.getFdTargetId(),logContextInfo);
                // Creation time, module, main id, creator and the fallback author are set only
                // once, when the context is first created; later logs never change the creator.
                if(target==null){
                        target = new KmsLogCommonContext();
                        target.setDocCreateTime(kmsLogApp.getFdCreateTime()); // 文档的创建时间同样设置为应用日志的创建时间
            		target.setModuleKey(kmsLogApp.getModuleKey()); // 设置不同应用的模块
                        target.setDocMainId(model.getFdId());
                        fillCreator(target, kmsLogApp, model);
                        fillAuthor(target, kmsLogApp, model);
                }
                // The first dictionary property that matches decides the author and ends the loop.
                // Any property whose type is the org-element class triggers a read of "docAuthor",
                // whatever that property's own name is.
                SysDictModel dictModel = SysDataDict.getInstance().getModel(kmsLogApp.getModelName());
                if (dictModel != null) {
                        List<SysDictCommonProperty> propertys = dictModel.getPropertyList();
                        for (SysDictCommonProperty property : propertys) {
                                if (property.getName().equals("docAuthor") || property.getType().equals("com.selnotix.kmss.common.model.SysOrgElement")) {
                                        SysOrgElement sysOrgElement = (SysOrgElement) PropertyUtils
                                                        .getProperty(model, "docAuthor");
                                        if (sysOrgElement != null) {
                                                target.setFdAuthor(sysOrgElement.getFdId());
                                                target.setFdAuthorName(sysOrgElement.getFdName());
                                        } else {
                                                target.setFdAuthor(null);
                                                target.setFdAuthorName(null);
                                        }
                                        break;
                                } else if (property.getName().equals("fdDocAuthorList")) {
                                	SysDocBaseInfo docModel = (SysDocBaseInfo) model;
                    			List<SysDocAuthor> list = docModel.getFdDocAuthorList(); 
                    			if (list != null && list.size() > 0) {
                        		disposeAuthors(target, list);
                    			} else {
                        		target.setFdAuthor(null);
                        		target.setFdAuthorName(null);
	                    		}
                                        break;
                                }
                        }
                }
    			fillDocSubject(target,kmsLogApp,model);//文档标题处理
    			// A model without a readable String docStatus gets "30".
    			String docStatus = getPropertyVal(model, "docStatus");
    			if(docStatus!=null) {
    				target.setDocStatus(docStatus);
    			}else {
					target.setDocStatus("30");
				}
    			if (this.noStatusMap.contains(kmsLogApp.getModelName())) {
					target.setDocStatus("30");
				}
    			// fdOriStatus keeps the status from before deletion. Example: with ori "30", a new
    			// status of "50" leaves ori at "30". With ori blank and a new status of "50", ori
    			// becomes "50".
    			if (StringUtils.isBlank(target.getFdOriStatus()) || !"50".equals(target.getDocStatus())) { // 设置原始状态(状态为50时保留原值)
    				target.setFdOriStatus(target.getDocStatus());
    			}
    			if (model instanceof ILastModifiedTimeModel) { // 设置文档最后修改时间
    				target.setFdLastModifiedTime(((ILastModifiedTimeModel) model).getFdLastModifiedTime());
    			}
    			
    			// For document models, a non-null docAuthor here overrides the author chosen by
    			// fillAuthor and the dictionary loop; if it is null, the earlier choice stays.
    			if(model!=null && model instanceof SysDocBaseInfo){
    			    	// An fdParam that names a known context marks this document as transferred
    			    	// from it, and docOriginId records that origin.
    			    	if (StringUtil.isNotNull(kmsLogApp.getFdParam()) && findContext(kmsLogApp.getFdParam(), logContextInfo) != null) { // 转入文档
    		    				target.setDocOriginId(kmsLogApp.getFdParam());			    	    	
    			    	}
    			    	SysDocBaseInfo baseInfo=(SysDocBaseInfo)model;
    			    	baseInfo.getFdDocAuthorList();// 文档作者字段
    					if(baseInfo.getDocDept()!=null){
    						target.setFdDepart(baseInfo.getDocDept().getFdId());
    						target.setFdDepartName(baseInfo.getDocDept().getFdName());
    					}
    					if(baseInfo.getDocAuthor()!=null){
    						target.setFdAuthor(baseInfo.getDocAuthor().getFdId());
    						target.setFdAuthorName(baseInfo.getDocAuthor().getFdName());
    					}
    					
    			}else{
    						// Models that are not SysDocBaseInfo always use the creator as author,
    						// overriding the dictionary result. The department comes from the
    						// operator's department, and only when that id resolves to an org
    						// element.
    						target.setFdAuthor(target.getFdCreator());
    						target.setFdAuthorName(target.getFdCreatorName());
    						
    						if (StringUtil.isNotNull(kmsLogApp.getFdOperatorDepartId())) {
    						    SysOrgElement sysOrgElement = (SysOrgElement) getElementService().findByPrimaryKey(kmsLogApp.getFdOperatorDepartId());
    						    if (sysOrgElement != null) {
    						        target.setFdDepart(sysOrgElement.getFdId());
    						        target.setFdDepartName(sysOrgElement.getFdName());
    						    }
    						}
    			}
    			// The category lookup is delegated to the base class with the model and module
    			// key.
    			target.setFdCategory(getCategory(model, logContextInfo, kmsLogApp.getModuleKey()));
    			// Caching under the target id lets later logs in the same batch see this updated
    			// context.
    			logContextInfo.getLogContextOther().put(kmsLogApp.getFdTargetId(), target);
                }else{
                        // The target model no longer loads, so an existing context is marked "50"
                        // and cached; fdOriStatus is left as it was.
                        target=findContext(kmsLogApp.getFdTargetId(),logContextInfo);
                        if(target!=null){
                                target.setDocStatus("50");
                                logContextInfo.getLogContextOther().put(kmsLogApp.getFdTargetId(), target);
                        }
                }
		return target;
	}

	/**
	 * Prefers docCreator over fdCreator and falls back to the log operator. Example: docCreator
	 * null and fdCreator X gives creator X; both null gives the operator's id and name.
	 */
	private void fillCreator(KmsLogCommonContext target,KmsLogApp kmsLogApp,IBaseModel model) {
		SysOrgElement docCreator = getPropertyElement(model, "docCreator");
		SysOrgElement fdCreator = getPropertyElement(model, "fdCreator");
		if(docCreator==null&&fdCreator==null){
			target.setFdCreator(kmsLogApp.getFdOperator());
			target.setFdCreatorName(kmsLogApp.getFdOperatorName());
		}else{
			SysOrgElement ele = docCreator==null?fdCreator:docCreator;
			target.setFdCreator(ele.getFdId());
			target.setFdCreatorName(ele.getFdName());
		}
	}
	
	/**
	 * Tries docAuthor, fdAuthor, docCreator and fdCreator in that order, and uses the first
	 * non-null. If all four are missing or unreadable, the operator is the author.
	 */
	private void fillAuthor(KmsLogCommonContext target,KmsLogApp kmsLogApp,IBaseModel model) {
		SysOrgElement docAuthor = getPropertyElement(model, "docAuthor");
		SysOrgElement fdAuthor = getPropertyElement(model, "fdAuthor");
		SysOrgElement docCreator = getPropertyElement(model, "docCreator");
		SysOrgElement fdCreator = getPropertyElement(model, "fdCreator");
		SysOrgElement ele = docAuthor;
		if(ele==null){
			ele = fdAuthor;
		}
		if(ele==null){
			ele = docCreator;
		}
		if(ele==null){
			ele = fdCreator;
		}
		if(ele==null){
			target.setFdAuthor(kmsLogApp.getFdOperator());
			target.setFdAuthorName(kmsLogApp.getFdOperatorName());
		}else{
			target.setFdAuthor(ele.getFdId());
			target.setFdAuthorName(ele.getFdName());
		}
	}

	/**
	 * 根据不同操作给docSubject赋值
	 * @param target
	 * @param kmsLogApp
	 * @param model1
	 */
	private void fillDocSubject(KmsLogCommonContext target,KmsLogApp kmsLogApp,IBaseModel model1) {
		//文档标题处理
		if("add".equals(kmsLogApp.getFdOprateMethod())
			   ||"save".equals(kmsLogApp.getFdOprateMethod())
			   ||"edit".equals(kmsLogApp.getFdOprateMethod())
			   ||"update".equals(kmsLogApp.getFdOprateMethod())){
				// Write operations always refresh the subject from the log, so renames are picked
				// up.
				target.setDocSubject(kmsLogApp.getFdSubject());//如果添加或者修改的直接取当前日志的标题
			}
		// For other operations, a subject that is already set is kept as it is.
		if(StringUtils.isNotBlank(target.getDocSubject())){
			return;
		}
		// 如果还没有标题则分情况获取
		String docSubject = getPropertyVal(model1, "docSubject");
		if(StringUtils.isNotBlank(docSubject)){
				target.setDocSubject(docSubject);
				return;
		}
		docSubject = getPropertyVal(model1, "fdName");
		if(StringUtils.isNotBlank(docSubject)){
				target.setDocSubject(docSubject);
				return;
		}
	}

	/**
	 * Joins ids and names in list order with commas. Example: authors A and B give "idA,idB" and
	 * "nameA,nameB". Each author needs a non-null org element.
	 */
	private void disposeAuthors(KmsLogCommonContext target,
			List<SysDocAuthor> list) {
		StringBuilder sbIds = new StringBuilder();
		StringBuilder sbNames = new StringBuilder();
		String sp = "";
		for(SysDocAuthor sysDocAuthor : list){
			sbIds.append(sp);
			sbNames.append(sp);
			sbIds.append(sysDocAuthor.getFdSysOrgElement().getFdId());
			sbNames.append(sysDocAuthor.getFdSysOrgElement().getFdName());
			sp = ",";
		}
		target.setFdAuthor(sbIds.toString());
		target.setFdAuthorName(sbNames.toString());
	}


	private KmsLogCommonContext findContext(String targetId,KmsLogContextInfo logContextInfo) throws Exception{
		// containsKey is used, so a cached entry wins even over a newer stored record.
		if (logContextInfo.getLogContextOther().containsKey(targetId)) {
			return logContextInfo.getLogContextOther().get(targetId);
		}
		KmsLogCommonContext target = (KmsLogCommonContext) kmsLogCommonContextService
		.findLogContext(targetId);
		if (target != null) {
			return target;
		}
		return null;
	}
	
	/**
	 * A missing property, or a value that is not a String, throws inside the try. It is logged as
	 * three warnings and returns null, which callers treat as absent.
	 */
	private String getPropertyVal(IBaseModel model, String fieldName) {
		try {
			return (String) PropertyUtils.getSimpleProperty(model, fieldName);
		} catch (Exception e) {
			logger.warn(e);
			logger.warn(model.getClass().getName());
			logger.warn(fieldName);
		}
		return null;
	}
	
	/**
	 * Same contract as getPropertyVal: a missing or wrongly typed property yields null plus
	 * warnings.
	 */
	private SysOrgElement getPropertyElement(IBaseModel model, String fieldName) {
		try {
			return (SysOrgElement) PropertyUtils.getSimpleProperty(model, fieldName);
		} catch (Exception e) {
			logger.warn(e);
			logger.warn(model.getClass().getName());
			logger.warn(fieldName);
		}
		return null;
	}
	
	/**
	 * 获取文档标题
	 */
	@Override
	public String getFdSubject(String fdTargetId) throws Exception{
		// Reads only the stored record, not the batch cache. Returns "" when no context exists,
		// but null if the context has no subject.
		String fdSubject = "";
		KmsLogCommonContext target = (KmsLogCommonContext) kmsLogCommonContextService
		.findLogContext(fdTargetId);
		if(target!=null){
				fdSubject = target.getDocSubject();
		}
		return fdSubject;
	}

	@Override
    public String getOwnerField() {
	    
	    // Database column holding the author id(s) of a context.
	    return "fd_author"; //作者对应的数据库字段名
    }

	@Override
	public String queryFdAuthorByLog(KmsLogApp kmsLogApp) throws Exception {
		IBaseService service = getLogService(kmsLogApp);
		if(service==null){
			logger.error("service is null");
			return null;	
		}
		KmsLogCommonContext target=(KmsLogCommonContext) kmsLogCommonContextService.findLogContext(kmsLogApp.getFdTargetId());
		if(target!=null){
			return target.getFdAuthor();
		}
		IBaseModel model = service.findByPrimaryKey(kmsLogApp.getFdTargetId(),null, true);
		if (model!=null && model instanceof SysDocBaseInfo) {
			SysDocBaseInfo baseInfo = (SysDocBaseInfo) model;
			String fdAuthorIds = null;
			// Starts from the creator id; a matching dictionary property then replaces it,
			// possibly with null.
			SysOrgPerson fdCreator = baseInfo.getDocCreator();
			if (fdCreator != null) {
				fdAuthorIds = fdCreator.getFdId();
			}
			SysDictModel dictModel = SysDataDict.getInstance().getModel(
					kmsLogApp.getModelName());
			if (dictModel != null) {
				List<SysDictCommonProperty> propertys = dictModel
						.getPropertyList();
				for (SysDictCommonProperty property : propertys) {
					if (property.getName().equals("docAuthor")
							|| property
							.getType()
							.equals(
							"com.selnotix.kmss.common.model.SysOrgElement")) {
						SysOrgElement sysOrgElement = (SysOrgElement) PropertyUtils
								.getProperty(model, "docAuthor");
						if (sysOrgElement != null) {
							fdAuthorIds = sysOrgElement.getFdId();
						} else {
							fdAuthorIds = null;
						}
						break;
					} else if (property.getName().equals("fdDocAuthorList")) {
						List<SysDocAuthor> list = baseInfo.getFdDocAuthorList();// 文档作者字段
						if (list == null || list.isEmpty()) {
							fdAuthorIds = null;
						} else {
							// Builds the comma-joined author id list the same way disposeAuthors
							// does.
							fdAuthorIds = "";
							String sp = "";
							for (SysDocAuthor sysDocAuthor : list) {
								fdAuthorIds += sp
										+ sysDocAuthor.getFdSysOrgElement()
												.getFdId();
								sp = ",";
							}
						}
						break;
					}
				}
			}

			return fdAuthorIds;
		} else if (model != null) {
			// Exceptions are ignored, so an unreadable property counts as null; docCreator is
			// preferred over fdCreator.
			Object docCreator = null;
			Object fdCreator = null;
			try {
				docCreator = PropertyUtils.getProperty(model, "docCreator");
			} catch (Exception e) {

			}
			try {
				fdCreator = PropertyUtils.getProperty(model, "fdCreator");
			} catch (Exception e) {

			}
			Object obj = docCreator == null ? fdCreator : docCreator;
			if (obj != null) {
				IBaseModel fdAuthor = (IBaseModel) obj;
				return fdAuthor.getFdId();
			}
		}
		return null;
	}

	@Override
	public void updateDocStatus(KmsLogApp log, String docStatus)
			throws Exception {
		// Status "50" updates only docStatus and keeps fdOriStatus, matching the rule in
		// _saveOrUpdate; any other status updates both columns.
		String hql = "update KmsLogCommonContext set docStatus = :docStatus where docMainId= :docMainId";
        if (!"50".equals(docStatus)) {
        	hql = "update KmsLogCommonContext set docStatus = :docStatus, fdOriStatus = :docStatus where docMainId= :docMainId";
        }
		Query query = kmsLogCommonContextService.getBaseDao()
				.getHibernateSession().createQuery(hql);
		query.setParameter("docStatus", docStatus);
		// Affects every context whose docMainId equals the target id.
		query.setParameter("docMainId", log.getFdTargetId());
		query.executeUpdate();
	}

	@Override
	public Map<String, String> queryDocInfo(String fdDocId, String modelName)
			throws Exception {
		// Returns an empty map when the model name is not in the dictionary, the service bean is
		// null, or the document is not found.
		Map<String, String> dataMap = new HashMap<String, String>();
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		if (dict == null) {
			return dataMap;
		}
		IBaseService service = (IBaseService) SpringBeanUtil
				.getBean(dict.getServiceBean());
		if (service != null) {
			IBaseModel model = service
					.findByPrimaryKey(fdDocId, null, true);
			if (model != null) {
				// 状态字段统一用docStatus
				String docStatus = getPropertyVal(model, "docStatus");
				if (docStatus == null) {
					docStatus = "30";
				}
				// The name comes from the stored context subject, so it is "" or null for
				// documents without a context.
				dataMap.put("fdTargetName", getFdSubject(fdDocId));
				dataMap.put("docStatus", docStatus);
			}
		}
		return dataMap;
	}
	
	@Override
	public void updateDocNullStatus() throws Exception {
		// Copies the current status into fdOriStatus for rows that lack one.
		String hql = "update KmsLogCommonContext set fdOriStatus = docStatus where fdOriStatus is null";
		Query query = kmsLogCommonContextService.getBaseDao()
				.getHibernateSession().createQuery(hql);
		query.executeUpdate();
	}
}
