package com.fenretix.sdk.wepay;

import com.fenretix.permissions.Permission;
import com.fenretix.utils.function.Function;

import java.util.List;

/** The SDK's settings. */
public final class WbxSdkConstants {
    public static final WbxSdkConstants INSTANCE = new WbxSdkConstants();

    private WbxSdkConstants() {
    }

    private final Environment environment = new Environment(
            System.getProperty("chat.backend", "http://127.0.0.1:18080").replaceAll("/+$", "") + "/wepay/");

    /** The wallet server the SDK works with. */
    public Environment getEnvironment() {
        return environment;
    }

    /** The wallet server's pages. */
    public static final class Environment {
        private final String base;

        Environment(String base) {
            this.base = base;
        }

        /** The payment code's service agreement. */
        public String getPaymentCodeAgreementUrl() {
            return base + "agreement/paycode";
        }

        /** The password-free payment agreement. */
        public String getFreePasswordAgreementUrl() {
            return base + "agreement/free_password";
        }
    }

    /** Settings of the businesses' rules. */
    public static final class GlobalConfig {
        private static final boolean ALLOW_EASY_PASSWORD = false;

        private GlobalConfig() {
        }

        /** Whether a pay password of one repeated digit or a run (123456) may be set. */
        public static boolean isAllowEasyPassword() {
            return ALLOW_EASY_PASSWORD;
        }
    }

    /** Why a permission group is asked for, as the app words it. */
    public static class WbxCustomPermission {
        /** The hint when the group was refused. */
        public String getDeniedHint(Permission group) {
            return "The " + group.getName() + " permission is needed to go on.";
        }

        /** The hint when the group is refused for good: it is turned on in the settings. */
        public String getNeverHint(Permission group) {
            return "Turn on the " + group.getName() + " permission in the settings to go on.";
        }

        /** The hints of the groups, a line each. */
        public static String toHintMessage(List<Permission> groups, Function<Permission, String> hint) {
            StringBuilder b = new StringBuilder();
            for (Permission group : groups) {
                if (b.length() > 0) b.append('\n');
                b.append(hint.apply(group));
            }
            return b.toString();
        }
    }
}
