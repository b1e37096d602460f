/*
 * Model contract for models that hold a raw list of category content relations, read and replaced
 * through one getter and setter pair.
 */
package com.selnotix.kmss.kms.category.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.List;

/**
 * 门户栏目导航内容关联信息模型接口
 * 
 */
public interface IKmsCategoryKnowledgeRelModel extends IBaseModel {

	public List getKmsCategoryKnowledgeRels();

	public void setKmsCategoryKnowledgeRels(List kmsCategoryKnowledgeRels);
}
