/*
 * Builds the path of a unit category as a JSON array running from the top ancestor down to the
 * category itself, with each entry holding fdId and label. All other persistence comes from
 * BaseServiceImp.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class KmImissiveUnitCategoryServiceImp extends BaseServiceImp implements IKmImissiveUnitCategoryService {


	@SuppressWarnings("unchecked")
	@Override
	public JSONArray getParents(String fdId) throws Exception {
		JSONArray result = new JSONArray();
		// A blank id, or an id with no stored category, gives an empty array.
		if(StringUtil.isNotNull(fdId)){
			KmImissiveUnitCategory category = 
					(KmImissiveUnitCategory) findByPrimaryKey(fdId);
			if (category != null) {
				List<KmImissiveUnitCategory> ls = new ArrayList<KmImissiveUnitCategory>();
				getUnitParents(ls, category);
				// getUnitParents collects parents nearest first, so walking the list backwards
				// puts the root first. For C under B under A, ls is [B, A] and the output is A, B,
				// C.
				for(int i = ls.size() - 1; i >= 0; i--){
					KmImissiveUnitCategory parent = ls.get(i);
					JSONObject obj = new JSONObject();
					obj.put("fdId", parent.getFdId());
					obj.put("label", parent.getFdName());
					result.add(obj);
				}
				JSONObject selfObj = new JSONObject();
				selfObj.put("fdId", category.getFdId());
				selfObj.put("label", category.getFdName());
				result.add(selfObj);
			}
		}
		return result;
	}

	/**
	 * 递归父节点
	 *
	 * @param ls
	 *            父节点集合
	 * @param category
	 *            当前节点
	 */
	private void getUnitParents(List<KmImissiveUnitCategory> ls, KmImissiveUnitCategory category) {
		// Adds the direct parent, then recurses from it while that parent has a parent of its own,
		// stopping at a root. A category without a parent adds nothing.
		if (category.getFdParent() != null) {
			ls.add((KmImissiveUnitCategory) category.getFdParent());
			if(category.getFdParent().getFdParent() != null){
				getUnitParents(ls, (KmImissiveUnitCategory) category.getFdParent());
			}
		}
	}


}
