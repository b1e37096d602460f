/*
 * Renders approval notes as an HTML table with one row per workflow node, for page output, for
 * HTML strings or for Word printing. getAuditNoteData filters the parent's notes by handler and
 * department, then by configured nodes in configured order, then by filterSysWfAuditNote.
 * buildTableStyle sorts the result and fetches each note's attachment HTML through an inner
 * request. It merges each node's rendered notes into one cell and wraps the cells in table rows.
 * Custom styles that contain ${picPath} are rendered by a separate signature bean through
 * validatePicPath.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.auditnote;

import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.ui.taglib.template.TargetUrlContentAcquirerExtend;
import com.selnotix.kmss.sys.xform.util.SysFormDingUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 展示方案：<br>
 * 根据节点以表格显示审批意见
 **/
public class AuditNoteDataShowByNodeTable extends AuditNoteDataShowByNode implements AuditNoteDataShowByTable{
	
	private static Logger logger = LoggerFactory
			.getLogger(AuditNoteDataShowByNodeTable.class);


	@SuppressWarnings("unused")
	@Override
	public void show(AuditNoteStyle auditNoteStyle) {
		// Writes the table HTML to the tag's output; an IOException is logged and nothing else is
		// written.
		String str = this.buildTableStyle(auditNoteStyle, false);
		try {
			getShowAuditNoteTag().getPrint().print(str);
		} catch (IOException e) {
			logger.error("\u5ba1\u6279\u610f\u89c1\u5c55\u793a\u6807\u7b7e\u8f93\u51faHTML\u65f6\u51fa\u73b0\u5f02\u5e38", e);
		}
	}
	

