/*
 * Checked exception wrapping an ApiError, with an errorCode that separates generic failures
 * (10001) from network ones (10002).
 */
package com.netease.mpay.oversea.scan.server.modules;

/**
 * API调用失败异常
 */
public class ApiCallException extends Exception {

    private static final long serialVersionUID = -6597058510413884006L;
	protected static final int ERR_DEFAULT 	= 10001;
    protected static final int ERR_NETWORK = 10002;

    private ApiError error;

    public int errorCode;

	/**
	 * 创建API错误
	 */
	public ApiCallException(ApiError error) {
		this.error = error;
        // Base value; ApiNetworkException overwrites it after super returns, and it is separate
        // from the wrapped ApiError.code.
        this.errorCode = ERR_DEFAULT;
	}

	/**
	 * 获取 API 返回的错误异常
	 */
	public ApiError getError() {
		return error;
	}

    public static final class ApiNetworkException extends ApiCallException {
        private static final long serialVersionUID = -6483688591468648689L;

        public ApiNetworkException(ApiError error) {
            super(error);
            this.errorCode = ERR_NETWORK;
        }
    }
}
