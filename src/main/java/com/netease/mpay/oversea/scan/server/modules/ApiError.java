/*
 * Serializable error payload holding a code, a message, a display style, two optional links and a
 * list of bound types. The shorter constructors default the code to 10001 when it is not given,
 * and choose NO_ALERTER for an empty message and DIALOG otherwise.
 */
package com.netease.mpay.oversea.scan.server.modules;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * API 错误信息
 */
public class ApiError implements Serializable {

    private static final long serialVersionUID = -5053412961121712908L;
	public final static int 	ERR_DEFAULT 	= 10001;
	public final static int 	ERR_NETWORK 	= 10004;
	public int code;
	public String reason;
	public AlertType alertType;
	public String faqUrl;

	public String verifyUrl;
	
	public ArrayList<Integer> boundTypes = new ArrayList<>();
	/**
	 * 创建API错误
     */
	public ApiError(int code, String reason, AlertType alertType, String faqUrl, String verifyUrl, ArrayList<Integer> boundTypes) {
		this.code = code;
		this.reason = reason;
		this.alertType = alertType;
		this.faqUrl = faqUrl;
		this.verifyUrl = verifyUrl;
		// The elements are copied into this object's own list, so a null argument leaves it empty
		// and later changes to the caller's list do not show here.
		if(boundTypes != null){
			this.boundTypes.addAll(boundTypes);
		}
	}
	
	public ApiError() {
		this(ERR_DEFAULT, null, AlertType.DIALOG, null, null, null);
	}
	
    public ApiError(String reason) {
        // e.g. null or "" gives NO_ALERTER, while "timeout" gives DIALOG.
        this(ERR_DEFAULT, reason, TextUtils.isEmpty(reason) ? AlertType.NO_ALERTER : AlertType.DIALOG, null, null, null);
    }

    public ApiError(int code, String reason) {
    	this(code, reason, TextUtils.isEmpty(reason) ? AlertType.NO_ALERTER : AlertType.DIALOG, null, null, null);
    }

	public int getCode() {
		return code;
	}
}
