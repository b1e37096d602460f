/*
 * Base service for category models that rejects, on add and update, a category whose name is
 * already used by another category under the same parent. It also stamps the alteration time and
 * user when a form is converted into a model. Categories whose fdDesc contains the marker text
 * checked below skip the name check entirely.
 */
package com.selnotix.kmss.sys.category.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.category.model.SysCategoryBaseModel;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

/**
 * 分类机制基础服务类
 */
public class SysCategoryBaseService extends BaseServiceImp {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysCategoryBaseModel categoryBaseModel = (SysCategoryBaseModel)modelObj;
		// A marked category goes straight to super.add. Any other category must pass
		// checkUniqueName, or a KmssRuntimeException with the nouniquename message is thrown
		// before anything is saved.
		if (StringUtil.isNotNull(categoryBaseModel.getFdDesc()) &&categoryBaseModel.getFdDesc().indexOf("来自钉钉分类") > -1) {
			
		}else{
			if (!checkUniqueName(modelObj)){
				throw new KmssRuntimeException(new KmssMessage("sys-category:error.nouniquename"));
			}
		}
		return super.add(modelObj);
	}
	
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysCategoryBaseModel categoryBaseModel = (SysCategoryBaseModel)modelObj;
		// Update follows the same rule as add: a marked category passes, and any other category
		// with a clashing name throws before super.update runs.
		if (StringUtil.isNotNull(categoryBaseModel.getFdDesc()) &&categoryBaseModel.getFdDesc().indexOf("来自钉钉分类") > -1) {
		}else if (!checkUniqueName(modelObj)){
			throw new KmssRuntimeException(new KmssMessage("sys-category:error.nouniquename"));
		}
		super.update(modelObj);
	}
	/**
	 * Returns false when a row exists with the same fdName and the same parent but a different
	 * fdId; excluding the model's own fdId lets an update keep its current name.
	 */
	protected boolean checkUniqueName(IBaseModel modelObj) throws Exception {
		SysCategoryBaseModel categoryBaseModel=(SysCategoryBaseModel)modelObj;
		if (StringUtil.isNotNull(categoryBaseModel.getFdDesc()) &&categoryBaseModel.getFdDesc().indexOf("来自钉钉分类") > -1) {
			// 来自钉钉分类不做重名判定
			return true;
		}
		IBaseDao daoImp=getBaseDao();
		HQLInfo info=new HQLInfo();
		String whereBlock="";
		String tableName=ModelUtil.getModelTableName(getModelName());
		whereBlock=tableName+".fdName=:catename and ";
		whereBlock+=tableName+".fdId<> :categoryBaseModelFdId";
		info.setParameter("categoryBaseModelFdId",((SysCategoryBaseModel)modelObj).getFdId());
		// Top-level categories are compared only with other top-level ones: with no parent, the
		// clause requires hbmParent to be null, otherwise it binds the parent's fdId.
		if (((SysCategoryBaseModel)modelObj).getFdParent()==null){
			whereBlock+=" and "+tableName+".hbmParent=null";
		}else{
			whereBlock+=" and "+tableName+".hbmParent.fdId=:fdId";
			info.setParameter("fdId",((SysCategoryBaseModel)modelObj).getFdParent().getFdId());
		}
		info.setWhereBlock(whereBlock);
		info.setParameter("catename",((SysCategoryBaseModel)modelObj).getFdName());
		List findList = daoImp.findList(info);
		if(!findList.isEmpty()){
			return false;
		}
		return true;
	}

	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		// The alteration time and alteror are set on every conversion, after the base conversion
		// has filled the model.
		SysCategoryBaseModel categoryBaseModel=(SysCategoryBaseModel) super.convertFormToModel(form,model,requestContext);
		categoryBaseModel.setDocAlterTime(new Date());
		categoryBaseModel.setDocAlteror(UserUtil.getUser());
		return categoryBaseModel;
	}
}
