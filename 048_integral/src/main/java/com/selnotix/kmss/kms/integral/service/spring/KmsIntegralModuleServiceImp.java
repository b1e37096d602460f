/*
 * Saves module settings submitted from a deploy form and exposes each module's modulus as a
 * number. updateDeploy loads every module and, for those attached to a server, reads an on/off
 * flag from the request. Only enabled modules get new module and category moduli and are written
 * back. getAllModuleBalance builds a serverId_modelName map of moduli across all servers.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.model.KmsIntegralCategory;
import com.selnotix.kmss.kms.integral.model.KmsIntegralModule;
import com.selnotix.kmss.kms.integral.model.KmsIntegralServer;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralCategoryService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralModuleService;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class KmsIntegralModuleServiceImp extends BaseServiceImp implements IKmsIntegralModuleService {

	protected IKmsIntegralCategoryService kmsIntegralCategoryService;

	public void setKmsIntegralCategoryService(
			IKmsIntegralCategoryService kmsIntegralCategoryService) {
		this.kmsIntegralCategoryService = kmsIntegralCategoryService;
	}

	@Override
	public void updateDeploy(RequestContext request) throws Exception {
		// Both arguments are null, so every module is loaded; an empty result does nothing.
		List list = findList(null, null);
		if (list == null || list.isEmpty())
			return;
		updateModulus(list, request);
	}

	private void updateModulus(List list, RequestContext request)
			throws Exception {
		for (int i = 0; i < list.size(); i++) {
			KmsIntegralModule module = (KmsIntegralModule) list.get(i);
			if (module.getKmsIntegralServer() != null) {
				List<KmsIntegralCategory> kmsIntegralCategoryList = module.getFdIntegralCateList();
				// The flag's request parameter is named server fdId followed by modelName; a
				// missing parameter gives false and the module is switched off.
				module.setFdStartOrStop(Boolean.valueOf(request
						.getParameter(module.getKmsIntegralServer().getFdId()
								.concat(module.getModelName()))));
				// 如果启用该模块，并对目录系数设置
				if (module.getFdStartOrStop()) {
					// 对当前模块的目录系数设置
					updateCategoryModulus(kmsIntegralCategoryList, request);

					// 为空或非数字时，默认系数1
					String fdModuleModulus = request.getParameter(new StringBuilder()
											.append(module.getFdId())
											.append("fdModuleModulus").toString());
					// Only digit strings are accepted, so "2" is kept but "1.5" or "abc" falls
					// back to "1".
					module.setFdModuleModulus(StringUtil.isNotNull(fdModuleModulus)
							&& isNumber(fdModuleModulus) ? fdModuleModulus
							: "1");

					// The module is updated before its categories, and update is called only for
					// enabled modules.
					update(module);
					// 对子目录系数设置
					for (KmsIntegralCategory kmsIntegralCategory : kmsIntegralCategoryList) {
						kmsIntegralCategoryService.update(kmsIntegralCategory);
					}
				}
			}
		}
	}

	/**
	 * Each category first looks for a parameter named by its own fdId. If that is missing, empty
	 * or the text "null", it tries the parameter named by the 32 characters after the first one in
	 * fdHierarchyId. If that is also empty, the category keeps its modulus. A non-numeric value
	 * becomes "1".
	 */
	private void updateCategoryModulus(List<KmsIntegralCategory> kmsIntegralCategoryList,
			RequestContext request) {
		String cateFdId = null;
		for (KmsIntegralCategory kmsIntegralCategory : kmsIntegralCategoryList) {
			cateFdId = request.getParameter(kmsIntegralCategory.getFdId());
			// 设置目录系数（默认是1）
			if (cateFdId == null || "null".equals(cateFdId)
					|| !StringUtil.isNotNull(cateFdId)) {
				cateFdId = request.getParameter(kmsIntegralCategory.getFdHierarchyId().substring(1, 33));
				if (StringUtil.isNotNull(cateFdId)) {
					kmsIntegralCategory.setFdCateModulus(isNumber(cateFdId) ? cateFdId : "1");
				}
			}else {
				kmsIntegralCategory.setFdCateModulus(isNumber(cateFdId) ? cateFdId : "1");
			}
		}
	}

	/**
	 * Matches zero or more ASCII digits with no sign or decimal point.
	 */
	private Boolean isNumber(String text) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(text).matches();
	}

	@Override
	public Map<String, Float> getAllModuleBalance() throws Exception {
		// HQL over every server, started or not, unlike the score summing which reads only started
		// servers.
		String sql = "from KmsIntegralServer";
		List<?> servers = getBaseDao().getHibernateSession().createQuery(sql).list();
		Map<String, Float> map = new HashMap<String, Float>();
		for (int i = 0; i < servers.size(); i++) {
			KmsIntegralServer server = (KmsIntegralServer) servers.get(i);
			List<KmsIntegralModule> modules = server.getKmsIntegralModuleList();
			for (KmsIntegralModule module : modules) {
				// Example: server "s1" with module "x.y" gives key "s1_x.y"; a later module with
				// the same key overwrites the earlier one.
				map.put(getKey(server.getFdId(), module.getModelName()), 
						getBalance(module.getFdModuleModulus()));
			}
		}
		return map;
	}

	/**
	 * A null modulus counts as 1; any other value must parse as a float or Float.valueOf throws.
	 */
	private Float getBalance(Object modulus) {
		if (modulus == null) {
			return Float.valueOf(1);
		}
		return Float.valueOf(modulus.toString());
	}

	private String getKey(Object prefix, Object suffix) {
		return new StringBuilder().append((String) prefix).append("_").append(suffix).toString();
	}

}
