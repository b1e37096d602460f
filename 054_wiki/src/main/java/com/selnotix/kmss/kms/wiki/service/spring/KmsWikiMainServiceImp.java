/*
 * Manages wiki entries as chains of versions that share fdFirstId, with fdLastEdition marking each
 * row's role in the chain: 0 draft, 4 in workflow, 2 current published, 1 history, 5 discarded.
 * add and addVersion turn a form into a model, flatten the catalog sections into docContent, save
 * the main row and then its catalog rows; update writes the row again and prunes catalog rows that
 * are gone. Workflow events promote a finished version to 2 and demote its parent to 1. They also
 * repoint the parent's reads, recommendations and evaluations to the new id, and clear the
 * subject's edit lock. Delete and recycle first check every version in the chain for unfinished
 * work and the lock, and log to the recycle bin. Further helpers handle tags, extended properties
 * set from name/value pairs, category changes, unlock paging and category statistics.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.common.service.IKmsCommonDocErrorCorrectionService;
import com.selnotix.kmss.kms.common.service.IKmsCommonRecycleLogService;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeBaseService;
import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeCategoryService;
import com.selnotix.kmss.kms.wiki.constant.KmsWikiConstant;
import com.selnotix.kmss.kms.wiki.dao.IKmsWikiMainDao;
import com.selnotix.kmss.kms.wiki.forms.KmsWikiCatelogForm;
import com.selnotix.kmss.kms.wiki.forms.KmsWikiMainForm;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCatelog;
import com.selnotix.kmss.kms.wiki.model.KmsWikiLock;
import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiCatelogService;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiEvaluationService;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiLockService;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiMainService;
import com.selnotix.kmss.kms.wiki.util.KmsWikiUtil;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.io.EncryptionInputStream;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.introduce.service.ISysIntroduceMainService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyTree;
import com.selnotix.kmss.sys.property.service.ISysPropertyReferenceService;
import com.selnotix.kmss.sys.property.service.ISysPropertyTreeService;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.sys.simplecategory.service.ICateChgExtend;
import com.selnotix.kmss.sys.tag.model.SysTagMain;
import com.selnotix.kmss.sys.tag.model.SysTagMainRelation;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.service.ISysTagMainRelationService;
import com.selnotix.kmss.sys.tag.service.ISysTagMainService;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowDiscard;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowRefuse;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.FlushMode;
import org.hibernate.Query;
import org.hibernate.engine.jdbc.BlobProxy;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Registered as a raw ApplicationListener, so it is handed every application event and filters
 * them itself in onApplicationEvent by source type and event class.
 */
