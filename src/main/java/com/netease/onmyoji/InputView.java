/*
 * Shows a dialog-based text entry box that a native layer drives. Setters store a value and, if
 * the dialog is showing, push it to the views on the UI thread; show(true) applies every stored
 * value at once. Text goes to NativeInterface.NativeOnInputFinish with code 2 on each edit, 1 on
 * confirm and 0 on cancel, and m_input_finished lets each session report only one finish.
 * updateLocation then updateBorderless place and style the box, and switch to a full-screen layout
 * with a suggestion panel while m_autoTextJsonObj is set. showAutoText and hideAutoText turn that
 * mode on and off, and updateAutoText draws results from a broadcast or receiveAutoText.
 */
package com.netease.onmyoji;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.neox.NativeInterface;
import com.netease.ntunisdk.base.SdkMgr;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Dialog and its inflated views for the object's lifetime; the same views are reused for
 * every show/hide cycle.
 */
public class InputView {
    private Activity m_activity = null;
    private ViewGroup m_view = null;
    private EditText m_editText = null;
    private Button m_okBtn = null;
    private Button m_cancelBtn = null;
    private View.OnClickListener m_okBtnListener = null;
    private View.OnClickListener m_cancelBtnListener = null;
    private Dialog m_dialog = null;
    private String m_text = null;
    private String m_hint = null;
    /**
     * Applied to the EditText only inside show() or setType's posted runnable, so changing it
     * while hidden takes effect at the next show.
     */
    private int m_type = InputType.TYPE_CLASS_TEXT;
    /**
     * True between sessions; show(true) clears it and inputFinish sets it, which turns the
     * repeated inputFinish calls from cancel, back key and outside touch into no-ops after the
     * first.
     */
    private boolean m_input_finished = true;
    /**
     * Null means no explicit box: updateLocation then uses a full-width bar at the top-left. The
     * autotext borderless layout reads it unguarded, so that path expects a non-zero-sized
     * setLocation first.
     */
    private Rect m_location = null;
    private boolean m_borderless = false;
    /**
     * Fixed once in the constructor from the screen shape, and later picks which RelativeLayout
     * rules updateBorderless adds to the buttons and edit box.
     */
    private boolean m_isVertical = false;
    /**
     * Kept so the bordered style can restore the layout's own background after the borderless
     * style replaced it with a transparent color.
     */
    private Drawable m_oldEditTextBg = null;
    private int m_fontColor = 0;
    private float m_fontSize = 0;
    private int m_paddingLeft = 0;
    private int m_paddingRight = 0;
    private int m_paddingTop = 0;
    private int m_paddingBottom = 0;
    private int m_defaultFontColor = 0;
    private float m_defaultFontSize = 0;
    private JSONObject m_autoTextJsonObj = null;
    private int m_keyboardHeight = 0;
    /**
     * Used twice: as the IME action ORed into setImeOptions and as the actionId the editor
     * listener treats as confirm, so the keyboard's action key and the confirm check always agree.
     */
    private int m_returnType = 0;
    private boolean m_hideInputView = false;
    private JSONObject m_autoTextResultJsonObj = null;
    private BroadcastReceiver m_autoTextReceiver = null;
    private RelativeLayout m_autoTextBg = null;
    private ScrollView m_autoTextScrollView = null;
    private LinearLayout m_autoTextLinearLayout = null;
    private List<String> m_autoTextResultList = null;
    /**
     * Row-height multiplier for suggestion items, recomputed in updateBorderless as listHeight /
     * 466 and clamped to at least 0.7.
     */
    private float m_autoTextScale = 1.0F;
    /**
     * Pixel width taken off the suggestion list and added to its x offset, set by showAutoText's
     * width argument.
     */
    private int m_autoTextBias = 0;

