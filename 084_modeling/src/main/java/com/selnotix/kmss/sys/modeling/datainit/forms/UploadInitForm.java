/*
 * Action form with two request-bound values: an uploaded file and an application id string. Both
 * are null until their setters run, and this class does no validation or file handling.
 */
package com.selnotix.kmss.sys.modeling.datainit.forms;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.upload.FormFile;

public class UploadInitForm extends ActionForm {

    private static final long serialVersionUID = 9028526020313597606L;

    private FormFile initfile;

    private String fdAppId;

    public FormFile getInitfile() {
        return initfile;
    }

    public void setInitfile(FormFile initfile) {
        this.initfile = initfile;
    }

    public String getFdAppId() {
        return fdAppId;
    }

    public void setFdAppId(String fdAppId) {
        this.fdAppId = fdAppId;
    }
}
