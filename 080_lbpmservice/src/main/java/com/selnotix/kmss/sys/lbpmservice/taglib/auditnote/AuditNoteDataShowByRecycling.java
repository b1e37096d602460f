/*
 * Narrows a process's audit notes to those tied to recycling steps and renders them in groups,
 * each headed by the node name of the recycling note that opens it.
 * postProcessAfterFilterAuditNoteData filters the list. getAuditNoteDataGroupBySubProcess splits
 * the filtered data into ordered groups, and the before and after hooks wrap each group in an
 * opening and a closing div. The tag's value is a ';'-separated list of node ids, each optionally
 * followed by '##' and a workflow id. It limits every step to those nodes, and when it is empty
 * all nodes count.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.auditnote;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 审批意见回收分组版最简版本
 */
public class AuditNoteDataShowByRecycling extends AbstractAuditNoteDataGroup {

	private static Logger logger=LoggerFactory.getLogger(AuditNoteDataShowByRecycling.class);

	/**
	 * 审批意见回收分组版最简版本数据过滤
	 * 1、把除了回收节点的审批记录，除开参与回收路径的其他节点审批意见全部过滤了
	 * 2、根据当前操作人员的配置，对审批记录进行过滤
	 */
	@Override
	protected List<LbpmAuditNote> postProcessAfterFilterAuditNoteData(List<LbpmAuditNote> auditNotes) {

		try {
			// An empty input gives back a new mutable list instead of the input.
			if(ArrayUtil.isEmpty(auditNotes))return new ArrayList<LbpmAuditNote>();
			//先按节点需求进行一轮过滤
			auditNotes = filterByNodes(auditNotes);

			List<LbpmAuditNote> recoverNotes=new ArrayList<LbpmAuditNote>();
			//过滤出只是回收和回收讨论的审批记录
			Iterator<LbpmAuditNote> it=auditNotes.iterator();
			String valStr = getShowAuditNoteTag().getValue();
			String [] values=null;
			// The '##' suffix is cut off so each entry is a bare node id, e.g. "N3##w1;N5" becomes
			// ["N3","N5"].
			if(StringUtil.isNotNull(valStr)){
				values=valStr.split(";");
				for(int i=0;i<values.length;i++){
					if(values[i].contains("##")){
						values[i]=values[i].substring(0, values[i].indexOf("##"));
					}
				}
			}
			while(it.hasNext()){
				LbpmAuditNote auditNote=it.next();
				// Recycling notes on an allowed node are kept aside so they can be put back if the
				// handler and department filter below removes them.
				if("recoverNote".equals(auditNote.getFdActionKey())){
					if(StringUtil.isNull(valStr)
							||(valStr!=null&&values!=null&&Arrays.asList(values).contains(auditNote.getFdFactNodeId()))){
						recoverNotes.add(auditNote);
					}
				}

				//过滤节点，或者过滤回收操作的审批意见
				if(!auditNote.isRecoverNote()
						||(auditNote.isRecoverNote()
						&&valStr!=null
						&&values!=null
						&&!Arrays.asList(values).contains(auditNote.getFdFactNodeId()))
				){
					// A note stays only if isRecoverNote() is true and, when nodes are configured,
					// its fact node is one of them. Removing through the iterator changes the list
					// in place without a ConcurrentModificationException.
					it.remove();
				}
			}
			auditNotes = filterByCommonHandlerAndDept(auditNotes);
			auditNotes=convertToArrayList(auditNotes);
			//把配置只显示某几个节点回收意见，但是当前操作人员又不能显示回收讨论意见的讨论意见恢复回去
			return addRecoverNotesIfNeeded(auditNotes,recoverNotes);
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("审批意见展示标签执行AuditNoteDataShowByRecycling.getAuditNoteData时出现异常", e);
			}
		}
		// On any exception the error is logged and the list is returned as far as it had been
		// filtered, so notes already removed stay removed.
		return auditNotes;
	}
	/**
	 * 把尚未包含的回收意见补回到审批意见列表中
	 * @param auditNotes
	 * @param recoverNotes
	 * @return
	 */
	protected List<LbpmAuditNote> addRecoverNotesIfNeeded(List<LbpmAuditNote> auditNotes, List<LbpmAuditNote> recoverNotes) {
		// Restored notes go to the end, not back to their old position, and contains uses
		// LbpmAuditNote equality, so a note already kept is not added twice.
		if(!recoverNotes.isEmpty()){
			for(LbpmAuditNote recoverNote:recoverNotes){
				if(!auditNotes.contains(recoverNote)){
					auditNotes.add(recoverNote);
				}
			}
			return auditNotes;
		}
		return auditNotes;
	}
	/**
	 * 审批意见回收分组版这边就不需要把子流程和原流程的意见合并在一起了，
	 * 因为按分组展示意见的
	 */
	@Override
	protected List<LbpmAuditNote> filterParentAndSubProcessAuditNote(List<LbpmAuditNote> list) {
		return list;
	}
	/**
	 * 过滤后的数据根据节点进行分组
	 * 分组的依据是：
	 * 比如节点1 1commit->2commit-> 3回收意见  4 回收意见  5 回收意见 6commit 72commit 8回收意见  9回收讨论 10commit
	 */
	@Override
	protected Map<String,List<LbpmAuditNote>> getAuditNoteDataGroupBySubProcess() {
		List<LbpmAuditNote> auditNotes = getAuditNoteData();
		// A LinkedHashMap keeps the groups in the order their recycling notes appear.
		Map<String,List<LbpmAuditNote>> auditNotesGroup=new LinkedHashMap<String,List<LbpmAuditNote>>();
		String groupId=null;
		String valStr = getShowAuditNoteTag().getValue();
		String [] values=null;
		if(StringUtil.isNotNull(valStr)){
			values=valStr.split(";");
			for(int i=0;i<values.length;i++){
				if(values[i].contains("##")){
					values[i]=values[i].substring(0, values[i].indexOf("##"));
				}
			}
		}
		// Each recycling note on an allowed node opens a new group keyed by its fdId. Every
		// following note on an allowed node, the opening note included, joins the current group.
		// Notes before the first recycling note are dropped. Example with no node filter: commit,
		// R1, commit, R2, discuss gives {R1:[R1, commit], R2:[R2, discuss]}.
		for(LbpmAuditNote auditNote:auditNotes){
			if("recoverNote".equals(auditNote.getFdActionKey())){
				if(StringUtil.isNull(valStr)
						||(valStr!=null&&values!=null&&Arrays.asList(values).contains(auditNote.getFdFactNodeId()))){
					groupId=auditNote.getFdId();
					// A repeated fdId replaces that group's list with an empty one.
					auditNotesGroup.put(auditNote.getFdId(),new ArrayList<LbpmAuditNote>());
				}
			}
			//显示功能有个显示指定节点的，所以不能只判断当前节点是不是回收，因为回收操作只对指定节点才有效
			if(StringUtil.isNotNull(groupId)
					&&(StringUtil.isNull(valStr)
					||(valStr!=null
					&&values!=null
					&&Arrays.asList(values).contains(auditNote.getFdFactNodeId()))
			)){
				List<LbpmAuditNote> items=auditNotesGroup.get(groupId);
				items.add(auditNote);
			}
		}
		return auditNotesGroup;
	}

	/**
	 * 构建一个分组，并获取当前组的名称，不然的话就没有流程名称了,所以这边需要自己写
	 * @param groupID
	 * @param auditNotes
	 * @return
	 */
	@Override
	protected StringBuffer postProcessBeforeShowGroupItem(String groupID, List<LbpmAuditNote> auditNotes) {
		StringBuffer buffer = new StringBuffer();
		String groupName=null;
		String valStr = getShowAuditNoteTag().getValue();
		String [] values=null;
		if(StringUtil.isNotNull(valStr)){
			values=valStr.split(";");
			for(int i=0;i<values.length;i++){
				if(values[i].contains("##")){
					values[i]=values[i].substring(0, values[i].indexOf("##"));
				}
			}
		}
		for(LbpmAuditNote auditNote:auditNotes){
			//只要是当前这个回收节点,就进行画分组
			if(groupID.equals(auditNote.getFdId())){
				if(StringUtil.isNull(valStr)
						||(valStr!=null&&values!=null&&Arrays.asList(values).contains(auditNote.getFdFactNodeId()))){
					groupName=auditNote.getFdFactNodeName();
					break;
				}
			}
		}
		// This div stays open until postProcessAfterShowGroupItem closes it after the group's
		// items.
		buffer.append("<div class='auditNoteShowGroup'>");//样式的分组
		//分组的标题，也就是分组的流程名称
		buffer.append("<div class='auditNoteShowGroupName'>");
		buffer.append(groupName==null?"":groupName);
		buffer.append("</div>");
		return buffer;
	}

	/**
	 * 每一个分组的最后
	 * @param groupID
	 * @param auditNotes
	 * @return
	 */
	@Override
	protected StringBuffer postProcessAfterShowGroupItem(String groupID, List<LbpmAuditNote> auditNotes) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("</div>");
		return buffer;
	}
	/**
	 * 审批意见展示标签支持指定展示哪些节点的审批意见先进行一轮过滤，然后在进行其他自定义比如过滤回收节点讨论意见。
	 * @param sysWfAuditNotes
	 * @return
	 */
	private List<LbpmAuditNote> filterByNodes(List<LbpmAuditNote> sysWfAuditNotes) {
		String value = getShowAuditNoteTag().getValue();
		//如果没有配置展示的节点就展示所有审批节点过来
		if(StringUtil.isNull(value)||sysWfAuditNotes==null||sysWfAuditNotes.isEmpty()){
			return sysWfAuditNotes;
		}
		String info = getShowAuditNoteTag().getInfo();
		JSONObject infoJson=StringUtil.isNotNull(info)?JSONObject.fromObject(info):new JSONObject();
		// Workflow ids in the tag's info JSON under "wfIds" take precedence over those carried in
		// the '##' suffixes.
		String wfIdStr = infoJson.optString("wfIds");
		String [] wfIds=null;
		if(StringUtil.isNotNull(wfIdStr)){
			wfIds=wfIdStr.split(";");
		}
		String [] nodeIds=value.split(";");
		String wfIdString="";
		String nodeIdStr="";
		// For "N3##w1;N5##w2" this gives nodeIds [N3, N5] and wfIds [w1, w2]; once any entry has
		// '##', entries without it are left out of nodeIds.
		for(String nodeId:nodeIds){
			if(nodeId.contains("##")){
				nodeIdStr+=nodeId.split("##")[0]+";";
				wfIdString+=nodeId.split("##")[1]+";";
			}
		}
		if(StringUtil.isNotNull(nodeIdStr)){
			nodeIds=nodeIdStr.split(";");
		}
		if(wfIds==null&&StringUtil.isNotNull(wfIdString)){
			wfIds=wfIdString.split(";");
		}
		//没有节点ID时不进行过滤
		if(nodeIds.length==0){
			return sysWfAuditNotes;
		}
		List<LbpmAuditNote> sysWfAuditNoteTemp=new ArrayList<LbpmAuditNote>();
		// Each note is kept at most once and in its original order, as soon as any configured node
		// matches it.
		for(int j=0;j<sysWfAuditNotes.size();j++){
			LbpmAuditNote sysWfAuditNote=sysWfAuditNotes.get(j);
			for(int i=0;i<nodeIds.length;i++){
				// wfIds[i] pairs with nodeIds[i] by position; a node id without a paired
				// wfId is matched by node id alone.
				if(wfIds!=null&&wfIds.length>i){
					String templateModelId=sysWfAuditNote.getFdProcess_2().getFdTemplateModelId();
					if(templateModelId.equals(wfIds[i])&&nodeIds[i].equals(getFactNodeId(sysWfAuditNote))){
						sysWfAuditNoteTemp.add(sysWfAuditNote);
						break;
					}
				}else{
					if(nodeIds[i].equals(getFactNodeId(sysWfAuditNote))){
						sysWfAuditNoteTemp.add(sysWfAuditNote);
						break;
					}
				}
			}
		}
		return sysWfAuditNoteTemp;
	}

}
