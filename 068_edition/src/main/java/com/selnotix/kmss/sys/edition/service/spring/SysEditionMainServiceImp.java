/*
 * Keeps chains of document editions in step with workflow events, lists a document's editions, and
 * pages an in-memory list. When a flow finishes on a new edition, that edition becomes the head of
 * the chain: the old head and the other history editions are repointed at it, the old head is
 * unlocked, and a change event is published. When a flow is discarded, the origin is only
 * unlocked. setApplicationContext must have run before deleteHistory or a finish event is handled,
 * because both publish events through the stored context.
 */
package com.selnotix.kmss.sys.edition.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.sys.edition.interfaces.Event_SysEditionChange;
import com.selnotix.kmss.sys.edition.interfaces.Event_SysEditionDeleteHistory;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionAutoDeleteModel;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainModel;
import com.selnotix.kmss.sys.edition.service.ISysEditionMainService;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowDiscard;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class SysEditionMainServiceImp extends BaseCoreInnerServiceImp implements ISysEditionMainService,ApplicationContextAware,ApplicationListener {

	private static final Log logger = LogFactory
			.getLog(SysEditionMainServiceImp.class);
	/**
	 * Set by Spring through setApplicationContext and used only to publish edition events.
	 */
	private ApplicationContext applicationContext;

	/**
	 * 版本间的排序类，先按主版本排序，再按分版本排序
	 * 
	 */
	private class EditionCompare implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			ISysEditionMainModel model1 =(ISysEditionMainModel)o1;
			ISysEditionMainModel model2 =(ISysEditionMainModel)o2;
			int version1 = model1.getDocMainVersion().intValue();
			int version2 = model2.getDocMainVersion().intValue();
			if (version1 == version2) {
				version1 = model1.getDocAuxiVersion().intValue();
				version2 = model2.getDocAuxiVersion().intValue();
			}
			// Sorts newest first. Main version 3 against 2 gives 2 - 3 = -1, so version 3 comes
			// first; the auxiliary version is compared only when the main versions are equal.
			return (version2 - version1);
		}
	}

	@Override
	public void deleteHistory(ISysEditionMainModel mainModel)throws Exception {
		// Listeners are told before the model is changed. Models marked as auto-delete are then
		// removed, while others are cut from their origin and marked as the new version.
		applicationContext.publishEvent(new Event_SysEditionDeleteHistory(
				mainModel));
		if (mainModel instanceof ISysEditionAutoDeleteModel) {
			delete(mainModel);
		} else {
			mainModel.setDocIsNewVersion(new Boolean(true));
			mainModel.setDocOriginDoc(null);
			update(mainModel);
		}
	}
	
	/**
	 * 获取按版本排序的历史版本列表
	 * @param requestInfo
	 * @return
	 * @throws Exception
	 */
	@Override
	public List getEditionHistoryList(RequestContext requestInfo)throws Exception {
		String id = requestInfo.getParameter("fdModelId");
		String modelName = requestInfo.getParameter("fdModelName");
		if(!StringUtil.isNull(id)&&!StringUtil.isNull(modelName)){
			ISysEditionMainModel editionMainModel = getMainModel(id, modelName);
			// A history edition is swapped for its origin, so the list is built from the head of
			// the chain whatever edition was asked for.
			if (editionMainModel.getDocOriginDoc() != null) {
				editionMainModel = editionMainModel
						.getDocOriginDoc();
			}
			List historyList = editionMainModel.getDocHistoryEditions();
			if (!ArrayUtil.isEmpty(historyList)) {
				Iterator<ISysEditionMainModel> iterator = historyList
						.iterator();
				while (iterator.hasNext()) {
					ISysEditionMainModel model = iterator.next();
					String url = ModelUtil.getModelUrl(model);
					// Drops editions whose model URL the current user may not "get". It removes
					// them from the list returned by getDocHistoryEditions itself.
					if (!UserUtil.checkAuthentication(url, "get")) {
						iterator.remove();
					}
				}
			}
			List pageList = new ArrayList();
			// The head edition is added without the permission check.
			pageList.add(editionMainModel);
			if (historyList != null) {
				pageList.addAll(historyList);
			}
			Collections.sort(pageList, new EditionCompare());
			return pageList;
		}
		// A missing id or model name yields an empty list rather than an error.
		return new ArrayList();
	}

	@Override
	public ISysEditionMainModel getMainModel(String modelId, String modelName)throws Exception 
	{
		return (ISysEditionMainModel) findByPrimaryKey(modelId, modelName, false);
	}

	/**
	 * 接收到事件后，做版本的处理
	 */
	@Override
	public void onApplicationEvent(ApplicationEvent event) 
	{
		// Ignores any event whose source is not an edition model, and any edition with no origin.
		if(event.getSource()==null)
			return;
		if(event.getSource() instanceof ISysEditionMainModel==false)
			return;

		ISysEditionMainModel editionMainModel =(ISysEditionMainModel )event.getSource();
		ISysEditionMainModel originModel =editionMainModel.getDocOriginDoc();
		//没有原始版本时不处理任何事件
		if(originModel==null)
			return;
		if(event instanceof Event_SysFlowDiscard){
			try{
				if(logger.isDebugEnabled()){
					logger.debug("接收审批废弃通知，解锁历史版本");
				}
				// On discard, the origin is unlocked and the new edition drops its link, so it
				// stays a separate document.
				saveLockedFlag(originModel,false);
				editionMainModel.setDocOriginDoc(null);
				saveMainModel(editionMainModel);
			}catch(Exception e){
				throw new KmssRuntimeException(e);
			}
		}else if(event instanceof Event_SysFlowFinish){
			try {
				if (logger.isDebugEnabled()) {
					logger.debug("接收审批通过通知，整理版本间的关系");
				}
				// 处理版本问题
				List historyList = originModel.getDocHistoryEditions();
				if (historyList != null) {
					for (int i = 0; i < historyList.size(); i++) {
						ISysEditionMainModel historyDoc = (ISysEditionMainModel) historyList
								.get(i);
						// Skips the new edition itself and history editions with status "10" or
						// "00". Every other history edition takes the new edition as its origin.
						if (historyDoc.getFdId()
								.equals(editionMainModel.getFdId())
								|| "10".equals(historyDoc.getDocStatus())
								|| "00".equals(historyDoc.getDocStatus())) {
							continue;
						}
						historyDoc.setDocOriginDoc(editionMainModel);
						saveMainModel(historyDoc);
					}
				}
				// The old head becomes history: it points at the new edition, loses the
				// new-version flag and is unlocked. The new edition is then made the head with no
				// origin.
				originModel.setDocOriginDoc(editionMainModel);
				originModel.setDocIsNewVersion(new Boolean(false));
				saveLockedFlag(originModel,false);
				editionMainModel.setDocIsNewVersion(new Boolean(true));
				editionMainModel.setDocOriginDoc(null);
				saveMainModel(editionMainModel);
				if (logger.isDebugEnabled()) {
					logger.debug("发布版本变更通知");
				}
				applicationContext.publishEvent(new Event_SysEditionChange(originModel,editionMainModel));
			} catch (Exception e) {
				// Checked exceptions are wrapped, because onApplicationEvent cannot declare them.
				throw new KmssRuntimeException(e);
			}
		}
		
	}

	@Override
	public void saveLockedFlag(ISysEditionMainModel mainModel,boolean locked)throws Exception {
		mainModel.setDocIsLocked(new Boolean(locked));
		saveMainModel(mainModel);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext=applicationContext;
		
	}
	
	/**
	 * 将list包装成page的形式
	 */
	@Override
	public Page turnListToPage(List queryList, HttpServletRequest request)throws Exception {
		Page page = new Page();
		int total = queryList.size();
		int pageno = 0;
		// Defaults are page 0 and 3 rows. A non-numeric parameter throws NumberFormatException
		// from Integer.parseInt.
		int rowsize = 3;
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		page.setRowsize(rowsize);
		page.setPageno(pageno);
		page.setTotalrows(total);
		page.excecute();
		// Pages count from 1, and page 0 is treated like page 1. With 7 items, 3 rows and page 3,
		// the start index is 6 and the end of 9 is clamped to 7, giving one item.
		int fdPageNum = ((pageno - 1) > 0) ? (pageno - 1) : 0;
		int fdStartNum = fdPageNum * rowsize;
		if (fdStartNum < total) {
            int fdEndNum = fdStartNum + rowsize;
            if (fdEndNum > total) {
                fdEndNum = total;
            }
			List infoList = new ArrayList();
			for (int i = fdStartNum; i < fdEndNum; i++) {
				infoList.add(queryList.get(i));
			}
			page.setList(infoList);
			return page;
		} else {
			// When the start is past the end of the list, the page carries totals but no list.
			return page;
		}
	}

}
