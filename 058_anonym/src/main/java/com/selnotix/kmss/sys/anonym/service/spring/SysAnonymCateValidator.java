/*
 * Validator that grants access to one anonym category record, as editor or as reader depending on
 * the injected fieldType. validate requires the "model" parameter and lets category-role users
 * through. Otherwise it loads the category named by "recid" through the injected service and tests
 * the current user against the category's own permission lists and inherited ones.
 */
package com.selnotix.kmss.sys.anonym.service.spring;

import com.selnotix.kmss.sys.anonym.model.SysAnonymCate;
import com.selnotix.kmss.sys.anonym.service.ISysAnonymCateService;
import com.selnotix.kmss.sys.anonym.util.SysAnonymUtil;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

public class SysAnonymCateValidator implements IAuthenticationValidator {
    private String fieldType;
    private ISysAnonymCateService sysAnonymCateService;

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public void setSysAnonymCateService(
            ISysAnonymCateService sysAnonymCateService) {
        this.sysAnonymCateService = sysAnonymCateService;
    }

    @Override
    public boolean validate(ValidatorRequestContext validatorContext)
            throws Exception {
        String model = validatorContext.getValidatorPara("model");
        String id = validatorContext.getValidatorParaValue("recid");
        // Without a model parameter, access is denied, even to category-role users.
        if (StringUtil.isNotNull(model)) {
            if (SysAnonymUtil.isCateRole()) {
            	return true;
            }
            if (StringUtil.isNull(id)) {
                return false;
            }
            return validateService(id, this.fieldType);
        }
        return false;
    }

    private boolean validateService(String fdId, String fieldType)
            throws Exception {
        // Only "Editors", in any letter case, selects the editor check; null or any other value
        // falls back to the reader check.
        if ("Editors".equalsIgnoreCase(fieldType)) {
            return isEditors(fdId);
        } else {
            return isReaders(fdId);
        }
    }

    public boolean isReaders(String id) throws Exception {
        SysAnonymCate sysAnonymCate = (SysAnonymCate) sysAnonymCateService
                .findByPrimaryKey(id);
        boolean reader = false;
        // A category open to all readers, or one that lists the user in authAllReaders, passes at
        // once.
        if (sysAnonymCate.getAuthReaderFlag()) {
            reader = true;
        } else {
            reader = UserUtil
                    .checkUserModels(sysAnonymCate.getAuthAllReaders());
        }
        if (reader) {
            return true;
        }
        // Walks up while the current category inherits maintainers, granting read access when a
        // parent's own editors include the user. The reader loop below starts from wherever this
        // loop stopped, not from the original category.
        while (sysAnonymCate.getFdIsinheritMaintainer()
                && sysAnonymCate.getFdParent() != null) {
            sysAnonymCate = (SysAnonymCate) sysAnonymCate.getFdParent();
            reader = UserUtil
                    .checkUserModels(sysAnonymCate.getAuthEditors());
            if (reader) {
                break;
            }
        }
        // Then walks further up while fdIsinheritUser is true, checking each parent's own readers
        // until one matches.
        while (!reader && sysAnonymCate.getFdIsinheritUser() != null
                && sysAnonymCate.getFdIsinheritUser()
                && sysAnonymCate.getFdParent() != null) {
            sysAnonymCate = (SysAnonymCate) sysAnonymCate.getFdParent();
            reader = UserUtil
                    .checkUserModels(sysAnonymCate.getAuthReaders());
        }
        return reader;
    }

    public boolean isEditors(String id) throws Exception {
        SysAnonymCate sysAnonymCate = (SysAnonymCate) sysAnonymCateService
                .findByPrimaryKey(id);
        boolean editor = UserUtil
                .checkUserModels(sysAnonymCate.getAuthAllEditors());
        if (editor) {
            return true;
        }
        // Climbs only through categories that inherit maintainers and have no editors of their
        // own, so a category with its own editor list ends the search. For example, a child that
        // inherits and has no editors, under a parent whose editors include the user, returns
        // true.
        while (!editor
                && sysAnonymCate.getFdIsinheritMaintainer()
                && sysAnonymCate.getFdParent() != null
                && (sysAnonymCate.getAuthEditors() == null || sysAnonymCate
                        .getAuthEditors().isEmpty())) {
            sysAnonymCate = (SysAnonymCate) sysAnonymCate.getFdParent();
            editor = UserUtil.checkUserModels(sysAnonymCate.getAuthEditors());
        }
        return editor;

    }

}
