/*
 * Copies a template's attachments onto the current form's document while the page renders. doTag
 * takes the form bean from the request and resolves the template id from the tag attribute, then
 * from the form's fdTemplateId property, then from its docTemplateId property. It stops if the
 * document already has attachments under fdKey. When the request's fdReviewId names a record of
 * the main model that the user may read, that record replaces the template as the copy source.
 * Each copied SysAttMain gets a fresh id and is re-pointed at the current document, and two
 * request attributes keyed by model name and id are then set. clearSysAttMain separately deletes
 * attachments whose owning record can no longer be found.
 */
package com.selnotix.kmss.sys.xform.taglib;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.taglib.xform.TagUtils;
import com.sunbor.web.tag.Page;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TemplateAttachmentTag extends SimpleTagSupport implements TryCatchFinally{
	private static Log logger = LogFactory.getLog(TemplateAttachmentTag.class);
	/**
	 * Both services are fetched from the Spring context when the tag instance is constructed, not
	 * on each doTag call.
	 */
	private final IBaseService baseService = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
	private final ISysAttMainCoreInnerService sysAttaMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
	/**
	 * 附件的key，用于获取某一部分的附件
	 */
	private String fdKey;
	/**
	 * 当前对应附件的模型名称，如果当前处理的附件的文档内容是模板，则该模型名称就是所选择的模板的文档
	 */
	private String fdModelName;
	/**
	 * 当前业务使用的模板id
	 */
	private String fdTemplateId;
	public void doTag() throws JspException, IOException {
		IExtendForm form = findForm();
		if (form == null) {
			return;
		}

		// 主模型的id
		String fdId = form.getFdId();
		String fdMainModelName = form.getModelClass().getName();

		// Works on a local copy, so the fallbacks below never change the tag attribute itself.
		String fdTemplateId = this.fdTemplateId;
		// 获取请求中的fdReviewId
		PageContext jspContext = (PageContext) getJspContext();
		HttpServletRequest request = (HttpServletRequest) jspContext.getRequest();
		String fdReviewId = request.getParameter("fdReviewId");
		// 未指定模板id时从表单中获取
		if(StringUtil.isNull(fdTemplateId)){
			try{
				fdTemplateId = (String) PropertyUtils.getProperty(form, "fdTemplateId");
			}catch (Exception e) {
				logger.error("模板附件控件标签TemplateAttachmentTag.doTag出现异常,获取不到模板Id", e);
			}
		}
		if(StringUtil.isNull(fdTemplateId)){
			try{
				fdTemplateId = (String) PropertyUtils.getProperty(form, "docTemplateId");
			}catch (Exception e) {
				logger.error("模板附件控件标签TemplateAttachmentTag.doTag出现异常,获取不到模板Id", e);
			}
		}
		if (StringUtil.isNotNull(fdTemplateId)) {
			try {
				// 如果是编辑或者复制进来的
				List attList = sysAttaMainService.findByModelKey(fdMainModelName, fdId, fdKey);
				if(!ArrayUtil.isEmpty(attList)){
                    return;
                }
				// 只复制当前用户可阅读的文档的附件
				HQLInfo reviewInfo = new HQLInfo();
				reviewInfo.setModelName(fdMainModelName);
				reviewInfo.setWhereBlock(reviewInfo.getModelTable() + ".fdId = :fdReviewId");
				reviewInfo.setParameter("fdReviewId", fdReviewId);
				reviewInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_READER);
				// The source switches only when the reader-checked query returns the row. For
				// example, a readable fdReviewId "abc" makes the source (main model, "abc",
				// fdKey). This also overwrites the fdModelName field for later use of this
				// instance.
				if (StringUtil.isNotNull(fdReviewId) && !baseService.findList(reviewInfo).isEmpty()) {
					fdTemplateId = fdReviewId;
					fdModelName = fdMainModelName;
				}

				// 获取模板下的附件复制给当前文档
				List sysAttMains = sysAttaMainService.findByModelKey(fdModelName, fdTemplateId, fdKey);
				if (sysAttMains != null && sysAttMains.size() > 0) {
					for (int m = 0; m < sysAttMains.size(); m++) {
						SysAttMain sysAttMain = (SysAttMain) sysAttMains.get(m);
						SysAttMain newSysAttMain = new SysAttMain();
						// Keeps the id generated by the constructor, because copyProperties also
						// copies fdId from the source.
						String newId = newSysAttMain.getFdId();
						PropertyUtils.copyProperties(newSysAttMain, sysAttMain);
						newSysAttMain.setFdId(newId);
						newSysAttMain.setFdModelId(fdId);
						newSysAttMain.setFdModelName(fdMainModelName);
						newSysAttMain.setFdCreatorId(UserUtil.getUser().getFdId());
						newSysAttMain.setDocCreateTime(new Date());
						sysAttaMainService.add(newSysAttMain);
					}
					// For example, model "x.Doc" with id "42" gives attributes "x.Doc_42_flag" =
					// "2" and "x.Doc_42" = an empty list; these are set only when at least one
					// attachment was copied.
					String cacheKey = fdMainModelName + "_" + fdId;
					jspContext.getRequest().setAttribute(cacheKey + "_flag", "2");
					jspContext.getRequest().setAttribute(cacheKey, new ArrayList<String>());
				}

			} catch (Exception e) {
				logger.error("模板附件控件标签TemplateAttachmentTag.doTag出现异常,获取不到模板Id", e);
				e.printStackTrace();
			}

			// The builder is empty, so the tag prints no markup.
			StringBuilder builder = new StringBuilder();
		
			try {
				JspWriter print = getPrint();
				print.print(builder);
			} catch (Exception e) {
				logger.error("模板附件控件标签TemplateAttachmentTag.doTag出现异常", e);
			}
		}
	}
	/**
	 * Only the list of the Page returned for the given model name and key is checked; an empty or
	 * null list returns at once.
	 */
	public void clearSysAttMain(String modelName, String fdKey) throws Exception{
		// 获取所有附件
		Page page = sysAttaMainService.findPage(new HQLInfo(), modelName,fdKey);
		List list = page.getList();

		if (list == null || list.isEmpty()) {
			return;
		}

		for (int i = 0; i < list.size(); i++) {
			SysAttMain sysAtt = (SysAttMain) list.get(i);
			String fdModelId = sysAtt.getFdModelId();
			String fdModelName = sysAtt.getFdModelName();

			IBaseModel baseModel = baseService.findByPrimaryKey(fdModelId, fdModelName, true);
			// An attachment is deleted only when its owner cannot be found by id and model name.
			if (baseModel == null) {
                sysAttaMainService.delete(sysAtt);
            }
		}
	}

	/**
	 * Returns null when the request's form bean is not an IExtendForm, which makes doTag do
	 * nothing.
	 */
	public IExtendForm findForm() {
		PageContext jspContext = (PageContext) getJspContext();
		Object formBean = TagUtils.getFormBean((HttpServletRequest) jspContext.getRequest());
		if (formBean instanceof IExtendForm) {
			return (IExtendForm) formBean;
		}

		return null;
	}

	public JspWriter getPrint() {
		return getJspContext().getOut();
	}
	public String getFdKey() {
    	return fdKey;
    }
	public void setFdKey(String fdKey) {
    	this.fdKey = fdKey;
    }
	public String getFdModelName() {
    	return fdModelName;
    }
	public void setFdModelName(String fdModelName) {
    	this.fdModelName = fdModelName;
    }
	public String getFdTemplateId() {
    	return fdTemplateId;
    }
	public void setFdTemplateId(String fdTemplateId) {
    	this.fdTemplateId = fdTemplateId;
    }
	/**
	 * Logs the throwable without rethrowing it.
	 */
	@Override
    public void doCatch(Throwable t) throws Throwable {
		logger.error("模板附件标签出现异常", t);
    }
	@Override
    public void doFinally() {
		
    }


}
