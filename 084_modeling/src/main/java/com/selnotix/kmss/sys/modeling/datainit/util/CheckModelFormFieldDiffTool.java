/*
 * A command-line check that prints, for each of a fixed set of model classes, the model fields
 * that have no counterpart in that model's form class. Each model is created with its no-arg
 * constructor and asked for its form class. The fields of both classes, including inherited ones,
 * are collected, and every model field is compared against the form fields. A field counts as
 * matched when it has the same name, when it equals a form field name plus "Id", when its type
 * name starts with com.selnotix, or when its name is on a fixed exemption list; any other field
 * name is printed.
 */
package com.selnotix.kmss.sys.modeling.datainit.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingRightConfig;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppCategory;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppVersion;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewincpara;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewopers;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewtab;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.model.ModelingPortletCfg;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.modeling.base.profile.model.ModelingAppNav;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * form和model中的字段差异工具类
 * 识别出model有而form中没有的字段
 * <p>
 * 注：此工具类只能针对校验form和model，若需要校验模型内区域块是否有缺失字段，需要开发者自行处理，非本工具类所负责
 */
public class CheckModelFormFieldDiffTool {

	public static void main(String[] args) throws Exception {
		List<Class> modelList = getModelList();
		System.out.println("model有，而form没有的字段：");

		//循环遍历modelList
		for (Class modelClass : modelList) {
			System.out.println("--------------------" + modelClass + "-------------------");
			// The class needs an accessible no-arg constructor. Any exception ends main, and the
			// remaining classes are not checked.
			IBaseModel model = (IBaseModel)modelClass.newInstance();
			Class formClass = model.getFormClass();
			// Both lists include private and static fields declared anywhere up the superclass
			// chain.
			List<Field> formFields = getAllFIelds(formClass);
			List<Field> modelFields = getAllFIelds(modelClass);

			for (Field modelField : modelFields) {

				//判断modelField在formField中是否存在
				boolean exist = false;
				for (Field formField : formFields) {
					// Fields of a com.selnotix type count as present. Because this check sits
					// inside the form loop, a form class with no fields at all reports every model
					// field.
					if(isFiltField(modelField)){
						exist = true;
						break;
					}
					if (isEqualsFields(modelField, formField)) {
						exist = true;
						break;
					}
				}

				// Only the field name is printed, under the separator line for its model class.
				if (exist == false) {
					System.out.println(modelField.getName());
				}
			}
		}
	}

	/**
	 * Eighteen classes, checked in this order.
	 */
	private static List<Class> getModelList(){
		List<Class> modelList = new ArrayList<Class>();
		modelList.add(ModelingAppCategory.class);
		modelList.add(ModelingAppFlow.class);
		modelList.add(ModelingApplication.class);
		modelList.add(ModelingAppListview.class);
		modelList.add(ModelingAppModel.class);
		modelList.add(ModelingAppNav.class);
		modelList.add(ModelingAppVersion.class);
		modelList.add(ModelingAppView.class);
		modelList.add(ModelingAppViewincpara.class);
		modelList.add(ModelingAppViewopers.class);
		modelList.add(ModelingAppViewtab.class);
		modelList.add(ModelingPortletCfg.class);
		modelList.add(SysModelingBehavior.class);
		modelList.add(SysModelingOperation.class);
		modelList.add(SysModelingRelation.class);
		modelList.add(SysModelingScenes.class);
		modelList.add(SysModelingAuthRole.class);
		modelList.add(SysModelingRightConfig.class);
		return modelList;
	}

	/**
	 * 字段类型为com.landray下的类时，不参与比较
	 */
	private static boolean isFiltField(Field modelField){
		// Compares the runtime type name. An int field has the name "int" and is never filtered,
		// and an array of a com.selnotix type has a name beginning "[L", so it is not filtered
		// either.
		if(modelField.getType().getName().startsWith("com.selnotix")){
			return true;
		}
		return false;
	}

	/**
	 * 比较model中的字段和form中的字段，名字相同或[form字段名+Id]与model字段名相同就算相同字段
	 */
	private static boolean isEqualsFields(Field modelField, Field formField) {

		//名字相同
		boolean isNameEquals = formField.getName().equals(modelField.getName());

		//[form字段名+Id]与model字段名相同
		boolean isNamePlusIdEquals = (formField.getName() + "Id").equals(modelField.getName());

		//排除的字段前缀
		String[] exceptFieldStarts = {"$", "auth", "sysWfTemplateModels", "sysDictModel",
				"toFormPropertyMap", "logger", "docCreator", "docCreateTime","fdMobileParentId"};
		// Prefix exemptions: a model field such as docCreatorId starts with "docCreator", so it
		// matches any form field without any name comparison.
		boolean isExceptField = false;
		for (String exceptFieldStart : exceptFieldStarts) {
			if (modelField.getName().startsWith(exceptFieldStart)) {
				isExceptField = true;
				break;
			}
		}

		//处理过的字段
		String[] handledFields = {"fdEnableFlow", "fdDefType"};
		// Unlike the prefixes above, these two names must match exactly.
		boolean isHandledField = false;
		for (String handledField : handledFields) {
			if(modelField.getName().equals(handledField)){
				isHandledField = true;
				break;
			}
		}

		// Example: the form field fdCategory matches the model field fdCategoryId through the
		// plus-Id rule, and fdName matches fdName by the same-name rule.
		if (isNameEquals || isNamePlusIdEquals || isExceptField || isHandledField) {
			return true;
		}
		return false;
	}

	/**
	 * Walks up through getSuperclass until it returns null past Object. The result is used for
	 * both model and form classes.
	 */
	private static List<Field> getAllFIelds(Class formClass) {
		List<Field> fields = new ArrayList<Field>();
		Class tempClass = formClass;
		while (tempClass != null) {
			fields.addAll(Arrays.asList(tempClass.getDeclaredFields()));
			tempClass = tempClass.getSuperclass();
		}
		return fields;
	}
}
