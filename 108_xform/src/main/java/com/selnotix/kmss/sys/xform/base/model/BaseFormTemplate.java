/*
 * Adds creation and alteration metadata and a list of history records to a form template, and
 * keeps the edition number, custom file name and history list in step. calculateEdition either
 * appends a fresh history clone with the next edition or syncs the current template into the
 * latest history. It relies on EditionManager for numbering and copying and on the subclass's
 * cloneToHistory for new records.
 */
package com.selnotix.kmss.sys.xform.base.model;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 动态表单模板的父类，负责版本号及历史版本的维护.
 *
 * @param <T>
 */
@SuppressWarnings("serial")
public abstract class BaseFormTemplate<T extends BaseFormTemplateHistory> extends AbstractFormTemplate {
    private static final Log logger = LogFactory.getLog(BaseFormTemplate.class);

    /**
     * 创建时间
     */
    private Date fdCreateTime;

    public Date getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(Date fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    /**
     * 创建者
     */
    private SysOrgElement fdCreator;

    public SysOrgElement getFdCreator() {
        return fdCreator;
    }

    public void setFdCreator(SysOrgElement fdCreator) {
        this.fdCreator = fdCreator;
    }

    /**
     * 修改时间
     */
    private Date fdAlterTime;

    public Date getFdAlterTime() {
        return fdAlterTime;
    }

    public void setFdAlterTime(Date fdAlterTime) {
        this.fdAlterTime = fdAlterTime;
    }

    /**
     * 修改者
     */
    private SysOrgElement fdAlteror;

    public SysOrgElement getFdAlteror() {
        return fdAlteror;
    }

    public void setFdAlteror(SysOrgElement fdAlteror) {
        this.fdAlteror = fdAlteror;
    }

    /**
     * 历史记录.
     */
    private List<T> hbmHistries;

    public List<T> getHbmHistries() {
        return hbmHistries;
    }

    public void setHbmHistries(List<T> hbmHistries) {
        this.hbmHistries = hbmHistries;
    }

    /**
     * 返回历史记录的副本，包括刚在内存里添加的历史记录.
     *
     * @return
     */
    public List<T> getTmpHistries() {
        // Returns a new list, so adding to or removing from the result never changes hbmHistries;
        // records added through addTmpHistory are included because they go into hbmHistries
        // itself.
        List<T> rtnList = new ArrayList<T>();
        if (!ArrayUtil.isEmpty(getHbmHistries())) {
            rtnList.addAll(getHbmHistries());
        }
        return rtnList;
    }

    /**
     * 添加临时历史记录
     */
    public void addTmpHistory(T history) {
        List<T> histries = getHbmHistries();
        // Creates and installs the list on first use so a template with no loaded history can
        // still collect new records.
        if (histries == null) {
            histries = new ArrayList<T>();
            setHbmHistries(histries);
        }
        histries.add(history);
    }

    /**
     * 计算自定义文件存储的名称，并同步到历史版本.
     */
    protected void calculateFileName(T newHistory) {
        // Must run after the template's edition is set, because the builder appends the template's
        // current edition to the name; the name is then copied to the history.
        setFdFormFileName(EditionManager.getFileNameBuilder().build(this));
        newHistory.setFdFormFileName(getFdFormFileName());
    }

    /**
     * 计算版本号
     */
    @SuppressWarnings("unchecked")
    public void calculateEdition() {
        T history = null;
        if (this.getFdSaveAsNewEdition()) {
            logger.debug("保存为新版本");
            // The latest history is the one with the highest edition; with no history the fresh
            // clone serves as its own base, so the next edition is computed from the clone's own
            // value.
            history = (T) EditionManager.getLastHistory(this.getHbmHistries());
            T newHistory = this.cloneToHistory();
            if (history == null) {
                logger.warn("历史版本为空，临时将现有模板当成历史版本。");
                history = newHistory;
            }
            // For example, a latest history at edition 3 gives the new history and the template
            // edition 4 and a file name ending in _v4.
            newHistory.setFdTemplateEdition(EditionManager.newEdition(history));
            newHistory.setFdAlterTime(this.getFdAlterTime());
            newHistory.setFdAlteror(UserUtil.getUser());
            this.setFdTemplateEdition(newHistory.getFdTemplateEdition());
            calculateFileName(newHistory);
            this.addTmpHistory(newHistory);
        } else {
            logger.debug("覆盖原版本");
            history = (T) EditionManager.getLastHistory(this.getHbmHistries());
            // Set before the possible clone below so a first history record carries the edition;
            // with no history this yields 1.
            if (StringUtil.isNull(this.getFdTemplateEdition())) {
                this.setFdTemplateEdition(EditionManager.newEdition(history));
            }
            if (history == null) {
                logger.debug("历史版本为空，建新历史版本。");
                history = this.cloneToHistory();
                this.addTmpHistory(history);
            } else {
                logger.debug("直接同步当前版本到历史版本。");
                EditionManager.copyToHistory(this, history);
            }
            // 无文件名时、或者fdMode为4时，重新计算文件名
            if (StringUtil.isNull(this.getFdFormFileName()) || (this.getFdMode() != null && this.getFdMode() == 4)) {
                calculateFileName(history);
            }
            // Set after copyToHistory, which would otherwise leave the template's alteror on the
            // history; the history gets the current user.
            history.setFdAlterTime(this.getFdAlterTime());
            history.setFdAlteror(UserUtil.getUser());
        }
    }

    // 将当前模板克隆为一条历史版本
    protected abstract T cloneToHistory();

    /*
     * 模板片段集
     */
    private String fdFragmentSetIds = null;

    public String getFdFragmentSetIds() {
        return fdFragmentSetIds;
    }

    public void setFdFragmentSetIds(String fdFragmentSetIds) {
        this.fdFragmentSetIds = fdFragmentSetIds;
    }
}
