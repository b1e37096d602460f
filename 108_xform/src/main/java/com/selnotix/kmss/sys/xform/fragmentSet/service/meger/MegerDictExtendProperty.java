package com.selnotix.kmss.sys.xform.fragmentSet.service.meger;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;

/**
 * 合并片段集时从元数据XML读出的控件属性(name、label、customElementProperties), 用于判断冲突
 */
public class MegerDictExtendProperty extends SysDictExtendProperty {
}
