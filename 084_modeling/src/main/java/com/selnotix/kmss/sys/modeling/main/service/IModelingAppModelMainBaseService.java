/*
 * Declares the service contract for modeling main documents, built on the extended-data service,
 * and the two marker interfaces below add nothing to it. It covers deleting core models, building
 * a Hibernate Query from an HQLInfo, generating a document subject, running mechanisms before
 * save, archiving, paged export, a pair of thread-local configuration calls, and form conversion
 * and update used only by triggers. In the trigger flow shown here, AddTriggerAction looks up an
 * implementation by bean name. For each target it builds the detail rows, then calls
 * handleMechanism4Trigger, and only then saves the model.
 */
package com.selnotix.kmss.sys.modeling.main.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingListHqlContext;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.context.TriggerActionContext;

import java.util.List;

import org.hibernate.query.Query;

public interface IModelingAppModelMainBaseService extends IExtendDataService {

	void deleteCoreModels(ModelingAppModel baseModel)
			throws Exception;

	Query createHbmQuery(HQLInfo hqlInfo) throws Exception;

	void generateDocSubject(ModelingAppModelMainBase mainModel) throws Exception;

	/**
	 * 保存之前执行的处理机制
	 *
	 * @param mainModel
	 * @throws Exception
	 */
	void handleMechanism(IBaseModel mainModel)
			throws Exception;

	/**
	 * 归档后添加到主文档
	 * 
	 * @param fdId
	 * @throws Exception
	 */
	void addAutoFileMainDoc(String fdId) throws Exception;

	/**
	 * 归档
	 * 
	 * @param fdId        自己id
	 * @param fdModelName 模型名
	 * @param isUpdate    是否更新
	 */
	void doAutoArchivesFile(String fdId, String fdModelName, boolean isUpdate)
			throws Exception;

	/**
	 * This is the trigger variant of handleMechanism and also receives the trigger context.
	 * AddTriggerAction.saveTargetModel calls it on each target model right before the metadata
	 * parser saves that model, so anything it changes on the model is persisted.
	 */
	public void handleMechanism4Trigger(IBaseModel mainModel,
			TriggerActionContext ctx) throws Exception;

	/**
	 * The export takes a page number and a row size, together with the names of the fields to
	 * return. It returns a raw List.
	 */
	List findExportDatas(IBaseService iBaseService, ModelingListHqlContext hqlContext,
						 int pageNo, int rowSize, String[] fieldName) throws Exception;

	/**
	 * Declared as a pair with releaseThreadLocalConfig below.
	 */
	public void initThreadLocalConfig();

	public void releaseThreadLocalConfig();

	/**
	 * 触发专用，将模型转换为对应的form
	 *
	 * @param form
	 * @param model
	 * @param requestContext
	 * @param isCreate
	 * @return
	 * @throws Exception
	 */
	IExtendForm convertModelToForm4Trigger(IExtendForm form,
			IBaseModel model, RequestContext requestContext, boolean isCreate)
					throws Exception;

	/**
	 * 触发专用，按form更新对应的模型
	 *
	 * @param form
	 * @param requestContext
	 * @param isCreate
	 * @throws Exception
	 */
	void update4Trigger(IExtendForm form,
			RequestContext requestContext, boolean isCreate) throws Exception;
}
