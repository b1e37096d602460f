/*
 * An import control that also exposes its child controls as a list.
 */
package com.selnotix.kmss.sys.xform.impt;

import java.util.List;

/**
 * 导入的容器
 */
public interface ISysFormImportContainer extends ISysFormImportControler{

	public List<ISysFormImportControler> getControlers();
}
