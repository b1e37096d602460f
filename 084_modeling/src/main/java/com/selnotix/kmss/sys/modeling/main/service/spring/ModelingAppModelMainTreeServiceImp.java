/*
 * Reads ModelingAppModelMainTree rows with HQL built from a hierarchy id and a control id.
 * getParent returns the first row that matches a hierarchy id exactly and can also filter by the
 * owning document, getChilds returns every row whose hierarchy id starts with the given one, and
 * getChildsByParentId returns the direct children through hbmParent.
 */
package com.selnotix.kmss.sys.modeling.main.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainTree;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainTreeService;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppModelMainTreeServiceImp extends BaseServiceImp implements
		IModelingAppModelMainTreeService {

	private Logger logger = LoggerFactory.getLogger(ModelingAppModelMainTreeServiceImp.class);

	/**
	 * Every query matches fdHierarchyId and fdControlId exactly. The owning-document condition is
	 * added only when parentId is non-empty and modelName is the class name of
	 * ModelingAppModelMain or ModelingAppSimpleMain; any other modelName adds no condition.
	 */
	@Override
	public ModelingAppModelMainTree getParent(String modelName, String parentId, String fdHierarchyId,
			String fdControlId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(ModelingAppModelMainTree.class.getName());
		StringBuffer whereBlock = new StringBuffer();
		whereBlock.append("fdHierarchyId = :fdHierarchyId");
        whereBlock.append(
                " and fdControlId = :fdControlId");
		if (StringUtil.isNotNull(parentId)) {
			if (ModelingAppModelMain.class.getName().equals(modelName)) {
				whereBlock.append(" and ").append(
                        "modelingAppModelMain.fdId = :parentId");
			} else if (ModelingAppSimpleMain.class.getName()
					.equals(modelName)) {
				whereBlock.append(" and ").append(
                        "modelingAppSimpleMain.fdId = :parentId");
			}
			hqlInfo.setParameter("parentId", parentId);
		}
		hqlInfo.setWhereBlock(whereBlock.toString());
		hqlInfo.setParameter("fdHierarchyId", fdHierarchyId);
        hqlInfo.setParameter("fdControlId",
                fdControlId);
		// findFirstOne yields the first matching row or null, and the branch only casts it to the
		// tree type.
		Object obj = findFirstOne(hqlInfo);
		if(obj!=null) {
			return (ModelingAppModelMainTree)obj;
		} else {
			return null;
		}
	}

	/**
	 * Finds descendants by prefix: fdHierarchyId "abc" matches "abc1" and "abcd" through LIKE
	 * "abc%", and the != condition leaves out the row "abc" itself.
	 */
	@Override
	public List<ModelingAppModelMainTree> getChilds(String modelName, String fdHierarchyId,
			String fdControlId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(ModelingAppModelMainTree.class.getName());
		StringBuffer whereBlock = new StringBuffer();
		whereBlock.append("fdHierarchyId like :fdHierarchyIdLike");
		whereBlock.append(" and fdHierarchyId != :fdHierarchyId");
        whereBlock.append(
                " and fdControlId = :fdControlId");
		hqlInfo.setWhereBlock(whereBlock.toString());
		hqlInfo.setParameter("fdControlId",
				fdControlId);
		hqlInfo.setParameter("fdHierarchyIdLike", fdHierarchyId + "%");
		hqlInfo.setParameter("fdHierarchyId", fdHierarchyId);
		return findList(hqlInfo);
	}

    /**
     * Unlike getChilds, this returns only the rows whose hbmParent is the given id, not deeper
     * descendants.
     */
    @Override
    public List<ModelingAppModelMainTree> getChildsByParentId(String parentId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(ModelingAppModelMainTree.class.getName());
        hqlInfo.setWhereBlock("hbmParent.fdId = :parentId");

        hqlInfo.setParameter("parentId", parentId);
        return findList(hqlInfo);
    }

}
