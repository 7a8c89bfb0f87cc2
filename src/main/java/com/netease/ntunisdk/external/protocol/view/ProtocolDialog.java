/*
 * Shows paged protocol text in a modal dialog and turns the user's choice into SDK results. A
 * caller runs initDialog to build the views, supplies the styled text and its link spans, then
 * calls show; show resets paging, sizes the window from the screen and displays it. On the next
 * pre-draw, initTextPage measures the text view and builds page one. Pages are cut from one
 * StaticLayout of the whole text and cached as the right arrow reaches them, while two character
 * offsets let link taps be mapped back to spans in the full text. Buttons and the back key dismiss
 * the dialog and report through ProtocolManager and protocolFinish, with USER_COMPACT_OPEN set to
 * 1 while shown and 0 on dismiss.
 */
package com.netease.ntunisdk.external.protocol.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.external.protocol.ProtocolManager;
import com.netease.ntunisdk.external.protocol.data.GlobalInfo;
import com.netease.ntunisdk.external.protocol.data.ProtocolInfo;
import com.netease.ntunisdk.external.protocol.utils.SysHelper;

import java.util.ArrayList;
import java.util.Locale;

public class ProtocolDialog implements View.OnClickListener {

    private static final String TAG = "UniSDK-protocol-dialog";
    /**
     * Base text size in pixels, scaled in initTextPage by density / 3: a density of 3.0 gives
     * exactly 41 px and 2.0 gives about 27.3 px.
     */
    private final static int TEXT_PAINT_SIZE = 41;
    private TextPaint mTextPaint;
    private int mTextViewWidth;
    private int mTextViewHeight;
    /**
     * One-based index of the page on screen; it is also the page that crateTextPage builds next,
     * because nextPage increments it before building.
     */
    private int mCurPage;
    /**
     * Zero means not yet computed; crateTextPage fills it on its first call and hasNextPage can
     * overwrite it with mCurPage.
     */
    private int mTotalPage;
    private Spanned mContentText;
    private int mContentTextLength;
    private URLSpan[] mUrlSpans;
    /**
     * Built pages in order, where index i holds page i + 1; it only grows by appending, so a page
     * is built only right after the one before it.
     */
    private ArrayList<StaticLayout> mPageList;

    private float mDensity;

    /**
     * Lines advanced per page boundary in the whole-text layout; the first page ends at line
     * pageLine and page k ends at line k * pageLine.
     */
    private int pageLine = 0;

    private boolean mHasNextPage;
    /**
     * Exclusive end offset in mContentText of the last page built; the next page's text starts
     * here.
     */
    private int mShowedLastCharPos;
    /**
     * Offset in mContentText of the first character of the page on screen; handleLinkClick adds a
     * page-relative offset to it.
     */
    private int mShowedFirstCharPos;
    /**
     * Layout of the whole text at the view width, used only to look up the character offsets where
     * lines end.
     */
    private StaticLayout unShowWholeLayout;
    /**
     * Makes initTextPage run once per show even though the pre-draw listener fires on every frame.
     */
    private boolean mInitPageFlag = false;

    private Dialog mDialog;
    private WindowManager.LayoutParams mDialogLayoutParams;
    private int mScreenWidth;
    private int mScreenHeight;
    private ProtocolView mContentTextView;
    private ImageView mLeftPageBtn;
    private ImageView mRightPageBtn;
    private TextView mPageTextView;
    private int mBotttomBtnCount;
    private Activity mActivity;
    private ProtocolInfo mProtocolInfo;
    private ProtocolManager mProtocolManager;

    public final static int BOTTTOM_ONE_BUTTON = 1;
    public final static int BOTTTOM_TWO_BUTTON = 2;

    /**
     * Only stores references; initDialog must be called before show, since show uses the Dialog
     * that initDialog creates.
     */
    public ProtocolDialog(Activity mActivity, ProtocolInfo mProtocolInfo, ProtocolManager mProtocolManager) {
        this.mActivity = mActivity;
        this.mProtocolInfo = mProtocolInfo;
        this.mProtocolManager = mProtocolManager;
    }

