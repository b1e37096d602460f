/*
 * Applies batch permission changes to categories and documents on a background thread. Each public
 * update method starts a named thread that opens a job log entry, runs a private worker inside a
 * new transaction, then commits and logs success, or rolls back and logs the error. The category
 * worker loads the chosen categories and, depending on four form flags, rewrites permissions on
 * those categories, their child categories, their documents and their child categories' documents.
 * Every list change goes through setAuthPropertyValue, using operation code 1 (add), 2 (replace)
 * or 3 (remove). A change is made only for properties that the data dictionary declares for the
 * target model.
 */
package com.selnotix.kmss.sys.right.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.right.forms.CateAuthForm;
import com.selnotix.kmss.sys.right.forms.DocAuthForm;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthTmpModel;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpModel;
import com.selnotix.kmss.sys.right.service.IChangeRightService;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

/**
 * 批量权限转换支持
 * 
 */
public class ChangeRightServiceImp extends AbstractChangeRightService implements
		IChangeRightService {

	private static final Logger logger = LoggerFactory
			.getLogger(ChangeRightServiceImp.class);
	/**
	 * Resolves separated org ids into org elements for setAuthPropertyValue; it is injected
	 * through the setter and must be set before any checked list change runs.
	 */
	private ISysOrgCoreService sysOrgCoreService = null;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	/**
	 * Returns as soon as the thread has started, so the caller gets neither the result nor any
	 * exception from the update; the outcome is only recorded through successLog or errorLog. The
	 * operator name is read from the request on the calling thread, before the worker starts.
	 */
	@Override
	public void updateCateRight(CateAuthForm form, RequestContext requestContext)
			throws Exception {
		new Thread(new AbstractCChangeRightThread(UserUtil
				.getUserName(requestContext.getRequest()), form) {
			@Override
			public void run() {
				String fdId = addLog(ResourceUtil
						.getString("sys-right:right.change.cate.job"),
						"changeRightServiceImp.updateCateRight()", operator);
				// Stays null if beginNewTransaction throws, which is why the rollback below checks
				// for null first.
				TransactionStatus status = null;
				boolean success = false;
				try {
					status = TransactionUtils.beginNewTransaction();
					updateCateRight((CateAuthForm) form);
					TransactionUtils.commit(status);
					success = true;
				} catch (Exception e) {
					success = false;
					if (status != null) {
						TransactionUtils.rollback(status);
					}
					errorLog(fdId, e);
					logger.error("分类权限更新线程执行出错", e);
				}
				// successLog runs after the commit and outside the try, so an exception thrown by
				// successLog itself never reaches errorLog.
				if (success) {
					successLog(fdId);
				}
			}

		}, "ekp_change_cate_thread").start();
	}

	/**
	 * Loads the categories listed in the form, then applies only the steps whose check flag is the
	 * exact string "true". Category steps run before document steps, all in the caller's
	 * transaction.
	 */
	private void updateCateRight(CateAuthForm form)
			throws Exception {
		SysDictModel cateDict = SysDataDict.getInstance().getModel(
				form.getCateModelName());
		IBaseService bs = (IBaseService) SpringBeanUtil.getBean(cateDict
				.getServiceBean());
		Set cateSet = cateDict.getPropertyMap().keySet();
		// Ids may be separated by ';' or ',' with optional spaces, e.g. "a1; b2 ,c3" gives
		// ["a1","b2","c3"].
		String[] ids = form.getFdIds().split("\\s*[;,]\\s*");
		List cates = bs.findByPrimaryKeys(ids);
		if ("true".equals(form.getThisCateCheck())) {
			updateThisCateRight(bs, cates, form, cateSet);
		}
		if ("true".equals(form.getThisCateChildCheck())) {
			updateThisCateChildRight(bs, cates, form, cateSet);
		}

		// The document dictionary and service come from the form's document model name, which is
		// separate from the category model name.
		SysDictModel docDict = SysDataDict.getInstance().getModel(
				form.getModelName());
		IBaseService dbs = (IBaseService) SpringBeanUtil.getBean(docDict
				.getServiceBean());
		Set docSet = docDict.getPropertyMap().keySet();
		if ("true".equals(form.getThisCateDocCheck())) {
			updateThisCateDocRight(dbs, cates, form, docSet);
		}
		if ("true".equals(form.getThisCateChildDocCheck())) {
			// Takes both services: bs finds the child categories, and dbs finds and saves their
			// documents.
			updateThisCateChildDocRight(bs, dbs, cates, form, docSet);
		}
	}

	/**
	 * Follows the same thread, transaction and job-log pattern as updateCateRight, with its own
	 * job title and thread name.
	 */
	@Override
	public void updateDocRight(DocAuthForm form, RequestContext requestContext)
			throws Exception {
		new Thread(new AbstractCChangeRightThread(UserUtil
				.getUserName(requestContext.getRequest()), form) {
			@Override
			public void run() {
				String fdId = addLog(ResourceUtil
						.getString("sys-right:right.change.doc.job"),
						"changeRightServiceImp.updateDocRight()", operator);
				TransactionStatus status = null;
				boolean success = false;
				try {
					status = TransactionUtils.beginNewTransaction();
					updateDocRight((DocAuthForm) form);
					TransactionUtils.commit(status);
					success = true;
				} catch (Exception e) {
					success = false;
					if (status != null) {
						TransactionUtils.rollback(status);
					}
					errorLog(fdId, e);
					logger.error("文档权限更新线程执行出错", e);
				}
				if (success) {
					successLog(fdId);
				}
			}

		}, "ekp_change_doc_thread").start();
	}

	/**
	 * Loads the documents by the form's ids and saves each one that implements an auth model.
	 */
	private void updateDocRight(DocAuthForm form) 
			throws Exception {
		String[] ids = form.getFdIds().split("\\s*[;,]\\s*");
		SysDictModel docDict = SysDataDict.getInstance().getModel(
				form.getModelName());
		IBaseService dbs = (IBaseService) SpringBeanUtil.getBean(docDict
				.getServiceBean());
		Set docSet = docDict.getPropertyMap().keySet();
		List docs = dbs.findByPrimaryKeys(ids);
		for (int i = 0; i < docs.size(); i++) {
			Object o = docs.get(i);
			// ExtendAuthModel is tested first so that the overload that also handles attachment
			// lists is chosen. Objects of neither type are loaded but neither changed nor saved.
			if (o instanceof ExtendAuthModel) {
				ExtendAuthModel eam = (ExtendAuthModel) o;
				setDocAuthPropertyValue(eam, form, docSet);
				dbs.getBaseDao().update(eam);
			} else if (o instanceof BaseAuthModel) {
				BaseAuthModel eam = (BaseAuthModel) o;
				setDocAuthPropertyValue(eam, form, docSet);
				dbs.getBaseDao().update(eam);
			}
			// Sits inside the loop, so the count and the full id list are written once for each
			// document.
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("更新文档个数::").append(docs.size())
						.toString());
				logger.debug(new StringBuilder("记录ID::").append(
						getLoggerIds(docs)).toString());
			}
		}
	}

	/**
	 * Updates the chosen categories themselves, using the same type order as updateDocRight:
	 * extended template model first, otherwise base template model, otherwise skipped.
	 */
	private void updateThisCateRight(IBaseService bs, List cates,
			CateAuthForm form, Set cateSet) throws Exception {
		for (int i = 0; i < cates.size(); i++) {
			Object o = cates.get(i);
			if (o instanceof ExtendAuthTmpModel) {
				ExtendAuthTmpModel eam = (ExtendAuthTmpModel) o;
				setCateAuthPropertyValue(eam, form, cateSet);
				bs.getBaseDao().update(eam);
			} else if (o instanceof BaseAuthTmpModel) {
				BaseAuthTmpModel eam = (BaseAuthTmpModel) o;
				setCateAuthPropertyValue(eam, form, cateSet);
				bs.getBaseDao().update(eam);
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("更新本分类个数::").append(cates.size())
					.toString());
			logger.debug(new StringBuilder("记录ID::").append(getLoggerIds(cates))
					.toString());
		}
	}

	/**
	 * Joins the fdIds of the list with ';', e.g. ids x and y give "x;y"; an empty list gives "".
	 * Every element must be an IBaseModel.
	 */
	private String getLoggerIds(List list) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(";");
			}
			sb.append(((IBaseModel) list.get(i)).getFdId());
		}
		return sb.toString();
	}

	private void updateThisCateChildRight(IBaseService bs, List cates,
			CateAuthForm form, Set cateSet) throws Exception {
		// Only a service that implements ISysSimpleCategoryService can list children; any other
		// category service makes this step do nothing, without an error.
		if (!(bs instanceof ISysSimpleCategoryService)) {
			return;
		}
		ISysSimpleCategoryService sbs = (ISysSimpleCategoryService) bs;
		for (int i = 0; i < cates.size(); i++) {
			Object o = cates.get(i);
			// Casts each chosen category to ISysSimpleCategoryModel, so a category model that does
			// not implement it throws ClassCastException and the whole job rolls back.
			List childs = sbs.getAllChildCategory((ISysSimpleCategoryModel) o);
			for (int j = 0; j < childs.size(); j++) {
				Object c = childs.get(j);
				if (c instanceof ExtendAuthTmpModel) {
					ExtendAuthTmpModel eam = (ExtendAuthTmpModel) c;
					setCateAuthPropertyValue(eam, form, cateSet);
					bs.getBaseDao().update(eam);
				} else if (c instanceof BaseAuthTmpModel) {
					BaseAuthTmpModel eam = (BaseAuthTmpModel) c;
					setCateAuthPropertyValue(eam, form, cateSet);
					bs.getBaseDao().update(eam);
				}
			}
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("更新分类").append(
						((IBaseModel) o).getFdId())
						.append("下子分类个数::").append(childs.size()).toString());
				logger.debug(new StringBuilder("记录ID::").append(
						getLoggerIds(childs)).toString());
			}
		}
	}

	/**
	 * The service passed here is the document service, and it is used both to find the documents
	 * and to save them.
	 */
	private void updateThisCateDocRight(IBaseService bs, List cates,
			CateAuthForm form, Set docSet) throws Exception {
		for (int i = 0; i < cates.size(); i++) {
			IBaseModel c = (IBaseModel) cates.get(i);
			// docFkName names the document property that points to its category; getDocByCateId
			// rejects it if the document model does not declare it.
			List docList = getDocByCateId(bs, c, form.getDocFkName());
			for (int j = 0; j < docList.size(); j++) {
				Object d = docList.get(j);
				if (d instanceof ExtendAuthModel) {
					ExtendAuthModel eam = (ExtendAuthModel) d;
					setDocAuthPropertyValue(eam, form, docSet);
					bs.getBaseDao().update(eam);
				} else if (d instanceof BaseAuthModel) {
					BaseAuthModel eam = (BaseAuthModel) d;
					setDocAuthPropertyValue(eam, form, docSet);
					bs.getBaseDao().update(eam);
				}
			}
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("更新分类").append(c.getFdId())
						.append("下文档个数::").append(docList.size()).toString());
				logger.debug(new StringBuilder("记录ID::").append(
						getLoggerIds(docList)).toString());
			}
		}
	}

	/**
	 * Walks every chosen category, then each of its children, then each child's documents.
	 * Documents filed directly in the chosen categories are not handled here.
	 */
	private void updateThisCateChildDocRight(IBaseService bs,
			IBaseService dbs, List cates, CateAuthForm form, Set docSet)
			throws Exception {
		if (!(bs instanceof ISysSimpleCategoryService)) {
			return;
		}
		ISysSimpleCategoryService sbs = (ISysSimpleCategoryService) bs;
		for (int i = 0; i < cates.size(); i++) {
			Object o = cates.get(i);
			List childs = sbs.getAllChildCategory((ISysSimpleCategoryModel) o);
			for (int k = 0; k < childs.size(); k++) {
				IBaseModel c = (IBaseModel) childs.get(k);
				List docList = getDocByCateId(dbs, c, form.getDocFkName());
				for (int j = 0; j < docList.size(); j++) {
					Object d = docList.get(j);
					if (d instanceof ExtendAuthModel) {
						ExtendAuthModel eam = (ExtendAuthModel) d;
						setDocAuthPropertyValue(eam, form, docSet);
						dbs.getBaseDao().update(eam);
					} else if (d instanceof BaseAuthModel) {
						BaseAuthModel eam = (BaseAuthModel) d;
						setDocAuthPropertyValue(eam, form, docSet);
						dbs.getBaseDao().update(eam);
					}
				}
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("更新分类").append(
							((IBaseModel) o).getFdId()).append("下").append(
							c.getFdId()).append("子分类文档数::").append(docList.size())
							.toString());
					logger.debug(new StringBuilder("记录ID::").append(
							getLoggerIds(docList)).toString());
				}
			}
		}
	}

	/**
	 * Finds the documents whose fkName relation points at the given category. Before any query
	 * runs, fkName must be a property declared in the service model's dictionary.
	 */
	private List getDocByCateId(IBaseService bs, IBaseModel cate, String fkName)
			throws Exception {
		SysDictModel dict = SysDataDict.getInstance().getModel(
				bs.getModelName());
		// A null name, a model missing from the dictionary or an undeclared property throws
		// IllegalArgumentException, so only declared property names reach the query string.
		if (fkName == null || dict == null
				|| !dict.getPropertyMap().keySet().contains(fkName)) {
			throw new IllegalArgumentException("Unknown property: " + fkName);
		}
		String tableName = ModelUtil.getModelTableName(bs.getModelName());
		// Builds a condition such as "KmDoc.docCategory.fdId='abc'" for table KmDoc, fkName
		// docCategory and category id abc, and passes null as the second argument of findList.
		return bs.findList(new StringBuilder(String.valueOf(tableName)).append(".")
				.append(fkName).append(".fdId='").append(cate.getFdId())
				.append("'").toString(), null);
	}

	/**
	 * Applies the base template lists first, then the three attachment template lists, each one
	 * only if the category dictionary declares it.
	 */
	private void setCateAuthPropertyValue(ExtendAuthTmpModel eam,
			CateAuthForm form, Set cateSet) throws Exception {
		setCateAuthPropertyValue((BaseAuthTmpModel) eam, form, cateSet);
		if (cateSet.contains("authTmpAttCopys")) {
			// The add flag is computed from the model's current not-flag and list before either of
			// them is changed.
			setAuthPropertyValue(eam.getAuthTmpAttCopys(), form
					.getAuthTmpAttCopyIds(), form.getOprType(), form
					.getAuthTmpAttCopyCheck(), getAddFlag(eam
					.getAuthTmpAttNocopy(), eam.getAuthTmpAttCopys()));
			// The not-flag is rewritten only when this list's checkbox is on, so unchecked lists
			// keep their flag.
			if ("true".equals(form.getAuthTmpAttCopyCheck())) {
				eam.setAuthTmpAttNocopy(getAuthNotFlag(form.getOprType(), form
						.getAuthTmpAttNocopy()));
			}
		}
		if (cateSet.contains("authTmpAttDownloads")) {
			setAuthPropertyValue(eam.getAuthTmpAttDownloads(), form
					.getAuthTmpAttDownloadIds(), form.getOprType(), form
					.getAuthTmpAttDownloadCheck(), getAddFlag(eam
					.getAuthTmpAttNodownload(), eam.getAuthTmpAttDownloads()));
			if ("true".equals(form.getAuthTmpAttDownloadCheck())) {
				eam.setAuthTmpAttNodownload(getAuthNotFlag(form.getOprType(),
						form.getAuthTmpAttNodownload()));
			}
		}
		if (cateSet.contains("authTmpAttPrints")) {
			setAuthPropertyValue(eam.getAuthTmpAttPrints(), form
					.getAuthTmpAttPrintIds(), form.getOprType(), form
					.getAuthTmpAttPrintCheck(), getAddFlag(eam
					.getAuthTmpAttNoprint(), eam.getAuthTmpAttPrints()));
			if ("true".equals(form.getAuthTmpAttPrintCheck())) {
				eam.setAuthTmpAttNoprint(getAuthNotFlag(form.getOprType(), form
						.getAuthTmpAttNoprint()));
			}
		}
	}

	/**
	 * Allows an add when the not-flag is TRUE or the list already has entries. For example, null
	 * with an empty list gives false, so an add leaves that empty list unchanged.
	 */
	private boolean getAddFlag(Boolean notFlag, List elements) {
		boolean isAdd = false;
		if (notFlag != null && notFlag.booleanValue()) {
			isAdd = true;
		} else {
			if (!elements.isEmpty()) {
				isAdd = true;
			}
		}
		return isAdd;
	}

	/**
	 * Same rule as the Boolean version, but the flag counts as set only when it is the string "2".
	 */
	private boolean getAddFlag(String notFlag, List elements) {
		boolean isAdd = false;
		if ("2".equals(notFlag)) {
			isAdd = true;
		} else {
			if (!elements.isEmpty()) {
				isAdd = true;
			}
		}
		return isAdd;
	}

	/**
	 * Updates reader, editor, template reader and template editor lists as declared in the
	 * dictionary; only the reader list also rewrites the model's not-reader flag.
	 */
	private void setCateAuthPropertyValue(BaseAuthTmpModel eam,
			CateAuthForm form, Set cateSet) throws Exception {
		if (cateSet.contains("authReaders")) {
			setAuthPropertyValue(eam.getAuthReaders(), form
					.getAuthCateReaderIds(), form.getOprType(), form
					.getAuthCateReaderCheck(), getAddFlag(eam
					.getAuthNotReaderFlag(), eam.getAuthReaders()));
			if ("true".equals(form.getAuthCateReaderCheck())) {
				eam.setAuthNotReaderFlag(getAuthNotFlag(form.getOprType(), form
						.getAuthNotReaderFlag()));
			}
		}
		// Editor lists are passed isAdd true, so an add is applied even when the list is empty.
		if (cateSet.contains("authEditors")) {
			setAuthPropertyValue(eam.getAuthEditors(),
					form.getAuthCateEditorIds(), form.getOprType(), form
							.getAuthCateEditorCheck(), true);
		}
		// Template readers take the add flag from the form's reader note flag, not from any flag
		// stored on the model.
		if (cateSet.contains("authTmpReaders")) {
			setAuthPropertyValue(eam.getAuthTmpReaders(), form
					.getAuthTmpReaderIds(), form.getOprType(), form
					.getAuthTmpReaderCheck(), getAddFlag(form
					.getAuthReaderNoteFlag(), eam.getAuthTmpReaders()));
		}
		if (cateSet.contains("authTmpEditors")) {
			setAuthPropertyValue(eam.getAuthTmpEditors(), form
					.getAuthTmpEditorIds(), form.getOprType(), form
					.getAuthTmpEditorCheck(), true);
		}
	}

	/**
	 * The document version of the template logic: base lists first, then copy, download and print
	 * attachment lists with their own not-flags.
	 */
	private void setDocAuthPropertyValue(ExtendAuthModel eam, DocAuthForm form,
			Set docSet) throws Exception {
		setDocAuthPropertyValue((BaseAuthModel) eam, form, docSet);
		if (docSet.contains("authAttCopys")) {
			setAuthPropertyValue(eam.getAuthAttCopys(), form
					.getAuthAttCopyIds(), form.getOprType(), form
					.getAuthAttCopyCheck(), getAddFlag(eam.getAuthAttNocopy(),
					eam.getAuthAttCopys()));
			if ("true".equals(form.getAuthAttCopyCheck())) {
				eam.setAuthAttNocopy(getAuthNotFlag(form.getOprType(), form
						.getAuthAttNocopy()));
			}
		}
		if (docSet.contains("authAttDownloads")) {
			setAuthPropertyValue(eam.getAuthAttDownloads(), form
					.getAuthAttDownloadIds(), form.getOprType(), form
					.getAuthAttDownloadCheck(), getAddFlag(eam
					.getAuthAttNodownload(), eam.getAuthAttDownloads()));
			if ("true".equals(form.getAuthAttDownloadCheck())) {
				eam.setAuthAttNodownload(getAuthNotFlag(form.getOprType(), form
						.getAuthAttNodownload()));
			}
		}
		if (docSet.contains("authAttPrints")) {
			setAuthPropertyValue(eam.getAuthAttPrints(), form
					.getAuthAttPrintIds(), form.getOprType(), form
					.getAuthAttPrintCheck(), getAddFlag(eam.getAuthAttNoprint(),
					eam.getAuthAttPrints()));
			if ("true".equals(form.getAuthAttPrintCheck())) {
				eam.setAuthAttNoprint(getAuthNotFlag(form.getOprType(), form
						.getAuthAttNoprint()));
			}
		}
	}

	/**
	 * Document readers get their add flag from the form's reader note flag and the current
	 * readers; no not-reader flag is stored on documents here.
	 */
	private void setDocAuthPropertyValue(BaseAuthModel eam, DocAuthForm form,
			Set docSet) throws Exception {
		if (docSet.contains("authReaders")) {
			setAuthPropertyValue(eam.getAuthReaders(), form.getAuthReaderIds(),
					form.getOprType(), form.getAuthReaderCheck(), getAddFlag(
							form.getAuthReaderNoteFlag(), eam.getAuthReaders()));
		}
		if (docSet.contains("authEditors")) {
			setAuthPropertyValue(eam.getAuthEditors(), form.getAuthEditorIds(),
					form.getOprType(), form.getAuthEditorCheck(), true);
		}
	}

	/**
	 * Edits the given persistent list in place, and only when check is "true"; an unknown opr code
	 * leaves the list unchanged.
	 */
	private void setAuthPropertyValue(List values, String orgIds, String opr,
			String check, boolean isAdd) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug(values + ";" + orgIds + "," + check + "," + opr);
		}
		if ("true".equals(check)) {
			if ("1".equals(opr)) {
				// For an add, isAdd false ends the method before any org lookup, so the list stays
				// as it is.
				if (!isAdd) {
					return;
				}
				List elements = this.sysOrgCoreService
						.findByPrimaryKeys(orgIds.split("\\s*[;,]\\s*"));
				for (int i = 0; i < elements.size(); i++) {
					// Adds only elements not already present, so running the add twice gives no
					// duplicates.
					if (!values.contains(elements.get(i))) {
						values.add(elements.get(i));
					}
				}
			} else if ("2".equals(opr)) {
				// Replace clears first, so a blank id string leaves the list empty.
				values.clear();
				if (StringUtil.isNotNull(orgIds)) {
					List elements = this.sysOrgCoreService
							.findByPrimaryKeys(orgIds.split("\\s*[;,]\\s*"));
					values.addAll(elements);
				}
			} else if ("3".equals(opr)) {
				List elements = this.sysOrgCoreService
						.findByPrimaryKeys(orgIds.split("\\s*[;,]\\s*"));
				for (int i = 0; i < elements.size(); i++) {
					// A failure while checking or removing one element is logged at debug level
					// and skipped, and the loop goes on with the next element.
					try {
						if (values.contains(elements.get(i))) {
							values.remove(elements.get(i));
						}
					} catch (Exception e) {
						logger.debug("批量修改权限时待移除组织架构为空，查询数据库时报错,不影响结果", e);
					}
				}
			}
		}
	}

	/**
	 * Returns TRUE only when opr is "2" and value is "true"; add, remove and any other code give
	 * FALSE. For example, ("2","true") gives TRUE and ("3","true") gives FALSE.
	 */
	private Boolean getAuthNotFlag(String opr, String value) throws Exception {
		if ("1".equals(opr)) {
			return new Boolean(false);
		} else if ("2".equals(opr)) {
			if ("true".equals(value)) {
				return new Boolean(true);
			} else {
				return new Boolean(false);
			}
		} else if ("3".equals(opr)) {
			return new Boolean(false);
		}
		return new Boolean(false);
	}
}
