/*
 * Turns workflow operation parameters and an optional external model into one JSON text for a
 * process queue, and rebuilds both from that text. getParameter stores the operation parameters
 * under one key. When a model is given, it adds a second key holding nested JSON text whose
 * formData member carries the field values and whose externalClass member carries a class name for
 * each non-null field. resolveParameter reverses this: for each field, resolveValue uses the
 * recorded class name to pick one of the static ValueResolver instances for String and the wrapper
 * types, or otherwise builds beans with json-lib's toBean.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute.queue;

import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.ExternalModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.OperationParametersUtil;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.util.ClassUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**   
 * 流程队列参数JSON转换及反序列化
 * 
 */
public class ProcessQueueParamService implements ProcessQueueParamResolver {

	private static final Logger logger = LoggerFactory
			.getLogger(ProcessQueueParamService.class);

	/**
	 * Member of the nested external-model object that holds the field values as JSON text.
	 */
	private static final String EXTERNAL_MODEL_DATA = "formData";

	/**
	 * Member of the nested external-model object that holds the field-name-to-class-name map as
	 * JSON text.
	 */
	private static final String EXTERNAL_MODEL_CLASS = "externalClass";

	/**
	 * Shared by all instances and filled once in the static block. Each resolver supports exactly
	 * one class name, so at most one matches and their order does not change the result.
	 */
	private static final List<ValueResolver> resolvers;

	static {
		resolvers = new ArrayList<ValueResolver>();
		resolvers.add(new StringValueResolver());
		resolvers.add(new IntegerValueResolver());
		resolvers.add(new LongValueResolver());
		resolvers.add(new BooleanValueResolver());
		resolvers.add(new ByteValueResolver());
		resolvers.add(new CharacterValueResolver());
		resolvers.add(new DoubleValueResolver());
		resolvers.add(new FloatValueResolver());
		resolvers.add(new ShortValueResolver());
	}

	/**
	 * The result always has the operation key; the external-model key is present only when
	 * external is non-null, and resolveParameter checks for it with has.
	 */
	@Override
	public String getParameter(OperationParameters operationParameters,
			ExternalModel external) {
		JSONObject result = new JSONObject();
		result.put(ParamKey.OPERAIONPARAM.getName(),
				OperationParametersUtil.obj2Json(operationParameters));
		if (external != null) {
			// Converting to JSON drops the Java type of values such as Long or Short, which is why
			// the class map is written beside the data.
			JSONObject serialModel = JSONObject.fromObject(external
					.getExternalValues());
			JSONObject formJson = new JSONObject();
			formJson.put(EXTERNAL_MODEL_DATA, serialModel.toString());
			formJson.put(EXTERNAL_MODEL_CLASS, getExternalModelClasses(external));
			// The nested object is stored as a string, so resolveParameter must read it with
			// getString and parse it again.
			result.put(ParamKey.EXTERNALMODEL.getName(), formJson.toString());
		}
		return result.toString();
	}

	/**
	 * Returns JSON text such as {"amount":"java.lang.Long"}, with one entry per non-null value.
	 */
	private String getExternalModelClasses(ExternalModel external) {
		JSONObject results = new JSONObject();
		Map<String, Object> externalValues = external.getExternalValues();
		for (Map.Entry<String, Object> externalField : externalValues.entrySet()) {
			Object externalFieldValue = externalField.getValue();
			// Null values get no class entry. resolveValues then leaves their keys out.
			if (externalFieldValue != null) {
				results.put(externalField.getKey(),
						getFieldClass(externalFieldValue));
			}
		}
		return results.toString();
	}

	/**
	 * Example: a String[] of "a" and "b" records "java.lang.String", so on resolve its JSONArray
	 * takes StringValueResolver's array path and comes back as a String[].
	 */
	private String getFieldClass(Object externalFieldValue) {
		if (externalFieldValue.getClass().isArray()) {
			// For an array, the first element's class stands for the whole array. An empty array
			// has no first element, so its component type stands for it.
			return Array.getLength(externalFieldValue) == 0 ? externalFieldValue.getClass().getComponentType().getName()
					: Array.get(externalFieldValue, 0).getClass().getName();
		}
		return externalFieldValue.getClass().getName();
	}

	/**
	 * Accepts only text in the shape getParameter writes: the operation key is read
	 * unconditionally, and the external-model key only if present.
	 */
	@Override
	public Map<ParamKey, Object> resolveParameter(String queueParam) {
		Map<ParamKey, Object> result = new HashMap<ParamKey, Object>();
		JSONObject parameters = JSONObject.fromObject(queueParam);
		String operationParamToUse = parameters.getString(ParamKey.OPERAIONPARAM
				.getName());
		result.put(ParamKey.OPERAIONPARAM, OperationParametersUtil.json2Obj(operationParamToUse));
		if (parameters.has(ParamKey.EXTERNALMODEL.getName())) {
			String externalFormValues = parameters.getString(ParamKey.EXTERNALMODEL
					.getName());
			JSONObject formDataJson = JSONObject.fromObject(externalFormValues);
			// formData and externalClass each hold JSON text of their own and are parsed a second
			// time here.
			JSONObject formData = JSONObject.fromObject(formDataJson.getString(EXTERNAL_MODEL_DATA));
			JSONObject formClass = JSONObject.fromObject(formDataJson.getString(EXTERNAL_MODEL_CLASS));
			result.put(ParamKey.EXTERNALMODEL, resolveModel(formData, formClass));
		}
		return result;
	}

