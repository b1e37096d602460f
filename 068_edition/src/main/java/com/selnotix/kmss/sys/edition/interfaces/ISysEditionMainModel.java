/*
 * Contract a versioned document model must meet: new-version and lock flags, main and auxiliary
 * version numbers, a link from a copy to its original, and the original's list of history
 * versions. The core service treats a non-null origin as marking a copy.
 */
package com.selnotix.kmss.sys.edition.interfaces;

import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;

import java.util.List;

public interface ISysEditionMainModel extends IDocStatusModel, IBaseCreateInfoModel,IDocSubjectModel {
	//是否为新版本
	public Boolean getDocIsNewVersion();	
	public void setDocIsNewVersion(Boolean docIsNewVersion); 

	//是否被锁定 
	public Boolean getDocIsLocked();	
	public void setDocIsLocked(Boolean docIsLocked);
	
	//主版本号
	public Long  getDocMainVersion(); 	
	/**
	 * The core service calls toString on both version numbers when filling a form, so they must be
	 * set by then.
	 */
	public void setDocMainVersion(Long docMainVersion);
	
	//辅版本号
	public Long  getDocAuxiVersion(); 	
	public void setDocAuxiVersion(Long docAuxiVersion);
	
	//副本文档指向原件的指针
	public ISysEditionMainModel getDocOriginDoc();
	public void setDocOriginDoc(ISysEditionMainModel docOriginDoc);
		
	//原件文档指向它的历史版本列表
	public List getDocHistoryEditions();
	public void setDocHistoryEditions(List docHistoryEditions);

}
