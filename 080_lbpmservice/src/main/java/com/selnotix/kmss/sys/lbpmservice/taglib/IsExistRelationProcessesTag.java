/*
 * JSP body tag that checks whether the current document's process has a parent process, has
 * sub-processes, or has either one, as chosen by relationType. When the check is true the body is
 * included. The result is also stored as a page attribute when varName is set. The document id
 * comes from the request's form bean, or from the fdModelId request parameter when there is no
 * such bean. Both checks run HQL through the process service, using the model name from
 * AbstractShowProcessInfoTag.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 判断是否存在父流程或子流程的标签
 */
public class IsExistRelationProcessesTag extends BodyTagSupport implements TryCatchFinally {

    private static final long serialVersionUID = 141268405116438552L;

    private static final Logger logger = LoggerFactory.getLogger(IsExistRelationProcessesTag.class);

    /**
     * parent,subs,all
     */
    protected String relationType;

    /**
     * 输出结果
     */
    protected String varName;

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public void setVarName(String varName) {
        this.varName = varName;
    }

    /**
     * Logs the error and swallows it.
     */
    @Override
    public void doCatch(Throwable error) throws Throwable {
        logger.error("执行输出子流程链接获取失败", error);
    }

    /**
     * Clears both attributes after each use, so a reused tag instance does not keep values from
     * the previous tag.
     */
    @Override
    public void doFinally() {
        relationType = null;
        varName = null;
    }

    @Override
    public int doStartTag() throws JspException {
        // The result is saved before the body decision, so varName is set whether the body runs or
        // not.
        boolean result = doEval();
        saveVar(result);
        if (result) {
            return EVAL_BODY_INCLUDE;
        } else {
            return SKIP_BODY;
        }
    }

    @Override
    public int doEndTag() throws JspException {
        // The superclass result is ignored, and the rest of the page is always evaluated.
        super.doEndTag();
        return EVAL_PAGE;
    }

    /**
     * relationType is compared ignoring case, and a null or unknown type yields false. For "all",
     * a found parent skips the sub-process query. Any query failure is wrapped in a JspException.
     */
    protected boolean doEval() throws JspException {
        try {
            if ("parent".equalsIgnoreCase(relationType)) {
                return isExistParent();
            } else if ("subs".equalsIgnoreCase(relationType)) {
                return isExistSubs();
            } else if ("all".equalsIgnoreCase(relationType)) {
                if (isExistParent() || isExistSubs()) {
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            throw new JspException(e);
        }
        return false;
    }

    protected boolean isExistParent() throws Exception {
        IExtendForm form = findForm();
        HQLInfo info = new HQLInfo();
        // Selects the constant 1, so any returned row means the process exists with a non-null
        // parent.
        info.setSelectBlock("1");
        info.setFromBlock(getProcessModelName() + " process");
        info.setWhereBlock(
                "process.fdId = :fdId and process.fdParent.fdId is not null");
        if (form != null) {
            info.setParameter("fdId", form.getFdId());
        } else {
        	// With no form bean the id is read from fdModelId; a missing parameter binds null.
        	HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            String fdId = request.getParameter("fdModelId");
            info.setParameter("fdId", fdId);
        }

        List<?> result = getProcessService().findValue(info);
        return !result.isEmpty();
    }

    protected boolean isExistSubs() throws Exception {
        IExtendForm form = findForm();
        HQLInfo info = new HQLInfo();
        // Counts child processes of this id whose fdSubStatus is at most 4; the aggregate returns
        // one row.
        info.setSelectBlock("count(process.fdId)");
        info.setFromBlock(getProcessModelName() + " process");
        info.setWhereBlock(
                "process.fdParent.fdId = :parentId and process.fdSubStatus <= 4");
        if (form != null) {
            info.setParameter("parentId", form.getFdId());

        } else {

            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            String fdId = request.getParameter("fdModelId");
            info.setParameter("parentId", fdId);

        }

        List<?> result = getProcessService().findValue(info);
        Object count = result.get(0);
        // A non-numeric count is treated as no sub-processes.
        if (count instanceof Number) {
            if (((Number) count).intValue() > 0) {
                return true;
            }

        }
        return false;
    }

    protected void saveVar(boolean result) {
        if (StringUtil.isNotNull(varName)) {
            // The boolean is autoboxed and stored in page scope.
            pageContext.setAttribute(varName, result);
        }
    }

    protected IExtendForm findForm() {
        PageContext ctx = this.pageContext;
        Object srcForm = TagUtils
                .getFormBean((HttpServletRequest) ctx.getRequest());
        if (srcForm instanceof IExtendForm) {
            return (IExtendForm) srcForm;
        }
        return null;
    }
    
    private ILbpmProcessService getProcessService() {
        return AbstractShowProcessInfoTag.getProcessService();
    }

    private String getProcessModelName() {
        return AbstractShowProcessInfoTag.getProcessModelName();
    }

}
