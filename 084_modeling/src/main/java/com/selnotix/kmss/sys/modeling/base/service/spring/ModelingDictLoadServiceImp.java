/*
 * Loads the data dictionary of a modeling model. The model's main class is found by name,
 * instantiated, and pointed at the model's "modelingApp" extend file. It is then passed to the
 * injected dictionary loader, whose property list is returned.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysDictLoader;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingDictLoadService;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;

import java.util.List;

public class ModelingDictLoadServiceImp implements IModelingDictLoadService {
    private ISysDictLoader sysDictLoader;

    public void setSysDictLoader(ISysDictLoader sysDictLoader) {
        this.sysDictLoader = sysDictLoader;
    }

    @Override
    public List<SysDictCommonProperty> getPropertyList(ModelingAppModel appModel) throws Exception {
        // A class that cannot be loaded is reported with its name as ClassNotFoundException.
        Class<?> modelClass = getModelClass(appModel.getFdMainModelName());
        if (modelClass == null) {
            throw new ClassNotFoundException(appModel.getFdMainModelName());
        }
        // The main model class needs an accessible no-argument constructor and must implement
        // IExtendDataModel, or this throws.
        IExtendDataModel dataModel = (IExtendDataModel) modelClass.newInstance();
        dataModel.setExtendFilePath(XFormUtil.getFileName(appModel, "modelingApp"));
        SysDictModel dictModel = sysDictLoader.loadDict(dataModel);
        return dictModel.getPropertyList();
    }

    /**
     * Uses the thread's context class loader and turns a missing class into null for the caller to
     * handle.
     */
    public Class<?> getModelClass(String modelName) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            return loader.loadClass(modelName);
        } catch (ClassNotFoundException e) {
        }
        return null;
    }

    @Override
    public SysDictModel loadDict(IExtendDataModel extendModel) throws Exception{
        return sysDictLoader.loadDict(extendModel);
    }
}
