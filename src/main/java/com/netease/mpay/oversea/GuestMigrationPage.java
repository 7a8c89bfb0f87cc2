/*
 * Checks whether the device holds a local guest account and, if it does, offers to migrate it
 * through a PN login. The page shows only a loading layout, then onCreate fetches guest info, and
 * the callback either dispatches an unsupported-type error or shows a confirm dialog. Confirming
 * resets the login service and starts a LoginRequest of type PN, whose callbacks become a
 * LoginSuccessEvent or a ShowErrorEvent on uiState, each carrying loginData's extras. Cancelling
 * dispatches a cancel error.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.LoginRequest.LoginCallback;
import com.netease.mpay.oversea.ui.BaseActivityUi;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.LoginSuccessEvent;
import com.netease.mpay.oversea.ui.ShowErrorEvent;
import com.netease.mpay.oversea.widget.DialogHelpers;

import org.json.JSONObject;

public class GuestMigrationPage extends BaseActivityUi {
    /**
     * Scene and extras of the login in progress; every event this page dispatches carries
     * loginData.getExtras().
     */
    protected TransmissionData.LoginData loginData;

    public GuestMigrationPage(Activity activity, TransmissionData.LoginData loginData) {
        super(activity);
        // Only a loading layout is set; every prompt appears as a dialog over it.
        activity.setContentView(R.layout.netease_mpay_oversea__loading_layout);
        this.loginData = loginData;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // The check starts as soon as the page is created.
        requestGuestCheck();
    }

    public void requestGuestCheck() {
        GuestInfoProvider.getInstance().fetch(activity, new ResultCallback<String>() {
            @Override
            public void onResult(ApiResult<String> result) {
                // Stays false unless the response parses as a JSON object whose hasLocalGuest is
                // true. A missing key, non-JSON text or any exception from parsing leaves it
                // false, which leads to the ERR_NOT_SUPPORT_TYPE branch.
                boolean hasGuestAccount = false;
                String response = result.getData();
                try {
                    JSONObject lastJsonResponse = new JSONObject(response);
                    hasGuestAccount = lastJsonResponse.optBoolean("hasLocalGuest", false);
                } catch (Exception ignore) {
                }
                if (hasGuestAccount) {
                    String confirmText = AppResources.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
                    String cancelText = AppResources.getString(activity, R.string.netease_mpay_oversea__confirm_cancel);
                    // The dialog text is the migration tips and the protocol text joined by one
                    // newline.
                    String tips = new StringBuilder().append(AppResources.getString(activity, R.string.netease_mpay_oversea__pn_guest_migrate_tips)).append("\n").append(AppResources.getString(activity, R.string.netease_mpay_oversea__pn_migrate_protocol)).toString();
                    DialogHelpers.AlertDialogBuilder.createConfirmDialog(activity, tips, confirmText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The login service for the current game id is reset before
                                    // the PN request is built and started.
                                    new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().reset();
                                    // Starts a login of type PN, whose apiPath in LoginType is
                                    // /api/users/login/v2/pn/migrate_account.
                                    new LoginRequest(activity, LoginParams.create(LoginType.PN, null, null, null, null,
                                            true, LoginScene.LOGIN, null), new LoginCallback() {
                                        @Override
                                        public void onSuccess(String token, LoginInfo loginInfo, boolean isSaved) {
                                            // On success the SessionInfo for the activity is
                                            // cleared before any event is sent.
                                            SessionInfo.get(activity).clear();
                                            String pnMessage = loginInfo.message;
                                            // A non-empty server message is shown first, and the
                                            // success event waits for its confirm button; an empty
                                            // or null message dispatches the event at once.
                                            if (!TextUtils.isEmpty(pnMessage)) {
                                                OverseaLog.debug("Event:ApiStateImpl：onSuccess");
                                                // Any Throwable from creating or showing the message
                                                // dialog is caught here and nothing further runs.
                                                try {
                                                    DialogHelpers.AlertDialogBuilder.createMessageDialog(activity, pnMessage, null,
                                                            AppResources.getString(activity, R.string.netease_mpay_oversea__confirm_sure),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // The binding is read when the button is pressed,
                                                                    // not when the login succeeded; with no current
                                                                    // binding the account id sent is an empty string.
                                                                    BindingInfo bindingInfo = SessionStore.open(activity, SdkContext.getInstance().getGameId()).getCurrentBinding();
                                                                    uiState.dispatch(new LoginSuccessEvent(loginData.scene, bindingInfo != null ? bindingInfo.accountId : "", loginInfo), loginData.getExtras());
                                                                }
                                                            }).show();
                                                } catch (Throwable throwable) {
                                                }
                                            } else {
                                                BindingInfo bindingInfo = SessionStore.open(activity, SdkContext.getInstance().getGameId()).getCurrentBinding();
                                                uiState.dispatch(new LoginSuccessEvent(loginData.scene, bindingInfo != null ? bindingInfo.accountId : "", loginInfo), loginData.getExtras());
                                            }
                                        }

                                        // Abort, failure and error all map to the same
                                        // ShowErrorEvent carrying the login's ErrorInfo, with the
                                        // scene falling back to LoginScene.LOGIN when loginData
                                        // has none.
                                        @Override
                                        public void onAborted(ErrorInfo errInfo) {
                                            uiState.dispatch(new ShowErrorEvent(loginData.scene != null ? loginData.scene : LoginScene.LOGIN, errInfo), loginData.getExtras());
                                        }

                                        @Override
                                        public void onFailed(int resultCode, ErrorInfo errInfo) {
                                            uiState.dispatch(new ShowErrorEvent(loginData.scene != null ? loginData.scene : LoginScene.LOGIN, errInfo), loginData.getExtras());
                                        }

                                        @Override
                                        public void onError(ErrorInfo errInfo) {
                                            uiState.dispatch(new ShowErrorEvent(loginData.scene != null ? loginData.scene : LoginScene.LOGIN, errInfo), loginData.getExtras());
                                        }
                                    }).start();
                                }
                            }, cancelText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining the prompt reports ERR_CANCEL with an empty
                                    // message, using the same scene fallback.
                                    uiState.dispatch(new ShowErrorEvent(loginData.scene != null
                                            ? loginData.scene : LoginScene.LOGIN,
                                            new ErrorInfo(ErrorCode.ERR_CANCEL, "")),
                                            loginData.getExtras());
                                }
                            }).show();
                } else {
                    // No local guest account, or an unreadable response, ends the page with
                    // ERR_NOT_SUPPORT_TYPE.
                    uiState.dispatch(new ShowErrorEvent(loginData.scene != null
                            ? loginData.scene : LoginScene.LOGIN,
                            new ErrorInfo(ErrorCode.ERR_NOT_SUPPORT_TYPE, "")),
                            loginData.getExtras());
                }
            }
        });
    }
}