	public String showHtml(AuditNoteStyle auditNoteStyle){
		return this.buildTableStyle(auditNoteStyle, false);
	}
	@Override
	public String buildTableStyle(AuditNoteStyle auditNoteStyle, boolean isWordPrint) {
		// The caller's width sizes the outer table, while the tag width is set to 100% before the
		// notes render and stays at 100% afterwards.
		String tagWidth = this.getShowAuditNoteTag().getWidth();
		this.getShowAuditNoteTag().setWidth("100%");
		List<LbpmAuditNote> sysWfAuditNotes = getAuditNoteData();

		// Sorting runs before the empty check, so it also receives null or empty lists.
		this.sortAuditNodes(sysWfAuditNotes);

		if (sysWfAuditNotes == null || sysWfAuditNotes.isEmpty()) {
			return "";
		}

		// 同一个节点的意见合并到同一个单元格中显示
		LinkedHashMap<String, String> mapNotes = new LinkedHashMap<String, String>();

		// Holds the node name taken from the first note seen for each node.
		Map<String, String> tempNode = new HashMap<String, String>();

		List<String> listNodeIds = new ArrayList<String>();

		for (int i = 0; i < sysWfAuditNotes.size(); i++) {
			LbpmAuditNote sysWfAuditNote = sysWfAuditNotes.get(i);

			// 查询附件情况
			String attach = "";
			// Attachment HTML is fetched only when the form holds a non-empty attachment entry
			// keyed by this note's id; otherwise attach stays empty.
			if (this.getShowAuditNoteTag().findForm() instanceof IAttachmentForm) {
				IAttachmentForm attachmentForm = (IAttachmentForm) this
						.getShowAuditNoteTag().findForm();
				// 根据不同的ID查询附件情况
				if (attachmentForm.getAttachmentForms().containsKey(
						sysWfAuditNote.getFdId())
						&& !((AttachmentDetailsForm) attachmentForm
								.getAttachmentForms()
								.get(sysWfAuditNote.getFdId()))
								.getAttachments().isEmpty()) {
					String targetUrl = "";

					// Mobile pages use the simple mobile view, and the desktop view adds a newly
					// generated fdUID on every call.
					if (this.getShowAuditNoteTag().getMobile()) {
						targetUrl = "/sys/attachment/mobile/import/view.jsp?"
								+ "formName="
								+ this.getShowAuditNoteTag().getFormBeanName()
								+ "&fdKey="
								+ sysWfAuditNote.getFdId()
								+ "&fdModelId="
								+ this.getShowAuditNoteTag().getProcessId()
								+ "&fdModelName="
								+ this.getShowAuditNoteTag().findForm()
										.getModelClass().getName()
								+ "&fdViewType=simple";
					} else {
						targetUrl = "/sys/attachment/sys_att_main/sysAttMain_view.jsp?"
								+ "formBeanName="
								+ this.getShowAuditNoteTag().getFormBeanName()
								+ "&"
								+ "fdKey="
								+ sysWfAuditNote.getFdId()
								+ "&"
								+ "fdModelId="
								+ this.getShowAuditNoteTag().getProcessId()
								+ "&"
								+ "fdModelName="
								+ this.getShowAuditNoteTag().findForm()
										.getModelClass().getName()
								+ "&fdViewType=byte"
								+ "&fdForceDisabledOpt=edit"
								+ "&fdUID=" + IDGenerator.generateID();
					}
					targetUrl = TargetUrlContentAcquirerExtend.coverUrl(
							targetUrl,
							this.getShowAuditNoteTag().getRequest());
					// The URL is rendered within the current request and response and captured as
					// a string; a JspException leaves attach empty, and the note is still shown.
					try {
						TargetUrlContentAcquirerExtend targetUrlContentAcquirer = new TargetUrlContentAcquirerExtend(
								targetUrl, getShowAuditNoteTag().getRequest(),
								this.getShowAuditNoteTag().getResponse(),
								"UTF-8");
						attach = targetUrlContentAcquirer.acquireString();
					} catch (JspException e) {
						logger.error("\u5ba1\u6279\u610f\u89c1\u5c55\u793a\u7a7a\u95f4\u89e3\u6790\u9644\u4ef6\u4fe1\u606f\u65f6\u5f02\u5e38", e);
					}
				}
			}

			if (mapNotes.containsKey(sysWfAuditNote.getFdFactNodeId())) {
				String str = mapNotes.get(sysWfAuditNote.getFdFactNodeId());

				// Custom styles containing ${picPath} go to the signature bean through
				// validatePicPath; all other styles use this class's builderStyle2Out.
				if (auditNoteStyle.getStyleHTML().indexOf("${picPath}") >= 0
						&& auditNoteStyle instanceof AuditNoteStyleCustom) {
					str = str
							+ validatePicPath(
									"auditNoteDataByHandlerSignature",
									"builderStyle2Out", sysWfAuditNote,
									auditNoteStyle, attach);
				} else {
					str = str
							+ this.builderStyle2Out(sysWfAuditNote,
									auditNoteStyle, attach);
				}

				mapNotes.put(sysWfAuditNote.getFdFactNodeId(), str);
			} else {
				if (auditNoteStyle.getStyleHTML().indexOf("${picPath}") >= 0
						&& auditNoteStyle instanceof AuditNoteStyleCustom) {
					mapNotes.put(
							sysWfAuditNote.getFdFactNodeId(),
							validatePicPath(
									"auditNoteDataByHandlerSignature",
									"builderStyle2Out", sysWfAuditNote,
									auditNoteStyle, attach));
				} else {
					mapNotes.put(
							sysWfAuditNote.getFdFactNodeId(),
							this.builderStyle2Out(sysWfAuditNote,
									auditNoteStyle, attach));
				}

				// The node name and its row position are recorded only on the node's first note.
				tempNode.put(sysWfAuditNote.getFdFactNodeId(),
						sysWfAuditNote.getFdFactNodeName());
				listNodeIds.add(sysWfAuditNote.getFdFactNodeId());
			}

		}

		StringBuffer buffer = new StringBuffer();
		String tbClass = "tb_normal";
		String tdClass = "";
		// Word printing switches to print-specific table and cell classes.
		if (isWordPrint) {
			tbClass = "tb_normal_word_print";
			tdClass = "tb_normal_td_word_print";
		}
		buffer.append("<table class='" + tbClass + "' "
				+ "style='width:" + tagWidth + ";'>");

		buffer.append("<tbody> ");

		for (int i = 0; i < listNodeIds.size(); i++) {
			// Nodes whose merged HTML is empty get no row.
			if (StringUtil.isNotNull(mapNotes.get(listNodeIds.get(i)))) {
				// With Ding enabled, the node name sits in its own row above the notes; otherwise
				// it is a 30% cell beside the 70% notes cell.
				if("true".equals(SysFormDingUtil.getEnableDing())) {
					buffer.append("<tr>");
					buffer.append("    <td style='width:30%;' class='" + tdClass + " lui-ding-audit-node-name'>"
							+ tempNode.get(listNodeIds.get(i)) + "</td>");
					buffer.append("</tr>");
				}
				buffer.append(" <tr>");
				if(!"true".equals(SysFormDingUtil.getEnableDing())) {
					buffer.append("    <td style='width:30%;' class='" + tdClass + "'>"
							+ tempNode.get(listNodeIds.get(i)) + "</td>");
				}
				buffer.append("  <td style='width:70%;' class='" + tdClass + "'>"
						+ mapNotes.get(listNodeIds.get(i)) + "</td>");
				buffer.append("  </tr>");
			}
		}
		buffer.append("</tbody>");
		buffer.append("	</table>");

		return buffer.toString();
	}

