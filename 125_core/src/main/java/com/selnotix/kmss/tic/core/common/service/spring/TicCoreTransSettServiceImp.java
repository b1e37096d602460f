/*
 * Manages transformation settings built on top of interface function definitions. Each setting
 * stores the function's input and output parameter trees, plus a JSON document that pairs the
 * source parameters with renamed, mapped copies. addTicCoreTransSett and loadTicCoreTransSett
 * build that document from a function's fdParaIn/fdParaOut JSON arrays, walking each parameter
 * tree with updateMapping, which attaches Base64 "$path$" values to leaf fields, and updateName,
 * which flattens dots and strips colon prefixes. add and update go the other way, copying the
 * edited transFunc arrays back into the form's parameter fields before the form is converted and
 * stored.
 */
package com.selnotix.kmss.tic.core.common.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.tic.core.common.forms.TicCoreTransSettForm;
import com.selnotix.kmss.tic.core.common.model.TicCoreFuncBase;
import com.selnotix.kmss.tic.core.common.model.TicCoreTransSett;
import com.selnotix.kmss.tic.core.common.service.ITicCoreFuncBaseService;
import com.selnotix.kmss.tic.core.common.service.ITicCoreTransSettService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.bouncycastle.util.encoders.Base64;

public class TicCoreTransSettServiceImp extends ExtendDataServiceImp implements
		ITicCoreTransSettService {

	/**
	 * Filled on the first call to getTicCoreFuncBaseService, so read it through that getter.
	 */
	private ITicCoreFuncBaseService ticCoreFuncBaseService;

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
			ConvertorContext context) throws Exception {
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof TicCoreTransSett) {
			TicCoreTransSett transSett = (TicCoreTransSett) model;
		}

		return model;
	}

	/**
	 * New settings start marked as the default one.
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		TicCoreTransSett ticCoreTransSett = new TicCoreTransSett();
		ticCoreTransSett.setFdIsDefault(Boolean.valueOf("true"));
		return ticCoreTransSett;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		TicCoreTransSett ticCoreTransSett = (TicCoreTransSett) model;
	}

	/**
	 * Matches on the id of the referenced function, so fdFunction must not be null.
	 */
	@Override
	public List<TicCoreTransSett> findByFdFunction(TicCoreFuncBase fdFunction)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("ticCoreTransSett.fdFunction.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdFunction.getFdId());
		return this.findList(hqlInfo);
	}

	@Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		TicCoreTransSettForm ticCoreTransSettForm = (TicCoreTransSettForm) form;
		String transSett = ticCoreTransSettForm.getFdTransSett();
		// The submitted fdTransSett is read as a JSON object holding a transFunc object with
		// transIn and transOut arrays. Those arrays become the stored fdParaIn and fdParaOut, so
		// they are copied into the form before convertFormToModel reads it.
		JSONObject o = JSONObject.fromObject(transSett);
		JSONObject transFunc = o.getJSONObject("transFunc");
		ticCoreTransSettForm.setFdParaIn(transFunc.getJSONArray("transIn")
				.toString());
		ticCoreTransSettForm.setFdParaOut(transFunc.getJSONArray("transOut")
				.toString());
		String modelName = form.getModelClass().getName();
		// Falls back to the service's own model name when the form's model class yields an empty
		// name.
		modelName = StringUtil.isNotNull(modelName) ? modelName : this
				.getModelName();
		UserOperHelper.logUpdate(modelName);
		IBaseModel model = convertFormToModel(form, null, requestContext);
		return add(model);
	}

	@Override
	public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		TicCoreTransSettForm ticCoreTransSettForm = (TicCoreTransSettForm) form;
		String transSett = ticCoreTransSettForm.getFdTransSett();
		// Same transFunc extraction as in add, so that edited parameter arrays replace the stored
		// ones.
		JSONObject o = JSONObject.fromObject(transSett);
		JSONObject transFunc = o.getJSONObject("transFunc");
		ticCoreTransSettForm.setFdParaIn(transFunc.getJSONArray("transIn")
				.toString());
		ticCoreTransSettForm.setFdParaOut(transFunc.getJSONArray("transOut")
				.toString());
		String modelName = form.getModelClass().getName();
		modelName = StringUtil.isNotNull(modelName) ? modelName : this
				.getModelName();
		UserOperHelper.logUpdate(modelName);
		IBaseModel model = convertFormToModel(form, null, requestContext);
		update(model);
	}

	/**
	 * Fills sett from the function: fixed flags (available, default, no cache, source "0"), a name
	 * and key prefixed from the function's, and the same transform JSON that loadTicCoreTransSett
	 * produces, with transIn/transOut also stored as the setting's own parameters.
	 */
	private void setTicCoreTransSettValue(TicCoreFuncBase ticCoreFuncBase,
			TicCoreTransSett sett) {
		sett.setFdAppType(ticCoreFuncBase.getFdAppType());// 应用类型
		sett.setFdCategory(ticCoreFuncBase.getFdCategory());// 分类ID
		sett.setFdFuncBaseId(ticCoreFuncBase.getFdId());// 接口ID
		sett.setFdIsAvailable(true); // 是否有效
		sett.setFdIsDefault(true); // 是否默认
		sett.setFdCache(false); // 开启缓存
		sett.setFdName("转换-" + ticCoreFuncBase.getFdName());// 接口名称
		sett.setFdKey("trans-" + ticCoreFuncBase.getFdKey()); // 接口标识
		sett.setFdSource("0");// 来源
		sett.setFdEnviromentId(ticCoreFuncBase.getFdEnviromentId());// 应用标识
		JSONObject transSett = new JSONObject();
		// Each array is parsed separately from the same string so edits to one copy do not show in
		// another. paraIn gets mapping values and becomes sourceFunc.import, paraOut stays as
		// parsed for export, paraOut_trans gets mapping values and renamed fields, and transIn
		// only gets renamed fields.
		JSONArray paraIn = JSONArray.fromObject(ticCoreFuncBase.getFdParaIn());
		JSONArray paraOut = JSONArray.fromObject(ticCoreFuncBase.getFdParaOut());
		for (Object object : paraIn) {
			// Skips JSON null elements, whose string form is "null".
			if (object != null && !"null".equals(object.toString())) {
				JSONObject field = (JSONObject) object;
				updateMapping(field, "", "", "in");
			}
		}
		JSONObject sourceFunc = new JSONObject();
		sourceFunc.put("import", paraIn);
		sourceFunc.put("export", paraOut);
		JSONArray paraOut_trans = JSONArray.fromObject(ticCoreFuncBase
				.getFdParaOut());
		for (Object object : paraOut_trans) {
			if (object != null && !"null".equals(object.toString())) {
				JSONObject field = (JSONObject) object;
				updateMapping(field, "", "", "out");
				// Mapping runs before renaming, so the "$path$" values of output fields still
				// carry their colon prefix while the shown name loses it.
				updateName(field);
			}
		}
		JSONObject transFunc = new JSONObject();
		JSONArray transIn = JSONArray.fromObject(ticCoreFuncBase.getFdParaIn());
		for (Object object : transIn) {
			if (object != null && !"null".equals(object.toString())) {
				JSONObject field = (JSONObject) object;
				updateName(field);
			}
		}
		transFunc.put("transIn", transIn);
		transFunc.put("transOut", paraOut_trans);

		sett.setFdParaIn(transIn.toString());
		sett.setFdParaOut(paraOut_trans.toString());

		JSONObject trans_info = new JSONObject();
		// The same trans_info object, with trans_type "1" and empty values, is placed in both
		// sourceFunc and transFunc.
		trans_info.put("trans_type", "1");
		trans_info.put("display_value", "");
		trans_info.put("hidden_value", "");
		sourceFunc.put("trans_info", trans_info);
		transFunc.put("trans_info", trans_info);
		transSett.put("sourceFunc", sourceFunc);
		transSett.put("transFunc", transFunc);
		System.out.println(transSett.toString());
		sett.setFdTransSett(transSett.toString());
	}

	@Override
	public TicCoreTransSett addTicCoreTransSett(TicCoreFuncBase ticCoreFuncBase)
			throws Exception {
		// Looks for the existing default setting of this function.
		HQLInfo info = new HQLInfo();
		info.setWhereBlock(
				"ticCoreTransSett.fdIsDefault=1 and ticCoreTransSett.fdFuncBaseId=:funcId");
		info.setParameter("funcId", ticCoreFuncBase.getFdId());
		List list = this.findList(info);
		if (list.size() > 0) {
			TicCoreTransSett sett = (TicCoreTransSett) list.get(0);
			// 仅在默认转换设置未被修改过时重新生成
			if (sett.getDocCreateTime().equals(sett.getDocAlterTime())) {
				setTicCoreTransSettValue(ticCoreFuncBase, sett);
				// Both times get the same new Date, so the regenerated setting still counts as
				// unedited and can be regenerated again later.
				Date date = new Date();
				sett.setDocCreateTime(date);
				sett.setDocAlterTime(date);
				this.update(sett);
				return sett;
			} else {
				// A setting that has been edited is left alone, and the caller receives null.
				return null;
			}
		} else {
			// No default setting yet, so one is created from the function.
			TicCoreTransSett sett = new TicCoreTransSett();
			setTicCoreTransSettValue(ticCoreFuncBase, sett);
			this.add(sett);
			return sett;
		}
	}

	@Override
	public String loadTicCoreTransSett(String ticCoreFuncBaseId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Reads only the two parameter columns of the function with the given id. Each row comes
		// back as an Object[] in select order, so paras[0] is fdParaIn and paras[1] is fdParaOut;
		// null is returned when no row matches.
		hqlInfo.setSelectBlock("fdParaIn,fdParaOut");
		hqlInfo.setWhereBlock("fdId=:fdId");
		hqlInfo.setParameter("fdId", ticCoreFuncBaseId);
		List list = getTicCoreFuncBaseService().findValue(hqlInfo);
		if (list != null && list.size() > 0) {
			Object[] paras = (Object[]) list.get(0);
			return loadTicCoreTransSett((String) paras[0], (String) paras[1]);
		}
		return null;
	}

	/**
	 * Builds the transform JSON {sourceFunc:{import, export, trans_info}, transFunc:{transIn,
	 * transOut, trans_info}} from two parameter strings without storing anything.
	 */
	public String loadTicCoreTransSett(String fdParaIn, String fdParaOut)
			throws Exception {
		JSONObject transSett = new JSONObject();
		JSONArray paraIn = JSONArray.fromObject(fdParaIn);
		JSONArray paraOut = JSONArray.fromObject(fdParaOut);
		for (Object object : paraIn) {
			JSONObject field = (JSONObject) object;
			updateMapping(field, "", "", "in");
		}
		JSONObject sourceFunc = new JSONObject();
		sourceFunc.put("import", paraIn);
		sourceFunc.put("export", paraOut);
		JSONArray paraOut_trans = JSONArray.fromObject(fdParaOut);
		for (Object object : paraOut_trans) {
			JSONObject field = (JSONObject) object;
			updateMapping(field, "", "", "out");
			updateName(field);
		}
		JSONObject transFunc = new JSONObject();
		JSONArray transIn = JSONArray.fromObject(fdParaIn);
		for (Object object : transIn) {
			JSONObject field = (JSONObject) object;
			updateName(field);
		}
		transFunc.put("transIn", transIn);
		transFunc.put("transOut", paraOut_trans);
		JSONObject trans_info = new JSONObject();
		trans_info.put("trans_type", "1");
		trans_info.put("display_value", "");
		trans_info.put("hidden_value", "");
		sourceFunc.put("trans_info", trans_info);
		transFunc.put("trans_info", trans_info);
		transSett.put("sourceFunc", sourceFunc);
		transSett.put("transFunc", transFunc);
		return transSett.toString();
	}

	/**
	 * Rewrites a field and its children in place. Dots in name and title become underscores, an
	 * empty title takes the name, and when the name has a colon both lose everything up to and
	 * including the first colon. For example, name "ns:a.b" with an empty title becomes name "a_b"
	 * and title "a_b".
	 */
	private void updateName(JSONObject field) {
		String name = field.getString("name");
		name = name.replaceAll("\\.", "_");
		String title = field.getString("title");
		if (StringUtil.isNull(title)) {
			title = name;
		}
		title = title.replaceAll("\\.", "_");
		field.put("title", title);
		if (name.contains(":")) {
			field.put("name", name.substring(name.indexOf(":") + 1));
			// If the title has no colon, indexOf gives -1 and substring(0) leaves it whole.
			field.put("title", title.substring(title.indexOf(":") + 1));
		}
		if (field.containsKey("children")) {
			JSONArray array = field.getJSONArray("children");
			for (Object object : array) {
				if (object != null && !"null".equals(object.toString())) {
					JSONObject f = (JSONObject) object;
					updateName(f);
				}
			}
		}
	}

	/**
	 * Walks a field tree carrying the dotted path of parent names and titles. On each leaf it
	 * stores display_value and hidden_value as Base64 of "$title path$" and "$name path$". Dots
	 * inside one name turn into underscores, so only joining dots separate levels: leaf "id" under
	 * "order.head" gets the name path "order_head.id".
	 */
	private void updateMapping(JSONObject field, String parentName,
			String parentTitle, String type) {
		String name = field.getString("name");
		String title = field.getString("title");
		if (StringUtil.isNull(title)) {
			title = name;
		}
		name = name.replaceAll("\\.", "_");
		title = title.replaceAll("\\.", "_");
		// 额外处理:的情形（目前只针对导入的字段）
		String thisName = name;
		String thisTitle = title;
		// Colon prefixes are stripped only for input fields, so an output leaf "ns:x" keeps
		// "$ns:x$" in its hidden value.
		if (thisName.contains(":") && "in".equals(type)) {
			thisName = thisName.substring(thisName.indexOf(":") + 1);
			thisTitle = thisTitle.substring(thisTitle.indexOf(":") + 1);
		}
		if (StringUtil.isNotNull(parentName)) {
			thisName = parentName + "." + thisName;
			thisTitle = parentTitle + "." + thisTitle;
		}
		// A field with an empty children array counts as a leaf and receives values itself.
		if (field.containsKey("children") && !field.getJSONArray("children").isEmpty()) {
			JSONArray array = field.getJSONArray("children");
			for (Object object : array) {
				if (object != null && !"null".equals(object.toString())) {
					JSONObject f = (JSONObject) object;
					updateMapping(f, thisName, thisTitle, type);
				}
			}
		} else {
			try {
				field.put("display_value",
						new String(Base64.encode(
								("$" + thisTitle + "$").getBytes("UTF-8"))
								, "UTF-8"));
				field.put("hidden_value",
						new String(Base64.encode(
								("$" + thisName + "$").getBytes("UTF-8"))
								, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// Falls back to the plain "$path$" text. UTF-8 is a charset every Java platform
				// must support, so this branch is not expected to run.
				e.printStackTrace();
				field.put("display_value", ("$" + thisTitle + "$"));
				field.put("hidden_value", ("$" + thisName + "$"));
			}
		}
	}

	/**
	 * Looks up the bean named "ticCoreFuncBaseService" on first use and caches it in the field.
	 */
	public ITicCoreFuncBaseService getTicCoreFuncBaseService() {
		if (ticCoreFuncBaseService == null) {
			ticCoreFuncBaseService = (ITicCoreFuncBaseService) SpringBeanUtil
					.getBean("ticCoreFuncBaseService");
		}
		return ticCoreFuncBaseService;
	}

	/**
	 * 根据接口设置ID,判断转换设置是否存在
	 */
	@Override
	public boolean validateTransSett(String fdId) throws Exception {
		// Returns true only when no transformation setting references this function id, so true
		// means none exists yet.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("ticCoreTransSett.fdFuncBaseId =:fdFuncBaseId");
		hqlInfo.setParameter("fdFuncBaseId", fdId);
		List list = this.findList(hqlInfo);
		return ArrayUtil.isEmpty(list);
	}
}
