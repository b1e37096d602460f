/*
 * Maintains scope rows that tie a fragment set history version to model class names, one row per
 * name. Scope ids arrive as a single semicolon-separated string: addByFragSetHisId splits it into
 * rows, updateScope deletes a version's rows and re-adds them, and findScopeIdAndName joins them
 * back into an id string and a localized-name string. addOrUpdateByFragmentSetHistory uses the
 * set's save-as-new-edition flag to choose between adding and replacing, and the delete methods
 * remove the rows for each history given.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.xform.base.model.EditionManager;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetHistory;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetScope;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetScopeService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysFormFragmentSetScopeService extends BaseServiceImp implements
		ISysFormFragmentSetScopeService {

	//根据片断历史版本ID和模块类名创建 字段组作用范围
	@Override
	public void addByFragSetHisId(String fragmentSetHistoryId, String fdScopeId)
			throws Exception {
		// Null or empty input adds nothing. Each split part becomes its own row with a newly
		// generated id, so "A;B" gives two rows for the same history id.
		if(StringUtil.isNotNull(fdScopeId)){
			String[] fdScopeIdArrs = fdScopeId.split(";");
			for(int i = 0;i<fdScopeIdArrs.length;i++){
				SysFormFragmentSetScope sysFormFragmentSetScope = new SysFormFragmentSetScope();
				String fdId = IDGenerator.generateID();
				sysFormFragmentSetScope.setFdId(fdId);
				sysFormFragmentSetScope.setFragmentSetHistoryId(fragmentSetHistoryId);
				sysFormFragmentSetScope.setFdScopeId(fdScopeIdArrs[i]);
				super.add(sysFormFragmentSetScope);
			}
		}
	}

	//根据片断组件历史版本ID 查询对应的 字段组作用范围多条数据，返回List
	@Override
	public List findByFragmentSetHistoryId(String fragmentSetHistoryId)
			throws Exception {
		// A blank id returns a new empty list without running a query.
		if(StringUtil.isNull(fragmentSetHistoryId)){
			return new ArrayList();
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" fragmentSetHistoryId = :fragmentSetHistoryId ");
		hqlInfo.setParameter("fragmentSetHistoryId", fragmentSetHistoryId);
		return findList(hqlInfo);
	}

	//更新或增加
	@Override
	public void addOrUpdateByFragmentSetHistory(SysFormFragmentSet sysFormFragmentSet) throws Exception {
		List<SysFormFragmentSetHistory> hbmHistries = sysFormFragmentSet.getHbmHistries();
		// Scopes attach to the history that EditionManager picks as the last one, so the set's
		// history list must already hold the version being saved.
		SysFormFragmentSetHistory sysFormFragmentSetHistory = (SysFormFragmentSetHistory)EditionManager.getLastHistory(hbmHistries);
		String fdScopeId = sysFormFragmentSet.getFdScopeId();
		//是否保存为新版本 (true为保存为新的版本；false为直接更新)
		Boolean fdSaveAsNewEdition = sysFormFragmentSet.getFdSaveAsNewEdition();
		//保存为新版本
		if(fdSaveAsNewEdition){
			// A new edition only gets fresh rows, and the earlier history keeps its own scope
			// rows.
			addByFragSetHisId(sysFormFragmentSetHistory.getFdId(), fdScopeId);
		}else{//更新当前版本
			updateScope(sysFormFragmentSetHistory.getFdId(), fdScopeId);
		}
	}
	
	//进行更新，先删除后添加
	@Override
	public void updateScope(String fdFragmentSetHistoryId, String fdScopeIds)
			throws Exception {
		// With a blank scope string nothing is deleted and the existing scopes stay. Otherwise
		// every current row is deleted before the new ones are added, which makes this a full
		// replacement.
		if(StringUtil.isNotNull(fdScopeIds)){
			List fragmentScopes = findByFragmentSetHistoryId(fdFragmentSetHistoryId);
			String[] stringList = fdScopeIds.split(";");
			for(int index = 0;index<fragmentScopes.size();index++){
				SysFormFragmentSetScope fragSetScope = (SysFormFragmentSetScope)fragmentScopes.get(index);
				delete(fragSetScope);
			}
			// 新的作用范围
			addByFragSetHisId(fdFragmentSetHistoryId, fdScopeIds);
		}
	}
	
	//删除 一个片断组件版本下对应的作用范围
	public void deleteScope(SysFormFragmentSetHistory sysFormFragmentSetHistory) throws Exception{
		String fragmentSetHistoryId = sysFormFragmentSetHistory.getFdId();
		List scopes = findByFragmentSetHistoryId(fragmentSetHistoryId);
		for(int i = 0;i<scopes.size();i++){
			SysFormFragmentSetScope scope = (SysFormFragmentSetScope)scopes.get(i);
			delete(scope);
		}
	}

	//符合条件批量删除
	@Override
	public void deleteList(List<SysFormFragmentSetHistory> historys)
			throws Exception {
		// Each history is cleared in turn through deleteScope, which runs one query per history.
		for(SysFormFragmentSetHistory sysFormFragmentSetHistory: historys){
			deleteScope(sysFormFragmentSetHistory);
		}
	}
	
	//根据片断组件历史版本ID 查询对应的 字段组作用范围
	@Override
	public Map<String, String> findScopeIdAndName(String fdFragmentSetHistoryId)
			throws Exception {
		List scopes = findByFragmentSetHistoryId(fdFragmentSetHistoryId);
		
		StringBuilder fdScopesIds = new StringBuilder();
		StringBuilder fdScopeNames = new StringBuilder();
		
		Map<String, String> rtnMap = new HashMap<String, String>();
		// Ids and names are joined with ";" between entries. A scope whose model the dictionary
		// does not know adds its id but no name. For example, ids A and B with B unknown give
		// fdScopeId "A;B" and fdScopeName "nameA;".
		for(int index = 0;index<scopes.size();index++){
			SysFormFragmentSetScope scope =(SysFormFragmentSetScope) scopes.get(index);
			String fdScopeId = scope.getFdScopeId();
			fdScopesIds.append(fdScopeId);
			SysDictModel dict = SysDataDict.getInstance().getModel(fdScopeId);
			String fdScopeName = "";
			if(dict != null){
				String messageKey = dict.getMessageKey();
				fdScopeName = ResourceUtil.getString(messageKey);
				fdScopeNames.append(fdScopeName);
			}
			if(index != (scopes.size()-1)){
				fdScopesIds.append(";");
				fdScopeNames.append(";");
			}
		}
		// With no rows, both values are empty strings.
		rtnMap.put("fdScopeId", fdScopesIds.toString());
		rtnMap.put("fdScopeName", fdScopeNames.toString());
		
		return rtnMap;
	}
}
