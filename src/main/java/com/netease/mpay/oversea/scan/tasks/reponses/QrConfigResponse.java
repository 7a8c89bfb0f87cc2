/*
 * Holds the domain pattern string that QrConfigRequest reads from the server's config object.
 */
package com.netease.mpay.oversea.scan.tasks.reponses;

import com.netease.mpay.oversea.scan.server.modules.response.Response;

import java.io.Serializable;

public class QrConfigResponse extends Response implements Serializable {
    public String regex = null;
}
