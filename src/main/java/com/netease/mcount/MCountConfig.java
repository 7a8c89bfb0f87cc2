package com.netease.mcount;

/**
 *
 *
 * <p>
 * MCount配置类，通过{@link com.netease.mcount.MCountConfig.Builder}构建
 * </p>
 *
 */
public class MCountConfig {

    /**
     * 应用key
     */
    private String appKey;

    /**
     * 日志库标签
     */
    private String libTag;

    /**
     * 子级appKey
     */
    private String subAppKey;

    /**
     * 应用唯一标识
     */
    private String appUniqueId;

    /**
     * 应用渠道号
     */
    private String appChannel;

    /**
     * 登录渠道
     */
    private String loginChannel;

    /**
     * 映射表的文件名称
     */
    private String mapFileName;

    /**
     * @see Builder
     */
    private MCountConfig(Builder in) {
        // Values are copied once at build time, so changing the builder afterwards does not affect
        // a config already built. Optional fields never set stay null.
        this.appKey = in.appKey;
        this.libTag = in.libTag;
        this.subAppKey = in.subAppKey;
        this.appUniqueId = in.appUniqueId;
        this.appChannel = in.appChannel;
        this.loginChannel = in.loginChannel;
        this.mapFileName = in.mapFileName;
    }

    /**
     * @return 应用渠道
     */
    public String getAppChannel() {
        return appChannel;
    }

    /**
     * @return 应用key
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * @return 应用唯一标识
     */
    public String getAppUniqueId() {
        return appUniqueId;
    }

    /**
     * @return 日志库标签
     */
    public String getLibTag() {
        return libTag;
    }

    /**
     * @return 登入渠道
     */
    public String getLoginChannel() {
        return loginChannel;
    }

    /**
     * @return 映射表的文件名
     */
    public String getMapFileName() {
        return mapFileName;
    }

    /**
     * @return 子级appKey
     */
    public String getSubAppKey() {
        return subAppKey;
    }

    /**
     * builder模式
     */
    public static class Builder {

        /**
         * 同{@link MCountConfig#appKey}
         */
        private final String appKey;

        /**
         * @see MCountConfig#libTag
         */
        private final String libTag;

        /**
         * @see MCountConfig#subAppKey
         */
        private String subAppKey;

        /**
         * @see MCountConfig#appUniqueId
         */
        private String appUniqueId;

        /**
         * @see MCountConfig#appChannel
         */
        private String appChannel;

        /**
         * @see MCountConfig#loginChannel
         */
        private String loginChannel;

        /**
         * @see MCountConfig#mapFileName
         */
        private String mapFileName;

        /**
         *
         * <p>
         * appKey libTag不容修改
         * </p>
         *
         * @param appKey appKey
         * @param libTag libTag
         */
        public Builder(String appKey, String libTag) {
            // These two are final and set only here, with no null check. ClientLogAgent.init
            // passes them straight to MCountAgent.getInstance.
            this.appKey = appKey;
            this.libTag = libTag;
        }

        /**
         * @param value 应用渠道
         * @return 当前实例
         */
        public Builder appChannel(String value) {
            // Each setter returns this so calls can be chained. A later call to the same setter
            // replaces the earlier value.
            this.appChannel = value;
            return this;
        }

        /**
         * @param value 应用唯一标识
         * @return 当前实例
         */
        public Builder appUniqueId(String value) {
            this.appUniqueId = value;
            return this;
        }

        /**
         * build方法，返回一个{@link MCountConfig}
         * @return MCountConfig
         */
        public MCountConfig build() {
            // Each call returns a new, independent config, so one builder can produce several.
            return new MCountConfig(this);
        }

        /**
         * @param value 登入渠道
         * @return 当前实例
         */
        public Builder loginChannel(String value) {
            this.loginChannel = value;
            return this;
        }

        /**
         * 映射表文件名
         * @param value 映射表文件名
         * @return 当前实例
         */
        public Builder mapFileName(String value) {
            this.mapFileName = value;
            return this;
        }

        /**
         * 子级appkey
         * @param value 子级appkey
         * @return 当前实例
         */
        public Builder subAppKey(String value) {
            this.subAppKey = value;
            return this;
        }
    }
}
