package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.oversea.BindResponse;
import com.netease.mpay.oversea.ChannelLoginFragment;
import com.netease.mpay.oversea.DataHolder;
import com.netease.mpay.oversea.ErrorInfo;
import com.netease.mpay.oversea.InheritPwdDialog;
import com.netease.mpay.oversea.LoginInfo;
import com.netease.mpay.oversea.LoginChannelChecker;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.MigrateCodeRequest;
import com.netease.mpay.oversea.PageItem;
import com.netease.mpay.oversea.PageNavigator;
import com.netease.mpay.oversea.QrCodeLoginPage;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkConfig;
import com.netease.mpay.oversea.SdkContext;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The login screen: the channel page (ChannelLoginFragment) and, once a channel is picked, that channel's login
 * (LoginFlowUi) whose result goes to the caller through {@link FlowCallback}. A passport, Steam, PSN and PN log in on
 * the mpay server's web page, which LoginFlowUi loads, a migration code on the page for the code InheritPwdDialog asks;
 * the other channels sign in through their ThirdApi (email on EmailLoginPage).
 */
public class LoginSelectPage extends BaseActivityUi {
    private final TransmissionData.LoginData loginData;
    private final LoginType directType;
    private LoginFlowUi login;
    private FrameLayout container;

    public LoginSelectPage(Activity activity, TransmissionData.LoginData loginData, LoginType directType) {
        super(activity);
        this.loginData = loginData;
        this.directType = directType;
        uiState.attach(loginData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        container = new FrameLayout(activity);
        activity.setContentView(container);
        config = new SdkConfig((FragmentActivity) activity, container, new DataHolder<HashMap<String, Object>>(new HashMap<String, Object>()));
        config.navigator = new PageNavigator(config) {
            @Override
            public void selectLoginType(LoginType type) {
                startLogin(type);
            }

            @Override
            public void showPage(FlowCallback.ActivityResultEvent event) {
                uiState.dispatch(event, loginData.getCallbackKey());
            }

            @Override
            public void showRestoreAccount() {
                // as the user centre's entry: the screen's data, the restore step (121), at the email channel's address
                PageItem restore = new PageItem("restore_account",
                        loginData.atUrl(SdkContext.getSession().getChannelUrl(LoginType.NT_EMAIL)));
                restore.pageType = 121;
                navigateTo(restore);
            }
        };
        if (directType != null && LoginType.UNKNOWN != directType) {
            startLogin(directType);
        } else if (LoginScene.LOGIN_REGISTER_LVU.value.equals(loginData.scene.value)) {
            config.navigateTo(new PageItem("lvu_age_stage", loginData)); // the age step of a login (LoginFlowUi, minor status 300)
        } else {
            config.show(ChannelLoginFragment.class.getName(), new PageItem("channel_login", loginData));
        }
    }

    void startLogin(LoginType type) {
        if (LoginType.QR_CODE == type) {
            new QrCodeLoginPage(activity, config, loginData, uiState).init();
            return;
        }
        if (LoginType.NT_PASSPORT == type) {
            type = LoginType.NT_PASSPORT_WEB; // the passport's login is its web page
        }
        login = new LoginFlowUi(activity, config, type, loginData, uiState);
        if (LoginType.INHERIT == type) {
            askMigrateCode();
        } else if (isWebLogin(type)) {
            showLoginPage();
        } else {
            login.init();
        }
    }

    /** The logins that run on the mpay server's web page: the passport's (LoginFlowUi's PassportApi group), Steam, PSN, PN. */
    static boolean isWebLogin(LoginType type) {
        return LoginType.NT_PASSPORT_WEB == type || LoginType.NT_PASSPORT_UPDATE == type
                || LoginType.NT_PASSPORT_PROXY_BIND == type || LoginType.STEAM == type || LoginType.PSN == type
                || LoginType.PN == type;
    }

    /** The migration code is asked in InheritPwdDialog; its login is the server's page for that code (buildLoginUrl's url). */
    private void askMigrateCode() {
        final InheritPwdDialog.DialogHandle dialog = InheritPwdDialog.DialogHandle.create();
        new InheritPwdDialog().setPresenter(dialog).show(activity, new InheritPwdDialog.InheritPwdListener() {
            @Override
            public void onCancel() {
                login.onFinish("cancel");
            }

            @Override
            public void onSkip() {
                login.onFinish("skip");
            }

            @Override
            public void onConfirm(String code) {
                dialog.onSuccess();
                String deviceId = SdkContext.getInstance().getDeviceId();
                loginData.url = MigrateCodeRequest.loginWithCode(activity, code, deviceId,
                        new MigrateCodeRequest(activity, code, deviceId).resolveBaseUrl(activity, null));
                showLoginPage();
            }
        });
    }

    private void showLoginPage() {
        login.setPage(new LoginPage2(activity, loginData.showBack));
        View view = login.createPageView(R.layout.netease_mpay_oversea__web, container, new LoginPage2.LoginPageListener() {
            @Override
            public void onBack() {
                login.onFinish("back");
            }

            @Override
            public void onSetSpwd(String cipher) {
                SdkContext.getSession().setSpwd(cipher);
            }

            @Override
            public void onError(int code, ErrorInfo info) {
                login.handleError(code, info);
            }

            @Override
            public void onLoginResult(String currentUrl, LoginInfo info) {
                login.handleLoginResult(info);
            }
        });
        if (view != null) {
            container.removeAllViews();
            container.addView(view);
        }
    }

    @Override
    public void onPause() {
        if (login != null) login.onPause();
    }

    @Override
    public void onResume() {
        if (login != null) login.onResume();
    }

    /** The channels of the config that this device can offer, as items of the channel page. */
    public static ArrayList<BindItem<BindItem.Item>> buildItems(Activity activity, String gameId,
                                                                 ArrayList<BindResponse.BindEntry> entries,
                                                                 boolean bindMode, boolean landscape) {
        ArrayList<BindItem<BindItem.Item>> items = new ArrayList<BindItem<BindItem.Item>>();
        if (entries == null) {
            return items;
        }
        for (BindResponse.BindEntry entry : entries) {
            if (!entry.enabled || (bindMode && LoginType.GUEST == entry.type)
                    || !LoginChannelChecker.isChannelSupported(activity, entry.type, entry.permissions.toArray(new String[0]))) {
                continue;
            }
            items.add(new BindItem<BindItem.Item>(entry.type,
                    new BindItem.Item(BindItem.create(activity, entry.type, true), entry.type.getTypeName())));
        }
        return items;
    }
}
