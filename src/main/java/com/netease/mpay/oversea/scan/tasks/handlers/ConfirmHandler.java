/*
 * Shows the confirm-login screen for a code the server has accepted, and sends the confirmation
 * through QrScanConfirmTask when the positive button is pressed. open packs the scan values into
 * Intent extras under the Key names, and onCreate reads them back, lays out the view and wires the
 * buttons. The web-token-persist mode decides whether the agree toggle appears and how it starts,
 * and the toggle's checked state reaches the task only when the toggle is shown. A successful
 * response may carry a URL to open in a browser, and retFinish then returns the original data with
 * RESULT_OK for ScannerHandler to read.
 */
package com.netease.mpay.oversea.scan.tasks.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mpay.oversea.auth.SDKContext;
import com.netease.mpay.oversea.scan.Consts;
import com.netease.mpay.oversea.scan.QrScannerActivity;
import com.netease.mpay.oversea.scan.R;
import com.netease.mpay.oversea.scan.server.ServerApiCallback;
import com.netease.mpay.oversea.scan.server.modules.ApiError;
import com.netease.mpay.oversea.scan.server.modules.response.StringResponse;
import com.netease.mpay.oversea.scan.tasks.QrScanConfirmTask;
import com.netease.mpay.oversea.scan.tasks.reponses.QrScanResponse;
import com.netease.mpay.oversea.scan.tools.Utils;
import com.netease.mpay.oversea.scan.widgets.Alerters;
import com.netease.mpay.oversea.scan.widgets.ProgressView;
import com.netease.mpay.oversea.scan.widgets.TitleBarView;
import com.netease.mpay.oversea.scan.widgets.toast.ScanCodeLoginToast;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

public class ConfirmHandler extends ActivityHandler {

    /**
     * Both are set in onCreate and used by the click callbacks and helpers; both stay null when
     * the activity has no intent, because onCreate returns before assigning them.
     */
    private Alerters mAlerters;
    private Resources mResources;

    /**
     * Extra names shared by open and onCreate; ScannerHandler also reads DATA from the result
     * intent that retFinish builds.
     */
    public static class Key {
        public static final String UUID = "uuid";
        public static final String URL = "url";
        public static final String DATA = "data";
        public static final String CONFIRM_DATA ="confirm_data";
        public static final String NAME = "name";
        public static final String WEB_TOKEN_PERSIST = "web_token_persist";
        public static final String SCENE = "scene";
    }

    /**
     * Every value is read back in onCreate under the same key; webTokenPersist travels as an int
     * and reads as 0 there when it is absent.
     */
    public static void open(Activity activity, String uuid, String url, String data, String name, int webTokenPersist, String scene, String confirmData) {
        Intent intent = new Intent();
        intent.putExtra(Key.UUID, uuid);
        intent.putExtra(Key.URL, url);
        intent.putExtra(Key.DATA, data);
        intent.putExtra(Key.CONFIRM_DATA,confirmData);
        intent.putExtra(Key.NAME, name);
        intent.putExtra(Key.WEB_TOKEN_PERSIST, webTokenPersist);
        intent.putExtra(Key.SCENE, scene);
        QrScannerActivity.launchConfirmActivity(activity, intent);
    }

