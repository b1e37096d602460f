/*
 * Selects the approval notes a tag shows, keeping only notes from the workflow nodes named in the
 * tag value. getAuditNoteData takes the parent's list and narrows it with filterByNodes. It then
 * applies the inherited filterSysWfAuditNote and handler/department filters and appends
 * postscripts last. filterByNodes reads the tag's value and info, so the tag must be set before
 * any call.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.auditnote;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteAdapter;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 展示方案二：<br>
 * <b>根据节点</b>展示意见
 **/
public class AuditNoteDataShowByNode extends AbstractAuditNoteData {

	private static Logger logger = LoggerFactory
			.getLogger(AuditNoteDataShowByNode.class);

	/**
	 * Any exception in the chain is logged, and the list is returned as far as it got, so callers
	 * may receive null or a partly filtered list.
	 */
	public List<LbpmAuditNote> getAuditNoteData() {
		List<LbpmAuditNote> listAuditNotes = null;

		try {
			listAuditNotes = super.getAuditNoteData();
			
			if(logger.isInfoEnabled()){
				logger.info("listAuditNotes1:"+(listAuditNotes==null?"listAuditNotes is null":listAuditNotes.size()));
			}

			// 根据节点对审批意见进行过滤
			listAuditNotes = this.filterByNodes(listAuditNotes);
			
			if(logger.isInfoEnabled()){
				logger.info("listAuditNotes2:"+(listAuditNotes==null?"listAuditNotes is null":listAuditNotes.size()));
			}
			
			//数据过滤
			listAuditNotes = this.filterSysWfAuditNote(listAuditNotes);

			// 按通用处理人和部门过滤
			listAuditNotes = filterByCommonHandlerAndDept(listAuditNotes);
			
			if(logger.isInfoEnabled()){
				logger.info("listAuditNotes3:"+(listAuditNotes==null?"listAuditNotes is null":listAuditNotes.size()));
			}
			
			// 追加附言
			List<LbpmAuditNoteAdapter> lbpmPostscripts = getLbpmPostscript(listAuditNotes);
			// Postscripts are added after all filtering, so the node and handler filters never
			// remove them.
			listAuditNotes.addAll(lbpmPostscripts);
	
		} catch (Exception e) {
			AuditNoteDataShowByNode.logger.error(
					"\u5ba1\u6279\u610f\u89c1\u5c55\u793a\u6807\u7b7eAuditNoteDataShowByNode.getAuditNoteData\u51fa\u73b0\u5f02\u5e38", e);
		}

		return listAuditNotes;
	}

	/**
	 * 根据节点ID过滤
	 * 
	 * @param sysWfAuditNotes
	 * @return
	 */
	@SuppressWarnings("unused")
	protected List<LbpmAuditNote> filterByNodes(
			List<LbpmAuditNote> sysWfAuditNotes) {

		String value = this.getShowAuditNoteTag().getValue();

		// An empty value or an empty note list means no node filter: the input, even null, comes
		// back unchanged.
		if (StringUtil.isNull(value) || sysWfAuditNotes == null
				|| sysWfAuditNotes.isEmpty()) {
			return sysWfAuditNotes;// 全部显示
		}
		String info = this.getShowAuditNoteTag().getInfo();
		JSONObject infoJson = (StringUtil.isNotNull(info)) ? JSONObject
				.fromObject(info) : new JSONObject();
		String wfIdStr = infoJson.optString("wfIds");
		String wfIds[] = null;
		if (StringUtil.isNotNull(wfIdStr)) {
			wfIds = wfIdStr.split(";");
		}
		String nodeIds[] = value.split(";");
		String wfIdString = "";
		String nodeIdStr = "";
		// Entries may be written nodeId##wfId; e.g. value "N1##W1;N2##W2" gives nodeIds [N1, N2]
		// and wfIds [W1, W2] unless info already supplied wfIds. Once any entry has ##, entries
		// without it are dropped.
		for (String nodeId : nodeIds) {
			if (nodeId.contains("##")) {
				nodeIdStr += nodeId.split("##")[0] + ";";
				wfIdString += nodeId.split("##")[1] + ";";
			}
		}
		if (StringUtil.isNotNull(nodeIdStr)) {
			nodeIds = nodeIdStr.split(";");
		}

		if (wfIds == null && StringUtil.isNotNull(wfIdString)) {
			wfIds = wfIdString.split(";");
		}
		
		// A value made only of semicolons splits to an empty array, so every note is kept.
		if (nodeIds.length == 0) {
			return sysWfAuditNotes;
		}

		List<LbpmAuditNote> sysWfAuditNoteTemp = new ArrayList<LbpmAuditNote>();
		for (int j = 0; j < sysWfAuditNotes.size(); j++) {
			LbpmAuditNote sysWfAuditNote = sysWfAuditNotes.get(j);
			// wfIds pair with nodeIds by index, and indexes past the end of wfIds compare the node
			// id only. The break keeps each note at most once, and the output follows the original
			// note order.
			for (int i = 0; i < nodeIds.length; i++) {
				/**
				 * 分支流程判断流程ID
				 */
				if (wfIds != null && wfIds.length > i) {
					String templateModelId = sysWfAuditNote.getFdProcess_2().getFdTemplateModelId();
					if (templateModelId.equals(wfIds[i])
							&& nodeIds[i].equals(getFactNodeId(sysWfAuditNote))) {
						sysWfAuditNoteTemp.add(sysWfAuditNote);
						break;
					}
						
				} else {
					if (nodeIds[i].equals(getFactNodeId(sysWfAuditNote))) {
						sysWfAuditNoteTemp.add(sysWfAuditNote);
						break;
					}
				}

			}
		}
		return sysWfAuditNoteTemp;

	}

}
