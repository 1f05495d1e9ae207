/*
 * Generic container with no logic; T is the type of the parsed payload. Every field stays 0 or
 * null until its setter runs, so an unset msgNo cannot be told apart from a msg_no of 0.
 */
package com.landario.ouba.bean;

/**
 * Result of one server call: the HTTP status (or 2, 3, 0 for I/O error, timeout, other), the
 * server's msg_no, its message and the parsed data.
 */
public class DataResult<T> {
	private int netStatus;
	private int msgNo;
	private String message;
	private T dataResult;

	public int getNetStatus() {
		return netStatus;
	}

	public void setNetStatus(int netStatus) {
		this.netStatus = netStatus;
	}

	public int getMsgNo() {
		return msgNo;
	}

	public void setMsgNo(int msgNo) {
		this.msgNo = msgNo;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getDataResult() {
		return dataResult;
	}

	public void setDataResult(T dataResult) {
		this.dataResult = dataResult;
	}
}
