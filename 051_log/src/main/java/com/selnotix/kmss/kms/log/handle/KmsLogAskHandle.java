/*
 * Keeps KmsLogAskContext records in step with the documents being logged. Both save methods load
 * the target through the service given by getLogService and copy its subject, status, creator,
 * times and category into a context. They then store it in the map held by the KmsLogContextInfo
 * passed in; saveOrUpdate also records an element with operator and author. findContext checks
 * that map before the stored contexts, so repeated logs for one target sharing a KmsLogContextInfo
 * reuse one object. The other methods read subjects, authors and document info, or bulk-update
 * status columns through HQL.
 */
package com.selnotix.kmss.kms.log.handle;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogAskContext;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.kms.log.service.IKmsLogAskContextService;
import com.selnotix.kmss.kms.log.service.IKmsLogElementService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

public class KmsLogAskHandle extends KmsLogHandleAbstract implements
        IKmsLogHandle {

    private Log logger = LogFactory.getLog(this.getClass());

    @Override
    public IBaseService getServiceImp() {
        // Returns the context service, not the service of the logged document; the document's own
        // service comes from getLogService.
        return kmsLogAskContextService;
    }
    private IKmsLogAskContextService kmsLogAskContextService = null;
    private IKmsLogElementService kmsLogElementService;

    public void setKmsLogAskContextService(
            IKmsLogAskContextService kmsLogAskContextService) {
        this.kmsLogAskContextService = kmsLogAskContextService;
    }

    public void setKmsLogElementService(
            IKmsLogElementService kmsLogElementService) {
        this.kmsLogElementService = kmsLogElementService;
    }

    @Override
    public void saveOrUpdateFromLog(KmsLogApp kmsLogApp, KmsLogContextInfo logContext)
            throws Exception {
        // Only refreshes the context; no element record is written on this path.
        this._saveOrUpdate(kmsLogApp, logContext);
    }

    @Override
    public void saveOrUpdate(KmsLogApp kmsLogApp, KmsLogContextInfo logContext)
            throws Exception {
        String fdOperator = kmsLogApp.getFdOperator();
        String fdAuthor = null;
        // Returns null when no service is found or the target is missing or not a
        // BaseCreateInfoModel; the fallback below then looks for a context held already.
        KmsLogAskContext doc = this._saveOrUpdate(kmsLogApp, logContext);
       
        if (doc == null) {
            doc = this.findContext(kmsLogApp.getFdTargetId(), logContext);
        }
        if (doc != null) {
            fdAuthor = doc.getFdCreator();
        }
        // The element is added even when no context is found, in which case the author passed is
        // null.
        kmsLogElementService.addKmsLogElement(kmsLogApp.getFdId(), fdOperator,
                fdAuthor, kmsLogApp.getFdCreateTime());
    }

    /**
     * 更新或修改
     * 
     * @param kmsLogApp
     * @param logContext
     * @return
     * @throws Exception
     */
	private KmsLogAskContext _saveOrUpdate(KmsLogApp kmsLogApp,
			KmsLogContextInfo logContext) throws Exception {
        // A null service means nothing is loaded or cached and null is returned.
        IBaseService service = this.getLogService(kmsLogApp);
        KmsLogAskContext doc = null;
        if (service != null) {  
		    IBaseModel model = service.findByPrimaryKey(kmsLogApp.getFdTargetId(), null,
		            true);

		    if (model != null && model instanceof BaseCreateInfoModel) {
		        doc = this.findContext(kmsLogApp.getFdTargetId(), logContext);
		        // fdOprateMethod must be non-null here. On a category change only the category is
		        // rewritten on the context and its posts; the other fields keep their stored
		        // values.
		        if (kmsLogApp.getFdOprateMethod().equals("updateChgCate")) {
		            this.updatePostCategory(model, doc, kmsLogApp, logContext);
		            return doc;
		        }

		        if (doc == null) {
		            doc = new KmsLogAskContext();
		        }
		        BaseCreateInfoModel docModel = (BaseCreateInfoModel) model;
		        doc.setDocMainId(docModel.getFdId());
		        // docSubject and docStatus must be non-null on the model, since toString is called
		        // on them directly.
		        doc.setDocSubject(
                        PropertyUtils.getProperty(docModel, "docSubject").toString());
		        doc.setDocCreateTime(docModel.getDocCreateTime());
		        doc.setDocStatus(
                        PropertyUtils.getProperty(docModel, "docStatus").toString());
				// The original status is set when none is recorded, or whenever the new status is
				// not "50". Example: stored "30", new "50" keeps "30"; stored "30", new "20" gives
				// "20".
				if (StringUtils.isBlank(doc.getFdOriStatus())
						|| !"50".equals(doc.getDocStatus())) {
					doc.setFdOriStatus(doc.getDocStatus());
				}
		        SysOrgPerson docCreator = docModel.getDocCreator();
		        if (docCreator != null) {
		        	doc.setFdCreator(docCreator.getFdId());
		        	doc.setFdCreatorName(docCreator.getFdName());
		        } else {
		        	// A missing creator is logged and the context keeps any creator it already
		        	// had.
		        	logger.error("docCreator is null, docModel: "+docModel.getFdId());
		        }
		        doc.setFdLastModifiedTime(
                        (Date) PropertyUtils.getProperty(docModel, "fdLastModifiedTime"));

		        // The category is recomputed on every update, not only on a category change.
		        doc.setFdCategory(this.getCategory(model, logContext,
		                kmsLogApp.getModuleKey()));
		        doc.setModuleKey(kmsLogApp.getModuleKey());
		        doc.setDocModelName(kmsLogApp.getModelName());
		        // Keyed by document id so later calls for the same target with this
		        // KmsLogContextInfo find this object before the stored contexts.
		        logContext.getLogContextAsk().put(doc.getDocMainId(), doc);
		    }
        }
        return doc;
    }

    /**
     * The new category is also applied to every post in fdKmsAskPostList. For posts, the context
     * is looked up as in findContext, with the batch cache tried before the stored context.
     */
    private void updatePostCategory(IBaseModel model, KmsLogAskContext doc,
            KmsLogApp kmsLogApp, KmsLogContextInfo logContext) throws Exception {
        if (doc == null && logContext.getLogContextAsk()
                .containsKey(kmsLogApp.getFdTargetId())) {
            doc = logContext.getLogContextAsk()
                    .get(kmsLogApp.getFdTargetId());
        }
        if (doc == null) {
            return;
        }
        KmsLogContextCategory kmsLogContextCategory = this.getCategory(model,
                logContext, kmsLogApp.getModuleKey());
        doc.setFdCategory(kmsLogContextCategory);
        logContext.getLogContextAsk().put(doc.getDocMainId(), doc);

        // The model must expose a non-null fdKmsAskPostList property, since size is called on it
        // without a check.
        List postList = (List) PropertyUtils.getProperty(model, "fdKmsAskPostList");

        IBaseModel postModel = null;
        String fdModelId = "";
        for (int i = 0; i < postList.size(); i++) {
            postModel = (IBaseModel) postList.get(i);
            fdModelId = PropertyUtils.getProperty(postModel, "fdId").toString();
            // Posts that have no context, either in the map or stored, are skipped; no new context
            // is created for them.
            doc = this.findContext(fdModelId, logContext);
            if (doc != null) {
                doc.setFdCategory(kmsLogContextCategory);
                logContext.getLogContextAsk().put(doc.getDocMainId(), doc);
            }
        }
    }

    private KmsLogAskContext findContext(String targetId,
            KmsLogContextInfo logContextInfo) throws Exception {
        // The map passed in takes precedence over the stored record, so unsaved changes made
        // earlier with this KmsLogContextInfo are seen.
        if (logContextInfo.getLogContextAsk().containsKey(targetId)) {
            return logContextInfo.getLogContextAsk()
                    .get(targetId);
        }
        KmsLogAskContext target = (KmsLogAskContext) kmsLogAskContextService
                .findLogContext(targetId);
        if (target != null) {
            return target;
        }
        return null;
    }

    @Override
    protected int getLogType() {
        return 4;
    }

    @Override
    public String getFdSubject(String fdTargetId) throws Exception {
        // Returns an empty string, not null, when no stored context exists; the map in
        // KmsLogContextInfo is not consulted.
        String fdSubject = "";
        KmsLogAskContext target = (KmsLogAskContext) kmsLogAskContextService
                .findLogContext(fdTargetId);
        if (target != null) {
            fdSubject = target.getDocSubject();
        }
        return fdSubject;
    }

    @Override
    public String queryFdAuthorByLog(KmsLogApp kmsLogApp) throws Exception {
        // The live document is preferred; the stored context's creator is used only when the
        // document is missing or not a BaseCreateInfoModel.
        IBaseService service = this.getLogService(kmsLogApp);
        if (service == null) {
        	logger.error("service is null");
            return null;
        }
        IBaseModel model = service.findByPrimaryKey(kmsLogApp.getFdTargetId(), null,
                true);
        if (model == null || !(model instanceof BaseCreateInfoModel)) {
            KmsLogAskContext target = (KmsLogAskContext) kmsLogAskContextService
                    .findLogContext(kmsLogApp.getFdTargetId());
            if (target != null) {
                return target.getFdCreator();
            }
        } else {
            BaseCreateInfoModel docModel = (BaseCreateInfoModel) model;
            SysOrgPerson docCreator = docModel.getDocCreator();
            // If the live document has no creator, null is returned without falling back to the
            // stored context.
            if (docCreator != null) {
                return docCreator.getFdId();
            }
        }
        return null;
    }

    @Override
    public void updateDocStatus(KmsLogApp log, String docStatus) throws Exception {
        // Status "50" updates only docStatus and leaves fdOriStatus as it was, matching the rule
        // in _saveOrUpdate; any other status writes both columns.
        String hql = "update KmsLogAskContext set docStatus = :docStatus where docMainId= :docMainId";
		if (!"50".equals(docStatus)){
			hql = "update KmsLogAskContext set docStatus = :docStatus, fdOriStatus = :docStatus where docMainId= :docMainId";
		}
        Query query = kmsLogAskContextService.getBaseDao().getHibernateSession().createQuery(hql);
        query.setParameter("docStatus", docStatus);
        query.setParameter("docMainId", log.getFdTargetId());
        query.executeUpdate();
    }

	@Override
	public Map<String, String> queryDocInfo(String fdDocId, String modelName)
			throws Exception {
		Map<String, String> dataMap = new HashMap<String, String>();
		// An unknown model name yields an empty map; a found document fills the keys fdTargetName
		// and docStatus.
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		if (dict == null) {
			return dataMap;
		}
		// The service is looked up by the bean name held in the data dictionary, not through
		// getLogService.
		IBaseService service = (IBaseService) SpringBeanUtil.getBean(dict
				.getServiceBean());

		if (service != null) {
			IBaseModel model = service.findByPrimaryKey(fdDocId, null, true);

			if (model != null && model instanceof BaseCreateInfoModel) {
				BaseCreateInfoModel docModel = (BaseCreateInfoModel) model;
				dataMap.put("fdTargetName", PropertyUtils.getProperty(docModel,
						"docSubject").toString());
				dataMap.put("docStatus", PropertyUtils.getProperty(docModel,
						"docStatus").toString());
			}
		}
		return dataMap;
	}

	@Override
	public void updateDocNullStatus() throws Exception {
		// Backfills fdOriStatus from docStatus on rows that never had it set, so the rule in
		// updateDocStatus has a value to keep.
		String hql = "update KmsLogAskContext set fdOriStatus = docStatus where fdOriStatus is null";

        Query query = kmsLogAskContextService.getBaseDao().getHibernateSession().createQuery(hql);
        query.executeUpdate();

	}
}