	/**
	 * 由指定的Bean输出意见样式
	 * 
	 * @param serviceBean
	 *            Bean名称
	 * @param method
	 *            方法名称（未使用）
	 * @param lbpmAuditNote
	 *            LbpmAuditNote数据对象
	 * @param auditNoteStyle
	 *            展示样式
	 * @param attachment
	 *            附件HTML信息
	 * @return
	 */
	@SuppressWarnings({ "unused", "unused" })
	private String validatePicPath(String serviceBean, String method,
			LbpmAuditNote lbpmAuditNote, AuditNoteStyle auditNoteStyle,
			String attachment) {
		// Returns an empty string when the bean is absent or throws, and the method argument is
		// never read. The bean receives this tag before rendering, so it works from the same page
		// context.
		String buffer = "";

		// 判断是否存在指定的Bean
		if (SpringBeanUtil.getApplicationContext().containsBean(serviceBean)) {
			try {
				// 由该Bean输出样式
				AbstractAuditNoteData kmSignatureMainService = (AbstractAuditNoteData) SpringBeanUtil
						.getApplicationContext().getBean(serviceBean);
				kmSignatureMainService
						.setShowAuditNoteTag(getShowAuditNoteTag());
				buffer = kmSignatureMainService.builderStyle2Out(lbpmAuditNote,
						auditNoteStyle, attachment);

			} catch (Exception e) {
				logger.error("\u5ba1\u6279\u610f\u89c1\u5c55\u793a\u6807\u7b7e\u8f93\u51faHTML\u65f6\u5f02\u5e38\uff01");
				e.printStackTrace();
			}

		}

		return buffer;
	}

	/**
	 * Unlike the parent, this filters by handler and department before nodes, then runs
	 * filterSysWfAuditNote, and appends no postscripts. Exceptions are logged, and the partly
	 * filtered list, possibly null, is returned.
	 */
	public List<LbpmAuditNote> getAuditNoteData() {
		List<LbpmAuditNote> listAuditNotes = null;

		try {
			listAuditNotes = super.getAuditNoteData();

			// 按通用处理人和部门过滤
			listAuditNotes = filterByCommonHandlerAndDept(listAuditNotes);

			// 根据节点ID过滤
			listAuditNotes = filterByNodes(listAuditNotes);
			
			listAuditNotes = this.filterSysWfAuditNote(listAuditNotes);

		} catch (Exception e) {
			AuditNoteDataShowByNodeTable.logger.error(
					"\u5ba1\u6279\u610f\u89c1\u5c55\u793a\u6807\u7b7eAuditNoteDataShowByNodeTable.getAuditNoteData\u51fa\u73b0\u5f02\u5e38", e);
		}

		return listAuditNotes;
	}

	@Override
	protected List<LbpmAuditNote> filterByNodes(
			List<LbpmAuditNote> sysWfAuditNotes) {

		String value = this.getShowAuditNoteTag().getValue();
		
		if (StringUtil.isNull(value) || sysWfAuditNotes == null
				|| sysWfAuditNotes.isEmpty()) {
			return sysWfAuditNotes;// 全部显示
		}
		
		String info = this.getShowAuditNoteTag().getInfo();
		JSONObject infoJson = (StringUtil.isNotNull(info)) ? JSONObject.fromObject(info) : new JSONObject();
		String wfIdStr = infoJson.optString("wfIds");
		String wfIds[] = null;
		if(StringUtil.isNotNull(wfIdStr)) {
			wfIds = wfIdStr.split(";");
		}
		// Parsing matches the parent: nodeId##wfId entries supply node and flow ids, and wfIds
		// pair with nodeIds by index.
		String nodeIds[] = value.split(";");
		String wfIdString = "";
		String nodeIdStr = "";
		for (String nodeId : nodeIds) {
			if (nodeId.contains("##")) {
				nodeIdStr += nodeId.split("##")[0] + ";";
				wfIdString += nodeId.split("##")[1] + ";";
			}
		}
		if(StringUtil.isNotNull(nodeIdStr)) {
			nodeIds = nodeIdStr.split(";");
		}

		if (wfIds == null && StringUtil.isNotNull(wfIdString)) {
			wfIds = wfIdString.split(";");
		}
		
		if (nodeIds.length == 0) {
			return sysWfAuditNotes;
		}

		// 依照传入指定排列顺序把意见放在对象里
		List<LbpmAuditNote> sysWfAuditNoteTemp = new ArrayList<LbpmAuditNote>();
		// The loop runs over nodes outermost, so the result follows the configured node order;
		// e.g. value "B;A" with notes [a1 at A, b1 at B] returns [b1, a1]. With no break, a node
		// id listed twice adds its notes twice.
		for (int i = 0; i < nodeIds.length; i++) {
			for (int j = 0; j < sysWfAuditNotes.size(); j++) {
				LbpmAuditNote sysWfAuditNote = sysWfAuditNotes.get(j);
				/**
				 * 分支流程判断流程ID
				 */
				if (wfIds != null && wfIds.length > i) {
					String templateModelId = sysWfAuditNote.getFdProcess_2().getFdTemplateModelId();
					if (templateModelId.equals(wfIds[i])
							&& nodeIds[i].equals(getFactNodeId(sysWfAuditNote))) {
						sysWfAuditNoteTemp.add(sysWfAuditNote);
					}

				} else {
					if (nodeIds[i].equals(getFactNodeId(sysWfAuditNote))) {
						sysWfAuditNoteTemp.add(sysWfAuditNote);
					}
				}

			}
		}
		return sysWfAuditNoteTemp;
	}
}
