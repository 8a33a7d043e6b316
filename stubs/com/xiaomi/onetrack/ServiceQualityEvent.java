// Stand-in for the vendor analytics SDK's ServiceQualityEvent (com.xiaomi.onetrack), which has no public package on a
// reachable registry: one API call's outcome (where, result, code, duration, retries) for OneTrack.
package com.xiaomi.onetrack;

public class ServiceQualityEvent {
    private final Builder b;

    private ServiceQualityEvent(Builder builder) {
        this.b = builder;
    }

    @Override
    public String toString() {
        return "scheme=" + b.scheme + " host=" + b.host + " port=" + b.port + " path=" + b.path
                + " responseCode=" + b.responseCode + " result=" + b.resultType + " duration=" + b.duration
                + " exception=" + b.exceptionTag + " retryCount=" + b.retryCount;
    }

    public enum ResultType {
        SUCCESS,
        FAILED,
        TIMEOUT
    }

    public static class Builder {
        private String scheme;
        private String host;
        private int port;
        private String path;
        private int responseCode;
        private ResultType resultType;
        private long duration;
        private String exceptionTag;
        private Integer retryCount;

        public Builder setScheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder setResultType(ResultType resultType) {
            this.resultType = resultType;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setExceptionTag(String exceptionTag) {
            this.exceptionTag = exceptionTag;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public ServiceQualityEvent build() {
            return new ServiceQualityEvent(this);
        }
    }
}