public class KmsWikiMainServiceImp extends ExtendDataServiceImp
		implements IKmsWikiMainService,IKmsKnowledgeBaseService,KmsWikiConstant, ICateChgExtend, ApplicationListener {

	/**
	 * Request-attribute key where add and addVersion look for an already prepared model before
	 * falling back to the inherited initModelSetting.
	 */
	private static final String MAIN_MODEL_CACHE = "EXTENDDATASERVICE_MAIN_MODEL_CACHE";

	private IKmsWikiCatelogService kmsWikiCatelogService;

	private ISysPropertyReferenceService sysPropertyReferenceService;

	private ISysPropertyTreeService sysPropertyTreeService;

	private ISysTagMainService sysTagMainService;

	private ISysTagTagsService sysTagTagsService;

	private ISysTagMainRelationService sysTagMainRelationService;

	private IKmsCommonRecycleLogService kmsCommonRecycleLogService;

	/**
	 * Used only by delete, to send the deletion notice after the rows are removed.
	 */
	private KmsWikiNotifyService kmsWikiNotifyService;

	private IKmsKnowledgeCategoryService kmsKnowledgeCategoryService;

	/**
	 * Locks are looked up by docSubject rather than by entry id, so all versions of a chain with
	 * the same subject share one lock row.
	 */
	private IKmsWikiLockService kmsWikiLockService;

	/**
	 * update deletes the evaluations whose ids arrive in the comma-separated request parameter
	 * wikiEvaIds.
	 */
	private IKmsWikiEvaluationService kmsWikiEvaluationService;

	/**
	 * addVersion passes the new version's id and its parent's id to this service so correction
	 * records are associated with the new version.
	 */
	protected IKmsCommonDocErrorCorrectionService kmsCommonDocErrorCorrectionService;

	public void setKmsCommonRecycleLogService(IKmsCommonRecycleLogService kmsCommonRecycleLogService) {
		this.kmsCommonRecycleLogService = kmsCommonRecycleLogService;
	}

	public void setKmsWikiCatelogService(IKmsWikiCatelogService kmsWikiCatelogService) {
		this.kmsWikiCatelogService = kmsWikiCatelogService;
	}

	public void setKmsWikiNotifyService(KmsWikiNotifyService kmsWikiNotifyService) {
		this.kmsWikiNotifyService = kmsWikiNotifyService;
	}

	/**
	 * Static setter, so replacing the logger affects every instance of this service.
	 */
	public static void setLogger(Log logger) {
		KmsWikiMainServiceImp.logger = logger;
	}

	public void setKmsKnowledgeCategoryService(
			IKmsKnowledgeCategoryService kmsKnowledgeCategoryService) {
		this.kmsKnowledgeCategoryService = kmsKnowledgeCategoryService;
	}

	public void setKmsWikiLockService(IKmsWikiLockService kmsWikiLockService) {
	    this.kmsWikiLockService = kmsWikiLockService;
    }

	public void setKmsWikiEvaluationService(IKmsWikiEvaluationService kmsWikiEvaluationService) {
		this.kmsWikiEvaluationService = kmsWikiEvaluationService;
	}
    public void setKmsCommonDocErrorCorrectionService(
            IKmsCommonDocErrorCorrectionService kmsCommonDocErrorCorrectionService) {
        this.kmsCommonDocErrorCorrectionService = kmsCommonDocErrorCorrectionService;
    }

	/**
	 * Used by onApplicationEvent to log a failure before rethrowing it unchecked.
	 */
	private static Log logger = LogFactory.getLog(KmsWikiMainServiceImp.class);

	private ISysAttMainCoreInnerService sysAttMainService;

	private ISysIntroduceMainService sysIntroduceMainService;

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selnotix.kmss.kms.wiki.service.IKmsWikiMainService#getEdition(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public KmsWikiMain getEdition(String id, String version) throws Exception {
		// Returns null at once when either argument is empty; id must be the first version's id,
		// because the query matches fdFirstId, not fdId.
		if (StringUtil.isNull(id) || StringUtil.isNull(version)) {// 条件缺失
			return null;
		}
		// id是首版本ID
		String whereBlock = "kmsWikiMain.fdFirstId=:fdFirstId and ";
		// Selectors map to edition markers: "draft" gives 0, "last" gives 2, "temp" gives 4;
		// anything else is read as a version number.
		if ("draft".equals(version)) {
			whereBlock += "kmsWikiMain.fdLastEdition=0";
		} else if ("last".equals(version)) {
			whereBlock += "kmsWikiMain.fdLastEdition=2";
		} else if ("temp".equals(version)) {
			whereBlock += "kmsWikiMain.fdLastEdition=4";
		} else {// 通过版本号查询
			// Parsing through Integer before concatenating means only a number reaches the HQL; a
			// non-numeric selector such as "abc" throws NumberFormatException here. For "3" the
			// clause becomes "kmsWikiMain.fdFirstId=:fdFirstId and kmsWikiMain.fdVersion=3".
			whereBlock += "kmsWikiMain.fdVersion=" + new Integer(version);
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdFirstId", id);
		List editionList = this.findList(hqlInfo);
		if (editionList == null || editionList.isEmpty()) {
			return null;
		}
		// Only the first matching row is returned; if several rows match, the list order from
		// findList decides which one.
		return (KmsWikiMain) editionList.get(0);
	}

	@Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {

		// A model prepared earlier in the same request is reused; otherwise the inherited
		// initModelSetting builds one, which here goes through initBizModelSetting and needs
		// fdCategoryId.
		IBaseModel model = (IBaseModel) requestContext
				.getAttribute(MAIN_MODEL_CACHE);
		if (model == null) {
			model = initModelSetting(requestContext);
		}
		KmsWikiMain mainModel = (KmsWikiMain) convertFormToModel(form, model,
				requestContext);
		if (mainModel == null) {
			// A form that cannot be converted aborts the save before anything is written.
			throw new NoRecordException();
		}
		KmsWikiMainForm mainForm = (KmsWikiMainForm) form;

		// 设置文档状态
		boolean saveAsDraft = "10".equals(mainForm.getDocStatus());
		// A brand-new entry is the first version of its own chain, so its fdFirstId is its own id;
		// later versions copy this value from their parent.
		mainModel.setFdFirstId(mainModel.getFdId());
		// Form status "10" saves a draft (edition 0); any other status marks the row as in
		// workflow (4), which the Event_SysFlowFinish handler later turns into 2.
		mainModel.setFdLastEdition(saveAsDraft ? 0
				: 4);

		// 创建人
		mainModel.setDocCreator(UserUtil.getUser());

		// 保存目录
		List<KmsWikiCatelogForm> list = mainForm.getFdCatelogList();
		// Each section contributes its name followed directly by its content, with no separator:
		// sections ("Intro","a") and ("Use","b") give "IntroaUseb". An empty section list leaves
		// docContent as "".
		String docContent = "";
		for (KmsWikiCatelogForm kmsWikiCatelogForm : list) {
			String catalogContent = kmsWikiCatelogForm.getFdName()
					+ kmsWikiCatelogForm.getDocContent();
			docContent += catalogContent;
		}
		mainModel.setDocContent(docContent);
		// Extended field data is written into the model before super.add, so it is stored together
		// with the main row.
		mainModel.getExtendDataModelInfo().saveModelData();
		String opt = super.add(mainModel);
		// The catalog rows are added after the main row because each one is linked to it through
		// setFdMain in addWikiCateglogs.
		this.addWikiCateglogs(mainModel.getFdCatelogList(), mainModel);
		return opt;
	}

	@Override
	public String addVersion(IExtendForm form, RequestContext requestContext)
			throws Exception {

		IBaseModel model = (IBaseModel) requestContext
				.getAttribute(MAIN_MODEL_CACHE);
		if (model == null) {
			model = initModelSetting(requestContext);
		}
		KmsWikiMain mainModel = (KmsWikiMain) convertFormToModel(form, model,
				requestContext);
		if (mainModel == null) {
			throw new NoRecordException();
		}
		KmsWikiMainForm mainForm = (KmsWikiMainForm) form;

		// 设置文档状态
		boolean saveAsDraft = "10".equals(mainForm.getDocStatus());

		// The new version's parent comes from the form's fdParentId, and only a parent that is the
		// current published edition (2) may receive a new version; any other edition raises
		// kms-wiki:kmsWikiMain.error.createVersion.
		KmsWikiMain parentVersionModel = (KmsWikiMain) findByPrimaryKey(mainForm.getFdParentId());

		// 验证父版信息
		if (parentVersionModel.getFdLastEdition().intValue() != 2) {
			throw new KmssRuntimeException(new KmssMessage(
					"kms-wiki:kmsWikiMain.error.createVersion"));
		}

		// 拷贝父版的值
		mainModel.setDocIntrCount(parentVersionModel.getDocIntrCount());//推荐数目
		// Recommend, evaluation and read counts carry over from the parent so the new version does
		// not start at zero; a null evaluation count on the parent becomes 0.
		mainModel.setDocEvalCount(parentVersionModel.getDocEvalCount() != null?parentVersionModel.getDocEvalCount().intValue() :0);//评价
		//复制纠错
        kmsCommonDocErrorCorrectionService.update(mainModel.getFdId(), parentVersionModel.getFdId(),"com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc");
		mainModel.setDocReadCount(parentVersionModel.getDocReadCount());//查阅数
		mainModel.getExtendDataModelInfo().getModelData();//        扩展字段
		// Every version in a chain keeps the first version's id, which getEdition,
		// getDocEditionCount, updateCategory and getWikiEditDetails all query on.
		mainModel.setFdFirstId(parentVersionModel.getFdFirstId());//首版ID：对非草稿版，设置为首版版本的ID

		// Same rule as in add: form status "10" keeps the version as draft 0, otherwise it enters
		// workflow as 4.
		mainModel.setFdLastEdition(saveAsDraft ? 0
				: 4);//是否最新版
		// The chain keeps its original creation time, while the creator field records the current
		// user as the author of this version; getWikiEditDetails counts those per-version
		// creators.
		mainModel.setDocCreateTime(parentVersionModel.getDocCreateTime());//创建时间
		mainModel.setDocAlterTime(new Date());//修改时间
		mainModel.setDocCreator(UserUtil.getUser());//修改者

		// 保存目录

		List<KmsWikiCatelogForm> list = mainForm.getFdCatelogList();
		// Sections are flattened into docContent exactly as in add.
		String docContent = "";
		for (KmsWikiCatelogForm kmsWikiCatelogForm : list) {
			String catalogContent = kmsWikiCatelogForm.getFdName()
					+ kmsWikiCatelogForm.getDocContent();
			docContent += catalogContent;
		}
		mainModel.setDocContent(docContent);
		mainModel.getExtendDataModelInfo().saveModelData();
		String opt = super.add(mainModel);
		this.addWikiCateglogs(mainModel.getFdCatelogList(), mainModel);
		return opt;

	}

	@SuppressWarnings("unchecked")
	@Override
	public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		// After the main row is written, the catalog rows are reconciled: each catalog in the
		// model is updated, and stored catalogs that the model no longer contains are deleted.
		KmsWikiMain mainModel = (KmsWikiMain) convertFormToModel(form, null,
				requestContext);
		if (mainModel == null) {
			throw new NoRecordException();
		}
		mainModel.setDocAlterTime(new Date());
		super.update(mainModel);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsWikiCatelog.fdMain.fdId = :fdWikiId");
		hqlInfo.setParameter("fdWikiId", mainModel.getFdId());
		hqlInfo.setSelectBlock("kmsWikiCatelog.fdId");
		StringBuffer sb = new StringBuffer();
		for(KmsWikiCatelog catelog : mainModel.getFdCatelogList()){
			kmsWikiCatelogService.update(catelog);
			sb.append(catelog.getFdId());
		}
		// The select block asks for fdId only, so the list holds id strings rather than catalog
		// objects.
		List<String> catelogIdList = kmsWikiCatelogService.findList(hqlInfo);
		for(String catelogId : catelogIdList){
			if(sb.indexOf(catelogId) == -1){
				kmsWikiCatelogService.delete(catelogId);
			}
		}
		// wikiEvaIds is a comma-separated id list, for example "e1,e2", and every listed
		// evaluation is deleted; an empty parameter deletes nothing.
		String wikiEvaIds = requestContext.getParameter("wikiEvaIds");
		if (StringUtil.isNotNull(wikiEvaIds)) {
			String[] evaIds = wikiEvaIds.split(",");
			kmsWikiEvaluationService.delete(evaIds);
		}
	}

	@Override
	public IBaseModel findByPrimaryKey(String id) throws Exception {
		// Each lookup through this method also attaches the entry's catalog sections in fdOrder
		// order; updateUnlock calls super.findByPrimaryKey to skip that extra query.
		KmsWikiMain main = (KmsWikiMain) super.findByPrimaryKey(id);
		main.setFdCatelogList(this.getWikiCatelogs(id));
		return main;
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// The subject is read up front because it is the key for removing the lock once the rows
		// are deleted.
		KmsWikiMain mainModel = (KmsWikiMain) modelObj;
		String docSubject = mainModel.getDocSubject();
		List<KmsWikiMain> allList = null;
		// A status whose first character is '3' or higher (for example "30" or "50") makes the
		// whole chain the unit of deletion. If any version in it is still in status "10", "11" or
		// "20", the delete is refused with the hasNew message.
		if (StringUtil.isNotNull(mainModel.getDocStatus())
				&& mainModel.getDocStatus().charAt(0) >= '3') {
			allList = KmsWikiUtil.getAllVersionByFirstId(mainModel
					.getFdFirstId());
			for (KmsWikiMain kmsWikiMain : allList) {
				// 存在未发布的版本时不允许删除
				String docStatus = kmsWikiMain.getDocStatus();
				if (docStatus.equals("20")
						|| "11".equals(docStatus)
						|| "10".equals(docStatus)) {
					throw new KmssRuntimeException(new KmssMessage(
							"kms-wiki:kmsWikiMain.error.deleteVersion.hasNew"));
				}
			}
		}
		// 词条正在完善中时不允许删除
		if (KmsWikiUtil.isPerfecting(mainModel)) {
			// The lock check runs only after the version scan, and applies to single-row deletes
			// as well.
			throw new KmssRuntimeException(new KmssMessage(
					"kms-wiki:kmsWikiMain.error.deleteVersion.lock"));
		}
		// Each version's catalog rows are deleted before the version row itself; for a status
		// below '3' only this one row and its catalogs are removed.
		if (StringUtil.isNotNull(mainModel.getDocStatus())
				&& mainModel.getDocStatus().charAt(0) >= '3') {
			for (KmsWikiMain kmsWikiMain : allList) {
				for(KmsWikiCatelog catelog : this.getWikiCatelogs(kmsWikiMain.getFdId())){
					kmsWikiCatelogService.delete(catelog);
				}
				super.delete(kmsWikiMain);
			}
		} else {
			for(KmsWikiCatelog catelog : this.getWikiCatelogs(mainModel.getFdId())){
				kmsWikiCatelogService.delete(catelog);
			}
			super.delete(mainModel);
		}
		// The notice is sent with the in-memory model after its rows are gone; a recycle-bin log
		// entry follows only for status "50" or "30", and the subject's lock row is removed last.
		kmsWikiNotifyService.sendNotifyDelMain(mainModel);
		//保存回收站日志信息
		if("50".equals(mainModel.getDocStatus()) ||
				"30".equals(mainModel.getDocStatus())){
			kmsCommonRecycleLogService.addLog(mainModel, "delete");
		}

		//删除完成之后，删除该词条的锁
		this.deleteLockWiki(docSubject);
	}

	/**
	 * Finds lock rows by exact subject and deletes only the first one; an empty result leaves
	 * nothing to do.
	 */
	private void deleteLockWiki(String docSubject) throws Exception{
		List<KmsWikiLock> lockList = new ArrayList<KmsWikiLock>();
		HQLInfo lockHql = new HQLInfo();
		lockHql.setWhereBlock("kmsWikiLock.docSubject = :docSubject");
		lockHql.setParameter("docSubject", docSubject);
		lockList = kmsWikiLockService.findList(lockHql);
		if (lockList.size()>0) {
			KmsWikiLock kmsWikiLock = lockList.get(0);
			kmsWikiLockService.delete(kmsWikiLock);
		}
	}

	@Override
	public void updateCate(IExtendForm form, RequestContext requestContext)
			throws Exception {
		// Unlike update, this writes the converted model with the current user as alteror and does
		// not touch catalog rows or evaluations.
		KmsWikiMain mainModel = (KmsWikiMain) convertFormToModel(form, null,
				requestContext);
		if (mainModel == null) {
			throw new NoRecordException();
		}
		mainModel.setDocAlteror(UserUtil.getUser());
		mainModel.setDocAlterTime(new Date());
		super.update(mainModel);
	}

	@Override
	public void updateIntroduce(String fdId, RequestContext requestContext) throws Exception {
		// Loading through this.findByPrimaryKey also fetches the catalog sections; only the
		// recommend time is changed before the write.
		KmsWikiMain kmsWikiMain = (KmsWikiMain)this.findByPrimaryKey(fdId);
		kmsWikiMain.setDocRecommendTime(new Date());
		super.update(kmsWikiMain);
	}


	@Override
	public void updateEvaluation(String fdId, RequestContext requestContext) throws Exception {
		KmsWikiMain kmsWikiMain = (KmsWikiMain)this.findByPrimaryKey(fdId);
	}

	@Override
	public void updateCategory(String fdFirstId, String categoryId) throws Exception {
		// An empty first id does nothing. Every version of the chain is loaded, and only history
		// (1) and current (2) versions move to the new category, so drafts (0), in-workflow (4)
		// and discarded (5) rows keep their old one.
		if (StringUtil.isNotNull(fdFirstId)) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("kmsWikiMain.fdFirstId = :fdFirstId");
			hqlInfo.setParameter("fdFirstId", fdFirstId);
			List wikiList = this.findList(hqlInfo);
			KmsKnowledgeCategory category = (KmsKnowledgeCategory)kmsKnowledgeCategoryService.findByPrimaryKey(categoryId);
			// An unknown category id leaves every version untouched; matching rows are written
			// through the DAO one by one.
			if (category != null) {
				for(int i=0; i<wikiList.size(); i++){
					KmsWikiMain wikiMain = (KmsWikiMain)wikiList.get(i);
					if ((wikiMain.getFdLastEdition()==1)||(wikiMain.getFdLastEdition()==2)) {
						wikiMain.setDocCategory(category);
						this.getBaseDao().update(wikiMain);
					}
				}
			}
		}

	}

	/**
	 * 后台首页知识库统计
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List listCategory(RequestContext request)
			throws Exception {
		// Builds admin statistics as maps with keys fdCategoryParentId, fdCategoryParentName,
		// fdCategoryChildId, fdCategoryChildName, num (count as a string) and count. In top-level
		// maps the parent keys are null and the top category sits in the child keys.
		List listCategory = new ArrayList();
		List listCategoryParent = new ArrayList();
		List listCategoryChild = new ArrayList();
		int thChCount=0;
		//查询主目录
		List topCategoryList = ((IKmsWikiMainDao) this.getBaseDao()).findTopCategory();
		Query query ;
		if(!topCategoryList.isEmpty()) {
			if(topCategoryList.size()>0) {
				for(int i=0;i<topCategoryList.size();i++) {
					Object[] topCategory = (Object[]) topCategoryList.get(i);
					// Each top-category row from the DAO is read as an array of [id, name].
					String fdCategoryParentId = topCategory[0].toString();
					String fdCategoryParentName = topCategory[1].toString();
					StringBuffer hqlParent = new StringBuffer();
					hqlParent.append("select count(k.fdId) from KmsWikiMain k ");
					// The top-level count matches the category id anywhere in the hierarchy id, so
					// it covers entries in that category and all its descendants, across every
					// edition of every chain.
					hqlParent.append(" where k.docCategory.fdHierarchyId like '%");
					hqlParent.append(fdCategoryParentId);
					hqlParent.append("%'");
					String numParent ="0";
					query = this.getBaseDao().getHibernateSession().createQuery(hqlParent.toString());
					String parentCount = query.list().get(0).toString();
					//目录二级统计
					Map mapParent = new HashMap();
					mapParent.put("fdCategoryParentId", null);
					mapParent.put("fdCategoryParentName", null);
					mapParent.put("fdCategoryChildId", fdCategoryParentId);
					mapParent.put("fdCategoryChildName", fdCategoryParentName);
					// Children are added to listCategory before their parent's map, so the
					// combined list reads child rows first, then the parent row, for each top
					// category.
					List listChild = ((IKmsWikiMainDao) this.getBaseDao()).findChildCategory(fdCategoryParentId);
					for(int j=0;j<listChild.size();j++) {
						Object[] childCategory = (Object[]) listChild.get(j);
						String fdCategoryChildId = childCategory[0].toString();
						String fdCategoryChildName = childCategory[1].toString();
						StringBuffer hqlChild = new StringBuffer();
						hqlChild.append("select count(k.fdId) from KmsWikiMain k ");
						// The child count matches the category id exactly, so it counts only
						// entries placed directly in that child.
						hqlChild.append(" where k.docCategory.fdId='");
						hqlChild.append(fdCategoryChildId);
						hqlChild.append("'");
						String numChildCount ="0";
						query = this.getBaseDao().getHibernateSession().createQuery(hqlChild.toString());
						String ChildCount = query.list().get(0).toString();
						Map mapChild = new HashMap();
						mapChild.put("fdCategoryParentId", fdCategoryParentId);
						mapChild.put("fdCategoryParentName", fdCategoryParentName);
						mapChild.put("fdCategoryChildId", fdCategoryChildId);
						mapChild.put("fdCategoryChildName", fdCategoryChildName);
						mapChild.put("num", ChildCount);
						mapChild.put("count", j);
						listCategoryChild.add(mapChild);
						listCategory.add(mapChild);
					}
					mapParent.put("num", parentCount);
					mapParent.put("count", topCategoryList.size());
					listCategoryParent.add(mapParent);
					listCategory.add(mapParent);
				}
			}
		}
	    // The three lists are exposed as request attributes as well as returned, with listCategory
	    // holding both parent and child maps.
	    request.setAttribute("listCategory", listCategory);
	    request.setAttribute("listCategoryParent", listCategoryParent);
	    request.setAttribute("listCategoryChild", listCategoryChild);
		return listCategory;
	}

	/**
	 * 查询百科的历史版本记录
	 * @param docSubject
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public List getBookpediaList(String docSubject) throws Exception {
		// Returns only current published rows (edition '2') whose subject equals the given one
		// exactly, newest creation time first.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsWikiMain.docSubject=:docSubject and kmsWikiMain.fdLastEdition='2'");
		hqlInfo.setParameter("docSubject", docSubject);
		hqlInfo.setOrderBy("kmsWikiMain.docCreateTime desc ");
		return this.findList(hqlInfo);
	}

	/**
	 * 统计词条的编辑人数及编辑者名称
	 */

	@Override
	public void getWikiEditDetails(KmsWikiMain kmsWikiMain) throws Exception {
		// Counts distinct creator names over all versions of the chain with an edition above 0, so
		// drafts are excluded but history, current, in-workflow and discarded versions count.
		// Example: non-draft versions by A, B, A plus a draft by C give count 2 and names "A;B".
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("distinct(kmsWikiMain.docCreator.fdName)");
		hqlInfo.setWhereBlock("kmsWikiMain.fdFirstId = :firstEditionId and kmsWikiMain.fdLastEdition > :fdDraftEdition");
		hqlInfo.setParameter("firstEditionId", kmsWikiMain.getFdFirstId());
		hqlInfo.setParameter("fdDraftEdition", 0);

		@SuppressWarnings("unchecked")
		List<String> fdEditorNames = this.findList(hqlInfo);
		kmsWikiMain.setFdEditCount(fdEditorNames.size());
		kmsWikiMain.setFdCoopEditorNames(StringUtils.join(fdEditorNames, ";"));
	}

	//监听事件
	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		// Events whose source is not a wiki entry are ignored, so the handler sees only this
		// model's workflow events.
		if(event==null){
			return;
		}
		Object obj = event.getSource();
		if(!(obj instanceof KmsWikiMain)){//如果事件对象不匹配，则退出
			return;
		}
		if(event instanceof Event_SysFlowFinish){//工作流发布之后更新草稿状态

			// On finish, the version becomes current (2) with a publish time. If it has a parent,
			// the parent becomes history (1) and is no longer flagged as the new version.
			KmsWikiMain mainModel = (KmsWikiMain)obj;
			try{
				mainModel.setDocPublishTime(new Date());
				//最新版变为发布版
				mainModel.setFdLastEdition(2);
				this.getBaseDao().update(mainModel);
				String cateIds = "";
				if (StringUtil.isNotNull(mainModel.getFdParentId())) {
					KmsWikiMain parentMain = (KmsWikiMain) this.findByPrimaryKey(mainModel.getFdParentId());
					//原来的旧版，状态变为历史版
					parentMain.setFdLastEdition(1);

					parentMain.setDocIsNewVersion(false);
					this.getBaseDao().update(parentMain);

					parentMain.getDocCategory();
					String pareId = mainModel.getFdParentId();
					// The native updates move read logs, recommendations, evaluations and
					// evaluation notes from the parent's id to the new version's id, so these
					// records follow the current version. Evaluation notes are matched on a fixed
					// class name; the other three tables use the model's class name.
					String modelName = ModelUtil.getModelClassName(mainModel);
					this.getBaseDao().getHibernateSession().createSQLQuery("update  sys_read_log set sys_read_log.fd_model_id = ? where sys_read_log.fd_model_id = ? and sys_read_log.fd_model_name = ?")
					.setParameter(0, mainModel.getFdId())
					.setParameter(1, pareId)
					.setParameter(2, modelName)
					.executeUpdate();

					this.getBaseDao().getHibernateSession().createSQLQuery("update sys_introduce_main set sys_introduce_main.fd_model_id = ? where sys_introduce_main.fd_model_id = ? and sys_introduce_main.fd_model_name = ?")
					.setParameter(0, mainModel.getFdId())
					.setParameter(1, pareId)
					.setParameter(2, modelName)
					.executeUpdate();

					this.getBaseDao().getHibernateSession().createSQLQuery("update sys_evaluation_main set sys_evaluation_main.fd_model_id = ? where sys_evaluation_main.fd_model_id = ? and sys_evaluation_main.fd_model_name = ?")
					.setParameter(0, mainModel.getFdId())
					.setParameter(1, pareId)
					.setParameter(2, modelName)
					.executeUpdate();
					this.getBaseDao().getHibernateSession().createSQLQuery("update sys_evaluation_notes set sys_evaluation_notes.fd_model_id = ? where sys_evaluation_notes.fd_model_id = ? and sys_evaluation_notes.fd_model_name = ?")
					.setParameter(0, mainModel.getFdId()).setParameter(1, pareId)
					.setParameter(2, "com.selnotix.kmss.kms.wiki.model.KmsWikiMain")
					.executeUpdate();
				}

				//解锁
				HQLInfo lockHql = new HQLInfo();
				lockHql.setWhereBlock("kmsWikiLock.docSubject = :docSubject");
				lockHql.setParameter("docSubject", mainModel.getDocSubject());
				List lockList = kmsWikiLockService.findList(lockHql);
				if (lockList.size()>0) {
					KmsWikiLock kmsWikiLock = (KmsWikiLock)lockList.get(0);
					kmsWikiLock.setFdLockTime(null);
					kmsWikiLock.setFdUserId(null);
					this.kmsWikiLockService.update(kmsWikiLock);
				}
				//检查需要更改目录下所有版本的目录
				KmsKnowledgeCategory category = mainModel.getDocCategory();
				// All history and current versions of the chain are moved to the finished
				// version's category through updateCategory.
				String categoryIds = category.getFdId();
				//如果找到的分类ID与之前记录的重复，就不更新了
				if (!categoryIds.equals(cateIds)) {
					this.updateCategory(mainModel.getFdFirstId(), categoryIds);
				}
			}catch (Exception e) {
				// Any failure is logged and rethrown as an unchecked exception, so it reaches the
				// code that published the event.
				logger.error(e);
				throw new KmssRuntimeException(e);
			}

		}else if(event instanceof Event_SysFlowDiscard){//废弃状态的草稿

			// A discarded draft has its lock cleared and is then marked as discarded edition 5,
			// which keeps it out of queries for edition 1 or 2.
			KmsWikiMain mainModel = (KmsWikiMain)obj;
			try{
				//解锁
				HQLInfo lockHql = new HQLInfo();
				lockHql.setWhereBlock("kmsWikiLock.docSubject = :docSubject");
				lockHql.setParameter("docSubject", mainModel.getDocSubject());
				List lockList = kmsWikiLockService.findList(lockHql);

				if (lockList.size()>0) {
					KmsWikiLock kmsWikiLock = (KmsWikiLock)lockList.get(0);
					kmsWikiLock.setFdLockTime(null);

					kmsWikiLock.setFdUserId(null);
					this.kmsWikiLockService.update(kmsWikiLock);
				}
				//废弃
				mainModel.setFdLastEdition(5);
				this.getBaseDao().update(mainModel);
			}catch (Exception e) {
				logger.error(e);
				throw new KmssRuntimeException(e);
			}

		}else if(event instanceof Event_SysFlowRefuse){//被驳回的草稿

			// A refused draft only releases the lock; its edition stays as it was so it can be
			// reworked.
			KmsWikiMain mainModel = (KmsWikiMain)obj;
			try{
				//解锁
				HQLInfo lockHql = new HQLInfo();
				lockHql.setWhereBlock("kmsWikiLock.docSubject = :docSubject");
				lockHql.setParameter("docSubject", mainModel.getDocSubject());
				List lockList = kmsWikiLockService.findList(lockHql);
				if (lockList.size()>0) {
					KmsWikiLock kmsWikiLock = (KmsWikiLock)lockList.get(0);
					kmsWikiLock.setFdLockTime(null);
					kmsWikiLock.setFdUserId(null);
					this.kmsWikiLockService.update(kmsWikiLock);
				}
			}catch (Exception e) {
				logger.error(e);
				throw new KmssRuntimeException(e);
			}

		}
	}

	@Override
	public int getDocEditionCount(String firstid) throws Exception {
		// Counts history and current versions (editions 1 and 2) of a chain. Example: three
		// history rows, one current row and one draft give 4; an empty result gives 0.
		int count = 0;
		String hqlsql = "select count(*) from KmsWikiMain k where k.fdFirstId= :firstid and  k.fdLastEdition in (1,2)";
		Query query = this.getBaseDao().getHibernateSession().createQuery(hqlsql);
		query.setParameter("firstid", firstid);
		List results = query.list();
		if (!results.isEmpty()) {
			if(results.size()>0){
				count = Integer.valueOf(results.get(0).toString());
			}
		}
		return count;
	}

	@Override
	public List<?> getAllDocEditionCounts(List<String> ids) throws Exception {
		// An empty id list returns an empty list without running a query.
		if(ArrayUtil.isEmpty(ids)){
			return new ArrayList();
		}
		// Each result row is [fdId, name of the chain's first-version creator, number of edition 1
		// or 2 rows in the chain].
		String hqlsql = "select m.fdId, (select docCreator.fdName from KmsWikiMain where fdId= m.fdFirstId),"
				+ "(select count(*) from KmsWikiMain where fdFirstId= m.fdFirstId and fdLastEdition in (1,2)) from KmsWikiMain m where m.fdId in(:ids)";
		Query query = this.getBaseDao().getHibernateSession().createQuery(hqlsql);
		query.setParameterList("ids", ids);
		return query.list();
	}


	@Override
	protected IBaseModel initBizModelSetting(
			RequestContext request)	throws Exception {
		// 获取模板
		String templateId = request.getParameter("fdCategoryId");
		// The category id comes from the fdCategoryId parameter; without it no model is prepared
		// and null is returned.
		if (StringUtil.isNull(templateId)) {
			return null;
		}
		KmsKnowledgeCategory template = getKmsWikiCategory(templateId);
		KmsWikiMain model = new KmsWikiMain();
		SysOrgPerson user = UserUtil.getUser();
		// 流程分类
		model.setDocCategory(template);
		model.setDocCreator(user);
		model.setDocCreateTime(new Date());
		// The user's posts are copied into a new list, so the model does not share the user's
		// collection. The department defaults to the creator's parent organisation.
		model.setDocPosts(new ArrayList<>(user.getFdPosts()));
		model.setDocDept(user.getFdParent());// 文档所属部门默认为当前创建者所属部门
		// The extended-field file path is taken from the chosen category, which ties the extended
		// fields to that category's property template.
		model.setExtendFilePath(SysPropertyUtil.getExtendFilePath(
				template));
		return model;
	}

	@Override
	protected void initCoreServiceFormSetting(IExtendForm form,
			IBaseModel model,
			RequestContext requestContext) throws Exception {
	}

	/**
	 * 获取Wiki文档模板
	 *
	 * @param templateId
	 * @return
	 * @throws Exception
	 */
	public KmsKnowledgeCategory getKmsWikiCategory(String templateId)
			throws Exception {
		// 获取Wiki文档模板
		return (KmsKnowledgeCategory) kmsKnowledgeCategoryService.findByPrimaryKey(templateId);
	}

	@Override
	public void addExtendAtt(IExtendForm form,IBaseModel model)throws Exception {
		// Uses the attachment form stored under key "spic" and takes only the first id of its
		// semicolon list, for example "a1;a2" gives "a1". That attachment row is reassigned to the
		// form's id with native SQL; an empty id string changes nothing.
		KmsWikiMainForm kmsWikiMainForm=(KmsWikiMainForm)form;
		AttachmentDetailsForm attachmentDetailsForm=(AttachmentDetailsForm)kmsWikiMainForm.getAttachmentForms().get("spic");
		String fdId=attachmentDetailsForm.getAttachmentIds();
		if(StringUtil.isNotNull(fdId)&&fdId.split(";").length>0){
			fdId=fdId.split(";")[0];
			this.getBaseDao().getHibernateSession().createSQLQuery("update sys_att_main   set  fd_model_id = ? where  fd_id = ?")
					.setParameter(0, form.getFdId())
					.setParameter(1, fdId)
					.executeUpdate();
		}
	}

	private SysAttMain cloneAtt(SysAttMain sysAttMain,String modelId) throws Exception{
		sysAttMain.setFdModelId(modelId);
		sysAttMain.setFdId(IDGenerator.generateID());
		File tempFile = null;
		OutputStream fos = null;
		tempFile = File.createTempFile("ekp","tmp");
		fos = new FileOutputStream(tempFile);
		sysAttMainService.findData(sysAttMain.getFdId(),fos);
		sysAttMain.setInputStream(new FileInputStream(tempFile));
		String tempFilePath=sysAttMain.getFdFilePath();
		sysAttMain.setFdAttLocation(SysAttMain.ATTACHMENT_LOCATION_DB);
		sysAttMain.setFdData(BlobProxy.generateProxy(IOUtils.toByteArray(new EncryptionInputStream(sysAttMain.getInputStream()))));
		sysAttMain.setFdFilePath(null);
		this.getBaseDao().getHibernateTemplate().save(sysAttMain);
		flushHibernateSession();

		if (tempFilePath != null) {
			File existingFile = new File(tempFilePath);
			if (existingFile.exists()) {
				existingFile.delete();
			}
		}
		IOUtils.closeQuietly(sysAttMain.getInputStream());
		IOUtils.closeQuietly(fos);

		return sysAttMain;
	}

	public void setSysAttMainService(ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	public void setSysIntroduceMainService(ISysIntroduceMainService sysIntroduceMainService) {
		this.sysIntroduceMainService = sysIntroduceMainService;
	}

	@Override
	public void saveTagMain(String docId, String tags) throws Exception {
		// Does nothing when either the tags or the document id is empty. The tag main for this
		// document and model is looked up and created if missing, with key "wikiMain" and the
		// document's status and subject.
		if (StringUtil.isNull(tags) || StringUtil.isNull(docId)) {
			return;
		}
		KmsWikiMain doc = (KmsWikiMain) this.findByPrimaryKey(docId);
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = " fdModelId=:docId and  fdModelName=:modelName";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("docId", docId);
		hqlInfo.setParameter("modelName", this.getModelName());
		List snList = sysTagMainService.findList(hqlInfo);
		if (snList.isEmpty()) {// 词条标签主标签对象不存在
			SysTagMain tagMain = new SysTagMain();
			tagMain.setFdModelId(docId);
			tagMain.setFdModelName(this.getModelName());
			tagMain.setDocCreator(UserUtil.getUser());
			tagMain.setDocStatus(doc.getDocStatus());
			tagMain.setDocCreateTime(new Date());
			tagMain.setDocSubject(doc.getDocSubject());
			tagMain.setFdKey("wikiMain");
			// 主标签对象
			sysTagMainService.add(tagMain);
			doc.setSysTagMain(tagMain);
		}
		// Tags are split on an ASCII or full-width semicolon, so "java；spring;db" yields three
		// names.
		String[] split = tags.split("[;；]");
		for (int i = 0; i < split.length; i++) {
			HQLInfo hql = new HQLInfo();
			hql.setJoinBlock("left join sysTagMain.sysTagMainRelationList sysTagMainRelation");
			// A tag is skipped when a relation with the same name already exists on this
			// document's tag main.
			hql.setWhereBlock("sysTagMainRelation.fdTagName = :tagName and sysTagMain.fdModelId = :docId");
			hql.setParameter("tagName", split[i]);
			hql.setParameter("docId", docId);
			List list = sysTagMainService.findList(hql);
			if (list == null || list.isEmpty()) {// 不存在标签名称，就添加
				SysTagMainRelation sysTagMainRelation = new SysTagMainRelation();
				// With FlushMode.AUTO, Hibernate flushes pending changes before a query whose
				// results they could affect, so tags and relations added earlier in this loop are
				// visible to the next lookup.
				sysTagTagsService.getBaseDao().getHibernateSession().setFlushMode(FlushMode.AUTO);
				HQLInfo tagHql = new HQLInfo();
				tagHql.setWhereBlock("sysTagTags.fdName = :tagName");
				tagHql.setParameter("tagName", split[i]);
				List findList = sysTagTagsService.findList(tagHql);
				//公共标签加1
				if (findList != null && !findList.isEmpty()) {
					SysTagTags tag = (SysTagTags) findList.get(0);
					tag.setFdQuoteTimes(tag.getFdQuoteTimes() + 1);
					tag.setFdCountQuoteTimes(tag.getFdCountQuoteTimes() + 1);
					sysTagTagsService.update(tag);
				} else {
//					标签标准子标签对象不存在，就创建
					SysTagTags tagTags = new SysTagTags();
					tagTags.setFdName(split[i]);
					tagTags.setFdStatus(1);
					tagTags.setFdIsPrivate(1);// 私人标签
					tagTags.setFdQuoteTimes(1);// 加1
					tagTags.setFdCountQuoteTimes(1);
//					fd_reference_id 暂时不填写
					sysTagTagsService.add(tagTags);
				}
				sysTagMainRelation.setFdTagName(split[i]);
				// The relation links to the document's tag main, which was either found earlier or
				// set on the document in the creation branch above.
				sysTagMainRelation.setFdMainTag(doc.getSysTagMain());
				sysTagMainRelationService.getBaseDao().getHibernateSession().setFlushMode(FlushMode.AUTO);
				sysTagMainRelationService.add(sysTagMainRelation);
			}
		}

	}
	/*
	 * (non-Javadoc)
	 *
	 * @see com.selnotix.kmss.kms.wiki.service.IKmsWikiMainService#savePropertyList(java.lang.String,
	 * java.util.List)
	 */
	@Override
	public void savePropertyList(String docId, List<HashMap> propertyList) throws Exception {
		// 判断入参
		if (StringUtil.isNull(docId) || (propertyList == null) || propertyList.isEmpty()) {
			return;
		}

		// 找到这个词条
		KmsWikiMain doc = (KmsWikiMain) this.findByPrimaryKey(docId);

		// Each map in the list carries "propertyName", the display name, and "propertyValue". Both
		// are resolved against the category's property template and merged into the extended data,
		// with one update at the end. Without a category or template nothing is stored; names that
		// do not resolve are skipped.
		if (doc.getDocCategory() == null) { // 判断目录是否存在
			return;
		}
		KmsKnowledgeCategory c = doc.getDocCategory();
		if ((c != null) && (c.getSysPropertyTemplate() != null)) {// 判断属性模板是否存在
			SysPropertyTemplate propertyTemplate = c.getSysPropertyTemplate();
			for (Map property : propertyList) {
				String propertyName = (String) property.get("propertyName");
				String propertyValue = (String) property.get("propertyValue");
				Map map = this.setProperty(propertyTemplate, propertyName, propertyValue);
				if (map != null) {
					doc.getExtendDataModelInfo().getModelData().putAll(map);
				}
			}
			this.update(doc);
		}
	}

	// 返回属性的map
	private Map setProperty(SysPropertyTemplate propTemplate, String propertyName, String propertyValue)
			throws Exception {
		// Picks the first reference with this display name whose template matches the given one;
		// if none matches, null is returned and the caller skips the property.
		SysPropertyReference reference = null;
		Map returnMap = new HashMap();
		HQLInfo refHql = new HQLInfo();
		refHql.setWhereBlock("fdDisplayName=:fdDisplayName");
		refHql.setParameter("fdDisplayName", propertyName);
		List<SysPropertyReference> refList = sysPropertyReferenceService.findList(refHql);
		for (SysPropertyReference ref : refList) {
			if (ref.getFdTemplate().getFdId().equals(propTemplate.getFdId())) {
				reference = ref;
				break;
			}
		}
		// 判断reference是否存在

		if (reference != null) {
			SysPropertyDefine define = reference.getFdDefine();
			Map map = define.getFdParamMap();
			Map tempmap = new HashMap();
			// Tree values are looked up as non-root nodes whose hierarchy id starts with "x" plus
			// the data source id plus "x".
			if (define.getFdDisplayType().equals("tree")) {
				String treeId = (String) map.get("fd_data_source");
				if (define.getFdIsMulti()) {// 判断是否多值
					// Multi-value trees split on ASCII or full-width semicolons and keep names and
					// ids with a trailing ";". For "A;B" with both found this gives name "A;B;"
					// and id "idA;idB;"; names not found are skipped silently.
					String[] propertyValues = propertyValue.split("[;；]");
					String strName = "";
					String strId = "";
					for (int j = 0; j < propertyValues.length; j++) {
						HQLInfo hql = new HQLInfo();
						hql.setWhereBlock("hbmParent is not null and fdHierarchyId like :hierarchyId  and fdName=:fdName");
						hql.setParameter("hierarchyId", "x" + treeId + "x%");
						hql.setParameter("fdName", propertyValues[j]);
						List<SysPropertyTree> treeList = sysPropertyTreeService.findList(hql);
						if (!treeList.isEmpty()) {
							SysPropertyTree tree = treeList.get(0);
							strId += tree.getFdId() + ";";
							strName += tree.getFdName() + ";";
						}
					}
					tempmap.put("name", strName);
					tempmap.put("id", strId);
					returnMap.put(define.getFdStructureName(), tempmap);
				} else {
					HQLInfo hql = new HQLInfo();
					hql.setWhereBlock("hbmParent is not null and fdHierarchyId like :hierarchyId  and fdName=:fdName");
					hql.setParameter("hierarchyId", "x" + treeId + "x%");
					hql.setParameter("fdName", propertyValue);
					List<SysPropertyTree> treeList = sysPropertyTreeService.findList(hql);
					// For a single-value tree an unknown name returns null, so the property is
					// skipped entirely rather than stored empty.
					if (treeList.isEmpty()) {
						return null;
					}
					SysPropertyTree tree = treeList.get(0);
					tempmap.put("name", tree.getFdName());
					tempmap.put("id", tree.getFdId());
					returnMap.put(define.getFdStructureName(), tempmap);
				}
			}

			if (define.getFdDisplayType().equals("radio") || define.getFdDisplayType().equals("checkbox")
					|| define.getFdDisplayType().equals("select")) {
				String fd_options = (String) map.get("fd_options");
				String sql = (String) map.get("fd_sql");
				// Options are CRLF-separated lines of the form "value|text", and the stored value
				// is the text after the first '|', not the key.
				String[] optionsArray = fd_options.split("\r\n");

				// 判断是不是复选框，是的话 插入;分隔的数据
				if (define.getFdDisplayType().equals("checkbox")) {
					// Checkbox values are split on either semicolon, and each matching option text
					// is appended with ";". With options "1|Red" and "2|Blue" and input "2;1", the
					// result is "Blue;Red;".
					String[] propertyValues = propertyValue.split("[;；]");
					String optionNames = "";
					for (int j = 0; j < propertyValues.length; j++) {
						for (int k = 0; k < optionsArray.length; k++) {
							String optionKey = StringUtils.substringBefore(optionsArray[k], "|");
							if (propertyValues[j].equals(optionKey)) {
								String optionText = optionsArray[k].substring(optionsArray[k].indexOf('|') + 1,
										optionsArray[k].length());
								optionNames += optionText + ";";
							}
						}
					}
					returnMap.put(define.getFdStructureName(), optionNames);
				} else {
					// Radio and select use the first option whose key equals the value, converted
					// according to fdType. With fdType Long, option "3|5" and value "3", the
					// stored value is 5L; a non-numeric text makes valueOf throw, and no match
					// leaves the map empty rather than null.
					for (int i = 0; i < optionsArray.length; i++) {
						String optionValue = StringUtils.substringBefore(optionsArray[i], "|");
						if (propertyValue.equals(optionValue)) {
							String optionText = optionsArray[i].substring(optionsArray[i].indexOf('|') + 1,
									optionsArray[i].length());
							if (define.getFdType().equals("Long")) {
								returnMap.put(define.getFdStructureName(), Long.valueOf(optionText));
								break;
							} else if (define.getFdType().equals("Double")) {
								returnMap.put(define.getFdStructureName(), Double.valueOf(optionText));
								break;
							} else {
								returnMap.put(define.getFdStructureName(), optionText);
								break;
							}
						}
					}
				}

			}
			if (define.getFdDisplayType().equals("text") || define.getFdDisplayType().equals("textarea")) {
				// Text and textarea values are stored exactly as given.
				returnMap.put(define.getFdStructureName(), propertyValue);
			}
			if (define.getFdDisplayType().equals("calendar")) {
				SimpleDateFormat sdf = null;
				// 设置形式yyyy-MM-dd
				if (propertyValue.length() == 10) {
					sdf = new SimpleDateFormat("yyyy-MM-dd");
				}
				// 设置形式HH:mm
				if (propertyValue.length() == 5) {
					sdf = new SimpleDateFormat("HH:mm");
				}
				// 设置形式yyyy-MM-dd HH:mm
				if (propertyValue.length() == 16) {
					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				}
				try {
					if (sdf != null) {
						Date date = sdf.parse(propertyValue);
						// 处理日期的代码
						returnMap.put(define.getFdStructureName(), date);
					}
				} catch (ParseException e) {
					// An unparseable value is only printed to standard output, and the property is
					// left out of the map.
					System.out.println("[" + propertyValue + "]是错误的日期格式，无法处理，请修正！");
				}
			}

			// A matching reference with an unhandled display type returns an empty map, which the
			// caller merges as no change.
			return returnMap;
		}
		return null;
	}

@Override
public void updateChgCate(String docIds, String templateId,RequestContext requestInfo) throws Exception {
	// Ids are split on ';' or ',' with surrounding whitespace trimmed, so "a, b;c" gives a, b and
	// c.
	String[] ids = docIds.split("\\s*[;,]\\s*");
	List docs = this.findByPrimaryKeys(ids);
	for(int i=0;i<docs.size();i++){
		KmsWikiMain mainModel = (KmsWikiMain)docs.get(i);
		// The old extended values are captured before the stored extend data is deleted, because
		// the model is then rebuilt for the new category's template.
		Map map = mainModel.getExtendDataModelInfo().getModelData();
		mainModel.setExtendDataXML(null);
		removeProperty(mainModel);

		// The category is loaded once per document, even though every document receives the same
		// templateId.
		KmsKnowledgeCategory newcategory = (KmsKnowledgeCategory) kmsKnowledgeCategoryService.findByPrimaryKey(templateId);
		mainModel.setDocCategory(newcategory);

		KmsKnowledgeCategory template = mainModel.getDocCategory();
		mainModel.setExtendFilePath(SysPropertyUtil.getExtendFilePath(template));
		mainModel.setExtendDataModelInfo(new ExtendDataModelInfo(mainModel));
		// Metadata setup is run again for the new template, and the old values are copied back
		// before the update writes the document.
		sysMetadataService.initModelSetting(requestInfo, mainModel);
		mainModel.getExtendDataModelInfo().getModelData();
		setPropertyValue(map, mainModel);
		this.update(mainModel);
	}
}

private void removeProperty(KmsWikiMain doc) throws Exception{
	this.deleteExtendData(doc);
}

@SuppressWarnings("unchecked")
private void setPropertyValue(Map<String,Object> map,IBaseModel model) throws Exception{
	// Copies only keys that also exist in the new template's model data; values of fields the new
	// template lacks are dropped. Example: old {a:1,b:2} and new keys {b,c} give b=2 with c
	// unchanged. If either map is empty, nothing is saved.
	KmsWikiMain mainModel = (KmsWikiMain)model;
	Map<String,Object> mmap = mainModel.getExtendDataModelInfo().getModelData();
	if(map == null || map.isEmpty() || mmap == null || mmap.isEmpty()){
		return;
	}
	Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
	while (iter.hasNext()) {
		Map.Entry<String,Object> structure = iter.next();
		if(mmap.containsKey(structure.getKey())){
			mmap.put(structure.getKey(), structure.getValue());
		}
	}
	mainModel.getExtendDataModelInfo().saveModelData();
}

	public void setSysPropertyReferenceService(ISysPropertyReferenceService sysPropertyReferenceService) {
		this.sysPropertyReferenceService = sysPropertyReferenceService;
	}

	public void setSysPropertyTreeService(ISysPropertyTreeService sysPropertyTreeService) {
		this.sysPropertyTreeService = sysPropertyTreeService;
	}

	public void setSysTagTagsService(ISysTagTagsService sysTagTagsService) {
		this.sysTagTagsService = sysTagTagsService;
	}

	public void setSysTagMainService(ISysTagMainService sysTagMainService) {
		this.sysTagMainService = sysTagMainService;
	}

	public void setSysTagMainRelationService(ISysTagMainRelationService sysTagMainRelationService) {
		this.sysTagMainRelationService = sysTagMainRelationService;
	}

	//待解锁查询
	@SuppressWarnings("unchecked")
	@Override
	public void toUnlock(RequestContext requestContext) throws Exception {
		String s_pageno = requestContext.getParameter("pageno");
		String s_rowsize = requestContext.getParameter("rowsize");
		String orderby = requestContext.getParameter("orderby");
		// An orderby that HQLUtil does not accept as a property list is dropped rather than passed
		// into the query; ordertype "down" adds " desc".
		if (orderby != null && !HQLUtil.isPropertyList(orderby)) {
			orderby = null;
		}
		String ordertype = requestContext.getParameter("ordertype");
		boolean isReserve = false;
		if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
			isReserve = true;
		}

		int pageno = 0;
		int rowsize = SysConfigParameters.getRowSize();
		// Page number defaults to 0 and row size to the system setting; a non-numeric value throws
		// NumberFormatException.
		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		if (isReserve && orderby != null) {
			orderby += " desc";
		}
		//取一小时内被锁定的词条
		Date d = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Only locks set within the last hour count as needing release.
		c.add(Calendar.HOUR_OF_DAY, -1);
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock(" fdLockTime is not null and fdLockTime>:time ");
		hql.setSelectBlock("docSubject");
		hql.setParameter("time", c.getTime());
		List list = this.kmsWikiLockService.findValue(hql);

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		if(list != null && list.size()>0){
			//待解锁条件
			StringBuilder sub = new StringBuilder("(");
			// One named parameter per locked subject (docSubject0, docSubject1 and so on) builds
			// an OR list over current published entries (edition '2').
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sub.append(" or ");
				}
				sub.append("docSubject=:docSubject").append(i);
				hqlInfo.setParameter("docSubject" + i, list.get(i).toString());
			}
			hqlInfo.setWhereBlock(sub.toString() + ") and fdLastEdition='2'");
		}else{
			// With no recent locks the always-false condition returns an empty page instead of
			// listing every entry.
			hqlInfo.setWhereBlock("1>1");
		}
		Page page = this.findPage(hqlInfo);
		requestContext.setAttribute("queryPage", page);
	}

	//把解锁时间和解锁者强行恢复为空
	@Override
	public void updateUnlock(RequestContext requestContext) throws Exception {
		// Uses the ids selected in List_Selected; for each entry, the first lock row with the same
		// subject has its time and user cleared, and the row itself is kept. A missing selection
		// does nothing.
		String[] ids = requestContext.getParameterValues("List_Selected");
		KmsWikiMain kmsWikiMain;
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				// super.findByPrimaryKey is called so the catalog sections are not loaded, since
				// only the subject is needed.
				kmsWikiMain = (KmsWikiMain) super.findByPrimaryKey(ids[i]);
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock("kmsWikiLock.docSubject = :docSubject");
				hqlInfo.setParameter("docSubject", kmsWikiMain.getDocSubject());
				List kmsWikiLockList = this.kmsWikiLockService.findList(hqlInfo);
				if(kmsWikiLockList.size()>0){
					KmsWikiLock kmsWikiLock = (KmsWikiLock) kmsWikiLockList.get(0);
					kmsWikiLock.setFdLockTime(null);
					kmsWikiLock.setFdUserId(null);
					this.kmsWikiLockService.update(kmsWikiLock);
				}
			}
		}
	}

	@Override
	public List<KmsWikiCatelog> getWikiCatelogs(String fdId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsWikiCatelog.fdMain.fdId = :fdId");
		hqlInfo.setParameter("fdId", fdId);
		// Sections come back sorted by fdOrder ascending; this is the order findByPrimaryKey
		// attaches and delete walks.
		hqlInfo.setOrderBy("fdOrder asc");
		return kmsWikiCatelogService.findList(hqlInfo);
	}

	@Override
	public void addWikiCateglogs(List<KmsWikiCatelog> catelogs, KmsWikiMain kmsWikiMain) throws Exception {
		// Each section is linked to the main entry before it is added, so the main row must
		// already be saved.
		for(KmsWikiCatelog catelog : catelogs){
			catelog.setFdMain(kmsWikiMain);
			kmsWikiCatelogService.add(catelog);
		}
	}

	@Override
	public void _updateEvaluation(String fdId, Long fdEvaluationScore) throws Exception {
    }


	@Override
	public void _updateIntroduce(String fdId, Long fdIntroduceGrade) throws Exception {
		// Only the recommend time is stamped, as in updateIntroduce.
		KmsWikiMain kmsWikiMain = (KmsWikiMain)this.findByPrimaryKey(fdId);
		kmsWikiMain.setDocRecommendTime(new Date());
		super.update(kmsWikiMain);
	}

	/**
	 *	计算目录所在层级数量
	 **/
	@Override
	public int getLevelCount(KmsKnowledgeCategory kmsKnowledgeCategory) throws Exception{

		// The level is the count of 'x' separators minus one: a hierarchy id "xAxBx" has three and
		// gives level 2.
		String fdHierarchyId = kmsKnowledgeCategory.getFdHierarchyId();
		int countX = 0;
		for (int i = 0; i < fdHierarchyId.length(); i++) {
			if (fdHierarchyId.charAt(i) == 'x') {
				countX++;
			}
		}

		return countX - 1;
	}

	/**
	 *	计算top目录对应otherRelation列的值
	 **/
	@Override
	public String getFdSetTopLevel(KmsKnowledgeCategory kmsKnowledgeCategory, String topLevelCode) throws Exception{
		// Pads topLevelCode with (level - 1) leading zeros. "xAxBx" is level 2 and gives "0" plus
		// the code; a top-level "xAx" is level 1 and gives the code unchanged.
		String fdHierarchyId = kmsKnowledgeCategory.getFdHierarchyId();
		int countX = 0;
		int levelCount = 0;
		for(int i=0; i<fdHierarchyId.length(); i++){
			if(fdHierarchyId.charAt(i) == 'x'){
				countX++;
			}
		}
		levelCount = countX - 1;
		String fdSetTopLevel = "";
		StringBuilder sb = new StringBuilder();
		for(int padIndex=0; padIndex<levelCount-1; padIndex++){
			sb.append("0");
		}
		fdSetTopLevel = sb.append(topLevelCode).toString();
		return fdSetTopLevel;
	}

	/**
	 *	词条恢复
	 **/
	@Override
	public void updateRecover(String id, String reason) throws Exception {

		KmsWikiMain model = (KmsWikiMain) this.findByPrimaryKey(id);
		// Only a recycled entry (status "50") can be recovered; it is logged with the reason and
		// set back to status "30" through the DAO.
		if (!"50".equals(model.getDocStatus())) {
			return;
		}
		kmsCommonRecycleLogService.addLog(model, "recover", reason);
		model.setDocStatus("30");
		this.getBaseDao().update(model);
	}

	/**
	 *	词条回收规则
	 **/
	@Override
	public void updateRecycle(String id) throws Exception{
		KmsWikiMain mainModel = (KmsWikiMain)this.findByPrimaryKey(id);
		// Only status "30" can be recycled, so the chain-wide check for versions in "10", "11" or
		// "20" always runs here. After that comes the lock check, then the recycle log, status
		// "50" and removal of the lock.
		if(!"30".equals(mainModel.getDocStatus())) {
			return;
		}
		List<KmsWikiMain> allList = null;
		if (StringUtil.isNotNull(mainModel.getDocStatus())
				&& mainModel.getDocStatus().charAt(0) >= '3') {
			allList = KmsWikiUtil.getAllVersionByFirstId(mainModel.getFdFirstId());
			for (KmsWikiMain kmsWikiMain : allList) {
				// 存在未发布的版本时不允许回收
				String docStatus = kmsWikiMain.getDocStatus();
				if (docStatus.equals("20")
						|| "11".equals(docStatus)
						|| "10".equals(docStatus)) {
					throw new KmssRuntimeException(new KmssMessage(
							"kms-wiki:kmsWikiMain.error.deleteVersion.hasNew"));
				}
			}
		}
		// 词条正在完善中时不允许回收
		if (KmsWikiUtil.isPerfecting(mainModel)) {
			throw new KmssRuntimeException(new KmssMessage(
					"kms-wiki:kmsWikiMain.error.deleteVersion.lock"));
		}

		kmsCommonRecycleLogService.addLog(mainModel, "recycle");
		mainModel.setDocStatus("50");
		((IKmsWikiMainDao)this.getBaseDao()).updateDocdelete(mainModel);
		deleteLockWiki(mainModel.getDocSubject());
	}

	/**
	 * 词条回收规则
	 */
	public void updateRecycle(String []ids) throws Exception{
		// Ids are recycled one at a time, so an exception on one id stops the loop and the later
		// ids are not processed.
		for(int i = 0; i < ids.length; i++){
			updateRecycle(ids[i]);
		}
	}

	/**
	 * 修改文档目录后的操作
	 */
	public void updateCateInfo(IBaseModel model, IBaseModel cateModel) throws Exception {
		// Recomputes only the extended-field file path from the new category and does not save the
		// entry.
		KmsWikiMain knowledge = (KmsWikiMain) model;
		KmsKnowledgeCategory category = (KmsKnowledgeCategory) cateModel;
		knowledge.setExtendFilePath(SysPropertyUtil.getExtendFilePath(category));
	}
}
