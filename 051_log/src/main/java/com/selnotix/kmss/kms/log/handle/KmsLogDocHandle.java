/*
 * Keeps a per-document log context (KmsLogDocContext) in step with the document a log entry
 * targets, and answers author, subject and status queries for document-type logs. The service for
 * the log's model comes from the base class. The target is loaded by id, and its subject, status,
 * authors, creator, department, time and category are copied into a context. That context goes
 * into the map held by KmsLogContextInfo, so later lookups of the same id through findContext get
 * that instance before the stored context service is asked. Status changes to stored contexts are
 * bulk HQL updates keyed on the document id.
 */
package com.selnotix.kmss.kms.log.handle;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogDocContext;
import com.selnotix.kmss.kms.log.service.IKmsLogDocContextService;
import com.selnotix.kmss.kms.log.service.IKmsLogElementService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.doc.model.SysDocAuthor;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

public class KmsLogDocHandle extends KmsLogHandleAbstract implements IKmsLogHandle {

	private Log logger = LogFactory.getLog(getClass());

	@Override
	public String getOwnerField() {
		// Replaces the base class's "fd_creator" with the author column name for this handle.
		return "fd_author";  // 文档的作者
	}

	/**
	 * Used for context lookups and as the DAO for the bulk HQL updates; it is also what
	 * getServiceImp returns.
	 */
	private IKmsLogDocContextService kmsLogDocContextService = null;
	private IKmsLogElementService kmsLogElementService;

	public void setKmsLogDocContextService(IKmsLogDocContextService kmsLogDocContextService) {
		this.kmsLogDocContextService = kmsLogDocContextService;
	}

	public void setKmsLogElementService(IKmsLogElementService kmsLogElementService) {
		this.kmsLogElementService = kmsLogElementService;
	}

	@Override
	public IBaseService getServiceImp() {
		return kmsLogDocContextService;
	}

	// 文档类日志
	@Override
	protected int getLogType() {
		// The base class uses this value as the key into PluginUtil.getAllTypeModelNames to decide
		// which model names this handle serves.
		return 1;
	}

	@Override
	public void saveOrUpdateFromLog(KmsLogApp kmsLogApp, KmsLogContextInfo logContext)
			throws Exception {
		// Only refreshes the context; unlike saveOrUpdate it records no log element.
		_saveOrUpdate(kmsLogApp, logContext);
	}

	@Override
	public void saveOrUpdate(KmsLogApp kmsLogApp, KmsLogContextInfo logContextInfo)
			throws Exception {
		String fdOperator = kmsLogApp.getFdOperator();
		String fdAuthor = null;
		KmsLogDocContext doc = _saveOrUpdate(kmsLogApp, logContextInfo);
		// _saveOrUpdate returns null before any lookup when no service resolves, so the context is
		// looked up here directly; fdAuthor stays null if none is found.
		if (doc == null) {
			doc = findContext(kmsLogApp.getFdTargetId(), logContextInfo);
		}
		if (doc != null) {
			fdAuthor = doc.getFdAuthor();
		}
		// fdAuthor may be a comma-joined id list when the document has several authors (see
		// disposeAuthors).
		kmsLogElementService.addKmsLogElement(kmsLogApp.getFdId(), fdOperator, fdAuthor, kmsLogApp.getFdCreateTime());
	}

	/**
	 * Refreshes the context from the live document. If the target no longer loads as
	 * SysDocBaseInfo, any cached or stored context is set to status "50" instead. Returns null
	 * when nothing can be found.
	 */
	public KmsLogDocContext _saveOrUpdate(KmsLogApp kmsLogApp,
										  KmsLogContextInfo logContextInfo) throws Exception {
		KmsLogDocContext doc = null;
		IBaseService service = getLogService(kmsLogApp);
		if (service == null) {
			return doc;
		}
		IBaseModel model = service.findByPrimaryKey(
				kmsLogApp.getFdTargetId(), null, true);
		// The instanceof test is also false for null, so a missing target takes the else branch.
		if (model != null && model instanceof SysDocBaseInfo) {
			doc = findContext(kmsLogApp.getFdTargetId(), logContextInfo);
			if (doc == null) {
				// A new context takes its creation time from the log entry, not the document, and
				// docMainId is the target id.
				doc = new KmsLogDocContext();
				doc.setModuleKey(kmsLogApp.getModuleKey());
				doc.setDocCreateTime(kmsLogApp.getFdCreateTime());
				doc.setDocMainId(model.getFdId());
			}
			updateDocBase(model, doc);
			// getCategory returns null unless the model's class name equals this module key, so in
			// every other case the category is cleared to null.
			doc.setFdCategory(getCategory(model, logContextInfo, kmsLogApp.getModuleKey()));
			// fdParam becomes docOriginId only when a context for that id already exists in the
			// map or the store.
			if (StringUtil.isNotNull(kmsLogApp.getFdParam())) {
				if (findContext(
						kmsLogApp.getFdParam(), logContextInfo) != null) {
					doc.setDocOriginId(kmsLogApp.getFdParam());
				}
			}

			// The context is only placed in the shared map here; this method itself does not write
			// it to the store.
			logContextInfo.getLogContextDoc().put(kmsLogApp.getFdTargetId(), doc);
		} else {
			// For a target that no longer loads as a document, only an existing context is
			// changed; none is created.
			doc = findContext(kmsLogApp.getFdTargetId(), logContextInfo);
			if (doc != null) {
				doc.setDocStatus("50"); // 如果文档已被删除，则置为废弃状态
				logContextInfo.getLogContextDoc().put(kmsLogApp.getFdTargetId(), doc);
			}
		}
		return doc;
	}

