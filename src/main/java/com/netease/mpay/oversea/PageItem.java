/*
 * Holds one page of the SDK screen or one menu entry of the user centre. The constructor copies
 * the account id and web address out of the login data it gets, so later changes to those fields
 * of the login data do not reach the item. SdkConfig, PageNavigator and PageHelper read id,
 * previousPage and backTarget to decide which page opens and where back leads. getPageInfo builds
 * a new snapshot of the id and previous page on each call.
 */
package com.netease.mpay.oversea;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.netease.mpay.oversea.ui.TransmissionData;

/**
 * A page of the SDK's screen (by name, see PageClassResolver) or an entry of the user centre's menu that opens one.
 */
public class PageItem {

    public interface Binder {
        void onBind(View itemView);
    }

    public static class Icon {
        private final Drawable drawable;

        public Icon(Drawable drawable) {
            this.drawable = drawable;
        }

        /**
         * The view must already have layout params, because their width and height fields are
         * written in place.
         */
        public void applyTo(ImageView view, int width, int height) {
            view.setImageDrawable(drawable);
            view.getLayoutParams().width = width;
            view.getLayoutParams().height = height;
        }
    }

    /** What a redirecting entry hands to the login UI (a {@link DispatchRequest}). */
    public static class Redirect {
        public final BindInfo bindInfo;

        public Redirect(BindInfo bindInfo) {
            this.bindInfo = bindInfo;
        }
    }

    public String id;
    public String title;
    public Icon icon;
    public boolean showRedPoint;
    public boolean enabled = true;
    public boolean visible = true;
    public boolean completed;
    public View.OnClickListener clickListener;
    public Binder binder;
    public int pageType;
    public String accountId;
    /**
     * Name of the page to return to; when it is still null, SdkConfig.show fills it with the id of
     * the page being replaced.
     */
    public String previousPage;
    /**
     * When no page is kept on PageStack, SdkConfig.goBack uses this before previousPage.
     */
    public String backTarget;
    private String url;
    private boolean hidden;
    private boolean redirect;
    private boolean loggedIn;
    private Redirect redirectInfo;
    private PageStyle style = PageStyle.DEFAULT_STYLE;
    private TransmissionData.LoginData loginData;

    /**
     * The id may be null, as in create; with null login data, accountId and url stay null.
     */
    public PageItem(String id, TransmissionData.LoginData loginData) {
        this.id = id;
        this.loginData = loginData;
        if (loginData != null) {
            this.accountId = loginData.accountId;
            this.url = loginData.url;
        }
    }

    public static PageItem create(TransmissionData.LoginData loginData) {
        return new PageItem(null, loginData);
    }

    public void setStyle(PageStyle style) {
        this.style = style;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public Redirect getBindingInfo() {
        return redirectInfo;
    }

    public String getUrl() {
        return url;
    }

    public TransmissionData.LoginData getLoginData() {
        return loginData;
    }

    public PageInfo getPageInfo() {
        return new PageInfo(id, previousPage);
    }
}
