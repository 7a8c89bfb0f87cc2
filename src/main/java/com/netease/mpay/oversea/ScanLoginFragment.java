/*
 * Shows a QR code for scan-to-login and follows its state until the scan is confirmed or ends.
 * onCreateView inflates the layout and wires the buttons, which loads the QR code. A successful
 * load starts QrLoginPoller, whose results keep scheduling new polls while the code is waiting or
 * scanned. A confirmed scan is finished here for the "netease_global" region or passed on as a
 * ScanConfirmEvent otherwise. loginState and qrCode are shared between the loader and poll
 * callbacks, and the result panel's button restarts the cycle by reloading the code.
 */
package com.netease.mpay.oversea;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.ui.FlowCallback;
import com.netease.mpay.oversea.widget.NtSdkTagParser;
import com.netease.mpay.oversea.widget.SpanStyles;

public class ScanLoginFragment extends BaseAccountFragment {

    private View rootView;
    private View scanView;
    private View resultView;
    // 0 waiting, 1 scanned, 2 confirmed, 3 canceled, 4 failed
    private int loginState = 0;
    private QrCodeInfo qrCode;
    /**
     * Holds the latest poller. Each poll round replaces it with a new instance.
     */
    private QrLoginPoller pollTask;
    private FlowCallback.ActivityResultEvent presenter;

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Switches the view to the scan panel and hides any earlier result, then starts a fresh QR
     * request. The scan and result views are looked up once and cached for later calls.
     */
    private void loadQrCode() {
        if (scanView == null)
            scanView = rootView.findViewById(R.id.netease_mpay_oversea__scan_qrcode);
        scanView.setVisibility(View.VISIBLE);

        if (resultView != null)
            resultView.setVisibility(View.INVISIBLE);

        final View loadingView = rootView.findViewById(R.id.netease_mpay_oversea__loading);

        final ImageView qrImage = (ImageView) rootView.findViewById(R.id.netease_mpay_oversea__qrcode_image);

        showDescription();

        new QrCodeLoader(activity, new RequestCallback<QrCodeInfo>() {
            @Override
            public void onSuccess(QrCodeInfo qrCodeInfo) {
                OverseaLog.debug("get image success: imageUrl");

                loadingView.setVisibility(View.GONE);

                // A response with no image counts as a failure (state 4), and polling does not
                // start.
                if (qrCodeInfo == null || qrCodeInfo.bitmap == null) {
                    loginState = 4;
                    showResult(4);
                    return;
                }

                qrImage.setImageBitmap(qrCodeInfo.bitmap);
                qrCode = qrCodeInfo;
                pollLoginStatus(qrCode);

                // loginState is set after polling starts, from the state reported with the new
                // code.
                loginState = qrCodeInfo.state;
            }

            @Override
            public void onCodeError(int code, ErrorInfo error) {
                showError(error.message);
                loginState = 4;
                showResult(4);
            }
        }).execute();
    }

    /**
     * Marks the login as canceled. If back navigation is allowed and the top page is neither
     * single_login nor loading, it returns to that page; otherwise it sends a CancelAction to end
     * the flow.
     */
    private void cancelLogin() {
        loginState = 3;

        String page = PageStack.top();

        if (!TextUtils.isEmpty(page)
                && loginConfig.showBack
                && !"single_login".equals(page)
                && !"loading".equals(page)) {
            PageNavigator.navigateTo(page);
        } else {
            serverPacket.dispatch(new CancelAction());
        }
    }

