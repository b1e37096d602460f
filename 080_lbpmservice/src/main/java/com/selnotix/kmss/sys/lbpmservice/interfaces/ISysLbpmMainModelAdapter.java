package com.selnotix.kmss.sys.lbpmservice.interfaces;

import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;

/**
 * 接口描述：作为抽象的模型而存在，每个要实现此模型的模型保证只有一个流程挂载点。 此接口用于定义模型更新时的联动关系
 * 
 *
 */

public interface ISysLbpmMainModelAdapter extends ISysNotifyModel,
		IDocStatusModel, IDocSubjectModel, IBaseCreateInfoModel, IAttachment {
}
