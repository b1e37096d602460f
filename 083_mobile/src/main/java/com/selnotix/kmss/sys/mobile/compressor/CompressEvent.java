/*
 * Spring application event published after script compression finishes; its source says whether
 * all tasks ran or only named ones.
 */
package com.selnotix.kmss.sys.mobile.compressor;

import org.springframework.context.ApplicationEvent;

/**
 * 压缩脚本完成后触发的事件
 */
public class CompressEvent extends ApplicationEvent {

	public enum CompressType {
		ALL , PART
	};

	private static final long serialVersionUID = 139103062614246203L;

	public CompressEvent(CompressEventSource source) {
		super(source);
	}
}