	private void updateDocBase(IBaseModel model, KmsLogDocContext doc) {
		SysDocBaseInfo docModel = (SysDocBaseInfo) model;
		doc.setDocSubject(docModel.getDocSubject());
		doc.setDocStatus(docModel.getDocStatus());
		//开通文档变更-状态变更
		if (StringUtils.isBlank(doc.getFdOriStatus()) || !"50".equals(doc.getDocStatus())) {
			// Runs when fdOriStatus is blank or the new status is not "50", so a move to "50"
			// leaves the earlier status in fdOriStatus: a context at status X that becomes "50"
			// keeps X there.
			doc.setFdOriStatus(doc.getDocStatus());
		}
		List<SysDocAuthor> list = docModel.getFdDocAuthorList();
		// With no author list, the single docAuthor is used, and both fields are cleared when that
		// is absent too.
		if (list == null || list.isEmpty()) {
			if (docModel.getDocAuthor() != null) {
				doc.setFdAuthor(docModel.getDocAuthor().getFdId());
				doc.setFdAuthorName(docModel.getDocAuthor().getFdName());
			} else {
				doc.setFdAuthor(null);
				doc.setFdAuthorName(null);
			}
		} else {
			this.disposeAuthors(doc, list);
		}
		// Unlike the author fields, creator and department keep their previous values when the
		// document has none.
		if (docModel.getDocCreator() != null) {
			doc.setFdCreator(docModel.getDocCreator().getFdId());
			doc.setFdCreatorName(docModel.getDocCreator().getFdName());
		}
		if (docModel.getDocDept() != null) {
			doc.setFdDepart(docModel.getDocDept().getFdId());
			doc.setFdDepartName(docModel.getDocDept().getFdName());
		}
		doc.setFdLastModifiedTime(docModel.getFdLastModifiedTime());
	}

	/**
	 * 在文档的多个作者时候 对其进行处理
	 *
	 * @param doc
	 * @param list
	 */
	private void disposeAuthors(KmsLogDocContext doc, List<SysDocAuthor> list) {
		// Appends each author's id and name with a trailing comma, then cuts the last comma:
		// authors a and b give "a,b". The caller passes a non-empty list, so the cut never runs on
		// an empty builder.
		StringBuilder sbIds = new StringBuilder(),
				sbNames = new StringBuilder();
		for (SysDocAuthor sysDocAuthor : list) {
			sbIds.append(sysDocAuthor.getFdSysOrgElement().getFdId() +
					",");
			sbNames.append(sysDocAuthor.getFdSysOrgElement().getFdName() +
					",");
		}
		doc.setFdAuthor(sbIds.toString().substring(0, sbIds.toString().length() - 1));
		doc.setFdAuthorName(sbNames.toString().substring(0, sbNames.toString().length() - 1));
	}

	private void updateVersion(KmsLogApp kmsLogApp, KmsLogContextInfo logContextInfo)
			throws Exception {
		if (StringUtil.isNotNull(kmsLogApp.getFdParam())) {
			KmsLogDocContext oldVersionDoc = findContext(
					kmsLogApp.getFdParam(), logContextInfo);
			if (oldVersionDoc != null) {
				logContextInfo.getLogContextDoc().put(kmsLogApp.getFdParam(), oldVersionDoc);
			}
		}
	}

