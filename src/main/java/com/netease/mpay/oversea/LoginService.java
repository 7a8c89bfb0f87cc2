package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * 当前账号的加密存储
 */
public class LoginService extends BaseStore {
    private final SharedPrefsStore store;
    private final String cipherKey;
    private final Context context;

    protected LoginService(Context context, String key) {
        super(key);
        this.context = context.getApplicationContext();
        store = new SharedPrefsStore(context, "netease_mpay_oversea_login_" + key);
        cipherKey = DeviceIdUtil.getDeviceId(context, key);
    }

    public static LoginService getInstance(Context context, String key) {
        return new LoginService(context, key);
    }

    public AccountInfo2 loadAccount() {
        String value = store.get("account");
        byte[] data = value == null ? null : CipherUtils.decrypt(ByteCodec.decode(value), cipherKey);
        if (data == null) {
            return null;
        }
        try {
            return AccountInfo2.fromJson(new JSONObject(new String(data, "UTF-8")));
        } catch (Exception e) {
            OverseaLog.logException(e);
            return null;
        }
    }

    /** the login type of the account signed in last, null if none */
    public LoginType getLastLoginType() {
        AccountInfo2 account = loadAccount();
        return account == null ? null : account.type;
    }

    public AccountInfo2 fetchAccount() {
        return loadAccount();
    }

    public void saveAccount(AccountInfo2 account) {
        try {
            byte[] data = account.toJson().toString().getBytes("UTF-8");
            store.put("account", ByteCodec.encode(CipherUtils.encrypt(data, cipherKey)));
        } catch (Exception e) {
            OverseaLog.logException(e);
        }
    }

    /** the account saved under the device key of another install (oldKey) is kept under this one */
    public void updateKey(String oldKey, String newKey) {
        String value = store.get("account");
        byte[] data = value == null || TextUtils.isEmpty(oldKey) ? null : CipherUtils.decrypt(ByteCodec.decode(value), oldKey);
        if (data != null) {
            store.put("account", ByteCodec.encode(CipherUtils.encrypt(data, cipherKey)));
        }
    }

    public void saveRecords(List<AccountRecord> records) {
        LoginAccount.getInstance(context, key).saveRecords(records);
    }

    public void clearAccount() {
        store.remove("account");
    }

    public void reset() {
        clearAccount();
    }
}
