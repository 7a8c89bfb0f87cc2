package com.netease.mpay.oversea;

/**
 * Where a login screen's data entered from (TransmissionData.LoginData.entry): the web content page (GenericPage).
 */
public enum LoginEntry {
    WEB_CONTENT
}
