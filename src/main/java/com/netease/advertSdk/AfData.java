/*
 * A plain holder for one set of settings: a JSON object plus flags for the advertising id, consent
 * manager, game DMA build and Korea protocol launcher, and a minor status. Every field has a
 * getter and setter with no checks or copying, so callers fill it before passing it on.
 */
package com.netease.advertSdk;

import org.json.JSONObject;

public class AfData {

    private JSONObject jsonObj;
    private boolean disableGaid;
    /**
     * Starts at -1 rather than the int default 0, so a status that was never set can be told apart
     * from one set to 0.
     */
    private int minorStatus = -1;
    private boolean isCmp;
    private boolean isGameDma;
    private boolean isKoreaProtocolLauncher;

    public boolean isCmp() {
        return isCmp;
    }

    public void setCmp(boolean cmp) {
        isCmp = cmp;
    }

    public boolean isGameDma() {
        return isGameDma;
    }

    public void setGameDma(boolean gameDma) {
        isGameDma = gameDma;
    }

    public JSONObject getJsonObj() {
        return jsonObj;
    }

    public void setJsonObj(JSONObject jsonObj) {
        this.jsonObj = jsonObj;
    }

    public boolean isDisableGaid() {
        return disableGaid;
    }

    public void setDisableGaid(boolean disableGaid) {
        this.disableGaid = disableGaid;
    }

    public int getMinorStatus() {
        return minorStatus;
    }

    public void setMinorStatus(int minorStatus) {
        this.minorStatus = minorStatus;
    }

    public boolean isKoreaProtocolLauncher() {return isKoreaProtocolLauncher;}

    public void setKoreaProtocolLauncher(boolean koreaProtocolLauncher) {isKoreaProtocolLauncher = koreaProtocolLauncher;}
}
