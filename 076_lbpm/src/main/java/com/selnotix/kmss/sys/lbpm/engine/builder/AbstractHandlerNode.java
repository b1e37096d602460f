/*
 * Base node type that carries handler configuration as plain bean properties: the main handler
 * selection (type, ids, names), an optional alternative handler set with its own calculation type,
 * and flags for empty-handler and recalculation behaviour. No method here acts on these values;
 * each property getter returns exactly what its setter stored, so an unset node reports null
 * strings, false flags and 0 for optHandlerCalType.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

public abstract class AbstractHandlerNode extends AbstractNode {

    private String handlerSelectType;

    /**
     * Ids and names are held as single strings; this class neither splits them nor checks that
     * they line up.
     */
    private String handlerIds;

    private String handlerNames;

    private boolean ignoreOnHandlerEmpty;

    private boolean recalculateHandler;

    private String optHandlerSelectType;

    private String optHandlerIds;

    private String optHandlerNames;

    /**
     * Plain int, so it is 0 until set; no range check is done on assignment.
     */
    private int optHandlerCalType;

    private boolean useOptHandlerOnly;

    /**
     * Protected rather than private, so subclasses can read or assign it directly without going
     * through setNotifyType.
     */
    protected String notifyType;

    private boolean findLevelOnHandlerEmpty;

    public String getHandlerSelectType() {
        return handlerSelectType;
    }

    public void setHandlerSelectType(String handlerSelectType) {
        this.handlerSelectType = handlerSelectType;
    }

    public String getHandlerIds() {
        return handlerIds;
    }

    public void setHandlerIds(String handlerIds) {
        this.handlerIds = handlerIds;
    }

    public String getHandlerNames() {
        return handlerNames;
    }

    public void setHandlerNames(String handlerNames) {
        this.handlerNames = handlerNames;
    }

    public boolean isIgnoreOnHandlerEmpty() {
        return ignoreOnHandlerEmpty;
    }

    public void setIgnoreOnHandlerEmpty(boolean ignoreOnHandlerEmpty) {
        this.ignoreOnHandlerEmpty = ignoreOnHandlerEmpty;
    }

    public boolean isRecalculateHandler() {
        return recalculateHandler;
    }

    public void setRecalculateHandler(boolean recalculateHandler) {
        this.recalculateHandler = recalculateHandler;
    }

    public String getOptHandlerSelectType() {
        return optHandlerSelectType;
    }

    public void setOptHandlerSelectType(String optHandlerSelectType) {
        this.optHandlerSelectType = optHandlerSelectType;
    }

    public String getOptHandlerIds() {
        return optHandlerIds;
    }

    public void setOptHandlerIds(String optHandlerIds) {
        this.optHandlerIds = optHandlerIds;
    }

    public String getOptHandlerNames() {
        return optHandlerNames;
    }

    public void setOptHandlerNames(String optHandlerNames) {
        this.optHandlerNames = optHandlerNames;
    }

    public int getOptHandlerCalType() {
        return optHandlerCalType;
    }

    public void setOptHandlerCalType(int optHandlerCalType) {
        this.optHandlerCalType = optHandlerCalType;
    }

    public boolean isUseOptHandlerOnly() {
        return useOptHandlerOnly;
    }

    public void setUseOptHandlerOnly(boolean useOptHandlerOnly) {
        this.useOptHandlerOnly = useOptHandlerOnly;
    }
    
	/**
	 * Returns a constant true here, independent of any field; subclasses may override it since it
	 * is not final.
	 */
	public boolean isThrowExceptionIfUnavailableHandler() {
		return true;
	}

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public boolean isFindLevelOnHandlerEmpty() {
        return findLevelOnHandlerEmpty;
    }

    public void setFindLevelOnHandlerEmpty(boolean findLevelOnHandlerEmpty) {
        this.findLevelOnHandlerEmpty = findLevelOnHandlerEmpty;
    }
}
