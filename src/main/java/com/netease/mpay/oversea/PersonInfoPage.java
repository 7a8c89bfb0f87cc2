package com.netease.mpay.oversea;

/** Page "lvu_person_info" (the person info page): the server's web page of that step, shown as any web page of the flow. */
public class PersonInfoPage extends GenericPage {
}
