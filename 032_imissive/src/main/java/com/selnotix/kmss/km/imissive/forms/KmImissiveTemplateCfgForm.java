/*
 * Holds the settings of a template configuration record as strings bound from the request and maps
 * them onto a KmImissiveTemplateCfg model. Template references come in two parallel groups, One
 * and Two. Each group has a single send id and name, a single receive id and name, and send and
 * receive id lists with their names. Reader and editor id lists sit alongside them. reset clears
 * every field declared here to null before calling the parent's reset. When the form becomes a
 * model, getToModelPropertyMap converts the four template id lists and the two permission id lists
 * into model lists; the other fields here get no converter from it.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveTemplateCfg;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmImissiveTemplateCfgForm extends ExtendForm {

	private String fdName = null;
	private String fdTableHead = null;
	//模板类型：1收文 2发文 3签报
	protected String fdType;
	/**
	 * The single template id and name fields of each group have no entry in getToModelPropertyMap;
	 * only the list ids fields are turned into model lists.
	 */
	private String fdSendTempOneId = null;
	private String fdSendTempOneName = null;
	/**
	 * Converted into the fdSendTempListOne property as a list of KmImissiveSendTemplate; the
	 * matching names field is not mapped.
	 */
	private String fdSendTempListOneIds = null;
	private String fdSendTempListOneNames = null;
	private String fdReceiveTempOneId = null;
	private String fdReceiveTempOneName = null;
	/**
	 * Converted into fdReceiveTempListOne as a list of KmImissiveReceiveTemplate.
	 */
	private String fdReceiveTempListOneIds = null;
	private String fdReceiveTempListOneNames = null;

	/**
	 * The second group mirrors the first field for field; its lists map to fdSendTempListTwo and
	 * fdReceiveTempListTwo with the same model classes.
	 */
	private String fdSendTempTwoId = null;
	private String fdSendTempTwoName = null;
	private String fdSendTempListTwoIds = null;
	private String fdSendTempListTwoNames = null;
	private String fdReceiveTempTwoId = null;
	private String fdReceiveTempTwoName = null;
	private String fdReceiveTempListTwoIds = null;
	private String fdReceiveTempListTwoNames = null;

	public String getFdSendTempOneId() {
		return fdSendTempOneId;
	}

	public void setFdSendTempOneId(String fdSendTempOneId) {
		this.fdSendTempOneId = fdSendTempOneId;
	}

	public String getFdSendTempOneName() {
		return fdSendTempOneName;
	}

	public void setFdSendTempOneName(String fdSendTempOneName) {
		this.fdSendTempOneName = fdSendTempOneName;
	}

	public String getFdSendTempListOneIds() {
		return fdSendTempListOneIds;
	}

	public void setFdSendTempListOneIds(String fdSendTempListOneIds) {
		this.fdSendTempListOneIds = fdSendTempListOneIds;
	}

	public String getFdSendTempListOneNames() {
		return fdSendTempListOneNames;
	}

	public void setFdSendTempListOneNames(String fdSendTempListOneNames) {
		this.fdSendTempListOneNames = fdSendTempListOneNames;
	}

	public String getFdReceiveTempOneId() {
		return fdReceiveTempOneId;
	}

	public void setFdReceiveTempOneId(String fdReceiveTempOneId) {
		this.fdReceiveTempOneId = fdReceiveTempOneId;
	}

	public String getFdReceiveTempOneName() {
		return fdReceiveTempOneName;
	}

	public void setFdReceiveTempOneName(String fdReceiveTempOneName) {
		this.fdReceiveTempOneName = fdReceiveTempOneName;
	}

	public String getFdReceiveTempListOneIds() {
		return fdReceiveTempListOneIds;
	}

	public void setFdReceiveTempListOneIds(String fdReceiveTempListOneIds) {
		this.fdReceiveTempListOneIds = fdReceiveTempListOneIds;
	}

	public String getFdReceiveTempListOneNames() {
		return fdReceiveTempListOneNames;
	}

	public void setFdReceiveTempListOneNames(String fdReceiveTempListOneNames) {
		this.fdReceiveTempListOneNames = fdReceiveTempListOneNames;
	}

	public String getFdSendTempTwoId() {
		return fdSendTempTwoId;
	}

	public void setFdSendTempTwoId(String fdSendTempTwoId) {
		this.fdSendTempTwoId = fdSendTempTwoId;
	}

	public String getFdSendTempTwoName() {
		return fdSendTempTwoName;
	}

	public void setFdSendTempTwoName(String fdSendTempTwoName) {
		this.fdSendTempTwoName = fdSendTempTwoName;
	}

	public String getFdSendTempListTwoIds() {
		return fdSendTempListTwoIds;
	}

	public void setFdSendTempListTwoIds(String fdSendTempListTwoIds) {
		this.fdSendTempListTwoIds = fdSendTempListTwoIds;
	}

	public String getFdSendTempListTwoNames() {
		return fdSendTempListTwoNames;
	}

	public void setFdSendTempListTwoNames(String fdSendTempListTwoNames) {
		this.fdSendTempListTwoNames = fdSendTempListTwoNames;
	}

	public String getFdReceiveTempTwoId() {
		return fdReceiveTempTwoId;
	}

	public void setFdReceiveTempTwoId(String fdReceiveTempTwoId) {
		this.fdReceiveTempTwoId = fdReceiveTempTwoId;
	}

	public String getFdReceiveTempTwoName() {
		return fdReceiveTempTwoName;
	}

	public void setFdReceiveTempTwoName(String fdReceiveTempTwoName) {
		this.fdReceiveTempTwoName = fdReceiveTempTwoName;
	}

	public String getFdReceiveTempListTwoIds() {
		return fdReceiveTempListTwoIds;
	}

	public void setFdReceiveTempListTwoIds(String fdReceiveTempListTwoIds) {
		this.fdReceiveTempListTwoIds = fdReceiveTempListTwoIds;
	}

	public String getFdReceiveTempListTwoNames() {
		return fdReceiveTempListTwoNames;
	}

	public void setFdReceiveTempListTwoNames(String fdReceiveTempListTwoNames) {
		this.fdReceiveTempListTwoNames = fdReceiveTempListTwoNames;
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
	 * Reader permissions are declared on this form itself; the ids map to the authReaders list of
	 * SysOrgElement, while authReaderNames has no converter entry.
	 */
	protected String authReaderIds = null;

	public String getAuthReaderIds() {
		return authReaderIds;
	}

	public void setAuthReaderIds(String authReaderIds) {
		this.authReaderIds = authReaderIds;
	}

	protected String authReaderNames = null;

	public String getAuthReaderNames() {
		return authReaderNames;
	}

	public void setAuthReaderNames(String authReaderNames) {
		this.authReaderNames = authReaderNames;
	}

    /**
     * Editor ids map to the authEditors list of SysOrgElement in the same way; authEditorNames is
     * not mapped.
     */
    protected String authEditorIds = null;

    public String getAuthEditorIds() {
        return authEditorIds;
    }

    public void setAuthEditorIds(String authEditorIds) {
        this.authEditorIds = authEditorIds;
    }

    protected String authEditorNames = null;

    public String getAuthEditorNames() {
        return authEditorNames;
    }

    public void setAuthEditorNames(String authEditorNames) {
        this.authEditorNames = authEditorNames;
    }


	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// None of these fields gets a default, so any value the next request omits stays null; the
		// parent's reset runs only after all of them are cleared.
		fdName = null;
		fdTableHead = null;
		fdType = null;
		fdSendTempOneId = null;
		fdSendTempOneName = null;
		fdReceiveTempOneId = null;
		fdReceiveTempOneName = null;
		fdSendTempTwoId = null;
		fdSendTempTwoName = null;
		fdReceiveTempTwoId = null;
		fdReceiveTempTwoName = null;
		fdSendTempListOneIds = null;
		fdSendTempListOneNames = null;
		fdReceiveTempListOneIds = null;
		fdReceiveTempListOneNames = null;
		fdSendTempListTwoIds = null;
		fdSendTempListTwoNames = null;
		fdReceiveTempListTwoIds = null;
		fdReceiveTempListTwoNames = null;
		authReaderIds = null;
		authReaderNames = null;
		authEditorIds = null;
		authEditorNames = null;
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return KmImissiveTemplateCfg.class;
	}

    /**
     * Static, so one map serves every instance; it stays null until the first
     * getToModelPropertyMap call.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Starts from an empty map and does not copy the parent's map, so the six entries below
        // are all it holds. It is cached after the first call, so an edit to these entries only
        // shows up in a freshly built map.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // Each list ids field maps onto the property named without the "Ids" suffix. For
            // example, fdSendTempListTwoIds becomes fdSendTempListTwo, a list of
            // KmImissiveSendTemplate models.
            toModelPropertyMap.put("fdSendTempListOneIds",
                    new FormConvertor_IDsToModelList("fdSendTempListOne", KmImissiveSendTemplate.class));
            toModelPropertyMap.put("fdReceiveTempListOneIds",
                    new FormConvertor_IDsToModelList("fdReceiveTempListOne", KmImissiveReceiveTemplate.class));
            toModelPropertyMap.put("fdSendTempListTwoIds",
                    new FormConvertor_IDsToModelList("fdSendTempListTwo", KmImissiveSendTemplate.class));
            toModelPropertyMap.put("fdReceiveTempListTwoIds",
                    new FormConvertor_IDsToModelList("fdReceiveTempListTwo", KmImissiveReceiveTemplate.class));
            // Both permission lists resolve to SysOrgElement, so reader and editor ids must name
            // organization elements.
            toModelPropertyMap.put("authReaderIds",
                    new FormConvertor_IDsToModelList("authReaders", SysOrgElement.class));
            toModelPropertyMap.put("authEditorIds",
                    new FormConvertor_IDsToModelList("authEditors", SysOrgElement.class));
        }
        return toModelPropertyMap;
    }

}