	private ExternalModel resolveModel(JSONObject formData, JSONObject formClass) {
		final Map<String, Object> values = resolveValues(formData, formClass);
		// The anonymous model returns the same map on every call, so changes made through it are
		// seen by later callers.
		return new ExternalModel() {
			@Override
			public Map<String, Object> getExternalValues() {
				return values;
			}
		};
	}

	/**
	 * A failure on any one field aborts the whole map. It is logged together with the full
	 * formData and rethrown as WorkflowRuntimeException.
	 */
	private Map<String, Object> resolveValues(JSONObject formData, JSONObject formClass) {
		Map<String, Object> sourceValues = new HashMap<String, Object>();
		
		try {
			for (Iterator<?> it = formData.keySet().iterator(); it.hasNext();) {
				String keyToUse = (String) it.next();
				// A key with no entry in formClass (its value was null) is left out of the result, as
				// is a value that resolves to null.
				Object sourceValue = formClass.has(keyToUse) ? resolveValue(formData.get(keyToUse), formClass.getString(keyToUse)) : null; // a class name
				if (sourceValue != null) {
					sourceValues.put(keyToUse, sourceValue);
				}
			}
		} catch (Exception ex) {
			logger.error(
					"反序列化队列参数的扩展表单时出错 - parse external json parameter of external model error: "
							+ formData.toString() + " -> ", ex);
			throw new WorkflowRuntimeException(ex);
		}
		return sourceValues;
	}
	
	/**
	 * Example: with className "java.lang.Long" and value 5 parsed as an Integer, LongValueResolver
	 * matches and returns 5L. A name that no resolver supports is treated as a bean class.
	 */
	private Object resolveValue(Object value, String className) throws Exception {
		if (value == null) {
			return null;
		}
		for (ValueResolver resolver : resolvers) {
			if (resolver.supports(className)) {
				return resolver.resolveValue(value);
			}
		}

		Class<?> wrapperType = ClassUtils.forName(className);
		// Arrays of beans recorded their element's class name, so the array is rebuilt element by
		// element.
		if (value instanceof JSONArray) {
			return toObjectArray((JSONArray) value, wrapperType);
		}

		// Any non-array value for a bean class is converted to a JSONObject before toBean maps its
		// members onto wrapperType.
		JSONObject valueToUse = JSONObject.fromObject(value);
		return JSONObject.toBean(valueToUse, wrapperType);
	}

	/**
	 * The result's runtime type is wrapperType[], for example Foo[] rather than Object[]. Each
	 * element must be a JSON object, since getJSONObject is used for every index.
	 */
	private Object[] toObjectArray(JSONArray source, Class<?> wrapperType) {
		int length = source.size();
		Object[] newArray = (Object[]) Array.newInstance(wrapperType, length);
		for (int i = 0; i < length; i++) {
			newArray[i] = JSONObject.toBean(source.getJSONObject(i), wrapperType);
		}
		return newArray;
	}
	
	/**
	 * 值反序列化处理器 - 根据字段类，转换值的类型
	 *
	 */
	private static abstract class ValueResolver {
		
		/**
		 * Decides between the array and non-array paths from the JSON shape of the value, not from
		 * the recorded class name.
		 */
		public final Object resolveValue(Object value) {
			if (value instanceof JSONArray) {
				return resolveArrayValue((JSONArray)value);
			} else {
				return resolveNoArrayValue(value); 
			}
		}
		
		/**
		 * 非数组在且在反序列化类中没有对应的外部对象时，转换字符串对应的类型
		 * @param valueText
		 * @return
		 */
		protected abstract Object transformValueIfNoMatchClass(String valueText);
		
		/**
		 * 值是任意非数组类型时的处理方法
		 * @param value
		 * @return
		 */
		protected final Object resolveNoArrayValue(Object value) {
			// A value whose runtime class already matches is returned unchanged. Otherwise it goes
			// through its text, for example Integer 5 under LongValueResolver becomes
			// Long.valueOf("5") = 5L.
			if (supports(value.getClass().getName())) {
				return value;
			}
			return transformValueIfNoMatchClass(String.valueOf(value));
		}
		
		/**
		 * 值是数组类型类型时的处理方法
		 * @param valueArray
		 * @return
		 */
		protected abstract Object resolveArrayValue(JSONArray valueArray);

