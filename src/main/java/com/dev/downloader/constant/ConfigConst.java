/*
 * Supplies the default downloader configuration as a JSON string. It picks between an overseas and
 * a domestic template, which share the same sections for file splitting, host entries, fixed host
 * resolution and reporting.
 */
package com.dev.downloader.constant;

public class ConfigConst {

    //海外
    private final static String OVERSEA = "{\n" +
            "    \"FileSplit\":{\n" +
            "        \"limit\": 1099511627776\n" +
            "    },\n" +
            "    \"HostEntry\":{},\n" +
            "    \"HostResolve\":{\n" +
            "        \"httpdns.oversea.example\":[\n" +
            "            \"203.0.113.4\", \"203.0.113.5\"\n" +
            "        ],\n" +
            "        \"${PROJECTID}.update.oversea.example\":[\n" +
            "            \"203.0.113.6\"\n" +
            "        ]\n" +
            "    },\n" +
            "    \"Report\":{\n" +
            "        \"enable\":true,\n" +
            "        \"url\":\"https://report.oversea.example/backup\"\n" +
            "    }\n" +
            "}\n";

    //国内
    private final static String DOMESTIC = "{\n" +
            "    \"FileSplit\":{\n" +
            "        \"limit\": 1099511627776\n" +
            "    },\n" +
            "    \"HostEntry\":{},\n" +
            "    \"HostResolve\":{\n" +
            "        \"httpdns.domestic.example\":[\n" +
            "            \"203.0.113.1\"\n" +
            "        ],\n" +
            "        \"${PROJECTID}.update.domestic.example\":[\n" +
            "            \"203.0.113.2\",\n" +
            "            \"203.0.113.3\"\n" +
            "        ]\n" +
            "    },\n" +
            "    \"Report\":{\n" +
            "        \"enable\":true,\n" +
            "        \"url\":\"https://report.domestic.example/backup\"\n" +
            "    }\n" +
            "}\n";

    /**
     * Any positive oversea value selects the overseas template, while zero or negative selects the
     * domestic one. String.replace substitutes every ${PROJECTID} occurrence, so the project id
     * becomes part of the update host name. A null projectId makes replace throw
     * NullPointerException.
     */
    public static String getConfig(String projectId, int oversea) {
        String cfg;
        if (oversea > 0) {
            cfg = OVERSEA.replace("${PROJECTID}", projectId);
        } else {
            cfg = DOMESTIC.replace("${PROJECTID}", projectId);
        }
        return cfg;
    }
}
