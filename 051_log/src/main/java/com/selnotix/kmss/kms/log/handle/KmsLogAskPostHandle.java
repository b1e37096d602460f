/*
 * Turns Q&A log entries into KmsLogAskContext objects and caches them in the run's
 * KmsLogContextInfo. _saveOrUpdate loads the target through the service that getLogService picks
 * for the log. A target with creation info is handled as a reply. Any other target is handled as a
 * like, whose fields come from the liked post. saveOrUpdate also adds an element record naming the
 * operator and the context's creator. The remaining methods read the stored context or the live
 * record, or run bulk HQL updates on the context table.
 */
package com.selnotix.kmss.kms.log.handle;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogAskContext;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.kms.log.service.IKmsLogAskContextService;
import com.selnotix.kmss.kms.log.service.IKmsLogContextCategoryService;
import com.selnotix.kmss.kms.log.service.IKmsLogElementService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

/**
 * 问答日志
 * 
 */
public class KmsLogAskPostHandle extends KmsLogHandleAbstract implements IKmsLogHandle {

	/**
	 * Used only by queryFdAuthorByLog, when no service can be found for the log.
	 */
	private Log logger = LogFactory.getLog(getClass());

	/**
	 * Used by getCategory to load a category that the run's cache does not hold.
	 */
	private IKmsLogContextCategoryService kmsLogContextCategoryService = null;

	@Override
	public void setKmsLogContextCategoryService(
			IKmsLogContextCategoryService kmsLogContextCategoryService) {
		this.kmsLogContextCategoryService = kmsLogContextCategoryService;
	}