    public void setUrlSpans(URLSpan[] mUrlSpans) {
        this.mUrlSpans = mUrlSpans;
    }

    public void setContentText(Spanned mContentText) {
        this.mContentText = mContentText;
    }

    /**
     * Null or empty content returns before the dialog is shown, which is also the case after
     * dismiss() has cleared the text.
     */
    public void show(){
        if (TextUtils.isEmpty(mContentText)) {
            return;
        }

        // Resets paging so a repeat show, such as from onConfigurationChanged, paginates again
        // from page one at the new view size on the next pre-draw.
        mInitPageFlag = false;
        pageLine = 0;
        mTotalPage = 0;
        mCurPage = 1;
        mShowedLastCharPos = 0;
        mShowedFirstCharPos = 0;
        mHasNextPage = true;

        mContentTextLength = mContentText.length();

        if (mPageList != null && !mPageList.isEmpty()) {
            mPageList.clear();
            mPageList = null;
        }
        unShowWholeLayout = null;

        // Must run before setDialogWindowAttributes, which sizes the window from the screen size
        // stored here.
        getScreenInfo();
        setDialogWindowAttributes();
        mDialog.show();
        SdkMgr.getInst().setPropInt("USER_COMPACT_OPEN", 1);
    }

    public void initDialog(int bottomBtnCount) {

        mBotttomBtnCount = bottomBtnCount;

        // The style is looked up by name at runtime, like every resource here, so a missing name
        // yields id 0.
        mDialog = new Dialog(mActivity, getResId("unisdk_protocol_dialog", "style"));
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                SdkMgr.getInst().setPropInt("USER_COMPACT_OPEN", 0);
            }
        });

        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(mActivity).inflate(getResId("uni_p_view", "layout"), null);
        // Types 1 and 2 each swap in their own logo; any other type keeps the logo from the
        // layout.
        int type = mProtocolManager.getProtocolType();
        if(1 == type){
            ImageView logo = (ImageView) rl.findViewById(getResId("uni_p_logo_iv", "id"));
            logo.setImageResource(getResId("unisdk_protocol_logo_long", "drawable"));
        }else if(2 == type){
            ImageView logo = (ImageView) rl.findViewById(getResId("uni_p_logo_iv", "id"));
            logo.setImageResource(getResId("unisdk_protocol_logo_envoy", "drawable"));
        }
        GlobalInfo globalInfo = mProtocolInfo.globalInfo;
        // The title row is hidden unless the property is exactly "1"; its text may still be set
        // below while hidden.
        if (!"1".equals(SdkMgr.getInst().getPropStr("NT_COMPACT_SHOW_TITLE"))) {
            ImageView titleLine = (ImageView) rl.findViewById(getResId("uni_p_title_line", "id"));
            TextView titleTv = (TextView) rl.findViewById(getResId("uni_p_title_tv", "id"));
            titleLine.setVisibility(View.GONE);
            titleTv.setVisibility(View.GONE);
        }
        if (globalInfo != null) {

            // Type 3 keeps the title text from the layout even when a global title exists.
            if (3 != type) {
                if (!TextUtils.isEmpty(globalInfo.title)) {
                    TextView titleTv = (TextView) rl.findViewById(getResId("uni_p_title_tv", "id"));
                    titleTv.setText(globalInfo.title);
                }
            }

            if (!TextUtils.isEmpty(globalInfo.confirm)) {
                Button btn = (Button) rl.findViewById(getResId("uni_p_confirm_btn", "id"));
                btn.setText(globalInfo.confirm);
            }

            if (!TextUtils.isEmpty(globalInfo.accept)) {
                Button btn = (Button) rl.findViewById(getResId("uni_p_accept_btn", "id"));
                btn.setText(globalInfo.accept);
            }

            if (!TextUtils.isEmpty(globalInfo.reject)) {
                Button btn = (Button) rl.findViewById(getResId("uni_p_reject_btn", "id"));
                btn.setText(globalInfo.reject);
            }
        }

        // The agree line appears only when the switch is "1" and its text is non-empty; the view
        // lookup is null-checked since layouts may lack it.
        if ("1".equals(SdkMgr.getInst().getPropStr("COMPACT_SHOW_AGREE_LINE"))) {
            String agreeText = SdkMgr.getInst().getPropStr("COMPACT_AGREE_LINE_TEXT");
            if (!TextUtils.isEmpty(agreeText)) {
                TextView agreeTextView = (TextView) rl.findViewById(getResId("protocol_agree_tv", "id"));
                if (agreeTextView != null) {
                    agreeTextView.setVisibility(View.VISIBLE);
                    agreeTextView.setText(agreeText);
                }
            }
        }

        // Any count other than BOTTTOM_ONE_BUTTON, including 0, takes the two-button branch.
        if (bottomBtnCount == BOTTTOM_ONE_BUTTON) {
            rl.findViewById(getResId("uni_p_confirm_ll", "id")).setVisibility(View.VISIBLE);
            rl.findViewById(getResId("uni_p_accept_ll", "id")).setVisibility(View.GONE);
            rl.findViewById(getResId("uni_p_reject_ll", "id")).setVisibility(View.GONE);

            Button confirmBtn = (Button) rl.findViewById(getResId("uni_p_confirm_btn", "id"));
            confirmBtn.setVisibility(View.VISIBLE);
            confirmBtn.setOnClickListener(this);
            // With cancelable off, neither back nor an outside touch dismisses the dialog, so the
            // key listener below is the only back-key path.
            mDialog.setCancelable(false);
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Acting only on ACTION_UP handles one press once rather than on both its down
                    // and up events.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        UniSdkUtils.d(TAG, "protocol dialog onKey back1");

                        dismiss();
                        // For license or privacy text the base protocol dialog is shown again
                        // instead of finishing; this mirrors the confirm button in onClick.
                        if("license".equals(mProtocolInfo.sort) || "privacy".equals(mProtocolInfo.sort)){
                            mProtocolManager.showBaseProtocolDialog();

                        }else{
                            mProtocolManager.exit();
                            ((SdkBase)SdkMgr.getInst()).protocolFinish(0);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }else {
            rl.findViewById(getResId("uni_p_confirm_ll", "id")).setVisibility(View.GONE);
            rl.findViewById(getResId("uni_p_accept_ll","id")).setVisibility(View.VISIBLE);
            rl.findViewById(getResId("uni_p_reject_ll","id")).setVisibility(View.VISIBLE);

            Button acceptBtn = (Button) rl.findViewById(getResId("uni_p_accept_btn","id"));
            Button rejectBtn = (Button) rl.findViewById(getResId("uni_p_reject_btn","id"));
            acceptBtn.setVisibility(View.VISIBLE);
            acceptBtn.setOnClickListener(this);
            rejectBtn.setVisibility(View.VISIBLE);
            rejectBtn.setOnClickListener(this);
            //2个按钮暂时不允许用户按返回键取消对话框
            mDialog.setCancelable(false);

            // Outside the oversea channel no key listener is set, so in two-button mode the back
            // key does nothing.
            if ("1".equals(SdkMgr.getInst().getPropStr("OVERSEA_CHANNEL"))) {
                mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            UniSdkUtils.d(TAG, "protocol dialog onKey back2");
                            rejectProtocolConfirm();
                            return true;
                        }
                        return false;
                    }
                });
            }
        }

        mPageTextView = (TextView) rl.findViewById(getResId("uni_p_page_tv", "id"));
        mLeftPageBtn = (ImageView) rl.findViewById(getResId("uni_p_left_btn", "id"));
        mLeftPageBtn.setOnClickListener(this);
        mRightPageBtn = (ImageView) rl.findViewById(getResId("uni_p_right_btn", "id"));
        mRightPageBtn.setOnClickListener(this);
        mContentTextView = (ProtocolView) rl.findViewById(getResId("uni_p_tv", "id"));
        mContentTextView.setDialog(this);
        // Measured sizes are known only after layout, so pagination waits for the first pre-draw;
        // returning true lets every draw go ahead.
        mContentTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                initTextPage();
                return true;
            }
        });
        mDialog.setContentView(rl);
    }

    /**
     * Shows a confirmation before a rejection ends the game: confirming closes both dialogs,
     * reports 2 and kills the process, while the other button closes only the alert.
     */
    private void rejectProtocolConfirm() {
        AlerterEx alerter = new AlerterEx(mActivity);
        Resources r = mActivity.getResources();

        //如果系统语言与游戏SDK语言不一样，屏蔽系统语言
        Locale oversealoc = getResourcesConfigLocale();
        // updateConfiguration changes the activity's own Resources, so the strings below and any
        // later lookups through them use this locale.
        if (oversealoc != null) {
            Configuration conf = r.getConfiguration();
            DisplayMetrics dm = r.getDisplayMetrics();
            conf.locale = oversealoc;
            r.updateConfiguration(conf, dm);
        }

        String message = r.getString(getResId("unisdk_protocol_reject_confirm_msg", "string"));
        String okBtnText = r.getString(getResId("unisdk_protocol_reject_confirm_ok", "string"));
        String cancelBtnText = r.getString(getResId("unisdk_protocol_reject_confirm_back", "string"));

        alerter.alert("  ",
                message, okBtnText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        dismiss();
                        ((SdkBase)SdkMgr.getInst()).protocolFinish(2);
                        SysHelper.killProcess(mActivity);
                    }

                }, cancelBtnText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }

                });

    }

    /**
     * An explicit NT_COMPACT_URL_TYPE value wins; otherwise the end of COMPACT_URL picks a locale,
     * and null leaves the configuration as it is.
     */
    private Locale getResourcesConfigLocale() {
        String compactUrlType = SdkMgr.getInst().getPropStr("NT_COMPACT_URL_TYPE", "");

        if ("JAPAN".equals(compactUrlType)) {
            return Locale.JAPAN;
        } else if ("KOREA".equals(compactUrlType)) {
            return Locale.KOREA;
        } else if ("TRADITIONAL_CHINESE".equals(compactUrlType)) {
            return Locale.TRADITIONAL_CHINESE;
        } else if ("ENGLISH".equals(compactUrlType)) {
            return Locale.ENGLISH;
        } else if ("SIMPLIFIED_CHINESE".equals(compactUrlType)) {
            return Locale.SIMPLIFIED_CHINESE;
        }

        String compactUrl = SdkMgr.getInst().getPropStr("COMPACT_URL");

        if (TextUtils.isEmpty(compactUrl)) {
            return null;
        }

        if (compactUrl.endsWith("latest_v23.tw.json")) {
            return Locale.JAPAN;
        } else if (compactUrl.endsWith("latest_v35.tw.json")) {
            return Locale.KOREA;
        } else if (compactUrl.endsWith("latest_v6.tw.json")) {
            return Locale.TRADITIONAL_CHINESE;
        }

        return null;
    }

    /**
     * Example: a 2340x1080 landscape screen has a ratio of about 2.17, so the window is 1801x864;
     * 1024x768 is not wide, giving 931x614; a 1080x2340 portrait screen gives 864x1778.
     */
    private void setDialogWindowAttributes() {
        Window win = mDialog.getWindow();
        mDialogLayoutParams = win.getAttributes();

        if (mScreenWidth >= mScreenHeight) {//4:3 or 16:9
            if (isWideScreen()) {//16:9
                mDialogLayoutParams.width = (int) (mScreenWidth * 0.77);
            } else {
                mDialogLayoutParams.width = (int) (mScreenWidth * 0.91);
            }
            mDialogLayoutParams.height = (int) (mScreenHeight * 0.8);
        } else {
            mDialogLayoutParams.width = (int) (mScreenWidth * 0.8);
            mDialogLayoutParams.height = (int) (mScreenHeight * 0.76);
        }

        UniSdkUtils.i(TAG, String.format("mDialogLayoutParams.width = %d,mDialogLayoutParams.height = %d",
                mDialogLayoutParams.width, mDialogLayoutParams.height));
        win.setAttributes(mDialogLayoutParams);
    }

    /**
     * Stores density and pixel size, then swaps width and height when they disagree with the
     * orientation the activity requested.
     */
    private void getScreenInfo() {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        int density = dm.densityDpi;

        //特定机型的屏幕尺寸修正
        if("vivo X21UD A".equals(android.os.Build.MODEL)){
            if(density == 320 && mScreenWidth == 2201 && mScreenHeight == 1080){
                mScreenWidth = 1467;
                mScreenHeight = 720;
            }else if(density == 320 && mScreenWidth == 1080 && mScreenHeight == 2201){
                mScreenWidth = 720;
                mScreenHeight = 1467;
            }
        }
        UniSdkUtils.i(TAG, "-- width:" + mScreenWidth + ",height:" + mScreenHeight + ",density:" + mDensity + ",densityDpi:" + density);

        // Example: a portrait request with reported metrics of 2340x1080 is stored as 1080x2340;
        // unspecified or sensor-only requests keep the reported values.
        int screenOriention = getGameActivityScreenOrientation();

        if (screenOriention == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                screenOriention == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {

            if (mScreenWidth > mScreenHeight) {
                int w = mScreenWidth;
                int h = mScreenHeight;
                mScreenWidth = h;
                mScreenHeight =  w;
                UniSdkUtils.i(TAG, "correct-- width:" + mScreenWidth + ",height:" + mScreenHeight + ",density:" + mDensity + ",densityDpi:" + density);
            }

        } else if (screenOriention == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                screenOriention == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            if (mScreenWidth < mScreenHeight) {
                int w = mScreenWidth;
                int h = mScreenHeight;
                mScreenWidth = h;
                mScreenHeight = w;
                UniSdkUtils.i(TAG, "correct-- width:" + mScreenWidth + ",height:" + mScreenHeight + ",density:" + mDensity + ",densityDpi:" + density);
            }
        }
    }

    private int getGameActivityScreenOrientation() {
        return mActivity.getRequestedOrientation();
    }

    /**
     * True only when width / height exceeds 16:9, for example 2340 / 1080 ≈ 2.17.
     */
    private boolean isWideScreen() {
        float ratio = mScreenWidth * 1.0f / mScreenHeight;
        if (ratio > 1.7777778f) {
            return true;
        }
        return false;
    }

    /**
     * Builds page one from the measured text view, then sets the arrows and the page counter.
     */
    private void initTextPage() {
        if (mInitPageFlag) {
            return;
        }
        mInitPageFlag = true;

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // The link colour applies to URLSpan text drawn through this paint.
        mTextPaint.linkColor = Color.parseColor("#23b260");
        float textSize = mDensity / 3.0f * TEXT_PAINT_SIZE;
        UniSdkUtils.d(TAG, "textSize = " + textSize);
        mTextPaint.setTextSize(textSize);

        // Valid here because the call comes from a pre-draw listener, after layout has measured
        // the view.
        mTextViewWidth = mContentTextView.getMeasuredWidth();
        mTextViewHeight = mContentTextView.getMeasuredHeight();
        UniSdkUtils.i(TAG, String.format("mTextViewWidth = %d,mTextViewHeight = %d", mTextViewWidth, mTextViewHeight));
        mPageList = new ArrayList<StaticLayout>();

        // A null page means not even one line fits, and the view keeps whatever it had.
        StaticLayout page = crateTextPage();
        if (page != null) {
            mContentTextView.setLayout(page);
        }

        mLeftPageBtn.setVisibility(View.INVISIBLE);

        // Must come before updatePageText, because hasNextPage sets mTotalPage to 1 when page one
        // already holds all the text.
        mHasNextPage = hasNextPage();
        updatePageText();
        if (!mHasNextPage) {
            mRightPageBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows "current/total", for example "2/5".
     */
    private void updatePageText() {
        mPageTextView.setText(mCurPage + "/" + mTotalPage);
    }

    /**
     * Dispatches by comparing view ids with ids resolved by resource name; confirm reports 0
     * unless it returns to the base dialog, accept reports 1 and reject reports 2.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (getResId("uni_p_left_btn", "id") == id) {
            ProtocolDialog.this.prePage();
        } else if (getResId("uni_p_right_btn", "id") == id) {
            ProtocolDialog.this.nextPage();
        } else if (getResId("uni_p_confirm_btn", "id") == id) {
            dismiss();
            if("license".equals(mProtocolInfo.sort) || "privacy".equals(mProtocolInfo.sort)){
                mProtocolManager.showBaseProtocolDialog();

            }else{
                mProtocolManager.exit();
                ((SdkBase)SdkMgr.getInst()).protocolFinish(0);
            }
        } else if (getResId("uni_p_reject_btn", "id") == id) {
            //海外渠道先确认是否要退出游戏
            if ("1".equals(SdkMgr.getInst().getPropStr("OVERSEA_CHANNEL"))) {
                rejectProtocolConfirm();
            } else {
                // Outside the oversea channel a rejection ends the game at once, with no
                // confirmation.
                dismiss();
                ((SdkBase)SdkMgr.getInst()).protocolFinish(2);
                SysHelper.killProcess(mActivity);
            }
        } else if (getResId("uni_p_accept_btn", "id") == id) {
            dismiss();
            ((SdkBase)SdkMgr.getInst()).protocolFinish(1);
            mProtocolManager.acceptProtocol();
        }
    }

    /**
     * Does nothing unless the left arrow is visible, which is the only guard that keeps mCurPage
     * above 1.
     */
    public void prePage() {
        if (mLeftPageBtn.getVisibility() != View.VISIBLE) {
            return;
        }

        mCurPage --;
        updatePageText();


        StaticLayout page = null;
        try {
            // Earlier pages are always in the cache, since they were built on the way forward; any
            // lookup failure only leaves the view unchanged.
            page = mPageList.get(mCurPage - 1);
        } catch (Exception e) {
        }
        if (page != null) {
            // The start offset moves back by the length of the earlier page, since consecutive
            // pages share their boundary offsets.
            mShowedFirstCharPos -= page.getText().length();
            mContentTextView.setLayout(page);
        }

        if (mCurPage == 1) {
            mLeftPageBtn.setVisibility(View.INVISIBLE);
        }
        if (mTotalPage > 0) {
            // Leaving the last page makes a next page available again.
            if (mCurPage == mTotalPage - 1) {
                mRightPageBtn.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Shows the next page, building and caching it on the first visit, and tracks the start offset
     * of the shown page for link taps.
     */
    public void nextPage() {
        if (mRightPageBtn.getVisibility() != View.VISIBLE) {
            return;
        }
        mCurPage++;
        updatePageText();

        StaticLayout page = null;
        try {
            page = mPageList.get(mCurPage - 1);
        } catch (IndexOutOfBoundsException e) {
            // The cache misses only when mCurPage - 1 equals the list size, so crateTextPage
            // appends exactly the page asked for.
            page = crateTextPage();
        } catch (Exception e) {
        }
        if (page != null) {
            // Reads the length of the page still on screen before replacing it, so the offset
            // becomes the start of the new page.
            mShowedFirstCharPos += mContentTextView.getLayout().getText().length();
            mContentTextView.setLayout(page);
        }

        if (mTotalPage > 0) {
            if (mCurPage == mTotalPage) {
                mRightPageBtn.setVisibility(View.INVISIBLE);
            }
        } else {
            // Reached only when crateTextPage never set a total, so the end of the text is
            // detected from the remaining characters instead.
            mHasNextPage = hasNextPage();
            if (!mHasNextPage) {
                mRightPageBtn.setVisibility(View.INVISIBLE);
            }
        }

        // Reaching page 2 is the only step forward that makes going back possible.
        if (mCurPage == 2) {
            mLeftPageBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first call lays out the whole text and works out pageLine and mTotalPage; each call then
     * cuts the next page from mShowedLastCharPos to the end of line mCurPage * pageLine and
     * appends it.
     */
    private StaticLayout crateTextPage() {
        if (mTotalPage == 0) {
            unShowWholeLayout = new StaticLayout(mContentText, mTextPaint, mTextViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            pageLine = unShowWholeLayout.getLineForVertical(mTextViewHeight);
            UniSdkUtils.i(TAG, "pageLine ==== " + pageLine);
            if (pageLine > 1) {
                pageLine --;
            }
            // A zero pageLine would break the division below, so a view too short for one line
            // gets no page.
            if (pageLine <= 0) {
                return null;
            }
            // Rounds up: 50 lines with pageLine 11 gives 50 / 11 = 4 with remainder 6, so 5 pages.
            mTotalPage = unShowWholeLayout.getLineCount() / pageLine;
            if (unShowWholeLayout.getLineCount() % pageLine != 0) {
                mTotalPage ++;
            }
            int off = unShowWholeLayout.getLineEnd((mTotalPage - 1) * pageLine);
            if (off >= mContentTextLength) {
                mTotalPage --;
            } else {
                CharSequence lastPageText = safeSubSequence(mContentText, off, mContentTextLength);
                if (lastPageText == null) {
                    mTotalPage --;
                } else {
                    String lastPageTextStr = lastPageText.toString();
                    // A last page holding only line breaks or spaces is also dropped from the
                    // total.
                    if (TextUtils.isEmpty(lastPageTextStr)) {
                        mTotalPage --;
                    } else {
                        if (TextUtils.isEmpty(lastPageTextStr.replace("\n", "").trim())) {
                            mTotalPage --;
                        }
                    }
                }
            }
        }

        int nextPageLastPos = -1;
        try {
            // Line lookups past the end of the layout are caught and leave -1, which is then
            // clamped to the text end.
            nextPageLastPos = unShowWholeLayout.getLineEnd(mCurPage * pageLine);
        } catch (Exception e) {
        }

        // The last page always runs to the end of the text, so trailing lines beyond the last
        // boundary are not lost.
        if (nextPageLastPos == -1 || nextPageLastPos > mContentTextLength || mCurPage == mTotalPage) {
            nextPageLastPos = mContentTextLength;
        }
        // Page text keeps its spans, so links are drawn within each page's own layout.
        CharSequence pageText = safeSubSequence(mContentText, mShowedLastCharPos, nextPageLastPos);
        StaticLayout page = new StaticLayout(pageText, mTextPaint, mTextViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

        mPageList.add(page);

        mShowedLastCharPos = nextPageLastPos;
        return page;
    }

    /**
     * Returns false and fixes mTotalPage to the current page when no text, or only whitespace,
     * remains after the last built page.
     */
    private boolean hasNextPage() {
        if (mShowedLastCharPos >= mContentTextLength) {
            UniSdkUtils.i(TAG, "mShowedLastCharPos =" + mShowedLastCharPos);
            mTotalPage = mCurPage;
            return false;
        }
        CharSequence unShowWholeText = safeSubSequence(mContentText, mShowedLastCharPos, mContentTextLength);
        if (unShowWholeText == null || TextUtils.isEmpty(unShowWholeText.toString().trim())) {
            UniSdkUtils.i(TAG, "unShowWholeText is empty");
            mTotalPage = mCurPage;
            return false;
        }
        return true;
    }

    /**
     * Looks up a resource by name in the app's package; 0 means not found.
     */
    private int getResId(String pResName, String pResType) {
        return mActivity.getResources().getIdentifier(pResName, pResType, mActivity.getPackageName());
    }

    /**
     * off is a character offset within the shown page; with mShowedFirstCharPos 1200 and off 35
     * the tap maps to 1235 in the full text.
     */
    public void handleLinkClick(int off) {
        if (mUrlSpans == null || mUrlSpans.length <= 0) {
            return;
        }

        int wholeOff = mShowedFirstCharPos + off;
        UniSdkUtils.i(TAG, "wholeOff  = " + wholeOff);
        if (wholeOff >= mContentTextLength) {
            return;
        }

        URLSpan clickSpan = null;
        // The first span whose range contains the offset wins; spans are looked up in
        // mContentText, so they are expected to belong to that text.
        for (URLSpan span : mUrlSpans) {
            int spanStart = mContentText.getSpanStart(span);
            int spanEnd = mContentText.getSpanEnd(span);
            UniSdkUtils.i(TAG, "spanStart  = " + spanStart);
            UniSdkUtils.i(TAG, "spanEnd  = " + spanEnd);

            // The end is inclusive, so a tap on the character just after a link still counts as a
            // tap on it.
            if (wholeOff >= spanStart && wholeOff <= spanEnd) {
                clickSpan = span;
                break;
            }
        }

        if (clickSpan == null) {
            return;
        }

        String url = clickSpan.getURL();
        UniSdkUtils.i(TAG, "url ："+url);
        if(!TextUtils.isEmpty(url)){
            url = url.trim();
        }

        // For type 3, links that the manager recognises open another protocol dialog instead of a
        // browser.
        if(3 == mProtocolManager.getProtocolType()){
            if(mProtocolManager.isClickProtocolLink(url)){
                dismiss();
                mProtocolManager.showSubProtocolDialog(url);
                return;
            }
        }
        try {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The browser application id extra lets the browser reuse one window for links opened
            // by this app.
            it.putExtra("com.android.browser.application_id", mActivity.getPackageName());
            // Launches only when some activity can handle the intent; any failure while parsing or
            // launching is ignored.
            if (it.resolveActivity(mActivity.getPackageManager()) != null) {
                mActivity.startActivity(it);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops the content, spans and page cache so a later show returns early until new text is set.
     */
    private void clear() {
        mContentTextView = null;
        mContentText = null;
        mUrlSpans = null;
        if (mPageList != null && !mPageList.isEmpty()) {
            mPageList.clear();
            mPageList = null;
        }
        mBotttomBtnCount = 0;
    }

    /**
     * Every button and back-key path goes through here, so the content is cleared whenever the
     * user acts.
     */
    private void dismiss() {
        mDialog.dismiss();
        clear();
    }

    /**
     * Returns null instead of throwing for out-of-range or reversed offsets; callers treat null as
     * no text.
     */
    private CharSequence safeSubSequence(Spanned content, int start, int end) {
        CharSequence result = null;
        try {
            result = content.subSequence(start, end);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Rebuilds the views with the stored button count and shows again, so pages are re-cut for the
     * new size; show returns early if dismiss() already cleared the text.
     */
    public void onConfigurationChanged() {
        //==配置改变，重新初始化==
        UniSdkUtils.i(TAG, "OnConfigurationChanged");
        if(mDialog != null){
            // Calls the Dialog directly rather than dismiss(), so the text and spans survive; the
            // dismiss listener still sets the property to 0, and show sets it back to 1.
            mDialog.dismiss();
            initDialog(mBotttomBtnCount);
            show();
        }
    }
}
