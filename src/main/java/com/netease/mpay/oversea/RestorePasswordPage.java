package com.netease.mpay.oversea;

/** Page "restore_set_pwd" (the restore password page): the server's web page of that step, shown as any web page of the flow. */
public class RestorePasswordPage extends GenericPage {
}