		/**
		 * Converts each element through resolveNoArrayValue and collects the results into a clazz
		 * array. For example, [1, 2] under LongValueResolver becomes Long[]{1L, 2L}.
		 */
		protected final <T> Object resolveArrayValue(JSONArray valueArray,
				Class<T> clazz) {
			List<T> results = new ArrayList<T>();
			int length = valueArray.size();
			for (int i = 0; i < length; i++) {
				results.add((T)resolveNoArrayValue(valueArray.get(i)));
			}
			return results.toArray((T[]) Array.newInstance(clazz,
					results.size()));
		}


		/**
		 * 序列化中的类型是否有对应的外部对象
		 * @param className
		 * @return
		 */
		public abstract boolean supports(String className);
	}

	/**
	 * Any non-string value becomes its String.valueOf text, for example 12 becomes "12".
	 */
	private static class StringValueResolver extends ValueResolver {

		@Override
		protected Object transformValueIfNoMatchClass(String valueText) {
			return valueText;
		}
		
		@Override
		protected Object resolveArrayValue(JSONArray valueArray) {
			return resolveArrayValue(valueArray, String.class);
		}
		
		@Override
		public boolean supports(String className) {
			return String.class.getName().equals(className);
		}
	}

	private static class IntegerValueResolver extends ValueResolver {

		@Override
		protected Object transformValueIfNoMatchClass(String valueText) {
			// Text that is not a whole number, such as "3.5", throws NumberFormatException, which
			// resolveValues wraps.
			return Integer.valueOf(valueText);
		}
		
		@Override
		protected Object resolveArrayValue(JSONArray valueArray) {
			return resolveArrayValue(valueArray, Integer.class);
		}

		@Override
		public boolean supports(String className) {
			return Integer.class.getName().equals(className);
		}
	}

	private static class LongValueResolver extends ValueResolver {

		@Override
		protected Object transformValueIfNoMatchClass(String valueText) {
			return Long.valueOf(valueText);
		}

		@Override
		protected Object resolveArrayValue(JSONArray valueArray) {
			return resolveArrayValue(valueArray, Long.class);
		}

		@Override
		public boolean supports(String className) {
			return Long.class.getName().equals(className);
		}
	}

	private static class BooleanValueResolver extends ValueResolver {

		@Override
		protected Object transformValueIfNoMatchClass(String valueText) {
			// Only "true", ignoring case, gives true; any other text, such as "yes", gives false.
			return Boolean.valueOf(valueText);
		}

		@Override
		protected Object resolveArrayValue(JSONArray valueArray) {
			return resolveArrayValue(valueArray, Boolean.class);
		}
 
		@Override
		public boolean supports(String className) {
			return Boolean.class.getName().equals(className);
		}
	}

	private static class ByteValueResolver extends ValueResolver {

		@Override
		protected Object transformValueIfNoMatchClass(String valueText) {
			// Text outside -128 to 127 throws NumberFormatException.
			return Byte.valueOf(valueText);
		}
		
		@Override
		protected Object resolveArrayValue(JSONArray valueArray) {
			return resolveArrayValue(valueArray, Byte.class);
		}

		@Override
		public boolean supports(String className) {
			return Byte.class.getName().equals(className);
		}
	}

	private static class CharacterValueResolver extends ValueResolver {

		@Override
		protected Object transformValueIfNoMatchClass(String valueText) {
			// Keeps only the first character of the text. Empty text has no index 0 and throws,
			// which resolveValues wraps.
			char[] stringArray = valueText.toCharArray();
			return stringArray[0];
		}

		@Override
		protected Object resolveArrayValue(JSONArray valueArray) {
			return resolveArrayValue(valueArray, Character.class);
		}

		@Override
		public boolean supports(String className) {
			return Character.class.getName().equals(className);
		}
	}

	private static class DoubleValueResolver extends ValueResolver {

		@Override
		protected Object transformValueIfNoMatchClass(String valueText) {
			// Whole numbers parsed as Integer come back as doubles, for example 3 becomes 3.0.
			return Double.valueOf(valueText);
		}
		
		@Override
		protected Object resolveArrayValue(JSONArray valueArray) {
			return resolveArrayValue(valueArray, Double.class);
		}

		@Override
		public boolean supports(String className) {
			return Double.class.getName().equals(className);
		}
	}
	
	private static class FloatValueResolver extends ValueResolver {

		@Override
		protected Object transformValueIfNoMatchClass(String valueText) {
			return Float.valueOf(valueText);
		}
		
		@Override
		protected Object resolveArrayValue(JSONArray valueArray) {
			return resolveArrayValue(valueArray, Float.class);
		}

		@Override
		public boolean supports(String className) {
			return Float.class.getName().equals(className);
		}
	}
	
	private static class ShortValueResolver extends ValueResolver {

		@Override
		protected Object transformValueIfNoMatchClass(String valueText) {
			// Text outside -32768 to 32767, such as "40000", throws NumberFormatException.
			return Short.valueOf(valueText);
		}
		
		@Override
		protected Object resolveArrayValue(JSONArray valueArray) {
			return resolveArrayValue(valueArray, Short.class);
		}

		@Override
		public boolean supports(String className) {
			return Short.class.getName().equals(className);
		}
	}
}
