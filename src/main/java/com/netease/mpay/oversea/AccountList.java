/*
 * Turns a JSON array of account records into LoginInfo objects once, at construction, and keeps
 * them in a private list. buildAccounts later maps that list to AccountInfo2 values through the
 * AccountInfo2 builder. Each record's "bound_account_types" array becomes a list of LoginType
 * values, and the first of them is the account's main type. Records with no bound types are parsed
 * but never returned by buildAccounts.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountList extends BaseData {
    private final List<LoginInfo> accounts = new ArrayList<LoginInfo>();

    public AccountList(final JSONArray acms) {
        parseAccounts(acms);
    }

    private void parseAccounts(final JSONArray acms) {
        if (acms == null) {
            return;
        }
        // A record that is not a JSON object, or any other exception in the loop, ends parsing at
        // that point: accounts added before it stay in the list and the error is only logged.
        try {
            for (int i = 0; i < acms.length(); i++) {
                JSONObject record = acms.getJSONObject(i);
                if (record == null) {
                    continue;
                }
                JSONArray expireAccountTypes = record
                        .optJSONArray("bound_account_types");
                ArrayList<LoginType> boundAccountTypes = parseAccountTypes(expireAccountTypes);
                // Fields missing from the record come through as "" from optString, 0 from optInt
                // and false from optBoolean, so no single absent key rejects the record.
                accounts.add(new LoginInfo(record.optString("id"), record
                        .optString("account"), record
                        .optString("login_token"), record.optString("token"),
                        record.optString("security_email"), "", record
                        .optString("bound_account_ids"), 0, boundAccountTypes,
                        record.optBoolean(
                                "quick_login_enable"), record.optInt("minor_status"), record.optString("iso_code"),
                        record.optInt("age_status"), record.optInt("need_bind_email"), record.optInt("device_status")));
            }
        } catch (Exception err) {
            OverseaLog.logException(err);
        }
    }

    private static ArrayList<LoginType> parseAccountTypes(
            JSONArray boundAccountTypeArray) {
        ArrayList<LoginType> result = new ArrayList<LoginType>();
        if (boundAccountTypeArray == null) {
            return result;
        }

        for (int i = 0; i < boundAccountTypeArray.length(); i++) {
            // optInt yields 0 for an entry that is not a number, and that 0 is passed to
            // LoginType.fromId like any other id.
            result.add(LoginType.fromId(boundAccountTypeArray.optInt(i)));
        }
        return result;
    }

    public List<AccountInfo2> buildAccounts() {
        List<AccountInfo2> result = new ArrayList<AccountInfo2>();

        for (LoginInfo account : accounts) {
            // Accounts whose bound type list is empty are dropped here; for example a record with
            // "bound_account_types": [] gives no entry.
            if (account.boundTypes.isEmpty()) {
                continue;
            }
            LoginType type = account.boundTypes.get(0);
            String bindTypes = type.getTypeName();
            result.add(new AccountInfo2.AccountBuilder(account.id,
                    account.account, account.loginToken, account.token,
                    type, account.securityEmail, account.boundTypes,
                    account.quickLoginEnable)
                    .setMinorStatus(account.minorStatus)
                    .setAgeStatus(account.ageStatus)
                    .setIsoCode(account.isoCode).setNeedBindEmail(account.needBindEmail)
                    .setBoundAccounts(account.boundAccountIds).setBoundAccounts(bindTypes)
                    .build());
        }
        return result;
    }
}