    private void setupButtons() {
        View close = rootView.findViewById(R.id.netease_mpay_oversea__close);

        if (close != null) {

            // The close button's visibility depends on the scene, but the click handler is
            // attached either way.
            if (SdkContext.getInstance().isCloseButtonHidden(loginConfig.scene)) {
                close.setVisibility(View.INVISIBLE);
            } else {
                close.setVisibility(View.VISIBLE);
            }

            close.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    cancelLogin();
                }
            }.toClickListener());
        }

        View more = rootView.findViewById(R.id.netease_mpay_oversea__more);

        more.setOnClickListener(new WindowHelper.PassportClickListener() {
            @Override
            protected void onViewClick(View view) {
                serverPacket.dispatch(new RefreshAction());
            }
        });

        String page = PageStack.top();

        // && binds tighter than ||, so "more" is hidden when a non-empty top page other than
        // single_login exists, or whenever the scene is LOGIN_BIND.
        if (!TextUtils.isEmpty(page) && !"single_login".equals(page)
                || LoginScene.LOGIN_BIND == loginConfig.scene) {
            more.setVisibility(View.INVISIBLE);
        }

        // Loading starts only after both buttons are wired, so a failure panel can appear at once.
        loadQrCode();
    }

    private void showDescription() {
        TextView desc = (TextView) rootView.findViewById(R.id.netease_mpay_oversea__qrcode_description);

        LoginConfig2 config = SdkContext.getSession().getLoginConfig2();

        // The text color is passed as unpadded hex; for example 0xFF333333 becomes "ff333333".
        int color = activity.getResources().getColor(R.color.netease_mpay_oversea__popup_text_bold);

        String loginUrl = config.loginUrl;
        String loginName = config.loginName;
        String colorHexString = Integer.toHexString(color);
        String tag = "<ntsdk href=\"%s\" action=\"outlink\" color=\"%s\">%s</ntsdk>";
        // Wraps the login name in an ntsdk outlink tag that points at the configured login URL.
        // The description string resource then embeds this tag.
        String raw = String.format(tag, loginUrl, colorHexString, loginName);

        String text = AppResources.getString(activity, R.string.netease_mpay_oversea__scan_login_description, raw);

        try {
            NtSdkTagParser.RichTextView richTextView = new NtSdkTagParser.RichTextView(desc, new NtSdkTagParser.OnInnerSpanClickListener() {
                @Override
                public boolean onOutLinkClicked(String href, String action, String color) {
                    // Only a non-empty href opens a URL; returning false leaves the click
                    // unhandled.
                    if (!TextUtils.isEmpty(href)) {
                        OverseaLog.debug("open:" + href);
                        WindowHelper.openUrl(activity, href);
                        return true;
                    }

                    return false;
                }

                @Override
                public void onFFRulesClicked(String ffId) {

                }

                @Override
                public void onUrsRealnameClicked(String callback) {

                }

                @Override
                public void onRealnameClicked() {

                }
            });
            NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(text), SpanStyles.forContext(activity), richTextView);

        } catch (Throwable e) {
            // If tag parsing or styling fails, the description falls back to plain text with just
            // the login name.
            e.printStackTrace();

            desc.setText(AppResources.getString(activity, R.string.netease_mpay_oversea__scan_login_description, config.loginName));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.netease_mpay_oversea__scan_login, container, false);
        // presenter is created here for the LOGIN_BIND scene whatever the fragment's scene is.
        presenter = new FlowCallback.ShowErrorEvent(LoginScene.LOGIN_BIND);

        setupButtons();
        return rootView;
    }

    /**
     * Shows the result panel over the scan panel. Status 1 shows the scanned-awaiting-confirmation
     * message. Statuses 3 and 4 show failure. Any other value is shown as an expired code.
     */
    private void showResult(int state) {
        if (resultView == null)
            resultView = rootView.findViewById(R.id.netease_mpay_oversea__scan_result);
        resultView.setVisibility(View.VISIBLE);

        if (scanView != null)
            scanView.setVisibility(View.INVISIBLE);

        ImageView icon = (ImageView) rootView.findViewById(R.id.netease_mpay_oversea__result_icon);
        TextView text = (TextView) rootView.findViewById(R.id.netease_mpay_oversea__qrcode_result_text);
        TextView description = (TextView) rootView.findViewById(R.id.netease_mpay_oversea__qrcode_result_description);

        if (state == 1) {
            icon.setImageResource(R.drawable.netease_mpay_oversea__login_email_success);
            text.setText(R.string.netease_mpay_oversea__scan_code_success);
            description.setText(R.string.netease_mpay_oversea__scan_login_confirm_description);
        } else if (state == 3
                || state == 4) {
            icon.setImageResource(R.drawable.netease_mpay_oversea__login_defeat);
            text.setText(R.string.netease_mpay_oversea__scan_login_failed);
            description.setText(R.string.netease_mpay_oversea__scan_login_code_refresh);
        } else {
            icon.setImageResource(R.drawable.netease_mpay_oversea__login_hint);
            text.setText(R.string.netease_mpay_oversea__scan_login_code_expired);
            description.setText(R.string.netease_mpay_oversea__scan_login_code_refresh);
        }

        View positive = rootView.findViewById(R.id.netease_mpay_oversea__positive_button);

        // The positive button reloads a new QR code, which hides this panel again.
        positive.setOnClickListener(new WindowHelper.PassportClickListener() {
            @Override
            protected void onViewClick(View view) {
                loadQrCode();
            }
        });
    }

    private void handleScanConfirm(final PollResult result) {
        // Only the "netease_global" region completes the login in this fragment by exchanging the
        // poll token through ScanConfirmRequest. Any other region hands the current loginState and
        // token to the server packet.
        if ("netease_global".equals(result.region)) {
            LoginConfig2 config = SdkContext.getSession().getLoginConfig2();

            LoginParams params = LoginParams.create(LoginType.QR_CODE, null, null, null, null,
                    config.webTokenPersist, loginConfig.scene, null);

            new ScanConfirmRequest(activity, params, result.token, new ApiCallback2() {
                @Override
                public void onSuccess(String userId, LoginInfo obj, boolean finished) {
                    serverPacket.dispatch(new LoginResult(obj, null));
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    serverPacket.dispatch(ErrorEventFactory.create(errorInfo));
                }

                // Code errors and general errors leave the user on the failure panel so a new code
                // can be requested. Failures from onFailure are turned into an error event and
                // dispatched instead.
                @Override
                public void onCodeError(int code, ErrorInfo error) {
                    if (error != null)
                        showError(error.message);
                    showResult(4);
                }

                @Override
                public void onError(ErrorInfo error) {
                    if (error != null)
                        showError(error.message);

                    showResult(4);
                }
            }).execute();

        } else {
            ScanConfirmEvent scanConfirmEvent = new ScanConfirmEvent(loginState, result.token);
            serverPacket.dispatch(scanConfirmEvent);
        }
    }

    /**
     * Runs one poll round for the given code. Every later round polls qrCode, the code set by the
     * last successful load.
     */
    public void pollLoginStatus(QrCodeInfo qrCodeInfo) {

        pollTask = new QrLoginPoller(activity, qrCodeInfo, new RequestCallback<PollResult>() {

            @Override
            public void onSuccess(PollResult obj) {
                // Results that arrive after the host activity is closing are dropped, which also
                // stops further polling.
                if (activity == null || activity.isFinishing())
                    return;

                loginState = obj.status;
                // The status is also written into qrCode, so the next poll round starts from that
                // status.
                qrCode.state = obj.status;

                // Statuses 0 and 1 keep polling, and 1 also shows the scanned panel. Status 2 goes
                // to confirmation. Any other status shows the result panel and stops polling.
                if (loginState == 0) {
                    pollLoginStatus(qrCode);
                } else if (loginState == 1) {
                    showResult(obj.status);
                    pollLoginStatus(qrCode);
                } else if (obj.status == 2) {
                    handleScanConfirm(obj);
                } else {
                    showResult(obj.status);
                }
            }

            @Override
            public void onCodeError(int code, ErrorInfo error) {
                showResult(4);
                loginState = 4;
            }
        });

        pollTask.start();
    }
}
