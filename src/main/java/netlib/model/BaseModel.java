/*
 * Serializable holder for the code and msg fields that responses share, with plain getters and
 * setters and no checks on their values.
 */
package netlib.model;

import java.io.Serializable;

/**
 * 接口返回的公共部分：{"code":0,"msg":"","res":...}，code为0表示成功
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
