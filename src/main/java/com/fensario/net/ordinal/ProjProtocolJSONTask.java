/*
 * Adds no behaviour; it only passes the listener to ProjProtocolTask.
 */
package com.fensario.net.ordinal;

/**
 * 返回 JSON 字符串的网络任务
 */
public abstract class ProjProtocolJSONTask extends ProjProtocolTask {

	public ProjProtocolJSONTask(ProjJSONNetTaskListener listener) {
		super(listener);
	}
}
