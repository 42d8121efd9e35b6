package com.jallalia.lib.arouter;

import com.jallalia.entry.ui.IMOutLogin;
import com.jallalia.lib.arouter.provider.IIMCache;
import com.jallalia.lib.arouter.provider.IIMOutLogin;
import com.jallalia.lib.arouter.provider.IIMWebOpen;
import com.jallalia.lib.arouter.provider.IScreenPwd;
import com.jallalia.module.im.provider.IMMsgCaChe;
import com.jallalia.module.im.provider.IWebOpen;
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils;

/**
 * The services that modules offer each other. A service whose module is not in the app is null.
 */
public final class AroProviderUtils {

    public static final AroProviderUtils instance = new AroProviderUtils();

    private AroProviderUtils() {
    }

    public static AroProviderUtils getInstance() {
        return instance;
    }

    private final IIMCache imCache = new IMMsgCaChe();

    /** The IM module's services. */
    public IIMCache getIMCache() {
        return imCache;
    }

    private final IIMWebOpen imWebOpen = new IWebOpen();

    /** The IM module's services to web pages: share to a chat, authorize a web app. */
    public IIMWebOpen getIMWebOpen() {
        return imWebOpen;
    }

    public IIMOutLogin getIMOutLogin() {
        return IMOutLogin.INSTANCE;
    }

    public IScreenPwd getScreenPwd() {
        return ScreenPwdUtils.INSTANCE;
    }

    /** The push module's services; the app holds no push module. */
    public IPush getIPush() {
        return null;
    }

    /** What the push module offers: reset(id) clears the notification count of chat id. */
    public interface IPush {
        void reset(long id);
    }
}