    public ConfirmHandler(Activity activityInstance) {
        super(activityInstance);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an intent no layout is set and no button is wired.
        Intent intent = mActivityInstance.getIntent();
        if (intent == null) {
            return;
        }
        final String uuid = intent.getStringExtra(Key.UUID);
        final String url = intent.getStringExtra(Key.URL);
        final String data = intent.getStringExtra(Key.DATA);
        final String confirmData=intent.getStringExtra(Key.CONFIRM_DATA);
        final String name = intent.getStringExtra(Key.NAME);
        final int webTokenPersist = intent.getIntExtra(Key.WEB_TOKEN_PERSIST, 0);
        final String scene = intent.getStringExtra(Key.SCENE);

        mResources = mActivityInstance.getResources();
        mAlerters = new Alerters(mActivityInstance);
        mActivityInstance.setContentView(R.layout.netease_mpay_oversea_codescanner__confirm_login_layout);

		// handleSystemUI runs here and again in each onResume, so the language and landscape
		// window settings are reapplied whenever the activity comes back to the front.
		handleSystemUI();
		initTitleBar();
		initAuthInfoView(scene, name);

        View agreeLayout = mActivityInstance.findViewById(R.id.netease_mpay_oversea__codescanner_agree_layout);
        // shouldShow and shouldAgree read the same int mode. When the row is hidden, the toggle
        // gets no listener and its state is ignored at confirm time.
        final boolean shouldShowAgreeLayout = QrScanResponse.WebTokenPersistMode.shouldShow(webTokenPersist);
        final ToggleButton toggleButton = (ToggleButton) mActivityInstance.findViewById(R.id.netease_mpay_oversea__codescanner_agree_checkbox);
        if (shouldShowAgreeLayout) {
            agreeLayout.setVisibility(View.VISIBLE);
            boolean shouldAgree = QrScanResponse.WebTokenPersistMode.shouldAgree(webTokenPersist);
            // The listener is attached before setChecked, so an initial change to checked also
            // runs onAgreeWebTokenPersistChanged and shows the tip toast.
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onAgreeWebTokenPersistChanged(isChecked);
                }
            });
            toggleButton.setChecked(shouldAgree);
            // Tapping anywhere on the row flips the toggle, and the flip goes through the same
            // listener.
            agreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleButton.setChecked(!toggleButton.isChecked());
                }
            });
        }

        final ProgressView progressView = (ProgressView) mActivityInstance.findViewById(R.id.progress);
        mActivityInstance.findViewById(R.id.netease_mpay_oversea__codescanner_confirm_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QrScanConfirmTask task;
                // The persist flag is false whenever the agree row was hidden, whatever the toggle
                // holds.
                task = new QrScanConfirmTask(mActivityInstance, uuid, url, confirmData, shouldShowAgreeLayout ? toggleButton.isChecked() : false,
						scene, progressView, new ServerApiCallback<StringResponse>() {
                    @Override
                    public void onSuccess(final StringResponse stringResponse) {

						// An empty result goes straight to retFinish; a non-empty one is treated
						// as a URL to open in the browser.
						if (!TextUtils.isEmpty(stringResponse.result)) {
							if (SDKContext.getInstance().isColdLaunch()) {
								Utils.openBrowser(mActivityInstance, stringResponse.result);
								// On a cold launch the process exits right after the browser is
								// asked to open, so retFinish below is not reached on this path.
								System.exit(0);
							} else {
								// 热启动时延时打开浏览器
                                Handler handler = new Handler(Looper.getMainLooper());
                                // Here retFinish runs immediately after posting, so the activity
                                // finishes and the browser opens 500 ms later on the main looper.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        UniSdkUtils.d("ConfirmHandler","H5auth redirectUrl " +stringResponse.result);
										Utils.openBrowser(mActivityInstance, stringResponse.result);
                                    }
                                }, 500);
							}
						}
                        retFinish(data);
                    }

                    @Override
                    public void onFailure(int httpCode, ApiError error) {
                        // Failure only shows the server's reason. Nothing calls finish here, so
                        // the confirm screen stays open behind the dialog.
                        mAlerters.alert(error.reason, mResources.getString(R.string.netease_mpay_oversea__codescanner_ok), null, null, null, true);
                    }
                });
                task.execute();
            }
        });
        mActivityInstance.findViewById(R.id.netease_mpay_oversea__codescanner_confirm_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This finishes without setResult, so the caller receives the default cancelled
                // result, which ScannerHandler.onActivityResult reports as onScannerCancel.
                mActivityInstance.finish();
            }
        });
    }

	/**
	 * The "game_auth" scene shows the H5 auth block, plus the logged-in nickname when there is
	 * one. Any other scene, including null, shows the scan-code block. Both fill the same format
	 * string with name, but in different TextViews.
	 */
	private void initAuthInfoView(String scene, String name) {
		View qrCodeView = mActivityInstance.findViewById(R.id.netease_mpay_oversea__codescanner_ll_scan_code);
		View h5View = mActivityInstance.findViewById(R.id.netease_mpay_oversea__codescanner_ll_h5_auth);
		if ("game_auth".equals(scene)) {
			qrCodeView.setVisibility(View.GONE);
			h5View.setVisibility(View.VISIBLE);
			TextView confirmInfo = (TextView) h5View.findViewById(R.id.netease_mpay_oversea__codescanner_confirm_tip2);
			confirmInfo.setText(String.format(mResources.getString(R.string.netease_mpay_oversea__codescanner_confirm_tip), name));

			// A null or empty USR_NAME hides the login-info row rather than showing a blank
			// nickname.
			String userName = SdkMgr.getInst().getPropStr("USR_NAME");
			View h5Login = mActivityInstance.findViewById(R.id.netease_mpay_oversea__codescanner_ll_login_info);
			TextView h5NickName = (TextView) mActivityInstance.findViewById(R.id.netease_mpay_oversea__codescanner_tv_nickname);
			if (!TextUtils.isEmpty(userName)) {
				h5Login.setVisibility(View.VISIBLE);
				h5NickName.setText(userName);
			} else {
				h5Login.setVisibility(View.GONE);
			}

		} else {
			qrCodeView.setVisibility(View.VISIBLE);
			h5View.setVisibility(View.GONE);
			TextView confirmInfo = (TextView) qrCodeView.findViewById(R.id.netease_mpay_oversea__codescanner_confirm_tip1);
			confirmInfo.setText(String.format(mResources.getString(R.string.netease_mpay_oversea__codescanner_confirm_tip), name));
		}

	}

	/**
	 * The data extra is passed back under Key.DATA, where ScannerHandler.onActivityResult hands it
	 * to onScannerLoginSuccess.
	 */
	private void retFinish(String data) {
        Intent intent = new Intent();
        intent.putExtra(Key.DATA, data);
        mActivityInstance.setResult(Activity.RESULT_OK, intent);
        mActivityInstance.finish();
    }

	/**
	 * Hiding the navigation bar and the cutout setting apply only in landscape; portrait gets only
	 * the language change.
	 */
	private void handleSystemUI() {
		Utils.changeLanguage(mActivityInstance, Consts.language);
		if (Utils.isLandscape(mActivityInstance)) {
			Utils.hideNavigationBar(mActivityInstance.getWindow());
			Utils.setUseCutoutAboveP(mActivityInstance);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		handleSystemUI();
	}

	private void initTitleBar() {
        TitleBarView titleBarView = (TitleBarView) mActivityInstance.findViewById(R.id.netease_mpay_oversea__codescanner_titlebar);
        titleBarView.populateTitle(mResources.getString(R.string.netease_mpay_oversea__codescanner_confirm_login), mResources.getColor(R.color.netease_mpay_codescanner__titlebar_confirm_font_color));
        titleBarView.populateBackground(mResources.getDrawable(R.drawable.netease_mpay_oversea_codescanner__confirm_titlbar_background));
        titleBarView.populate(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivityInstance.onBackPressed();
            }
        }, R.drawable.netease_mpay_oversea_codescanner__ic_back_black, mResources.getDrawable(R.drawable.netease_mpay_oversea_codescanner__scanner_back_background));
    }

	/**
	 * Checked shows the persist tip toast just below the title bar; unchecked cancels any toast
	 * showing.
	 */
	private void onAgreeWebTokenPersistChanged(boolean isChecked) {

		if (isChecked) {
			String tipText = mResources.getString(R.string.netease_mpay_oversea__codescanner_tip_web_persist);

			// Example with title bar 120 px: in landscape with space_10 = 30, the offset is 150.
			// In portrait with a 60 px status bar and space_15 = 45, it is 120 + 60 + 45 = 225.
			int yOffset = mResources.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__codescanner_title_bar_height);
			if (Utils.isLandscape(mActivityInstance)) {
				yOffset += mResources.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__codescanner_space_10);
			} else {
				int statusBarHeight = Utils.getStatusBarHeight(mActivityInstance, 0);
				yOffset += statusBarHeight + mResources.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__codescanner_space_15);
			}

			ScanCodeLoginToast.toastAt(mActivityInstance, tipText, 0, yOffset);
		} else {
			ScanCodeLoginToast.cancelToast();
		}
	}
}
