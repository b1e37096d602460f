package com.selnotix.kmss.sys.filestore.queue.dto;

/**
 * What a conversion task is to do: converter type and key, which dispenser runs it ("local" or
 * "remote") and the converter's parameters (JSON).
 */
public class ConvertParameter {

	private final String converterType;

	private final String converterKey;

	private final String dispenser;

	private final String converterParam;

	public ConvertParameter(String converterType, String converterKey, String dispenser, String converterParam) {
		this.converterType = converterType;
		this.converterKey = converterKey;
		this.dispenser = dispenser;
		this.converterParam = converterParam;
	}

	public String getConverterType() {
		return converterType;
	}

	public String getConverterKey() {
		return converterKey;
	}

	public String getDispenser() {
		return dispenser;
	}

	public String getConverterParam() {
		return converterParam;
	}
}
