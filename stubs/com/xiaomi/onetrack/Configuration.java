// Stand-in for the vendor analytics SDK's Configuration (com.xiaomi.onetrack), which has no public package on a
// reachable registry: the settings an app gives OneTrack.createInstance.
package com.xiaomi.onetrack;

public class Configuration {
    final String appId;
    final String channel;
    final OneTrack.Mode mode;
    final boolean exceptionCatcherEnable;
    final boolean autoTrackActivityAction;

    private Configuration(Builder builder) {
        this.appId = builder.appId;
        this.channel = builder.channel;
        this.mode = builder.mode;
        this.exceptionCatcherEnable = builder.exceptionCatcherEnable;
        this.autoTrackActivityAction = builder.autoTrackActivityAction;
    }

    public static class Builder {
        private String appId;
        private String channel;
        private OneTrack.Mode mode = OneTrack.Mode.APP;
        private boolean exceptionCatcherEnable;
        private boolean autoTrackActivityAction;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setMode(OneTrack.Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setExceptionCatcherEnable(boolean enable) {
            this.exceptionCatcherEnable = enable;
            return this;
        }

        public Builder setAutoTrackActivityAction(boolean enable) {
            this.autoTrackActivityAction = enable;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
