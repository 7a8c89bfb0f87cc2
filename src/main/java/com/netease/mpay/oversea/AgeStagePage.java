/*
 * Shows the age step form and drives two requests through the private request helper. On creation
 * it fetches the kid protection config, which decides whether the birthday field or the age stage
 * radio buttons appear and whether the region selector is shown. On confirm it sends the chosen
 * value with the region. The region starts from the login's iso code and may be replaced by the
 * config's first region or by the picker, and each change rebuilds the stage buttons through
 * showRegion. config stays null until the config request succeeds, and until then confirm uses the
 * typed birthday.
 */
package com.netease.mpay.oversea;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Page "lvu_age_stage", the age step of a login answered with minor status 300 (LoginFlowUi launches it with scene
 * LOGIN_REGISTER_LVU and a RegisterCallback): the kid protection config (KidProtectConfigApi) of the login just kept,
 * the birthday (for birth modes 2 and 3, the region's age stage) and the region, sent by UpdateBirthdayRequest.
 */
public class AgeStagePage extends BaseAccountFragment {
    private SessionData config;
    private String isoCode;
    private EditText birthday;
    private TextView region;
    private RadioGroup stages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pending login (id, token, iso code) is read from the session once and captured for
        // both the config request and confirm.
        final LoginInfo login = SdkContext.getSession().getCallback();
        isoCode = login.isoCode;
        View view = inflater.inflate(R.layout.netease_mpay_oversea__lvu_age_stage, container, false);
        View close = view.findViewById(R.id.netease_mpay_oversea__close_button);
        // When the game hides this button, onBackPressed also skips close, so neither the button
        // nor back leaves the step.
        close.setVisibility(SdkContext.getInstance().isHiddenRegisterBirthdayCloseBtn() ? View.GONE : View.VISIBLE);
        close.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                close();
            }
        });
        final TextView guide = view.findViewById(R.id.netease_mpay_oversea__tips);
        birthday = view.findViewById(R.id.netease_mpay_oversea__lvu_birthday);
        editTexts.add(birthday);
        stages = view.findViewById(R.id.netease_mpay_oversea__lvu_age_stages);
        region = view.findViewById(R.id.netease_mpay_oversea__lvu_region_name);
        region.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                pickRegion();
            }
        });
        view.findViewById(R.id.netease_mpay_oversea__positive_button).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                confirm(login);
            }
        });
        // The config is fetched as soon as the view is built, and the form keeps its layout
        // defaults until the reply arrives.
        request(new KidProtectConfigApi(loginData.scene, SdkContext.getInstance().getDeviceId(), String.valueOf(login.id), login.token),
                new RequestCallback<SessionData>() {
                    @Override
                    public void onSuccess(SessionData data) {
                        config = data;
                        guide.setText(data.privacyGuideText);
                        if (data.useDefaultBirthday) {
                            birthday.setText(data.defaultBirthday);
                        }
                        // Birth mode 3 replaces the login's iso code with the first listed region,
                        // but an empty list keeps the login's code.
                        if (data.birthMode == 3 && !data.regions.isEmpty()) {
                            isoCode = data.regions.get(0).isoCode; // the config's current region
                        }
                        // Only mode 1 asks for a typed birthday; the other modes hide it and rely
                        // on the age stage buttons built in showRegion.
                        birthday.setVisibility(data.birthMode == 1 ? View.VISIBLE : View.GONE);
                        region.setVisibility(data.showRegionSelect ? View.VISIBLE : View.GONE);
                        showRegion();
                    }

                    @Override
                    public void onFailure(int code, ErrorInfo error) {
                        showError(error);
                    }
                });
        return view;
    }

    /** The region's name and, for birth modes 2 and 3, its age stages. */
    private void showRegion() {
        // If the iso code is not in the list, the region label keeps its previous text.
        int position = regionPosition();
        if (position >= 0) {
            region.setText(config.regions.get(position).name);
        }
        // The group is cleared first, so a region change never leaves the previous region's
        // buttons behind.
        stages.removeAllViews();
        RegionInfo info = config.regionMap.get(isoCode);
        // Nothing is added in mode 1 or when the region map has no entry for the code, which
        // leaves the group empty.
        for (int i = 0; config.birthMode != 1 && info != null && i < info.ageStages.size(); i++) {
            RadioButton stage = new RadioButton(activity);
            stage.setText(info.ageStages.get(i).text);
            // The stage key is stored on the tag so that confirm can send it without a lookup.
            stage.setTag(info.ageStages.get(i).key);
            stages.addView(stage);
        }
    }

    /** The position of the chosen region in the config's list, -1 when it is not there. */
    private int regionPosition() {
        for (int i = 0; i < config.regions.size(); i++) {
            if (TextUtils.equals(config.regions.get(i).isoCode, isoCode)) {
                return i;
            }
        }
        return -1;
    }

    private void pickRegion() {
        // A region missing from the list opens the picker at the first row instead of at -1.
        new RegionPickerDialog(activity, Math.max(0, regionPosition()), config.regions, new RegionPickerDialog.OnRegionPickedListener() {
            @Override
            public void onRegionPicked(int position, RegionEntry picked) {
                isoCode = picked.isoCode;
                showRegion();
            }
        }).show();
    }

    private void confirm(final LoginInfo login) {
        String value = birthday.getText().toString().trim();
        // Outside mode 1 the typed text is discarded and the checked stage's key is sent instead.
        // With no stage checked, the id is -1, findViewById returns null, and the value becomes
        // empty.
        if (config != null && config.birthMode != 1) {
            View stage = stages.findViewById(stages.getCheckedRadioButtonId());
            value = stage == null ? "" : (String) stage.getTag(); // the stage's key goes as the birthday
        }
        // An empty value stops here with the birthday hint, so no request is sent.
        if (TextUtils.isEmpty(value)) {
            showError(AppResources.getString(activity, R.string.netease_mpay_oversea__lvu_birthday_hint));
            return;
        }
        final String userId = String.valueOf(login.id);
        request(new UpdateBirthdayRequest(loginData.scene, userId, login.token, value, isoCode, SdkContext.getInstance().getDeviceId()),
                new RequestCallback<BirthdayResult>() {
                    @Override
                    public void onSuccess(BirthdayResult result) {
                        ((RegisterCallback) loginData.getCallback()).onSuccess(userId, login.token, result);
                        activity.finish();
                    }

                    @Override
                    public void onFailure(int code, ErrorInfo error) {
                        showError(error);
                    }
                });
    }

    /** Closing the step fails the login. */
    private void close() {
        // Reports ERROR_LVU to the login's callback before the activity closes.
        loginData.getCallback().onFailure(ErrorCode.ERROR_LVU, "", 0);
        activity.finish();
    }

    @Override
    public boolean onBackPressed() {
        if (!SdkContext.getInstance().isHiddenRegisterBirthdayCloseBtn()) {
            close();
        }
        // Returns true whether or not the step was closed.
        return true;
    }

    /**
     * Wraps an ApiRequest in an ApiRequest3 bound to this page's activity and game id, runs it
     * through RequestExecutor with the step that ApiRequest3 supplies, and delivers the result to
     * the given callback.
     */
    private <T> void request(final ApiRequest<T> request, RequestCallback<T> callback) {
        new ApiRequest3<T>(activity, gameId, null, callback) {
            @Override
            protected T doRequest(ApiStep step) throws ApiException {
                return new RequestExecutor<T>(activity, gameId, step).execute(request);
            }
        }.execute();
    }
}
