/*
 * Stores a template configuration: a name, a table head, a type, reader and editor lists, and four
 * template slots, each kept both as a single template and as a list. The getters keep each single
 * field and its list in step on read. A list getter adds the single template when the list is
 * empty, and a single getter replaces its field with the list's first element when the list has
 * one. The reader flag is always derived from the reader list. getToFormPropertyMap builds this
 * instance's form mapping once, from the parent's entries plus the four lists and the two
 * permission lists.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveTemplateCfgForm;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 公文模板配置类信息对象
 */
public class KmImissiveTemplateCfg extends BaseCreateInfoModel implements
        InterceptFieldEnabled {

    protected String fdName;

    protected String fdTableHead;

    protected String fdType;

    /**
     * Single-template view of fdSendTempListOne; the two are reconciled by their getters, with the
     * list winning when both hold values.
     */
    protected KmImissiveSendTemplate fdSendTempOne = null;

    protected List<KmImissiveSendTemplate> fdSendTempListOne = new ArrayList<KmImissiveSendTemplate>();

    protected KmImissiveReceiveTemplate fdReceiveTempOne = null;

    protected List<KmImissiveReceiveTemplate> fdReceiveTempListOne = new ArrayList<KmImissiveReceiveTemplate>();

    protected KmImissiveSendTemplate fdSendTempTwo = null;

    protected List<KmImissiveSendTemplate> fdSendTempListTwo = new ArrayList<KmImissiveSendTemplate>();

    protected KmImissiveReceiveTemplate fdReceiveTempTwo = null;

    protected List<KmImissiveReceiveTemplate> fdReceiveTempListTwo = new ArrayList<KmImissiveReceiveTemplate>();


    public List<KmImissiveSendTemplate> getFdSendTempListOne() {
		// When only the single template is set, it is copied into the list. For example,
		// fdSendTempOne = A with an empty list returns [A] and leaves A stored in the list; a
		// non-empty list is returned untouched even if it lacks A.
		if(this.fdSendTempOne != null && fdSendTempListOne.isEmpty()) {
			fdSendTempListOne.add(this.fdSendTempOne);
		}
		return fdSendTempListOne;
	}

	public void setFdSendTempListOne(
			List<KmImissiveSendTemplate> fdSendTempListOne) {
		this.fdSendTempListOne = fdSendTempListOne;
	}

	public List<KmImissiveReceiveTemplate> getFdReceiveTempListOne() {
		// Same single-to-list fill as getFdSendTempListOne, for the first receive slot.
		if(this.fdReceiveTempOne != null && fdReceiveTempListOne.isEmpty()) {
			fdReceiveTempListOne.add(this.fdReceiveTempOne);
		}
		return fdReceiveTempListOne;
	}

	public void setFdReceiveTempListOne(
			List<KmImissiveReceiveTemplate> fdReceiveTempListOne) {
		this.fdReceiveTempListOne = fdReceiveTempListOne;
	}

	public List<KmImissiveSendTemplate> getFdSendTempListTwo() {
		// Same single-to-list fill, for the second send slot.
		if(this.fdSendTempTwo != null && fdSendTempListTwo.isEmpty()) {
			fdSendTempListTwo.add(this.fdSendTempTwo);
		}
		return fdSendTempListTwo;
	}

	public void setFdSendTempListTwo(
			List<KmImissiveSendTemplate> fdSendTempListTwo) {
		this.fdSendTempListTwo = fdSendTempListTwo;
	}

	public List<KmImissiveReceiveTemplate> getFdReceiveTempListTwo() {
		// Same single-to-list fill, for the second receive slot.
		if(this.fdReceiveTempTwo != null && fdReceiveTempListTwo.isEmpty()) {
			fdReceiveTempListTwo.add(this.fdReceiveTempTwo);
		}
		return fdReceiveTempListTwo;
	}

	public void setFdReceiveTempListTwo(
			List<KmImissiveReceiveTemplate> fdReceiveTempListTwo) {
		this.fdReceiveTempListTwo = fdReceiveTempListTwo;
	}


    /**
     * 阅读者
     */
    protected List authReaders = new ArrayList();

    /**
     * This field is never read; getAuthReaderFlag computes its result from authReaders instead.
     */
    protected Boolean authReaderFlag;

    public List getAuthReaders() {
        return authReaders;
    }

    public void setAuthReaders(List authReaders) {
        this.authReaders = authReaders;
    }

    public Boolean getAuthReaderFlag() {
        // TRUE when the reader list is empty and FALSE otherwise. For example, two readers give
        // FALSE, and no readers give TRUE.
        if (ArrayUtil.isEmpty(getAuthReaders())) {
            return new Boolean(true);
        } else {
            return new Boolean(false);
        }
    }

    /**
     * The flag is derived from authReaders, so any value passed here is ignored.
     */
    public void setAuthReaderFlag(Boolean authReaderFlag) {
        // no-ops
    }

    /**
     * 编辑者
     */
    protected List authEditors = new ArrayList();

    public List getAuthEditors() {
        return authEditors;
    }

    public void setAuthEditors(List authEditors) {
        this.authEditors = authEditors;
    }

    public KmImissiveSendTemplate getFdSendTempOne() {
        // The list overrides the single field. With list [B, C] and fdSendTempOne = A, this
        // returns B and stores B in the field.
        if (!fdSendTempListOne.isEmpty()) {
            fdSendTempOne = fdSendTempListOne.get(0);
        }
        return fdSendTempOne;
    }

    public void setFdSendTempOne(KmImissiveSendTemplate fdSendTempOne) {
        this.fdSendTempOne = fdSendTempOne;
    }

    public KmImissiveSendTemplate getFdSendTempTwo() {
        // Same list-first rule as getFdSendTempOne, for the second send slot.
        if (!fdSendTempListTwo.isEmpty()) {
            fdSendTempTwo = fdSendTempListTwo.get(0);
        }
        return fdSendTempTwo;
    }

    public void setFdSendTempTwo(KmImissiveSendTemplate fdSendTempTwo) {
        this.fdSendTempTwo = fdSendTempTwo;
    }

    public KmImissiveReceiveTemplate getFdReceiveTempOne() {
        // Same list-first rule, for the first receive slot.
        if (!fdReceiveTempListOne.isEmpty()) {
            fdReceiveTempOne = fdReceiveTempListOne.get(0);
        }
        return fdReceiveTempOne;
    }

    public void setFdReceiveTempOne(KmImissiveReceiveTemplate fdReceiveTempOne) {
        this.fdReceiveTempOne = fdReceiveTempOne;
    }

    public KmImissiveReceiveTemplate getFdReceiveTempTwo() {
        // Same list-first rule, for the second receive slot.
        if (!fdReceiveTempListTwo.isEmpty()) {
            fdReceiveTempTwo = fdReceiveTempListTwo.get(0);
        }
        return fdReceiveTempTwo;
    }

    public void setFdReceiveTempTwo(KmImissiveReceiveTemplate fdReceiveTempTwo) {
        this.fdReceiveTempTwo = fdReceiveTempTwo;
    }

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdTableHead() {
        return fdTableHead;
    }

    public void setFdTableHead(String fdTableHead) {
        this.fdTableHead = fdTableHead;
    }

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    /**
     * Instance field, unlike a static cache, so each configuration object builds and keeps its own
     * mapping table.
     */
    private ModelToFormPropertyMap toFormPropertyMap;


    @Override
    public Class getFormClass() {
        return KmImissiveTemplateCfgForm.class;
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Parent entries are copied first so that the list converters below extend them and
            // replace any parent entry with the same key.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // Only the four lists are mapped, each to an id and a name field taken from each
            // element's fdId and fdName; the single template fields have no form entry.
            toFormPropertyMap.put("fdSendTempListOne",
                    new ModelConvertor_ModelListToString(
                            "fdSendTempListOneIds:fdSendTempListOneNames",
                            "fdId:fdName"));
            toFormPropertyMap.put("fdReceiveTempListOne",
                    new ModelConvertor_ModelListToString(
                            "fdReceiveTempListOneIds:fdReceiveTempListOneNames",
                            "fdId:fdName"));
            toFormPropertyMap.put("fdSendTempListTwo",
                    new ModelConvertor_ModelListToString(
                            "fdSendTempListTwoIds:fdSendTempListTwoNames",
                            "fdId:fdName"));
            toFormPropertyMap.put("fdReceiveTempListTwo",
                    new ModelConvertor_ModelListToString(
                            "fdReceiveTempListTwoIds:fdReceiveTempListTwoNames",
                            "fdId:fdName"));
            // Reader and editor lists are shown by deptLevelNames rather than fdName.
            toFormPropertyMap.put("authReaders",
                    new ModelConvertor_ModelListToString(
                            "authReaderIds:authReaderNames",
                            "fdId:deptLevelNames"));
            toFormPropertyMap.put("authEditors",
                    new ModelConvertor_ModelListToString(
                            "authEditorIds:authEditorNames",
                            "fdId:deptLevelNames"));
        }

        return toFormPropertyMap;
    }
}
