/*
 * Records which fragment set history versions a form template history uses, one link row per pair,
 * and stores the template's main model name with each row. addByTemplateHistory creates rows from
 * the fragment list attached to the template history. addOrUpdateByTemplateHistory uses the
 * template's save-as-new-edition flag to choose between adding and replacing, and update deletes,
 * flushes, then re-adds. findFragmentSetIds follows the rows back to the fragment sets and appends
 * them to a list the caller supplies.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetHistory;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetTemplate;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetTemplateService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

public class SysFormFragmentSetTemplateSerImp extends BaseServiceImp implements
		ISysFormFragmentSetTemplateService {

	//告诉片断组件表单模板，当前版本的ID、模板的主模型名
	//通过表单模板历史版本获取片断历史版本
	@Override
	public void addByTemplateHistory(SysFormTemplateHistory sysFormTemplateHistory)
			throws Exception {
		// The template history must carry its fragment list. Each entry yields a new row with a
		// generated id, and existing rows are not checked first.
		List sysFormFragmentSetHistorys = sysFormTemplateHistory.getSysFormFragmentSetHistorys();
		String templateHistoryId = sysFormTemplateHistory.getFdId();
		for( int index = 0;index<sysFormFragmentSetHistorys.size();index++){//把每条片断版本遍历
			SysFormFragmentSetTemplate sysFormFragmentSetTemplate = new SysFormFragmentSetTemplate();
			//片断历史版本
			SysFormFragmentSetHistory fragmentSetHistory = (SysFormFragmentSetHistory)sysFormFragmentSetHistorys.get(index);
			String fdId = IDGenerator.generateID();
			sysFormFragmentSetTemplate.setFdId(fdId);
			sysFormFragmentSetTemplate.setMainModelName(sysFormTemplateHistory.getFdMainModelName());
			sysFormFragmentSetTemplate.setFragmentSetHistoryId(fragmentSetHistory.getFdId());
			sysFormFragmentSetTemplate.setSysFormtemplateHistoryId(templateHistoryId);
			super.add(sysFormFragmentSetTemplate);
		}
	}

	@Override
	public List findByTemplateHistoryId(String templateHistoryId)
			throws Exception {

		// A blank id returns a new empty list without running a query.
		if(StringUtil.isNull(templateHistoryId)){
			return new ArrayList();
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" sysFormtemplateHistoryId = :sysFormtemplateHistoryId ");
		hqlInfo.setParameter("sysFormtemplateHistoryId", templateHistoryId);
		return findList(hqlInfo);
	}

	//新增或更新
	@Override
	public void addOrUpdateByTemplateHistory(
			SysFormTemplateHistory sysFormTemplateHistory) throws Exception {

		//表单模板
				SysFormTemplate fdTemplate = sysFormTemplateHistory.getFdTemplate();
				//是否保存为新版本 (true为保存为新的版本；false为直接更新)
				Boolean fdSaveAsNewEdition = fdTemplate.getFdSaveAsNewEdition();
				//保存为新版本
				if(fdSaveAsNewEdition){
					// Only the template's flag decides this branch. A new edition gets rows under
					// the new history id, and links held by older histories are left as they are.
					addByTemplateHistory(sysFormTemplateHistory);
				}else{//更新当前版本
					update(sysFormTemplateHistory);
				}
	}
	
	//更新  类似于删除； 把符合该表单模板历史版本的相关数据删除完，再重新增加
	public void update(SysFormTemplateHistory sysFormTemplateHistory) throws Exception {

		// Every link row for this history id is removed first, so the re-add below leaves exactly
		// the rows for the current fragment list.
		delete(sysFormTemplateHistory);
		//可以执行update/insert/delete语句
		Session session = getBaseDao().getHibernateSession();
		//自动flush里面包含的update/insert/delete语句
		if (session != null) {
			// Flushing sends the pending deletes to the database before the new rows are added in
			// the same session.
			session.flush();
		}
		addByTemplateHistory(sysFormTemplateHistory);
	}
	
	//进行删除
	@Override
	public void delete(SysFormTemplateHistory sysFormTemplateHistory)
			throws Exception {
		
		String templateHistoryId = sysFormTemplateHistory.getFdId();
		// Rows are found by the template history id and deleted one at a time.
		List fragmentSetTemps = findByTemplateHistoryId(templateHistoryId);
		for(int i = 0;i<fragmentSetTemps.size();i++){
			SysFormFragmentSetTemplate fragmentSetTemp =(SysFormFragmentSetTemplate) fragmentSetTemps.get(i);
			delete(fragmentSetTemp);
		}
	}

	public void deleteList(List<SysFormFragmentSetHistory> historys)
			throws Exception {
		for(SysFormFragmentSetHistory sysFormFragmentSetHistory: historys){
			delete(sysFormFragmentSetHistory);
		}
		
	}
	
	//查找使用的所有的片断组件
	@Override
	public void findFragmentSetIds(String sysFormTemplateHistoryId, List<SysFormFragmentSet> sysFormFragmentSets) throws Exception {
		// Each link row's fragment history id is looked up by primary key under the fully
		// qualified history model name. Rows whose history is not found are skipped. Nothing
		// removes duplicates, so two histories of the same set append that set twice.
		List fragmentSetTemplates = findByTemplateHistoryId(sysFormTemplateHistoryId);
		for(int index = 0;index<fragmentSetTemplates.size();index++){
			SysFormFragmentSetTemplate fragmentTemplate = 
					(SysFormFragmentSetTemplate)fragmentSetTemplates.get(index);
			String templateHistoryId = fragmentTemplate.getFragmentSetHistoryId();
			IBaseModel baseModel = findByPrimaryKey(templateHistoryId,"com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetHistory",true);
			if(baseModel!=null){
				SysFormFragmentSetHistory framentSetHistory = (SysFormFragmentSetHistory)baseModel;

				SysFormFragmentSet sysFormFragmentSet = framentSetHistory.getSysFormFragmentSet();
				sysFormFragmentSets.add(sysFormFragmentSet);
			}
		}
	}

}
