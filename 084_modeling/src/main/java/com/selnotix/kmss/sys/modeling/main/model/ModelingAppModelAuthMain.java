/*
 * Temporary access record for one modeling document, which is either a full model document or a
 * simple one. Each kind has its own field, and the generic getter and setter route to whichever
 * field applies.
 */
package com.selnotix.kmss.sys.modeling.main.model;

import com.selnotix.kmss.sys.right.interfaces.TemporaryAuthMain;

/**
 * 建模临时权限信息
 *
 */
public class ModelingAppModelAuthMain extends TemporaryAuthMain {

    private ModelingAppModelMainBase fdMain;

    private ModelingAppModelMain fdModel;

    private ModelingAppSimpleMain fdSimple;

    public ModelingAppModelMainBase getFdMain() {
        // Returns the full model document if one is set and falls back to the simple one
        // otherwise, so when both are set the full model wins.
        return fdModel == null ? fdSimple : fdModel;
    }

    public void setFdMain(ModelingAppModelMainBase fdMain) {
        // Chooses the field by runtime type. Null, or any other subtype of the base, changes
        // nothing, so clearing a link needs the typed setters below.
        if (fdMain instanceof ModelingAppModelMain) {
            this.fdModel = (ModelingAppModelMain) fdMain;
        } else if (fdMain instanceof ModelingAppSimpleMain) {
            this.fdSimple = (ModelingAppSimpleMain) fdMain;
        }
    }

    public ModelingAppModelMain getFdModel() {
        return fdModel;
    }

    public void setFdModel(ModelingAppModelMain fdModel) {
        this.fdModel = fdModel;
    }

    public ModelingAppSimpleMain getFdSimple() {
        return fdSimple;
    }

    public void setFdSimple(ModelingAppSimpleMain fdSimple) {
        this.fdSimple = fdSimple;
    }

    @Override
    public Class getFormClass() {
        // No form class is supplied for this record.
        return null;
    }
}
