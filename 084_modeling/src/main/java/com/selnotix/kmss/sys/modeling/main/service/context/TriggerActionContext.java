/*
 * Extends a behavior context with the state of one trigger action run: its own config, the target
 * models and their service, the previous model with its service, list and query map, the current
 * row and detail keys, the drafter, a role and a model cache. The copying constructors take
 * request context, current model, variables, message and scene types and behavior from a parent
 * BehaviorContext, and keep a deep clone of the given config rather than the config itself. The
 * target list and cache getters create empty containers on first use, while the previous-model
 * list stays null until something is added.
 */
package com.selnotix.kmss.sys.modeling.main.service.context;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.TriggerAction;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.action.TriggerActionConfig;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TriggerActionContext extends BehaviorContext {

    private TriggerActionConfig config;

    private TriggerAction action;

    /**
     * These hide BehaviorContext's fields of the same names; the overriding accessors below use
     * these, so values set through a TriggerActionContext are not stored in the parent class's
     * fields.
     */
    private String doMsgType;   	//执行消息类型
    private String fdScenesType; 	//场景类型

    private List<IBaseModel> targetModelList;

    private IExtendDataService targetService;
    
    private Map<String, IBaseModel> cacheModel;
    private Map<String, Object> currentRow;
    private ModelingAppModelMainBase preModel;
    private IExtendDataService preModelService;
	private List<IBaseModel> preModelList;
    
    private Map<String, Object> preQueryMap ;  //当前编辑行所关联的上一个模型的主键标识查询条件
    private SysOrgPerson drafter;
    
    private String detailKey;  //当前的明细表key
    private String preModelDetailKey;  //上一个模型的明细表key
    private Map<String, Object> currentTargetRow;
    private Map<String, List> currentModelDetailRowsMap ;//包含记录当前主表行号i的各个明细表数据
	
	public SysModelingAuthRole getModelRole() {
		return modelRole;
	}



	public void setModelRole(SysModelingAuthRole modelRole) {
		this.modelRole = modelRole;
	}
	
	private SysModelingAuthRole modelRole;
	public boolean isModelRoleFirst() {
		return modelRoleFirst;
	}

	public void setModelRoleFirst(boolean modelRoleFirst) {
		this.modelRoleFirst = modelRoleFirst;
	}
	
	/**
	 * Starts true; changed only through setModelRoleFirst.
	 */
	private boolean modelRoleFirst=true;

    public TriggerActionContext() {
    }

    /**
     * Sets only config, stored as given without cloning, and currentModel; everything else,
     * including behavior and request context, stays unset.
     */
    public TriggerActionContext(TriggerActionConfig config, ModelingAppModelMainBase currentModel) {
        this.config = config;
        this.currentModel = currentModel;
    }

	public TriggerActionContext(BehaviorContext context, TriggerActionConfig config, List<IBaseModel> targetModelList,
			IExtendDataService targetService) throws CloneNotSupportedException {
		this.requestContext = context.getRequestContext();
        this.currentModel = context.getCurrentModel();
        this.vars = context.getVars();
        this.constVars = context.getConstVars();
        // deepClone may throw CloneNotSupportedException, which this constructor passes on.
        this.config = config.deepClone();
        // Copies the original's currentModelNull flag onto the clone, so the clone ends with that
        // value whatever deepClone did with it.
        this.config.setCurrentModelNull(config.isCurrentModelNull());
        this.targetModelList = targetModelList;
        this.targetService = targetService;
        // If the parent is itself a TriggerActionContext, its overriding getter returns its own
        // hidden field, so the value copied is the one set on that trigger context.
        this.doMsgType = context.getDoMsgType();
        this.fdScenesType = context.getFdScenesType();
        // Stored in BehaviorContext's behavior field, so isAsynch follows this behavior's run
        // type; the parent's asynch flag and queue and log ids are not copied.
        this.setBehavior(context.getBehavior());
	}
	
	/**
	 * Same copying as above, plus the previous model, its service and the current model's detail
	 * rows map; currentRow, drafter and the other fields stay unset.
	 */
	public TriggerActionContext(BehaviorContext context, TriggerActionConfig config, List<IBaseModel> targetModelList,
			IExtendDataService targetService,IExtendDataService preModelService,ModelingAppModelMainBase preModel,
			Map<String, List>  currentModelDetailRowsMap) throws CloneNotSupportedException {
		this.requestContext = context.getRequestContext();
        this.currentModel = context.getCurrentModel();
        this.vars = context.getVars();
        this.constVars = context.getConstVars();
        this.config = config.deepClone();
        this.config.setCurrentModelNull(config.isCurrentModelNull());
        this.targetModelList = targetModelList;
        this.targetService = targetService;
        this.doMsgType = context.getDoMsgType();
        this.preModelService = preModelService;
        this.preModel = preModel;
        this.currentModelDetailRowsMap = currentModelDetailRowsMap;
        this.fdScenesType = context.getFdScenesType();
        this.setBehavior(context.getBehavior());
	}

    public void setActionConfig(TriggerActionConfig config) {
        this.config = config;
    }

    public TriggerActionConfig getActionConfig() {
        return config;
    }

    /**
     * Creates the list on first use; a null model is added as is, unlike putPreModel.
     */
    public void putTargetModel(IBaseModel targetModel){
        if(targetModelList==null){
            targetModelList = new ArrayList<>();
        }
        targetModelList.add(targetModel);
    }

	public IExtendDataService getTargetService() {
		return targetService;
	}

	public void setTargetService(IExtendDataService targetService) {
		this.targetService = targetService;
	}

	public List<IBaseModel> getTargetModelList() {
        // Never returns null: an empty list is created and kept, so items added through the
        // returned list stay in this context.
        if(targetModelList==null) {
            targetModelList = new ArrayList<>();
        }
		return targetModelList;
	}

	/**
	 * Passing null is allowed; the next get or put creates a fresh list.
	 */
	public void setTargetModelList(List<IBaseModel> targetModelList) {
		this.targetModelList = targetModelList;
	}

    public SysOrgPerson getDrafter() {
        return drafter;
    }

    public void setDrafter(SysOrgPerson drafter) {
        this.drafter = drafter;
    }

    @Override
    public String getDoMsgType() {
        return doMsgType;
    }

    @Override
    public void setDoMsgType(String doMsgType) {
        this.doMsgType = doMsgType;
    }

	public IExtendDataService getPreModelService() {
		return preModelService;
	}

	public void setPreModelService(IExtendDataService preModelService) {
		this.preModelService = preModelService;
	}

	public ModelingAppModelMainBase getPreModel() {
		return preModel;
	}

	public void setPreModel(ModelingAppModelMainBase preModel) {
		this.preModel = preModel;
	}

	public List<IBaseModel> getPreModelList() {
		// May return null when nothing was added, unlike getTargetModelList.
		return preModelList;
	}

	public void setPreModelList(List<IBaseModel> preModelList) {
		this.preModelList = preModelList;
	}
	
	public void putPreModel(IBaseModel preModel){
		// Null models are ignored.
		if(preModel==null) {
			return;
		}
        if(this.preModelList==null){
        	this.preModelList = new ArrayList<>();
        }
        this.preModelList.add(preModel);
    }

	public Map<String, IBaseModel> getCacheModel() {
		if(cacheModel==null) {
		  // ConcurrentHashMap rejects null keys and values, so putting either throws
		  // NullPointerException.
		  cacheModel = new ConcurrentHashMap<String, IBaseModel>();
		}
		return cacheModel;
	}

	public void setCacheModel(Map<String, IBaseModel> cacheModel) {
		this.cacheModel = cacheModel;
	}

	public Map<String, Object> getCurrentRow() {
		return currentRow;
	}

	public void setCurrentRow(Map<String, Object> currentRow) {
		this.currentRow = currentRow;
	}

	public String getDetailKey() {
		return detailKey;
	}

	public void setDetailKey(String detailKey) {
		this.detailKey = detailKey;
	}

	public String getPreModelDetailKey() {
		return preModelDetailKey;
	}

	public void setPreModelDetailKey(String preModelDetailKey) {
		this.preModelDetailKey = preModelDetailKey;
	}

	public Map<String, Object> getPreQueryMap() {
		return preQueryMap;
	}

	public void setPreQueryMap(Map<String, Object> preQueryMap) {
		this.preQueryMap = preQueryMap;
	}

	public Map<String, Object> getCurrentTargetRow() {
		return currentTargetRow;
	}

	public void setCurrentTargetRow(Map<String, Object> currentTargetRow) {
		this.currentTargetRow = currentTargetRow;
	}

	public Map<String, List> getCurrentModelDetailRowsMap() {
		return currentModelDetailRowsMap;
	}

	public void setCurrentModelDetailRowsMap(Map<String, List> currentModelDetailRowsMap) {
		this.currentModelDetailRowsMap = currentModelDetailRowsMap;
	}

    @Override
    public String getFdScenesType() {
        return fdScenesType;
    }

    @Override
    public void setFdScenesType(String fdScenesType) {
        this.fdScenesType = fdScenesType;
    }
}
