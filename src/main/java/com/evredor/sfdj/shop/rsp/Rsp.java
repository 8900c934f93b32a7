package com.evredor.sfdj.shop.rsp;

import java.io.Serializable;

/**
 * Common part of every reply: success flag, result code and message. Gson fills the fields by
 * name, so the JSON keys are success, resultCode and resultMsg.
 */
public class Rsp implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private int resultCode;
	private String resultMsg;

	public Rsp() {
		super();
	}

	public Rsp(boolean success, int resultCode, String resultMsg) {
		this.success = success;
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
	}

	/**
	 * success stays false.
	 */
	public Rsp(int resultCode, String resultMsg) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}
}
