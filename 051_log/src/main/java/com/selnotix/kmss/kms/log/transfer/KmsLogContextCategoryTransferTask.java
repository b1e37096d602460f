/*
 * Realigns the hierarchy ids of log categories with those of the source category records they
 * mirror. buildMapInfo walks every log rule of type 2 and splits its comma-separated model names.
 * For each name the data dictionary knows, it loads all records through the model's service and
 * keeps id-to-hierarchy pairs from the SysSimpleCategoryAuthTmpModel ones in hbmMap. run then
 * fetches categories that have a parent and whose doc_status is not '50'. It rewrites any of them
 * whose id is in the map with a different hierarchy id.
 */
package com.selnotix.kmss.kms.log.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.service.IKmsLogContextCategoryService;
import com.selnotix.kmss.kms.log.util.PluginUtil;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KmsLogContextCategoryTransferTask
        extends KmsLogPartitionTransferChecker implements ISysAdminTransferTask {

	/**
	 * Resolved from the Spring context on each call rather than held in a field.
	 */
	private IKmsLogContextCategoryService getLogcategory() {
		return (IKmsLogContextCategoryService) SpringBeanUtil.getBean(
				"kmsLogContextCategoryService");
	}

	/**
	 * This map is static, so it is shared by all instances. It maps category id to hierarchy id
	 * from the source models and is cleared after every pass, whether it completes or fails.
	 */
	private static Map<String, String> hbmMap = new HashMap<String, String>();

	/**
	 * Resets fdHierarchyId on log categories whose id matches a source category with a different
	 * hierarchy id. Failures are printed and rethrown, so the task is not marked as run.
	 */
	@Override
	public SysAdminTransferResult run(
			SysAdminTransferContext sysAdminTransferContext) {
		try {
			buildMapInfo();
			// 更新层级路径
			HQLInfo info = new HQLInfo();
            info.setWhereBlock(
                    "kmsLogContextCategory.fdParent is not null and doc_status != '50'");
			List<KmsLogContextCategory> list = getLogcategory()
					.findList(info);
			String fdId = null;
			for (KmsLogContextCategory kmsLogContextCategory : list) {
				fdId = kmsLogContextCategory.getFdId();
				// 层级路径需要重置
                if (hbmMap.containsKey(fdId) && !kmsLogContextCategory
                        .getFdHierarchyId().equals(hbmMap.get(fdId))) {
					kmsLogContextCategory.setFdHierarchyId(hbmMap.get(fdId));
					getLogcategory().update(kmsLogContextCategory);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			hbmMap.clear();
		}
		return SysAdminTransferResult.OK;
	}
    private void buildMapInfo() throws Exception {
        Map.Entry<String, KmsLogGenerateRule> entry = null;
        Map<String, KmsLogGenerateRule> allRules = PluginUtil.getAllLogRule();
		Iterator<Map.Entry<String, KmsLogGenerateRule>> iterator = allRules
				.entrySet().iterator();
		while (iterator.hasNext()) {
			entry = iterator.next();
			KmsLogGenerateRule rule = entry.getValue();
			// Rules of any other type contribute nothing to the map.
			if (!(2 == rule.getFdType().intValue())) {
				continue;
			}
			String fdModelName = rule.getFdModelName();
			// 未配置模块名称则跳过
			if (StringUtil.isNull(fdModelName)) {
				continue;
			}
			// A rule value "A,B" makes getCateInfo run for A and then B; if both list the same id,
			// the value from B stays in the map.
			String[] fdModelNames = fdModelName.split(",");// 模块对象
			for (String name : fdModelNames) {
				getCateInfo(name);
			}
		}
	}

    private void getCateInfo(String fdName) throws Exception {
		IBaseService baseService = getEvaluateService(fdName);
		if (baseService == null) {
			return;
		}
		List<IBaseModel> list = baseService.findList(null, null);
        for (IBaseModel model : list) {
            // Only category records of this type contribute; other records the service returns are
            // skipped.
            if (model instanceof SysSimpleCategoryAuthTmpModel) {
                SysSimpleCategoryAuthTmpModel authTmpModel = (SysSimpleCategoryAuthTmpModel) model;
				hbmMap.put(authTmpModel.getFdId(),
						authTmpModel.getFdHierarchyId());
			}
		}
	}

	private IBaseService getEvaluateService(String fdModelName) {
		SysDataDict sysDataDict = SysDataDict.getInstance();
		SysDictModel model = sysDataDict.getModel(fdModelName);
		// A name the data dictionary does not know yields null, so getCateInfo skips that model
		// silently.
		if (model == null) {
			return null;
		}
		return (IBaseService) SpringBeanUtil.getBean(model.getServiceBean());
	}
}
