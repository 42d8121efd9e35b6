package com.jallalia.lib.im;

import android.content.Context;

import com.jallalia.lib.cons.HttpCons;
import com.jallalia.lib.im.websocket.reconnect.ReConnectForeground;
import com.jallalia.lib.im.websocket.reconnect.ReConnectManager;
import com.jallalia.lib.im.websocket.send.AuthUserManager;
import com.jallalia.lib.oldsocket.IMWebSocket;
import com.jallalia.lib.oldsocket.enums.WSConnect;
import com.jallalia.lib.utlis.Foreground;
import com.jallalia.utlis.Utils;

import kotlin.Unit;

/**
 * The IM's entry: signs the user in on the IM websocket (login, usually through the loginBy
 * extension) and tells whether it is signed in. The first login also starts watching the network
 * and the app coming to the foreground, to reconnect.
 */
public final class IMManager {

    private static final IMManager instance = new IMManager();

    // the offline messages are being fetched (IMOfflineManager)
    private volatile boolean getOfflineData;
    // the background history pull is running (IMOfflineIdleManager)
    private volatile boolean getOfflineDataByErr;
    private Context watched;

    private IMManager() {
    }

    public static IMManager getInstance() {
        return instance;
    }

    /**
     * Connected and signed in.
     */
    public boolean isConnect() {
        return IMWebSocket.getInstance().isConnect()
                && IMWebSocket.getInstance().getAuthStatus() == WSConnect.SUSS;
    }

    public boolean isGetOfflineData() {
        return getOfflineData;
    }

    public void setGetOfflineData(boolean getOfflineData) {
        this.getOfflineData = getOfflineData;
    }

    /** Whether the user's web client is signed in (by a scanned QR code). */
    private boolean webLogin;

    public boolean isWebLogin() {
        return webLogin;
    }

    public void setWebLogin(boolean webLogin) {
        this.webLogin = webLogin;
    }

    public boolean isGetOfflineDataByErr() {
        return getOfflineDataByErr;
    }

    public void setGetOfflineDataByErr(boolean getOfflineDataByErr) {
        this.getOfflineDataByErr = getOfflineDataByErr;
    }

    /**
     * Signs in with the user's token: AuthUserManager reports to callBack and sends the auth
     * frame once the websocket (at the server info's address) is open. Nothing is opened when
     * already signed in or while a sign-in is under way; callBack hears so.
     */
    public void login(String tokenId, IMLoginCallBack callBack, String way) {
        watch();
        boolean open = !IMWebSocket.getInstance().isConnect()
                && IMWebSocket.getInstance().getAuthStatus() != WSConnect.ING;
        AuthUserManager authUserManager = new AuthUserManager(tokenId == null ? "" : tokenId, way);
        authUserManager.setLoginCallBack(callBack);
        authUserManager.connect();
        if (open) {
            HttpCons.INSTANCE.isGetDefaultAddr(ok -> {
                IMWebSocket.getInstance().connect(HttpCons.INSTANCE.getWebScoketAddr());
                return Unit.INSTANCE;
            });
        }
    }

    // once per application: the network receiver on its context, the foreground listener once
    private synchronized void watch() {
        Context context = Utils.getContext();
        if (watched == context) return;
        if (watched == null) Foreground.INSTANCE.addListener(new ReConnectForeground());
        watched = context;
        ReConnectManager.getInstance().registerNetStatus(context);
    }
}
