/*
 * Hooks recommendations into the life cycle of host documents as a core outer service. Deleting a
 * document first removes each recommendation record that points at it by model id and model name,
 * and for recommendation-aware documents also asks the recommendation service to clear its core
 * models. Turning a document into a form fills the embedded recommendation sub-form with a show
 * flag, the document's identity, a version flag and a record count. getIntroduceList queries
 * records for a set of model names within an optional time window, and the recommendation service
 * arrives through its setter.
 */
package com.selnotix.kmss.sys.introduce.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainModel;
import com.selnotix.kmss.sys.introduce.forms.IntroduceForm;
import com.selnotix.kmss.sys.introduce.interfaces.ISysIntroduceCoreService;
import com.selnotix.kmss.sys.introduce.interfaces.ISysIntroduceForm;
import com.selnotix.kmss.sys.introduce.interfaces.ISysIntroduceModel;
import com.selnotix.kmss.sys.introduce.service.ISysIntroduceMainService;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysIntroduceCoreServiceImp extends BaseCoreOuterServiceImp
		implements ISysIntroduceCoreService {

	private ISysIntroduceMainService sysIntroduceMainService = null;

	protected ICoreOuterService dispatchCoreService = null;

	public final void setDispatchCoreService(ICoreOuterService coreService) {
		this.dispatchCoreService = coreService;
	}

	private static final Logger logger = LoggerFactory
			.getLogger(SysIntroduceCoreServiceImp.class);

	@Override
	public void delete(IBaseModel model) throws Exception {
		// Runs for any model, not only recommendation-aware ones, so records pointing at the
		// deleted document are removed before the type check below can return early.
		deleteIntro(model);
		if (!(model instanceof ISysIntroduceModel))
			return;
		if (logger.isDebugEnabled()) {
			logger.debug("删除相关的推荐记录");
		}
		sysIntroduceMainService.deleteCoreModels(model);
	}

	private void deleteIntro(IBaseModel model) throws Exception {
		String fdModelName = ModelUtil.getModelClassName(model);
		String fdModelId = model.getFdId();
		HQLInfo hqlInfo = new HQLInfo();

		hqlInfo
				.setWhereBlock("sysIntroduceMain.fdModelId=:fdModelId and sysIntroduceMain.fdModelName=:fdModelName");
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("fdModelName", fdModelName);
		// Records are deleted one at a time through the service's delete rather than by a bulk
		// query, so the service's own delete logic runs for each.
		List listRecord = sysIntroduceMainService.findList(hqlInfo);
		if (listRecord != null && !listRecord.isEmpty()) {
			for (int i = 0; i < listRecord.size(); i++) {
				IBaseModel modelObj = (IBaseModel) listRecord.get(i);
				sysIntroduceMainService.delete(modelObj);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("删除新闻记录");
		}
	}

	@Override
	public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if (form instanceof ISysIntroduceForm
				&& model instanceof ISysIntroduceModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("将推荐信息从Model转成Form");
			}
			ISysIntroduceForm mainForm = (ISysIntroduceForm) form;
			ISysIntroduceModel mainModel = (ISysIntroduceModel) model;

			// 判断文档状态是否通过
			boolean isShow = (mainModel.getDocStatus()
					.charAt(0) >= '3');

			IntroduceForm introduceForm = mainForm.getIntroduceForm();

			if (!isShow) {
				introduceForm.setFdIsShow("false");
				return;
			} else {
				// 判断当前文档是否公布，或者公布的是否是新的版本
				Boolean isNewVersion = Boolean.valueOf(("true".equals("true")));
				if (model instanceof ISysEditionMainModel) {
					ISysEditionMainModel sysEditionModel = (ISysEditionMainModel) model;
					isNewVersion = sysEditionModel.getDocIsNewVersion();
				}
				introduceForm.setFdIsShow("true");
				introduceForm.setFdModelId(model.getFdId().toString());
				introduceForm.setFdModelName(ModelUtil.getModelClassName(model));
				introduceForm.setFdIsNewVersion(isNewVersion.toString());

				// 推荐记录数量
				int count = sysIntroduceMainService
						.getRecordCountByModel(mainModel);

				// A zero count leaves fdIntroduceCount untouched; e.g. 4 records yield the text
				// (4).
				if (count > 0) {
					introduceForm.setFdIntroduceCount("(" + count + ")");
				}
			}
		}
	}

	public void setSysIntroduceMainService(
			ISysIntroduceMainService sysIntroduceMainService) {
		this.sysIntroduceMainService = sysIntroduceMainService;
	}

	@Override
	public List getIntroduceList(List modelNameList, Date startDate,
			Date endDate, boolean isNewVersion) throws Exception {
		// A null or empty model list is rejected with a KmssException instead of running a query.
		if (modelNameList == null || modelNameList.isEmpty()) {
			throw new KmssException(new KmssMessage(
					"sys-introduce:sysIntroduceMain.error.modelNameListIsNull"));
		}

		HQLInfo hqlInfo = new HQLInfo();

		String whereBlock = HQLUtil.buildLogicIN(
				"sysIntroduceMain.fdModelName", modelNameList);
		// Both bounds are optional and inclusive; a null date drops that side of the window.
		if (startDate != null) {
			whereBlock += " and sysIntroduceMain.fdIntroduceTime >= :startDate";
			hqlInfo.setParameter("startDate", startDate);
		}
		if (endDate != null) {
			whereBlock += " and sysIntroduceMain.fdIntroduceTime <= :endDate";
			hqlInfo.setParameter("endDate", endDate);
		}
		// A false flag adds no filter, so records for old and new versions are returned alike, not
		// only old ones.
		if (isNewVersion) {
			whereBlock += " and sysIntroduceMain.fdIsNewVersion = :fdIsNewVersion";
			hqlInfo.setParameter("fdIsNewVersion", Boolean.TRUE);
		}

		hqlInfo.setWhereBlock(whereBlock);
		// Results come back oldest first by introduce time.
		hqlInfo.setOrderBy("sysIntroduceMain.fdIntroduceTime");

		List rtnList = sysIntroduceMainService.findList(hqlInfo);

		return rtnList;
	}

}