    public InputView(Activity activity) {
        m_activity = activity;

        LayoutInflater inflater = LayoutInflater.from(activity);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Orientation is sampled once here; rotating later keeps the layout chosen now.
        if (dm.widthPixels > dm.heightPixels)
        {
            m_view = (ViewGroup) inflater.inflate(R.layout.inputview, null);
            m_isVertical = false;
        }
        else
        {
            m_view = (ViewGroup) inflater.inflate(R.layout.inputview2, null);
            m_isVertical = true;
        }

        // Re-applying the same flags after any system UI change, three seconds later via
        // delayedHide, restores them whenever the system bars reappear.
        m_view.setSystemUiVisibility(KITKAT_UI_OPTION);
        m_view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
        });

        m_editText = (EditText) m_view.findViewById(R.id.edit_text);
        // Original paddings are captured before any styling so the bordered style can put them
        // back after the borderless style zeroes them.
        m_paddingLeft = m_editText.getPaddingLeft();
        m_paddingRight = m_editText.getPaddingRight();
        m_paddingTop = m_editText.getPaddingTop();
        m_paddingBottom = m_editText.getPaddingBottom();
        final InputView pTInputView = this;
        m_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the action matching m_returnType confirms; any other action returns false
                // so the EditText's default handling still runs.
                if (actionId == m_returnType) {
                    pTInputView.inputFinish(1);
                    return true;
                }
                return false;
            }
        });
        m_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 修改輸入後的文本
                NativeInterface.NativeOnInputFinish(s.toString(), 2);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field also empties the suggestion list. The null check covers the
                // time before showAutoText has created the list.
                if (s.toString().isEmpty() && m_autoTextResultList != null) {
                    m_autoTextResultList.clear();
                    updateAutoText();
                }
            }
        });
        m_oldEditTextBg = m_editText.getBackground();
        // Defaults are read back from the inflated EditText so
        // getDefaultFontColor/getDefaultFontSize report the layout's own values. getTextSize is in
        // pixels, which matches updateFont's COMPLEX_UNIT_PX.
        m_fontColor = m_defaultFontColor = m_editText.getCurrentTextColor();
        m_fontSize = m_defaultFontSize = m_editText.getTextSize();

        m_okBtn = (Button) m_view.findViewById(R.id.ok_button);
        m_okBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pTInputView.inputFinish(1);
            }
        };
        m_okBtn.setOnClickListener(m_okBtnListener);

        m_cancelBtn = (Button) m_view.findViewById(R.id.cancel_button);
        m_cancelBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pTInputView.inputFinish(0);
            }
        };
        m_cancelBtn.setOnClickListener(m_cancelBtnListener);

        m_dialog = new Dialog(m_activity);
        m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Fires when inputFinish calls m_dialog.cancel() and on outside touch. In the first case
        // the inner inputFinish(0) is a no-op because m_input_finished is already true.
        m_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pTInputView.inputFinish(0);

                // The keyboard is hidden from a Timer thread 10 ms later, against the activity's
                // decor view rather than the dialog's, so it is dismissed after the dialog has
                // gone.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        View view = m_activity.getWindow().peekDecorView();
                        InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }, 10);
            }
        });

        m_dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // From API level 36 only an implicit show request is made; older levels also
                // toggle with SHOW_FORCED so the keyboard opens even when the implicit request is
                // ignored.
                if(Build.VERSION.SDK_INT >= 36 /* BAKLAVA */){
                    imm.showSoftInput(m_editText, InputMethodManager.SHOW_IMPLICIT);
                }
                else{
                    imm.showSoftInput(m_editText, 0);
                    imm.toggleSoftInputFromWindow(m_view.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });

        m_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes BACK so the dialog's own cancel does not also run. BACK
                // delivers both down and up events, and the second inputFinish(0) is a no-op.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    pTInputView.inputFinish(0);
                    return true;
                }
                return false;
            }
        });

        m_dialog.setContentView(m_view);
        // A fully transparent background leaves only the inflated layout visible, and outside
        // touches then cancel through the cancel listener.
        m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        m_dialog.setCanceledOnTouchOutside(true);

    }

    /**
     * Sets button labels directly without runOnUiThread, so callers must already be on the UI
     * thread.
     */
    public void setButtonTitles(String okTitle, String cancelTitle) {
        m_okBtn.setText(okTitle);
        m_cancelBtn.setText(cancelTitle);
    }

    /**
     * Input categories accepted by setFilterPattern; TYPE_NONE and any unknown value fall to the
     * default case and clear the filter.
     */
    static final int TYPE_NORMAL = 0;
    static final int TYPE_NUMBER = 1;
    static final int TYPE_ALPHABET = 2;
    static final int TYPE_ALPHANUMERIC = 3;
    static final int TYPE_EMAILADDRESS = 4;
    static final int TYPE_NONE = 5;

    /**
     * Empty means no InputFilter is installed; read only in show(), so a pattern set while visible
     * waits for the next show.
     */
    private String m_filter_pattern = "";

    public int getDefaultFontColor() {
        return m_defaultFontColor;
    }

    public float getDefaultFontSize() {
        return m_defaultFontSize;
    }

    //* ============================= hide input ================================== *//
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private static final int KITKAT_UI_OPTION = 3846;
    private static final int OTHER_UI_OPTION = 1285;
    final Handler mHideHandler = new Handler();
    /**
     * Bound to the thread that constructed this object, which must have a Looper; in practice the
     * constructor runs on the UI thread because it inflates views.
     */
    final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (m_view != null) {
                m_view.setSystemUiVisibility(KITKAT_UI_OPTION);
            }
        }
    };

    /**
     * Removing the pending runnable first makes repeated calls restart the three-second timer
     * instead of stacking several re-applications.
     */
    public void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    /**
     * Each pattern is a character class followed by .*, matched against each inserted chunk.
     * Typing "a" under TYPE_NUMBER fails "[0-9].*", so the filter returns "" and the character is
     * dropped.
     */
    public void setFilterPattern(int type) {
        switch (type)
        {
            case TYPE_NORMAL:
                m_filter_pattern = "";
                break;
            case TYPE_EMAILADDRESS:
                m_filter_pattern = "[a-zA-Z0-9._\\-@].*";
                break;
            case TYPE_ALPHANUMERIC:
                m_filter_pattern = "[0-9a-zA-Z].*";
                break;
            case TYPE_ALPHABET:
                m_filter_pattern = "[a-zA-Z].*";
                break;
            case TYPE_NUMBER:
                m_filter_pattern = "[0-9].*";
                break;
            default:
                m_filter_pattern = "";
                break;
        }
    }
    //* =========================================== *//

    public void setType(int type) {
        m_type = type;
        if (isVisible()) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_editText.setInputType(m_type);
                }
            });
        }
    }

    public int getType() {
        return m_type;
    }

    public void setHint(String hint) {
        m_hint = hint;
        if (isVisible()) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_editText.setHint(m_hint);
                }
            });
        }
    }

    public String getHint() {
        return m_hint;
    }

    /**
     * m_text is the preset value for the next show, not the user's current input; inputFinish
     * reads the EditText directly instead.
     */
    public void setText(String text) {
        m_text = text;
        if (isVisible()) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_editText.setText(m_text);

                    // Moving the selection to the end leaves the cursor after the preset text, so
                    // typing appends rather than inserts at the start.
                    Editable etext = m_editText.getText();
                    if (null != etext) {
                        m_editText.setSelection(etext.length());
                    }
                }
            });
        }
    }

    /**
     * Returns only the last value given to setText, never what the user has typed.
     */
    public String getText() {
        return m_text;
    }

    public void setReturnType(int type) {
        m_returnType = type;
        if (isVisible()) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: setReturnType(EditorInfo.IME_ACTION_DONE) gives the keyboard a Done
                    // key, and pressing it sends actionId 6, which the editor listener matches and
                    // confirms with code 1. IME_FLAG_NO_EXTRACT_UI stops a full-screen extract
                    // editor in landscape.
                    m_editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | m_returnType);
                }
            });
        }
    }

    /**
     * Read only in show(), where it sets the EditText alpha to 0 or 1; the field stays focusable
     * and editable while invisible.
     */
    public void setHideInputView(boolean hide) {
        m_hideInputView = hide;
    }

    /**
     * The early return compares against isShowing on the caller's thread, so show(true) on an open
     * dialog neither resets m_input_finished nor re-applies values.
     */
    public void show(boolean show) {
        if (show == m_dialog.isShowing()) {
            return;
        }

        if (show) {
            // Reset before posting, so a confirm or cancel that arrives after this point is
            // reported even if the UI runnable has not run yet.
            m_input_finished = false;

            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Window window = m_dialog.getWindow();
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                    m_dialog.getWindow().getDecorView().setSystemUiVisibility(KITKAT_UI_OPTION);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                        setDisplayCutoutModeShortEdges();
                    }

                    m_editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | m_returnType);
                    m_editText.setInputType(m_type);
                    // updateLocation and updateBorderless come after show() and in this order.
                    // With no location, updateLocation replaces the window flags with
                    // FLAG_FULLSCREEN alone, and updateBorderless then adds or clears
                    // FLAG_DIM_BEHIND on top of that.
                    m_dialog.show();
                    updateLocation();
                    updateBorderless();
                    updateFont();
                    if (m_text != null && m_text.length() > 0) {
                        m_editText.setText(m_text);
                        Editable etext = m_editText.getText();
                        if (null != etext) {
                            m_editText.setSelection(etext.length());
                        }
                    } else {
                        // Explicitly clearing when there is no preset keeps the previous session's
                        // typed text from reappearing.
                        m_editText.setText("");
                    }

                    if (m_hint != null && m_hint.length() > 0) {
                        m_editText.setHint(m_hint);
                    } else {
                        m_editText.setHint("");
                    }

                    m_editText.setFocusable(true);
                    m_editText.setEnabled(true);
                    m_editText.requestFocus();
                    View view = window.getDecorView();
                    view = view.getRootView();
                    // Requesting layout only when not already in a layout pass applies the new
                    // window size and margins without a nested layout request.
                    if (!view.isInLayout())
                        view.requestLayout();
                    if (m_filter_pattern.length() != 0) {
                        InputFilter filter = new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                if (source.equals("") || source.toString().matches(m_filter_pattern)){
                                    return source;
                                }
                                return "";
                            }
                        };
                        // A fresh InputFilter array replaces any earlier one, and the empty array
                        // in the else branch removes a filter left from a previous show.
                        m_editText.setFilters(new InputFilter[]{filter});
                    }else
                    {
                        m_editText.setFilters(new InputFilter[]{});
                    }

                    if (m_hideInputView) {
                        m_editText.setAlpha(0);
                    }else
                    {
                        m_editText.setAlpha(1);
                    }
                }
            });
        } else {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    inputFinish(0);
                }
            });
        }
    }

    /**
     * Sets layoutInDisplayCutoutMode by public-field reflection so the dialog may extend into a
     * display cutout. Any failure, such as the field being absent, is printed and the window
     * attributes are left unchanged.
     */
    private void setDisplayCutoutModeShortEdges() {
        try {
            WindowManager.LayoutParams lp = m_dialog.getWindow().getAttributes();
            Class<?> layoutParamsClass = lp.getClass();
            Field layoutInDisplayCutoutMode = layoutParamsClass.getField("layoutInDisplayCutoutMode");
            layoutInDisplayCutoutMode.setInt(lp, 1); // 1 代表 LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            m_dialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls isShowing on whatever thread calls it; every setter uses it to decide whether to post
     * a UI update now or wait for show().
     */
    public boolean isVisible() {
        return m_dialog.isShowing();
    }

    /**
     * Reads the text before cancelling so the final string is captured even though the cancel
     * listener runs during cancel(). Callers pass 1 for the OK button or IME action and 0 for the
     * cancel button, BACK, outside touch or show(false).
     */
    public void inputFinish(int input_type) {
        if (!m_input_finished) {
            m_input_finished = true;

            String str = m_editText.getText().toString();

            m_dialog.cancel();

            NativeInterface.NativeOnInputFinish(str, input_type);
        }
    }

    /**
     * Zero width or height clears the location. Example: setLocation(100, 50, 400, 60) stores
     * Rect(100, 50, 500, 110), and getLocation returns {100, 50, 400, 60}.
     */
    public void setLocation(int x, int y, int width, int height) {
        if (width == 0 || height == 0) {
            m_location = null;
        } else {
            m_location = new Rect(x, y, x + width, y + height);
        }

        if (isVisible()) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateLocation();
                    updateBorderless();
                }
            });
        }
    }

    /**
     * Moves the cursor to the end, refocuses and reopens the keyboard on the UI thread, using the
     * same API-level split as the dialog's show listener.
     */
    public void update_focus() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //当edittext现有东西时就将光标置于最后
                Editable etext = m_editText.getText();
                if (null != etext) {
                    m_editText.setSelection(etext.length());
                    m_editText.requestFocus();
                } else {
                    m_editText.setSelection(1);
                    m_editText.requestFocus();
                }
                //输入法处理
                InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(Build.VERSION.SDK_INT >= 36 /* BAKLAVA */){
                    imm.showSoftInput(m_editText, InputMethodManager.SHOW_IMPLICIT);
                }
                else{
                    imm.showSoftInput(m_editText, 0);
                    imm.toggleSoftInputFromWindow(m_view.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }

            }
        });

    }

    /**
     * Converts back from the stored Rect's corners to x, y, width and height; null when no box is
     * set.
     */
    public int[] getLocation() {
        if (m_location == null) {
            return null;
        } else {
            return new int[]{m_location.left, m_location.top, m_location.width(), m_location.height()};
        }
    }

    /**
     * Gravity LEFT|TOP makes params.x and params.y offsets from the screen's top-left corner.
     * There are three cases: no suggestion mode and no box gives a full-width top bar; no
     * suggestion mode with a box sizes the window to it; suggestion mode always gives a
     * full-screen window.
     */
    private void updateLocation() {
        Window window = m_dialog.getWindow();
        WindowManager.LayoutParams params   = window.getAttributes();
        params.gravity = Gravity.LEFT|Gravity.TOP;
        if (m_autoTextJsonObj == null)// 没有联想输入
        {
            if (m_location == null) {
                params.x = 0;
                params.y = 0;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Plain assignment here drops any flags set earlier, including FLAG_DIM_BEHIND,
                // until updateBorderless sets it again.
                params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            } else {
                int[] pos = new int[2];
                m_view.getLocationOnScreen(pos);
                if (pos[0] != m_location.left || pos[1] != m_location.top) {
                    params.x = m_location.left;
                    params.y = m_location.top;
                }
                params.x = m_location.left;
                params.y = m_location.top;
                params.width = m_location.width();
                params.height = m_location.height();
                params.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            }
        }
        else // 有联想输入
        {
            params.x = 0;
            params.y = 0;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // In suggestion mode the window covers the whole screen, so the box and the list are
            // positioned by margins inside the layout rather than by window coordinates.
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }

        window.setAttributes(params);
    }

    /**
     * Only records the flag; the look changes at the next show(), setLocation or
     * setInputViewKeyboardHeight, since those call updateBorderless.
     */
    public void setBorderless(boolean borderless) {
        if (m_borderless == borderless) {
            return;
        }

        m_borderless = borderless;
    }

    public boolean isBorderless() {
        return m_borderless;
    }

    /**
     * Re-applies the bordered or borderless styling in both directions, so switching back and
     * forth restores the rules, background, padding and button visibility each time. It must run
     * after updateLocation because it edits the window flags updateLocation wrote.
     */
    private void updateBorderless() {
        if (m_autoTextJsonObj == null) { // 没有联想输入
            WindowManager.LayoutParams params = m_dialog.getWindow().getAttributes();
            if (m_borderless) {
                params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

                RelativeLayout.LayoutParams editTextParams = (RelativeLayout.LayoutParams) m_editText.getLayoutParams();
                // Dropping LEFT_OF with MATCH_PARENT size lets the box fill the whole window.
                // INVISIBLE buttons still keep their layout space but can no longer be seen or
                // clicked.
                editTextParams.removeRule(RelativeLayout.LEFT_OF);
                editTextParams.leftMargin = 0;
                editTextParams.topMargin = 0;
                editTextParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                editTextParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                m_editText.setLayoutParams(editTextParams);

                m_editText.setBackgroundColor(0);
                m_editText.setPadding(0, 0, 0, 0);
                m_editText.setIncludeFontPadding(false);

                m_okBtn.setVisibility(View.INVISIBLE);
                m_cancelBtn.setVisibility(View.INVISIBLE);

                RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) m_cancelBtn.getLayoutParams();
                // Removing BELOW matters for the portrait layout, where the bordered style stacks
                // the cancel button under the edit box.
                cancelParams.removeRule(RelativeLayout.BELOW);
                m_cancelBtn.setLayoutParams(cancelParams);

            } else {
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

                RelativeLayout.LayoutParams editTextParams = (RelativeLayout.LayoutParams) m_editText.getLayoutParams();
                // Only the landscape layout places the box left of the OK button; portrait instead
                // puts the cancel button below the box.
                if (!m_isVertical) {
                    editTextParams.addRule(RelativeLayout.LEFT_OF, R.id.ok_button);
                }
                editTextParams.leftMargin = 0;
                editTextParams.topMargin = 0;
                editTextParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                editTextParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                m_editText.setLayoutParams(editTextParams);

                m_editText.setBackground(m_oldEditTextBg);

                m_editText.setPadding(m_paddingLeft, m_paddingTop, m_paddingRight, m_paddingBottom);
                m_editText.setIncludeFontPadding(true);

                m_okBtn.setVisibility(View.VISIBLE);
                m_cancelBtn.setVisibility(View.VISIBLE);

                if (m_isVertical) {
                    RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) m_cancelBtn.getLayoutParams();
                    cancelParams.addRule(RelativeLayout.BELOW, R.id.edit_text);
                    m_cancelBtn.setLayoutParams(cancelParams);
                }
            }
            m_dialog.getWindow().setAttributes(params);
        } else { // 有联想输入
            WindowManager wm = m_activity.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels; //屏幕宽
            int screenHeight = dm.heightPixels; //屏幕高

            View layout = m_activity.getWindow().getDecorView().getRootView();
            // Sizes come from the activity's root view rather than DisplayMetrics, so the list is
            // laid out within the area the activity's content actually occupies.
            int unityScreenHeight = layout.getRootView().getHeight();
            int unityScreenWidth = layout.getRootView().getWidth();
            WindowManager.LayoutParams params = m_dialog.getWindow().getAttributes();
            if (m_borderless) {
                params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

                RelativeLayout.LayoutParams editTextParams = (RelativeLayout.LayoutParams) m_editText.getLayoutParams();
                editTextParams.removeRule(RelativeLayout.LEFT_OF);
                editTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                editTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // Because the window is full screen here, the box is placed by margins equal to
                // m_location; ALIGN_PARENT_LEFT/TOP make those margins count from the layout's
                // top-left.
                editTextParams.leftMargin = m_location.left;
                editTextParams.topMargin = m_location.top;
                editTextParams.width = m_location.width();
                editTextParams.height = m_location.height();
                m_editText.setLayoutParams(editTextParams);

                m_editText.setBackgroundColor(0);
                m_editText.setPadding(0, 0, 0, 0);
                m_editText.setIncludeFontPadding(false);

                m_okBtn.setVisibility(View.INVISIBLE);
                m_cancelBtn.setVisibility(View.INVISIBLE);

                RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) m_cancelBtn.getLayoutParams();
                cancelParams.removeRule(RelativeLayout.BELOW);
                m_cancelBtn.setLayoutParams(cancelParams);

                // cal联想列表的位置大小
                int listWidth, listHeight, offsetX, offsetY;

                int tempListHeight = 466;

                // 输入框左侧到unity屏幕左侧的距离
                int leftDistance = m_location.left;

                // 输入框右侧到unity屏幕右侧的距离
                int rightDistance = unityScreenWidth - (leftDistance + m_location.width());

                int halfUnityScreenWidth = unityScreenWidth / 2;

                // Example with root height 1080: keyboard 400 leaves 1080-400-466=214, so
                // listHeight=466, scale 1.0 and offsetY 214. Keyboard 700 gives listHeight 380,
                // scale about 0.815 and offsetY 0. Keyboard 800 gives 280 and a raw scale of 0.60,
                // which is clamped to 0.7.
                if (unityScreenHeight - m_keyboardHeight - tempListHeight < 0) {
                    listHeight = unityScreenHeight - m_keyboardHeight;
                } else {
                    listHeight = tempListHeight;
                }

                m_autoTextScale = (float) ((double)listHeight / (double)tempListHeight);
                m_autoTextScale = Math.max(0.7F, m_autoTextScale);

                offsetY = unityScreenHeight - m_keyboardHeight - listHeight;

                // The list goes on the wider side of the box. Example with root width 1920: a box
                // at left 300, width 1000 leaves 620 on the right, not over 960, so listWidth=615
                // and offsetX=1305, 5 px beyond the box's right edge. A box at left 100, width 600
                // gets the right half: width 960 at x=960.
                if (leftDistance <= rightDistance)
                {
                    // 屏幕左侧 < 屏幕右侧
                    if (rightDistance > halfUnityScreenWidth) {
                        listWidth = halfUnityScreenWidth;
                        offsetX = unityScreenWidth - halfUnityScreenWidth;
                    } else {
                        // 联想列表靠右
                        listWidth = rightDistance - 5;
                        offsetX = unityScreenWidth - rightDistance + 5;
                    }
                } else {
                    // 屏幕左侧 > 屏幕右侧
                    if (leftDistance > halfUnityScreenWidth) {
                        listWidth = halfUnityScreenWidth;
                    } else {
                        // 联想列表靠左
                        listWidth = leftDistance - 5;
                    }
                    // On the left side the list always starts at x=0, taking half the width or the
                    // space up to 5 px before the box.
                    offsetX = 0;
                }

                // Example: bias 40 on the 960-wide right-half case gives width 920 starting at
                // x=1000, so the list's right edge stays at 1920.
                listWidth -= m_autoTextBias;
                offsetX += m_autoTextBias;

                try {
                    // The same registration object from showAutoText is reused, keeping methodId
                    // "registerAutoText", so every re-layout re-sends the full setup with the new
                    // geometry. The JSON receives the root height under offsetY, while the
                    // computed offsetY positions the drawn panel below.
                    m_autoTextJsonObj.put("listWidth", listWidth);
                    m_autoTextJsonObj.put("listHeight", listHeight);
                    m_autoTextJsonObj.put("mode", -1);
                    m_autoTextJsonObj.put("offsetX", offsetX);
                    m_autoTextJsonObj.put("offsetY", unityScreenHeight);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SdkMgr.getInst().ntExtendFunc(m_autoTextJsonObj.toString(), m_activity, m_editText);

                if (m_autoTextBg != null) {
                    RelativeLayout.LayoutParams autoTextBgParams = (RelativeLayout.LayoutParams) m_autoTextBg.getLayoutParams();
                    autoTextBgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    autoTextBgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    autoTextBgParams.width = listWidth;
                    autoTextBgParams.height = listHeight;
                    autoTextBgParams.leftMargin = offsetX;
                    autoTextBgParams.topMargin = offsetY;
                    m_autoTextBg.setLayoutParams(autoTextBgParams);
                }

                updateFont();

            } else {
                // The bordered style in suggestion mode also removes the alignment rules the
                // borderless branch added, so the box returns to its normal place in the layout.
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

                RelativeLayout.LayoutParams editTextParams = (RelativeLayout.LayoutParams) m_editText.getLayoutParams();
                editTextParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                editTextParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                if (!m_isVertical) {
                    editTextParams.addRule(RelativeLayout.LEFT_OF, R.id.ok_button);
                }
                editTextParams.leftMargin = 0;
                editTextParams.topMargin = 0;
                editTextParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                editTextParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                m_editText.setLayoutParams(editTextParams);

                m_editText.setBackground(m_oldEditTextBg);
                m_editText.setPadding(m_paddingLeft, m_paddingTop, m_paddingRight, m_paddingBottom);
                m_editText.setIncludeFontPadding(true);

                m_okBtn.setVisibility(View.VISIBLE);
                m_cancelBtn.setVisibility(View.VISIBLE);

                if (m_isVertical) {
                    RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) m_cancelBtn.getLayoutParams();
                    cancelParams.addRule(RelativeLayout.BELOW, R.id.edit_text);
                    m_cancelBtn.setLayoutParams(cancelParams);
                }

                // cal联想列表的位置大小
                int listWidth, listHeight, offsetX, offsetY;

                int tempListHeight = 466;

                int halfUnityScreenWidth = unityScreenWidth / 2;

                if (unityScreenHeight - m_keyboardHeight - tempListHeight < 0) {
                    listHeight = unityScreenHeight - m_keyboardHeight;
                } else {
                    listHeight = tempListHeight;
                }

                m_autoTextScale = (float) ((double) listHeight / (double) tempListHeight);
                m_autoTextScale = Math.max(0.7F, m_autoTextScale);

                offsetY = unityScreenHeight - m_keyboardHeight - listHeight;
                // With the bordered style the list always takes the right half of the screen,
                // narrowed on the left by the bias. Example: root width 1920 and bias 40 give
                // offsetX 960 and width 920.
                offsetX = unityScreenWidth - halfUnityScreenWidth;
                listWidth = halfUnityScreenWidth - m_autoTextBias;

                try {
                    m_autoTextJsonObj.put("listWidth", listWidth);
                    m_autoTextJsonObj.put("listHeight", listHeight);
                    m_autoTextJsonObj.put("mode", -1);
                    m_autoTextJsonObj.put("offsetX", offsetX);
                    m_autoTextJsonObj.put("offsetY", unityScreenHeight);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SdkMgr.getInst().ntExtendFunc(m_autoTextJsonObj.toString(), m_activity, m_editText);

                if (m_autoTextBg != null) {
                    RelativeLayout.LayoutParams autoTextBgParams = (RelativeLayout.LayoutParams) m_autoTextBg.getLayoutParams();
                    autoTextBgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    autoTextBgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    autoTextBgParams.width = listWidth;
                    autoTextBgParams.height = listHeight;
                    autoTextBgParams.leftMargin = offsetX;
                    autoTextBgParams.topMargin = offsetY;
                    m_autoTextBg.setLayoutParams(autoTextBgParams);
                }

                updateFont();
            }

            m_dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Size is in pixels, because updateFont applies it with COMPLEX_UNIT_PX.
     */
    public void setFontSize(float fontSize) {
        m_fontSize = fontSize;

        if (isVisible()) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFont();
                }
            });
        }
    }

    public float getFontSize() {
        return m_fontSize;
    }

    public void setFontColor(int color) {
        m_fontColor = color;

        if (isVisible()) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFont();
                }
            });
        }
    }

    public int getFontColor() {
        return m_fontColor;
    }

    /**
     * Called again after each suggestion re-layout as well as from the setters, so the stored size
     * and color are re-applied whenever the styling changes.
     */
    private void updateFont() {
        m_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_fontSize);//设置文本字号

        m_editText.setTextColor(m_fontColor);
    }

    /**
     * The bias is stored before the null guard, so it is kept even when setup is skipped. Setting
     * m_autoTextJsonObj is what switches updateLocation and updateBorderless into suggestion
     * layout at their next call; this method lays nothing out by itself.
     */
    public void showAutoText(String uid, String name, String grade, String hostId, String channel, int width) {
        m_autoTextBias = width;
        if (m_activity == null || m_editText == null) {
            return;
        }

        if (m_autoTextJsonObj == null) {
            m_autoTextJsonObj = new JSONObject();
        }

        try {
            m_autoTextJsonObj.put("methodId", "registerAutoText");
            m_autoTextJsonObj.put("itemPadding", 5);
            m_autoTextJsonObj.put("resultViewPaddingLeft", 5);
            m_autoTextJsonObj.put("resultViewPaddingTop", 0);
            m_autoTextJsonObj.put("resultViewPaddingRight", 0);
            m_autoTextJsonObj.put("resultViewPaddingBottom", 0);
            // Colors are put as int values; only the first carries an alpha byte in the literal.
            m_autoTextJsonObj.put("itemTextColor", 0xFF272420); // ARGB
            m_autoTextJsonObj.put("itemTextSize", 17);
            m_autoTextJsonObj.put("dividerColor", 0xAFAFB0);
            m_autoTextJsonObj.put("dividerHeight", 0);
            m_autoTextJsonObj.put("listBackgroundColor", 0xFFFFFF);
            m_autoTextJsonObj.put("applyToEditText", "true"); //需要转换成String
            m_autoTextJsonObj.put("token", "YOUR_AUTO_TEXT_TOKEN");
            m_autoTextJsonObj.put("orderId", "YOUR_AUTO_TEXT_ORDER_ID");
            m_autoTextJsonObj.put("channel", channel);

        } catch (JSONException e) {
            e.printStackTrace();

        }
        Log.d("test", "showAutoText");
        SdkMgr.getInst().setPropStr("AUTO_TEXT_TOKEN", "YOUR_AUTO_TEXT_TOKEN");
        SdkMgr.getInst().setPropStr("AUTO_TEXT_ORDER_ID", "YOUR_AUTO_TEXT_ORDER_ID");
        SdkMgr.getInst().setPropStr("AUTO_TEXT_CHANNEL", channel);
        SdkMgr.getInst().setPropStr("USERINFO_UID", uid);
        SdkMgr.getInst().setPropStr("USERINFO_NAME", name);
        SdkMgr.getInst().setPropStr("USERINFO_GRADE", grade);
        SdkMgr.getInst().setPropStr("USERINFO_HOSTID", hostId);

        // In suggestion mode the window is full screen, so a tap on the layout background cancels
        // with code 0 and hides the keyboard 10 ms later, in the same way as the dialog's cancel
        // path.
        m_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputFinish(0);

                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        View view = m_activity.getWindow().peekDecorView();
                        InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }, 10);
            }
        });

        // Registered once per suggestion session; hideAutoText unregisters it and nulls the field
        // so the next showAutoText registers a new one.
        if (m_autoTextReceiver == null) {
            m_autoTextReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        if (intent.getAction().equals("uni_auto_text_result")) {
                            String result = intent.getStringExtra("result");

                            m_autoTextResultJsonObj = new JSONObject(result);
                            m_autoTextResultJsonObj.optString("methodId");
                            JSONArray array = m_autoTextResultJsonObj.optJSONArray("res");

                            if (null != array) {
                                m_autoTextResultList.clear();
                                // Results are kept only while the field has text, so a reply that
                                // arrives after the user cleared the box leaves the list empty. A
                                // JSONException from a bad payload leaves the list as it was.
                                if (!m_editText.getText().toString().isEmpty())
                                {
                                    for (int i = 0; i < array.length(); ++i) {
                                        m_autoTextResultList.add(array.getString(i));
                                    }
                                }
                                updateAutoText();
                            }

                        }

                    } catch (JSONException e) {

                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction("uni_auto_text_result");
            // From Android 13 a runtime receiver must declare whether it is exported;
            // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                m_activity.registerReceiver(m_autoTextReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                m_activity.registerReceiver(m_autoTextReceiver, filter);
            }
        }

        // The panel, scroll view and item column are built once and kept after hideAutoText, which
        // only hides the panel; later sessions reuse them.
        if (m_autoTextBg == null) {
            m_autoTextBg = new RelativeLayout(m_activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
            m_autoTextBg.setLayoutParams(params);
            m_autoTextBg.setGravity(Gravity.CENTER);// 设置Layout中的内容居中
            m_autoTextBg.setBackgroundResource(R.drawable.bg_lianxiangshuru);

            m_view.addView(m_autoTextBg);
        }

        if (null == m_autoTextScrollView) {
            m_autoTextScrollView = new ScrollView(m_activity);
            m_autoTextBg.addView(m_autoTextScrollView);

            RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            scrollViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The 10 px inset on the left, top and right keeps rows inside the panel's background
            // drawable; the bottom has no margin.
            scrollViewParams.setMargins(10, 10, 10, 0);
            m_autoTextScrollView.setLayoutParams(scrollViewParams);

            m_autoTextLinearLayout = new LinearLayout(m_activity);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            m_autoTextLinearLayout.setLayoutParams(linearParams);
            m_autoTextScrollView.addView(m_autoTextLinearLayout);

            m_autoTextLinearLayout.setOrientation(LinearLayout.VERTICAL);
        }

        if (m_autoTextResultList == null) {
            m_autoTextResultList = new ArrayList<>();
        }

        // Clearing then redrawing starts each session with the panel GONE until results arrive.
        m_autoTextResultList.clear();

        updateAutoText();
    }


    /**
     * Rebuilds all rows from m_autoTextResultList on each call and sets the panel VISIBLE only
     * when there is at least one item. It scrolls to the top first so a new result set is not
     * shown partly scrolled.
     */
    public void updateAutoText() {
        if (m_autoTextBg == null) {
            return;
        }

        m_autoTextScrollView.fullScroll(ScrollView.FOCUS_UP);

        m_autoTextLinearLayout.removeAllViews();

        float scale = m_activity.getResources().getDisplayMetrics().density;

        for (String item : m_autoTextResultList) {
            RelativeLayout outerLayout = new RelativeLayout(m_activity);
            // Row height scales with m_autoTextScale. Example: scale 0.815 gives an 85*0.815=69 px
            // row with a 57 px inner background; at the 0.7 minimum the values are 59 and 49.
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(85F * m_autoTextScale));
            outerLayout.setLayoutParams(parms);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(70F * m_autoTextScale));
            RelativeLayout innerLayout = new RelativeLayout(m_activity);
            innerLayout.setBackgroundResource(R.drawable.bg_lianxiangshuru_cell);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            innerLayout.setLayoutParams(layoutParams);
            outerLayout.addView(innerLayout);
            TextView textView = new TextView(m_activity);
            outerLayout.addView(textView);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            textParams.setMargins(30, 0, 20, 0);
            textView.setLayoutParams(textParams);
            textView.setTextColor(0xFFE3DED2);
            textView.setLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setText(item);
            // The tag carries the item string so the shared click logic can read which suggestion
            // was tapped from the clicked view.
            outerLayout.setTag(item);
            m_autoTextLinearLayout.addView(outerLayout);

            outerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = (String) v.getTag();
                    // setText here also fires the TextWatcher, so the native side receives the
                    // chosen text with code 2 from that and again from the explicit call below.
                    m_editText.setText(text);
                    m_editText.setSelection(text.length());

                    //发送用户选中回馈数据
                    if (null != m_autoTextResultJsonObj) {

                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("methodId", "sendSelectionLog");
                            // Copies res, es_content and tag from the last result payload so the
                            // selection log refers to the set the user picked from.
                            obj.put("res", m_autoTextResultJsonObj.optJSONArray("res"));
                            obj.put("es_content", m_autoTextResultJsonObj.optString("es_content"));
                            obj.put("tag", m_autoTextResultJsonObj.optInt("tag"));
                            obj.put("selection", text);
                            Log.d("auto_text", "selection = " + obj.toString());
                            SdkMgr.getInst().ntExtendFunc(obj.toString(), m_activity, m_editText);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    NativeInterface.NativeOnInputFinish(text, 2);
                    // Clearing and redrawing after a pick hides the panel until the next result
                    // arrives.
                    m_autoTextResultList.clear();
                    updateAutoText();
                }
            });

        }

        if (m_autoTextResultList.size() > 0) {
            m_autoTextBg.setVisibility(View.VISIBLE);
        }
        else {
            m_autoTextBg.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses showAutoText: the SDK is told to unregister, and nulling m_autoTextJsonObj returns
     * the next updateLocation/updateBorderless to plain layout. The background tap handler and
     * receiver are removed. The current layout stays as it is until one of those update methods
     * runs again.
     */
    public void hideAutoText() {
        if (m_activity == null || m_editText == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("methodId", "unregisterAutoText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("test", "hideAutoText");
        SdkMgr.getInst().ntExtendFunc(jsonObject.toString(), m_activity, m_editText);
        m_autoTextJsonObj = null;
        m_autoTextResultJsonObj = null;
        m_view.setClickable(false);
        m_view.setOnClickListener(null); // 点击界面隐藏键盘事件

        if (m_autoTextReceiver != null) {
            m_activity.unregisterReceiver(m_autoTextReceiver);
            m_autoTextReceiver = null;
        }
        if (null != m_autoTextBg) {
            m_autoTextBg.setVisibility(View.GONE);
        }
        if (null != m_autoTextResultList) {
            m_autoTextResultList.clear();
        }
        updateAutoText();
    }

    /** 联想输入结果 回调 */
    public void receiveAutoText(String str) {
        try {
            m_autoTextResultJsonObj = new JSONObject(str);
            m_autoTextResultJsonObj.optString("methodId");
            JSONArray array = m_autoTextResultJsonObj.optJSONArray("res");

            if (null != array) {
                m_autoTextResultList.clear();
                if (!m_editText.getText().toString().isEmpty())
                {
                    for (int i = 0; i < array.length(); ++i) {
                        m_autoTextResultList.add(array.getString(i));
                    }
                }

                updateAutoText();
            }

        } catch (JSONException e) {

        }
    }

    /**
     * The keyboard height only feeds the suggestion list's height and vertical offset; a re-layout
     * runs at once only while the dialog is showing.
     */
    public void setInputViewKeyboardHeight(int keyboardHeight) {
        m_keyboardHeight = keyboardHeight;

        if (isVisible()) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateLocation();
                    updateBorderless();
                }
            });
        }
    }

    /**
     * Touches the EditText directly, so it must be called on the UI thread. m_type reaches the
     * EditText at the next show. Example: multiline 3 allows up to three lines; 0 or 1 means
     * single line.
     */
    public void setInputTypeByMultiline(int multiline) {
        if (multiline > 1) {
            // 多行输入
            m_type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            // This background can be replaced by the next updateBorderless, which sets either
            // transparent or the layout's original drawable.
            m_editText.setBackgroundColor(Color.LTGRAY);
            m_editText.setSingleLine(false);
            m_editText.setMaxLines(multiline);
        }
		else {
            // 单行输入
            m_type = InputType.TYPE_CLASS_TEXT;
            m_editText.setBackgroundColor(Color.TRANSPARENT);
            m_editText.setSingleLine(true);
        }
    }

    /**
     * Applied at once but not stored, so the next updateBorderless call replaces it.
     */
    public void setBackgroundColor(int parseColor) {
        if (null != m_editText) {
            m_editText.setBackgroundColor(parseColor);
        }
    }

    /**
     * Any name containing "font/uifont2.ttf" loads that asset and every other name loads
     * "font/uifont.ttf". A null name or a missing asset throws, which the catch prints, leaving
     * the current typeface.
     */
    public void setFontName(String fontName) {
        try {
            if (fontName.contains("font/uifont2.ttf")) {
                Typeface fontFace = Typeface.createFromAsset(m_activity.getAssets(), "font/uifont2.ttf");
                m_editText.setTypeface(fontFace);
            }
            else {
                Typeface fontFace = Typeface.createFromAsset(m_activity.getAssets(), "font/uifont.ttf");
                m_editText.setTypeface(fontFace);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