	@Override
    public IBaseService getServiceImp() {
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

	/**
	 * Only builds and caches the context, with no element record, unlike saveOrUpdate.
	 */
	@Override
    public void saveOrUpdateFromLog(KmsLogApp kmsLogApp, KmsLogContextInfo logContext)
			throws Exception {
		_saveOrUpdate(kmsLogApp, logContext);
	}

	/**
	 * When the live target cannot be loaded, the cached or stored context still supplies the
	 * author. If neither exists, the element is added with a null author.
	 */
	@Override
    public void saveOrUpdate(KmsLogApp kmsLogApp, KmsLogContextInfo logContext)
			throws Exception {

		String fdOperator = kmsLogApp.getFdOperator();
		String fdAuthor = null;
		KmsLogAskContext doc = _saveOrUpdate(kmsLogApp, logContext);
		if (doc == null) {
			doc = findContext(kmsLogApp.getFdTargetId(), logContext);
		}
		if (doc != null) {
			fdAuthor = doc.getFdCreator();
		}
		kmsLogElementService.addKmsLogElement(kmsLogApp.getFdId(), fdOperator,
				fdAuthor, kmsLogApp.getFdCreateTime());
	}

	/**
	 * Returns null, and caches nothing, when no service resolves or the target is missing.
	 * Otherwise the context is cached under the target's fdId, so later findContext calls in the
	 * same run return this object.
	 */
	public KmsLogAskContext _saveOrUpdate(KmsLogApp kmsLogApp,
			KmsLogContextInfo logContext)
			throws Exception {
		KmsLogAskContext doc = null;
		// 获取kmsAskPostService
		IBaseService service = getLogService(kmsLogApp);
		if (service == null) {
			return doc;
		}
		IBaseModel model = service.findByPrimaryKey(kmsLogApp.getFdTargetId(),
				null, true);
		if (model == null) {
			return doc;
		}
		// 回复记录带创建信息，否则按点赞记录处理
		if (model instanceof BaseCreateInfoModel) {
			// Reusing a cached or stored context means a repeated reply log refreshes one object
			// instead of creating a second.
			doc = findContext(kmsLogApp.getFdTargetId(), logContext);
			if (doc == null) {
				doc = new KmsLogAskContext();
			}
			BaseCreateInfoModel docModel = (BaseCreateInfoModel) model;
			doc.setDocMainId(docModel.getFdId());// docMainId
			// The subject is the parent topic's docSubject, so the reply must have a topic whose
			// subject is not null.
			doc.setDocSubject(PropertyUtils.getProperty(
					PropertyUtils.getProperty(docModel, "fdKmsAskTopic"),
					"docSubject").toString());// 文档标题
			doc.setDocCreateTime(docModel.getDocCreateTime());// 创建时间
			// The property is compared by its text: a value printing as "true" gives "1", anything
			// else gives "0".
			doc.setDocStatus(PropertyUtils.getProperty(docModel, "fdIsBest")
					.toString().equals("true") ? "1" : "0");// 最佳答案
			// fdOriStatus starts equal to docStatus; updateDocStatus later leaves it unchanged
			// when the status is "50".
			doc.setFdOriStatus(doc.getDocStatus());
			doc.setFdCreator(PropertyUtils.getProperty(
					(IBaseModel) PropertyUtils.getProperty(docModel,
							"fdPoster"), "fdId").toString());
			doc.setFdCreatorName(PropertyUtils.getProperty(
					(IBaseModel) PropertyUtils.getProperty(docModel,
							"fdPoster"), "fdName").toString());
			doc.setFdLastModifiedTime((Date) PropertyUtils.getProperty(docModel,
					"fdPostTime"));
			// This overwrites the docCreateTime set from the model above, so the post time is what
			// remains.
			doc.setDocCreateTime((Date) PropertyUtils.getProperty(docModel,
					"fdPostTime"));
			// The category is reached through the reply's own fdKmsAskTopic.
			doc.setFdCategory(getCategory(model, kmsLogApp, logContext));
			doc.setModuleKey(kmsLogApp.getModuleKey());
			doc.setDocModelName(kmsLogApp.getModelName());
			// For replies fdAskId holds the topic id; the like branch stores the post id instead.
			doc.setFdAskId(((IBaseModel) PropertyUtils.getProperty(docModel,
					"fdKmsAskTopic")).getFdId());
			logContext.getLogContextAsk().put(doc.getDocMainId(), doc);
		} else {
			// A like always starts a fresh context, with no lookup, and it replaces any cached
			// entry for the same id at the put below.
			doc = new KmsLogAskContext();
			BaseModel docModel = (BaseModel) model;
			doc.setDocMainId(docModel.getFdId());// docMainId
			doc.setDocCreateTime((Date) PropertyUtils.getProperty(docModel,
					"fdAgreeTime"));// 创建时间设置为支持时间
			doc.setDocStatus("1");
			doc.setFdOriStatus(doc.getDocStatus());
			BaseModel post = (BaseModel) PropertyUtils.getProperty(docModel,
					"fdKmsAskPost");
			// The creator is the poster of the liked post, so the subject reads as that poster's
			// name followed by the like text.
			SysOrgElement creator = (SysOrgElement) PropertyUtils.getProperty(
					post, "fdPoster");
			doc.setFdCreator(creator.getFdId());
			doc.setFdCreatorName(creator.getFdName());
			doc.setDocSubject(creator.getFdName() + "点了赞");// 文档标题
			doc.setFdLastModifiedTime((Date) PropertyUtils.getProperty(docModel,
					"fdAgreeTime"));
			doc.setDocCreateTime((Date) PropertyUtils.getProperty(docModel,
					"fdAgreeTime"));
			// The category is resolved from the liked post, following post to topic to category.
			doc.setFdCategory(getCategory(post, kmsLogApp, logContext));
			doc.setModuleKey(kmsLogApp.getModuleKey());
			doc.setDocModelName(kmsLogApp.getModelName());
			doc.setFdAskId(((IBaseModel) PropertyUtils.getProperty(docModel,
					"fdKmsAskPost")).getFdId());
			logContext.getLogContextAsk().put(doc.getDocMainId(), doc);
		}
		return doc;
	}

	/**
	 * Walks the model's fdKmsAskTopic to its fdKmsAskCategory. It checks the run's category cache
	 * by that id first, then loads the stored context category. It returns null when neither has
	 * it.
	 */
	private KmsLogContextCategory getCategory(IBaseModel model,
			KmsLogApp kmsLogApp, KmsLogContextInfo context) throws Exception {
		IBaseModel baseModel = (IBaseModel) PropertyUtils.getProperty(model,
				"fdKmsAskTopic");
		IBaseModel cateModel = (IBaseModel) PropertyUtils.getProperty(
				baseModel, "fdKmsAskCategory");
		KmsLogContextCategory logCategory = context.getLogContextCategory()
				.get(cateModel.getFdId());
		if (logCategory == null) {
			logCategory = (KmsLogContextCategory)kmsLogContextCategoryService
					.findByPrimaryKey(cateModel.getFdId(), null, true);
		}
		return logCategory;
	}

	/**
	 * The run's cache wins over the stored record, so changes made earlier in the same run are
	 * seen. The result is null when neither holds the id.
	 */
	private KmsLogAskContext findContext(String targetId,
			KmsLogContextInfo logContextInfo) throws Exception {
		if (logContextInfo.getLogContextAsk().containsKey(targetId)) {
			return logContextInfo.getLogContextAsk().get(targetId);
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
		return 7;
	}

	/**
	 * Reads only the stored context, not the run's cache. It returns an empty string when there is
	 * none.
	 */
	@Override
    public String getFdSubject(String fdTargetId) throws Exception {
		// 返回标题
		String fdSubject = "";
		KmsLogAskContext target = (KmsLogAskContext) kmsLogAskContextService
				.findLogContext(fdTargetId);
		if (target != null) {
			fdSubject = target.getDocSubject();
		}
		return fdSubject;
	}

	/*
	 * 根据日志找到创建者，仅当日志不存在时，才从辅助表找创建者
	 */
	@Override
    public String queryFdAuthorByLog(KmsLogApp kmsLogApp) throws Exception {
		// A live record with a null fdPoster returns null without falling back to the stored
		// context. The fallback is used only when the live record itself is gone.
		IBaseService service = getLogService(kmsLogApp);
		if (service == null) {
			logger.error("service is null");
			return null;
		}
		IBaseModel model = service.findByPrimaryKey(kmsLogApp.getFdTargetId(),
				null, true);
		if (model != null) {
			Object obj = PropertyUtils.getProperty(model, "fdPoster");
			if (obj != null) {
				IBaseModel fdAuthor = (IBaseModel) obj;
				return fdAuthor.getFdId();
			}
			return null;
		} else {
			KmsLogAskContext target = (KmsLogAskContext) kmsLogAskContextService
					.findLogContext(kmsLogApp.getFdTargetId());
			if (target != null) {
				return target.getFdCreator();
			}
			return null;
		}
	}

	@Override
    public void updateDocStatus(KmsLogApp log, String docStatus)
			throws Exception {
		// For "50" only docStatus changes, so fdOriStatus keeps the last other status. For
		// example, "30" then "50" leaves fdOriStatus at "30".
		String hql = "update KmsLogAskContext set docStatus = :docStatus where docMainId= :docMainId";
		if (!"50".equals(docStatus)) {
			hql = "update KmsLogAskContext set docStatus = :docStatus, fdOriStatus = :docStatus where docMainId= :docMainId";
		}
		// A bulk HQL update on the session does not change KmsLogAskContext objects already held
		// in a KmsLogContextInfo cache.
		Query query = kmsLogAskContextService.getBaseDao().getHibernateSession()
				.createQuery(hql);
		query.setParameter("docStatus", docStatus);
		query.setParameter("docMainId", log.getFdTargetId());
		query.executeUpdate();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, String> queryDocInfo(String fdDocId, String modelName)
			throws Exception {
		// The service bean is found through the data dictionary entry for modelName. An unknown
		// model, a missing service or a missing record gives an empty map.
		Map<String, String> dataMap = new HashMap<String, String>();
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		if (dict == null) {
			return dataMap;
		}
		IBaseService service = (IBaseService) SpringBeanUtil
				.getBean(dict.getServiceBean());
		if (service != null) {
			IBaseModel model = service.findByPrimaryKey(fdDocId, null, true);
			if (model == null) {
				return dataMap;
			}
			// Same reply/like split as _saveOrUpdate. A like's fdTargetName is just the poster's
			// name, without the suffix used in docSubject.
			if (model instanceof BaseCreateInfoModel) {
				BaseCreateInfoModel docModel = (BaseCreateInfoModel) model;
				dataMap.put(
						"fdTargetName",
						PropertyUtils
								.getProperty(
										PropertyUtils.getProperty(docModel,
												"fdKmsAskTopic"), "docSubject")
								.toString());
				dataMap.put(
						"docStatus",
						PropertyUtils.getProperty(docModel, "fdIsBest")
								.toString().equals("true") ? "1" : "0");
			} else {
				BaseModel docModel = (BaseModel) model;
				BaseModel post = (BaseModel) PropertyUtils.getProperty(
						docModel, "fdKmsAskPost");
				SysOrgElement creator = (SysOrgElement) PropertyUtils
						.getProperty(post, "fdPoster");
				dataMap.put("fdTargetName", creator.getFdName());
				dataMap.put("docStatus", "1");
			}
		}
		return dataMap;
	}

	@Override
    public void updateDocNullStatus() throws Exception {
		// Backfills fdOriStatus from docStatus on every row where it is still null.
		String hql = "update KmsLogAskContext set fdOriStatus = docStatus where fdOriStatus is null";
		Query query = kmsLogAskContextService.getBaseDao().getHibernateSession()
				.createQuery(hql);
		query.executeUpdate();
	}

}
