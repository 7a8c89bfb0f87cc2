package com.netease.mpay.oversea;

/** Page "lvu_age_stage" (the age stage page): the server's web page of that step, shown as any web page of the flow. */
public class AgeStagePage extends GenericPage {
}
