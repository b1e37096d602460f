/*
 * Stores project key data and applies project records pushed through the sync interface. add
 * copies the synced values into a new KmProjectMain and gives it a generated id. When a flow
 * number is produced, add also sets it as the code, and it sets the source type, source model id,
 * model name and creator. update finds the existing record by that type and model id pair and
 * copies the same values again, so only add sets the source fields.
 */
package com.selnotix.kmss.km.keydata.project.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.keydata.base.service.spring.KmKeydataBaseServiceImp;
import com.selnotix.kmss.km.keydata.project.model.KmProjectCategory;
import com.selnotix.kmss.km.keydata.project.model.KmProjectMain;
import com.selnotix.kmss.km.keydata.project.service.IKmProjectCategoryService;
import com.selnotix.kmss.km.keydata.project.service.IKmProjectMainService;
import com.selnotix.kmss.km.keydata.synchro.interfaces.CommonKeydata;
import com.selnotix.kmss.km.keydata.synchro.interfaces.CommonProjectData;
import com.selnotix.kmss.km.keydata.synchro.interfaces.IKeydataSyncHandleService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class KmProjectMainServiceImp extends KmKeydataBaseServiceImp implements IKmProjectMainService, IKeydataSyncHandleService{

    protected IKmProjectCategoryService kmProjectCategoryService;
	@Override
	public void add(CommonKeydata keydata) throws Exception {
		// The incoming keydata must be a CommonProjectData, or the cast throws ClassCastException.
		CommonProjectData projectData = (CommonProjectData)keydata;

		KmProjectMain projectMain = new KmProjectMain();

		updateKmProjectMainValue(projectData, projectMain);

		// The id is set before the flow number is generated, so the number generator receives a
		// model that already has its id.
		projectMain.setFdId(IDGenerator.generateID());

		// 自动生成业务编码
		String newNo = this.getSysNumberFlowService().generateFlowNumber(projectMain);
		// When no number is generated the code is left unset rather than set to an empty string.
		if (StringUtil.isNotNull(newNo)) {
			projectMain.setFdCode(newNo);
		}

        projectMain.setFdType(projectData.getFdType());
        projectMain.setModelId(projectData.getModelId());
        projectMain.setModelName(projectData.getModelName());

        projectMain.setDocCreator(projectData.getDocCreator());

		add(projectMain);
	}

	@Override
	public void update(CommonKeydata keydata) throws Exception {
		CommonProjectData projectData = (CommonProjectData)keydata;

		KmProjectMain projectMain = findByModelId(projectData.getFdType(), projectData.getModelId());

		updateKmProjectMainValue(projectData, projectMain);

		update(projectMain);
	}

	private void updateKmProjectMainValue(CommonProjectData projectData, KmProjectMain projectMain) {
        projectMain.setFdExecutiveDept(projectData.getFdExecutiveDept());
        projectMain.setFdInfactDays(projectData.getFdInfactDays());
        projectMain.setFdInfactEnd(projectData.getFdInfactEnd());
        projectMain.setFdInfactStart(projectData.getFdInfactStart());
        // Every add and update marks the record available again, whatever its previous state.
        projectMain.setFdIsAvailable(true);
        projectMain.setFdName(projectData.getFdName());
        projectMain.setFdPlanDays(projectData.getFdPlanDays());
        projectMain.setFdPlanEnd(projectData.getFdPlanEnd());
        projectMain.setFdPlanStart(projectData.getFdPlanStart());
        projectMain.setFdStatus(projectData.getFdStatus());
	}

    public IKmProjectCategoryService getKmProjectCategoryService() {
        return kmProjectCategoryService;
    }

    public void setKmProjectCategoryService(IKmProjectCategoryService kmProjectCategoryService) {
        this.kmProjectCategoryService = kmProjectCategoryService;
    }

    @Override
    public KmProjectCategory getCategory(String templateId) throws Exception {
        return (KmProjectCategory) kmProjectCategoryService.findByPrimaryKey(templateId);
    }

    // 转义HQL字符串常量中的单引号
    private static String escapeHql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

	@Override
	public KmProjectMain findByModelId(String fdType, String modelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Both values are quote-escaped before being placed in the literals; for type P and model
		// id 7 the clause reads kmProjectMain.fdType='P' and kmProjectMain.modelId='7'.
		String whereBlock = " kmProjectMain.fdType='" + escapeHql(fdType) + "' " + "and kmProjectMain.modelId='" + escapeHql(modelId) + "'";
		hqlInfo.setWhereBlock(whereBlock);
		@SuppressWarnings("unchecked")
		List<KmProjectMain> list = this.findList(hqlInfo);
		// No match gives null; with several matches only the first in list order is returned.
		if (list == null || list.size() == 0) {
			return null;
		}
		return list.get(0);
	}
}
