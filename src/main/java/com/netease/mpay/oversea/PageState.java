/*
 * Holds navigation state for a page: the page and sub-page names, the page entries, a
 * DialogHandler and whether the back button is shown. Empty page or sub-page names become "home".
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import java.util.HashMap;

public class PageState extends BasePage{
    private DialogHandler handler;
    private String page;
    private String subPage;
    private HashMap<String,PageItem> entries;
    private boolean backButtonShown = true;

    public void setEntries(HashMap<String,PageItem> entries){
        this.entries = entries;
    }

    public void setPage(String page){
        this.page = page;
        if(TextUtils.isEmpty(page)){
            this.page = "home";
        }
        // Selecting "bind" hides the back button. Nothing sets it back to true, so it stays hidden
        // for the rest of this object's life.
        if(this.page.equals("bind")){
            backButtonShown = false;
        }
    }
    public String getSubPage() {
        return subPage;
    }

    public HashMap<String,PageItem> getEntries(){
        return entries;
    }

    public String getPage(){
        return this.page;
    }

    public DialogHandler getHandler(){
        return handler;
    }

    public boolean isSecurityPage(){
        // True only for the sub-pages "security_email", "setting" and "restore_account". It reads
        // subPage, so setSubPage should be called first.
        return subPage.equals("security_email") || subPage.equals("setting") || subPage.equals("restore_account");
    }

    public boolean isBackButtonShown() {
        return backButtonShown;
    }

    /**
     * Both null and "" are stored as "home".
     */
    public void setSubPage(String subPage) {
        if(TextUtils.isEmpty(subPage)) {
            this.subPage = "home";
        }else {
            this.subPage = subPage;
        }
    }

    public void setHandler(DialogHandler handler) {
        this.handler = handler;
    }
}
