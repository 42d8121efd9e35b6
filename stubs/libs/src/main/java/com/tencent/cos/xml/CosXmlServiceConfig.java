// Stand-in for the Tencent COS SDK (com.tencent.cos.xml), written for this app: a service's settings.
package com.tencent.cos.xml;

public class CosXmlServiceConfig {

    private final Builder builder;

    private CosXmlServiceConfig(Builder builder) {
        this.builder = builder;
    }

    public String getRegion() {
        return builder.region;
    }

    public boolean isHttps() {
        return builder.https;
    }

    public String getHostFormat() {
        return builder.hostFormat;
    }

    public int getConnectionTimeout() {
        return builder.connectionTimeout;
    }

    public int getSocketTimeout() {
        return builder.socketTimeout;
    }

    public static class Builder {
        private String region;
        private boolean https;
        private int connectionTimeout;
        private int socketTimeout;
        private boolean debuggable;
        private String hostFormat;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public Builder setConnectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        public Builder setSocketTimeout(int socketTimeout) {
            this.socketTimeout = socketTimeout;
            return this;
        }

        /**
         * Stored only; nothing here reads it, while in the SDK it turns on debug logging.
         */
        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder setHostFormat(String hostFormat) {
            this.hostFormat = hostFormat;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
