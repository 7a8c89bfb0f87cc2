/*
 * Keeps per-app settings in a private SharedPreferences file, with one file for each appKey and
 * appSecret pair. The file name and every key are passed through CommonUtil.encode. It stores the
 * config string in encoded form and stamps a version number whenever config is written. It also
 * holds an integer transaction-id suffix that defaults to 0.
 */
package com.netease.mcount.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mcount.util.CommonUtil;

/**
 * 本地偏好存储
 *
 */
public class Prefs {

	private static final String baseName = CommonUtil.encode("com.netease.mcount.netease_mcount");
	private static final String commonName = CommonUtil.encode("common");
	private static final String prefix = baseName + commonName;

	private final Context context;
	private final String appKey;
	private final String appSecret;

	public Prefs(Context context, String appKey, String appSecret) {
		this.context = context;
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	private SharedPreferences getPreferences() {
		// The file name joins the encoded base name with the encoded appKey/appSecret key, so apps
		// with different credentials keep separate values.
		return context.getSharedPreferences(baseName + CommonUtil.encode(CommonUtil.joinKey(appKey, appSecret)), Context.MODE_PRIVATE);
	}

	private static final class Keys {
		public static final String version = CommonUtil.encode("version");
		public static final String configKey = CommonUtil.encode("config_key");
		public static final String lastUploadClientInfoTimeKey = CommonUtil.encode("last_upload_client_info_time_key");
		public static final String lastTransactionIdSuffixKey = CommonUtil.encode("last_transaction_id_suffix");
	}

	// 配置以编码后的形式保存
	public final String getConfig() {
		return CommonUtil.decode(getPreferences().getString(Keys.configKey, ""));
	}

	public final void setConfig(String val) {
		SharedPreferences.Editor editor = getPreferences().edit();
		// The version goes into the same editor as the config, so both are applied together.
		editor.putInt(Keys.version, 3);
		editor.putString(Keys.configKey, CommonUtil.encode(val));
		// apply writes to disk in the background; readers in this process see the new value at
		// once.
		editor.apply();
	}

	public final void setTransactionIdSuffix(int val) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt(Keys.lastTransactionIdSuffixKey, val);
		editor.apply();
	}

	public final int getTransactionIdSuffix() {
		// Returns 0 until a suffix has been stored.
		return getPreferences().getInt(Keys.lastTransactionIdSuffixKey, 0);
	}
}
