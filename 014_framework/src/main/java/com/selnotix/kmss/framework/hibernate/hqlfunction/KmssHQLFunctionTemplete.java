/*
 * Hibernate SQLFunction whose SQL text comes from calling a named method on the dialect instance
 * by reflection. The constructor binds that method by name and parameter types. render checks the
 * argument count, invokes the method with the argument fragments Hibernate passes, and returns its
 * String result.
 */
package com.selnotix.kmss.framework.hibernate.hqlfunction;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.QueryException;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.function.SQLFunction;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.type.Type;

/**
 * 自定义HQL 函数模板
 */
public class KmssHQLFunctionTemplete implements SQLFunction {
	/**
	 * Dialect instance the bound method is invoked on.
	 */
	private Dialect owner;
	private Method method;
	private Type returnType;
	
	/**
	 * Both flags default to true and are reported to Hibernate as they are; the setters change
	 * them.
	 */
	private boolean hasArguments = true;
	
	private boolean hasParenthesesIfNoArguments = true;
	
	/**
	 * 初始化HQL 函数
	 * @param owner Dialect
	 * @param busiFunctionName 处理函数名称(必须存在)
	 * @param returnType 函数返回值的类型
	 * @param parameterTypes 函数参数类型(按顺序)
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public KmssHQLFunctionTemplete(Dialect owner, String busiFunctionName,Type returnType, Class ... parameterTypes)throws Exception {
		this.owner = owner;
		this.returnType = returnType;
		// getDeclaredMethod finds only methods declared on the dialect's own runtime class, not
		// inherited ones. A missing method makes the constructor throw NoSuchMethodException.
		this.method = owner.getClass()
				.getDeclaredMethod(busiFunctionName, parameterTypes);
		if (String.class.getName().equals(method.getReturnType().getName())) {
			new Exception("自定义函数业务处理函数返回值类型不是String类型");
		}
		// Lets private helper methods be invoked.
		method.setAccessible(true);
	}

	/**
	 * Ignores the column type and always reports the configured return type.
	 */
	public Type getReturnType(Type columnType, Mapping mapping) throws QueryException {
		return returnType;
	}

	public boolean hasArguments() {
		return hasArguments;
	}

	public boolean hasParenthesesIfNoArguments() {
		return hasParenthesesIfNoArguments;
	}

	@SuppressWarnings("unchecked")
	public String render(Type firstArgumentType, List args, SessionFactoryImplementor factory) throws QueryException {
		List params = new ArrayList();
		Class[] parameterClasses = method.getParameterTypes();
		// The count is checked first, so a wrong count gives a clear QueryException rather than a
		// reflection error.
		if (args.size() != parameterClasses.length) {
			throw new QueryException("参数个数不匹配，请传入正确的个数的参数");
		}

		try {
			// Any invocation failure, including a non-String result failing the cast, is wrapped
			// in a QueryException.
			return (String) (method.invoke(owner, args.toArray()));
		} catch (Exception e) {
			throw new QueryException(e);
		}
	}

	public void setHasArguments(boolean hasArguments) {
		this.hasArguments = hasArguments;
	}

	public void setHasParenthesesIfNoArguments(boolean hasParenthesesIfNoArguments) {
		this.hasParenthesesIfNoArguments = hasParenthesesIfNoArguments;
	}

}
