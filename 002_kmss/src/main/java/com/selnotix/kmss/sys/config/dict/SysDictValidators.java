/*
 * Holds the validation rules configured for one property, as a serializable bean with a getter and
 * a setter per rule. Every rule starts as null, meaning not configured, so each Boolean rule has
 * three states and a missing rule can be told apart from one set to false. Simple checks are
 * Boolean flags, and numeric and length bounds use DictSize and DictDecimal. Date rules are kept
 * as strings. A DictPattern, a conditional not-null map and a list of further validator names
 * extend the set.
 */
package com.selnotix.kmss.sys.config.dict;

import com.selnotix.kmss.sys.config.dict.models.DictDecimal;
import com.selnotix.kmss.sys.config.dict.models.DictPattern;
import com.selnotix.kmss.sys.config.dict.models.DictSize;

import java.io.Serializable;
import java.util.Map;

/**
 * 验证器配置
 * 
 *
 */
public class SysDictValidators implements Serializable{
	private static final long serialVersionUID = 7162012360712066490L;
	//是否必须是邮箱格式
	private Boolean email=null;
	public Boolean getEmail() {
		return email;
	}

	public void setEmail(Boolean email) {
		this.email = email;
	}

	//是否只能包含URI安全字符
	private Boolean uri=null;	
	public Boolean getUri() {
		return uri;
	}

	public void setUri(Boolean uri) {
		this.uri = uri;
	}

	//是否只能是以$开头的EL表达式
	private Boolean dollar=null;	
	public Boolean getDollar() {
		return dollar;
	}

	public void setDollar(Boolean dollar) {
		this.dollar = dollar;
	}

	//是否只能包含字母
	private Boolean alpha=null;	
	public Boolean getAlpha() {
		return alpha;
	}

	public void setAlpha(Boolean alpha) {
		this.alpha = alpha;
	}

	//是否只能包含字母和数字
	private Boolean alphanum=null;	
	public Boolean getAlphanum() {
		return alphanum;
	}

	public void setAlphanum(Boolean alphanum) {
		this.alphanum = alphanum;
	}

	//类型：
	//1.当为对象时定义集合元素个数下线和上限
	//2.当为字符串或数字时，定义文本长度或数值大小
	private DictSize size=null;

	/**
	 * Returns null when no size rule is configured; whether the bound limits a count, a length or
	 * a value depends on the property type, as the field comment says.
	 */
	public DictSize getSize() {
		return size;
	}

	public void setSize(DictSize size) {
		this.size = size;
	}
	
	//最大值验证
	private DictDecimal decimalMax=null;

	public DictDecimal getDecimalMax() {
		return decimalMax;
	}

	public void setDecimalMax(DictDecimal decimalMax) {
		this.decimalMax = decimalMax;
	}

	//最小值验证
	private DictDecimal decimalMin=null;

	public DictDecimal getDecimalMin() {
		return decimalMin;
	}

	public void setDecimalMin(DictDecimal decimalMin) {
		this.decimalMin = decimalMin;
	}
	
	//是否必须为正数
	private Boolean positive=null;

	public Boolean getPositive() {
		return positive;
	}

	public void setPositive(Boolean positive) {
		this.positive = positive;
	}

	//是否必须为0或正数
	private Boolean positiveOrZero=null;
	public Boolean getPositiveOrZero() {
		return positiveOrZero;
	}

	public void setPositiveOrZero(Boolean positiveOrZero) {
		this.positiveOrZero = positiveOrZero;
	}
	
	//是否必须为负数
	private Boolean negative=null;
	public Boolean getNegative() {
		return negative;
	}

	public void setNegative(Boolean negative) {
		this.negative = negative;
	}

	//是否必须为0或负数
	private Boolean negativeOrZero=null;
	public Boolean getNegativeOrZero() {
		return negativeOrZero;
	}

	public void setNegativeOrZero(Boolean negativeOrZero) {
		this.negativeOrZero = negativeOrZero;
	}
	
	//是否必须为过去的日期
	private String past=null;	
	/**
	 * The four date rules are strings rather than Booleans, so each can hold a value beyond on or
	 * off; null means the rule is absent.
	 */
	public String getPast() {
		return past;
	}

	public void setPast(String past) {
		this.past = past;
	}

	//是否必须为过去的或当前的日期
	private String pastOrPresent=null;	

	public String getPastOrPresent() {
		return pastOrPresent;
	}

	public void setPastOrPresent(String pastOrPresent) {
		this.pastOrPresent = pastOrPresent;
	}

	//是否必须为未来的日期
	private String future=null;	

	public String getFuture() {
		return future;
	}

	public void setFuture(String future) {
		this.future = future;
	}	
	
	//是否必须为未来的或当前的日期
	private String futureOrPresent=null;

	public String getFutureOrPresent() {
		return futureOrPresent;
	}

	public void setFutureOrPresent(String futureOrPresent) {
		this.futureOrPresent = futureOrPresent;
	}

	/**
	 * Kept separately from require, and both stay null until set.
	 */
	private Boolean notNull=null;
	public Boolean getNotNull() {
		return notNull;
	}

	public void setNotNull(Boolean notNull) {
		this.notNull = notNull;
	}

	private Boolean require=null;
	public Boolean getRequire() {
		return require;
	}

	public void setRequire(Boolean require) {
		this.require = require;
	}
	
	
	/**
	 * Stays null when no conditional rule is configured; the map keys and their Boolean values are
	 * read by the code that applies the rule.
	 */
	private Map<String,Boolean> notNullIf;

	public Map<String, Boolean> getNotNullIf() {
		return notNullIf;
	}

	public void setNotNullIf(Map<String, Boolean> notNullIf) {
		this.notNullIf = notNullIf;
	}

	//正则表达式
	private DictPattern pattern=null;
	
	public DictPattern getPattern() {
		return pattern;
	}

	public void setPattern(DictPattern pattern) {
		this.pattern = pattern;
	}

	//更多的验证器
	private String[] moreValidators=null;

	/**
	 * Returns the stored array itself, so changes made by a caller show through in this object; it
	 * is null when no further validators are configured.
	 */
	public String[] getMoreValidators() {
		return moreValidators;
	}

	public void setMoreValidators(String[] moreValidators) {
		this.moreValidators = moreValidators;
	}
}
