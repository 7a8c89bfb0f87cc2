/*
 * Hook run by startHuntingCrash before earlier Java crash folders are queued for upload.
 */
package com.netease.androidcrashhandler.callback;

public interface IPrePostCallBack {
    void prePostHandle();
}
