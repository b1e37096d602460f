/*
 * Marks a logged entity as a view (find) operation and adds nothing to its base; the two-argument
 * constructor passes a null model name, which the base stores as an empty string.
 */
package com.selnotix.kmss.sys.log.util.oper;

public class UserFindOper extends UserOper implements IUserFindOper {

    /**
     * @param fdId
     * @param displayName
     */
    public UserFindOper(String fdId, String displayName) {
        this(fdId, displayName, null);
    }

    public UserFindOper(IUserOper oper) {
        super(oper);
    }

    /**
     * @param fdId
     * @param displayName
     * @param modelName
     */
    public UserFindOper(String fdId, String displayName,String modelName) {
        super(fdId, displayName,modelName);
    }
}
