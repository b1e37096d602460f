package com.selnotix.kmss.sys.modeling.base.maintenance.runtime.context;

public abstract class MaintenanceContext {
}