	/**
	 * Reads the shared map first, and a key present there is returned even if its value is null. A
	 * context loaded from the store is not added to the map here.
	 */
	private KmsLogDocContext findContext(String targetId, KmsLogContextInfo logContextInfo)
			throws Exception {
		if (logContextInfo.getLogContextDoc().containsKey(targetId)) {
			return logContextInfo.getLogContextDoc().get(targetId);
		} else {
			KmsLogDocContext target = (KmsLogDocContext) kmsLogDocContextService
					.findLogContext(targetId);
			if (target != null) {
				return target;
			}
		}
		return null;
	}

	@Override
	public String getFdSubject(String fdTargetId) throws Exception {
		// Returns "" when no stored context exists; only the store is read, not any context map.
		String fdSubject = "";
		KmsLogDocContext target = (KmsLogDocContext) kmsLogDocContextService
				.findLogContext(fdTargetId);
		if (target != null) {
			fdSubject = target.getDocSubject();
		}
		return fdSubject;
	}

	@Override
	public String queryFdAuthorByLog(KmsLogApp kmsLogApp) throws Exception {
		IBaseService service = getLogService(kmsLogApp);
		if (service == null) {
			logger.error("service is null");
			return null;
		}
		IBaseModel model = service.findByPrimaryKey(
				kmsLogApp.getFdTargetId(), null, true);
		if (model != null && model instanceof SysDocBaseInfo) {
			SysDocBaseInfo docModel = (SysDocBaseInfo) model;
			List<SysDocAuthor> list = docModel.getFdDocAuthorList();
			if (list == null || list.isEmpty()) {
				String fdAuthorIds = null;
				if (docModel.getDocAuthor() != null) {
					fdAuthorIds = docModel.getDocAuthor().getFdId();
				}
				return fdAuthorIds;
			} else {
				// The separator starts empty, so ids join without a trailing comma, in the same
				// "a,b" form as disposeAuthors.
				String fdAuthorIds = "";
				String sp = "";
				for (SysDocAuthor sysDocAuthor : list) {
					fdAuthorIds += sp
							+ sysDocAuthor.getFdSysOrgElement()
							.getFdId();
					sp = ",";
				}
				return fdAuthorIds;
			}
		} else {
			KmsLogDocContext target = (KmsLogDocContext) kmsLogDocContextService
					.findLogContext(kmsLogApp.getFdTargetId());
			if (target != null) {
				return target.getFdAuthor();
			}
		}
		return null;
	}

	@Override
	public void updateDocStatus(KmsLogApp log, String docStatus) throws Exception {
        String hql = "update KmsLogDocContext set docStatus = :docStatus where docMainId= :docMainId";
		// A "50" status leaves fdOriStatus untouched; any other status sets both columns, matching
		// the rule in updateDocBase.
		if (!"50".equals(docStatus)) {
			hql = "update KmsLogDocContext set docStatus = :docStatus, fdOriStatus = :docStatus where docMainId= :docMainId";
		}
		Query query = kmsLogDocContextService.getBaseDao()
				.getHibernateSession()
				.createQuery(hql);
		query.setParameter("docStatus", docStatus);
		// Every context row with this docMainId is updated. A bulk HQL update does not change
		// context objects already loaded or held in a KmsLogContextInfo map.
		query.setParameter("docMainId", log.getFdTargetId());
		query.executeUpdate();
	}

	@Override
	public Map<String, String> queryDocInfo(String fdDocId, String modelName) throws Exception {
		// Returns an empty map when the model name is not in the data dictionary or the target
		// does not load as a document.
		Map<String, String> dataMap = new HashMap<String, String>();
		SysDictModel dict = SysDataDict.getInstance()
				.getModel(modelName);
		if (dict == null) {
			return dataMap;
		}
		IBaseService service = (IBaseService) SpringBeanUtil
				.getBean(dict.getServiceBean());
		if (service != null) {
			IBaseModel model = service.findByPrimaryKey(fdDocId,
					null, true);
			if (model != null && model instanceof SysDocBaseInfo) {
				SysDocBaseInfo docModel = (SysDocBaseInfo) model;
				dataMap.put("fdTargetName", docModel.getDocSubject());
				dataMap.put("docStatus", docModel.getDocStatus());
			}
		}
		return dataMap;
	}

	@Override
	public void updateDocNullStatus() throws Exception {
		// Backfills fdOriStatus from docStatus on every row where it is still null.
		String hql = "update KmsLogDocContext set fdOriStatus = docStatus where fdOriStatus is null";
		Query query = kmsLogDocContextService.getBaseDao().getHibernateSession()
				.createQuery(hql);
		query.executeUpdate();
	}
}
