/*
 * Hooks the edition feature into a document's form conversion and persistence. convertModelToForm
 * copies the version numbers and decides whether a new version may be created. cloneModelToForm
 * prepares a copy's form with the version from the request and marks it as new. convertFormToModel
 * then sees that mark, links the copy to its original, may lock the original, and stamps the
 * versions, creator and time. delete refuses locked documents and either unlocks a copy's original
 * or deletes history versions, and add and update first reject a second pending copy of the same
 * original.
 */
package com.selnotix.kmss.sys.edition.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.sys.edition.forms.SysEditionMainForm;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainForm;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainModel;
import com.selnotix.kmss.sys.edition.service.ISysEditionMainService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

public class SysEditionCoreServiceImp extends BaseCoreOuterServiceImp implements
		ICoreOuterService {

	/**
	 * Injected through setSysEditionMainService; convertFormToModel and delete call it without a
	 * null check, so it must be set before they run.
	 */
	private ISysEditionMainService sysEditionMainService;
	
	// 日志对象
	private static final Log logger = 
		LogFactory.getLog(SysEditionCoreServiceImp.class);

	/**
	 * clone时将版本信息写入Form，版本号取自请求参数version
	 */
	public void cloneModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		// Documents whose form or model lack the edition contracts pass through untouched.
		if (!(form instanceof ISysEditionMainForm)
				|| !(model instanceof ISysEditionMainModel))
			return;
		if (logger.isDebugEnabled()) {
			logger.debug("将版本信息从Model中clone并转成Form");
		}
		
		ISysEditionMainModel sysEditionMainModel = (ISysEditionMainModel) model;

		SysEditionMainForm editionMainForm = ((ISysEditionMainForm) form)
				.getEditionForm();

		editionMainForm.setFdModelId(sysEditionMainModel.getFdId().toString());
		editionMainForm.setFdModelName(ModelUtil.getModelClassName(model));
		editionMainForm.setEnabledNewVersion("false");
		String version = requestContext.getParameter("version");
		
		// Example: version 2.1 gives main 2 and auxiliary 1, and version 3 gives main 3 and
		// auxiliary 0. Only the first dot splits, so 2.1.5 leaves 1.5 as the auxiliary part.
		int ind = version.indexOf('.');
		editionMainForm.setMainVersion(ind==-1? version : version.substring(0, ind));
		editionMainForm.setAuxiVersion(ind==-1? "0" : version.substring(ind+1));

		// This flag makes convertFormToModel take its new-version branch when the form comes back.
		editionMainForm.setIsNewVersion("true");
	}

	/**
	 * 将版本信息从Model转成Form
	 */
	public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if (!(form instanceof ISysEditionMainForm)
				|| !(model instanceof ISysEditionMainModel))
			return;
		if (logger.isDebugEnabled()) {
			logger.debug("将版本信息从Model转成Form");
		}
		
		ISysEditionMainModel sysEditionMainModel = (ISysEditionMainModel) model;

		SysEditionMainForm editionMainForm = ((ISysEditionMainForm) form)
				.getEditionForm();

		editionMainForm.setFdModelId(sysEditionMainModel.getFdId().toString());
		editionMainForm.setFdModelName(ModelUtil.getModelClassName(model));
		// 不允许创建新版本的条件：当前文档被锁定，或者文档状态小于3，或者当前文档已经是副本文档
		if ((sysEditionMainModel.getDocIsLocked() != null && sysEditionMainModel.getDocIsLocked()) 
			|| sysEditionMainModel.getDocStatus().charAt(0) < '3'
		  	|| sysEditionMainModel.getDocOriginDoc() != null) {
			// Only the first character of docStatus is compared, so 20 counts as below 3 and
			// disables new versions, while 30 allows them when the document is unlocked and has no
			// origin.
			editionMainForm.setEnabledNewVersion("false");
		} else {
			editionMainForm.setEnabledNewVersion("true");
		}
		// Both version numbers are converted with toString, so they must be non-null here.
		editionMainForm.setMainVersion(sysEditionMainModel.getDocMainVersion().toString());
		editionMainForm.setAuxiVersion(sysEditionMainModel.getDocAuxiVersion().toString());

		editionMainForm.setIsNewVersion("false");
	}

	/**
	 * 将版本信息从Form转成Model
	 */
	public void convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if (!(form instanceof ISysEditionMainForm)
				|| !(model instanceof ISysEditionMainModel))
			return;
		SysEditionMainForm editionMainForm = ((ISysEditionMainForm) form)
				.getEditionForm();
		// Only the exact string true starts the new-version path; any other value leaves the model
		// unchanged.
		if (editionMainForm.getIsNewVersion() != null
				&& editionMainForm.getIsNewVersion().equals("true")) {
			if (logger.isDebugEnabled()) {
				logger.debug("创建新版本，锁定历史版本");
			}
			// 取得被clone的版本对象
			ISysEditionMainModel originModel = sysEditionMainService
						.getMainModel(editionMainForm.getFdModelId(),
								editionMainForm.getFdModelName());

			// 文档状态不低于2时将历史版本设置为锁定
			String docStatus = requestContext.getParameter("docStatus");
			// The status comes from the request, not the model: 20 locks the original, 10 leaves
			// it unlocked, and an empty value skips locking.
			if (StringUtil.isNotNull(docStatus)
					&& docStatus.charAt(0) >= '2') {
				sysEditionMainService.saveLockedFlag(originModel, true);
			}

			ISysEditionMainModel curModel = (ISysEditionMainModel) model;
			curModel.setDocOriginDoc(originModel);
			//设置主版本以及辅版本
			curModel.setDocAuxiVersion(new Long(editionMainForm.getAuxiVersion()));
			curModel.setDocMainVersion(new Long(editionMainForm.getMainVersion()));
			curModel.setDocCreateTime(new Date());
			curModel.setDocCreator(UserUtil.getUser());
		}
	}

	/**
	 * 删除业务文档时同时删除它对应的历史版本，如果不允许删除则抛出KmssRuntimeException
	 */
	public void delete(IBaseModel model) throws Exception {
		if (!(model instanceof ISysEditionMainModel))
			return;
		ISysEditionMainModel editionMainModel = (ISysEditionMainModel) model;
		// Locked documents, such as an original locked when a copy was saved, cannot be deleted.
		if (editionMainModel.getDocIsLocked() != null && editionMainModel.getDocIsLocked()) {
			throw new KmssRuntimeException(new KmssMessage("sys-edition:error.deletelockeddoc"));
		}
		// A document whose status starts below 3 takes this branch, and if it has an origin, that
		// original is unlocked.
		if (editionMainModel.getDocStatus().charAt(0) < '3') {
			// 文档被删除，如果其是副本文档则需要解除原件的锁定
			if (editionMainModel.getDocOriginDoc() != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("解锁历史版本");
				}
				sysEditionMainService.saveLockedFlag(editionMainModel
						.getDocOriginDoc(), false);
			}
		} else if (editionMainModel.getDocIsNewVersion()) {
			// 文档是新版本时删除其历史版本
			List historyList = editionMainModel.getDocHistoryEditions();
			if (historyList != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("删除历史版本");
				}	
				// Entries are deleted from the last index down, so entries not yet visited keep
				// their indices even if a deletion shrinks this list.
				for (int i = historyList.size() - 1; i >= 0; i--) {
					sysEditionMainService
							.deleteHistory((ISysEditionMainModel) historyList
									.get(i));
				}
			}
		}
	}

	public void setSysEditionMainService(
			ISysEditionMainService sysEditionMainService) {
		this.sysEditionMainService = sysEditionMainService;
	}

	@Override
	public void add(IBaseModel model) throws Exception {
		// The check runs before saving, so a rejected copy is never added or updated.
		hasNewVersion(model);
		super.add(model);
	}

	@Override
	public void update(IBaseModel model) throws Exception {
		hasNewVersion(model);
		super.update(model);
	}

	/**
	 * 如果原文档已存在其他新版本，则不允许再以它为原始文档生成新的副本文档
	 * @param model
	 * @throws Exception
	 */
	private void hasNewVersion(IBaseModel model) throws Exception {
		if (!(model instanceof ISysEditionMainModel))
			return;
		ISysEditionMainModel editionMainModel = (ISysEditionMainModel) model;
		ISysEditionMainModel originDoc = editionMainModel.getDocOriginDoc();
		//不是副本文档，或者文档状态不为2时不检查
		if(originDoc==null || 
				editionMainModel.getDocStatus() ==null ||
				editionMainModel.getDocStatus().charAt(0)!='2'){	
			return;
		}
		// Only copies whose status starts with 2 get this far.
		String modelName = ModelUtil.getModelClassName(editionMainModel);
		IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		// Counts documents other than this one that are either copies of the same original with
		// status 20 or 11, or the original itself when it is not flagged as a new version.
		// Example: if another copy of the same original sits at status 20, the count is 1 and
		// saving fails.
		String hql = "select count(*) from "
					+ modelName
					+" a "
					+ " where ((a.docStatus in('20', '11') and a.docOriginDoc.fdId=:oId) "
					+ " or (a.fdId=:oId and a.docIsNewVersion=:notNew)) and a.fdId <>:thisId";
		
		Query query = baseDao.getHibernateSession().createQuery(hql).setParameter(
				"oId", originDoc.getFdId()).setParameter("thisId",editionMainModel.getFdId())
				.setParameter("notNew", Boolean.FALSE);
		Long num = (Long)query.list().get(0);
		if(num > 0)
			throw new KmssRuntimeException(new KmssMessage("sys-edition:error.hasNewVersion"));
	}
}
