/*
 * Drives the screen that shows the user's own pay code. On the shared loader handler it expires
 * old codes, takes the next code from the local store, marks it and its batch as displayed and
 * hands it to the view; when few codes remain it asks the outer presenter to generate more, at
 * most once a minute. While a code is shown it polls the server for an order token on its own
 * main-looper handler, and each reply ends the screen, launches app pay, regenerates codes,
 * switches to authorisation or reschedules the poll. `injectOwnPaycodePresenterApi` must run
 * before a display pass or a token reply, since both call the injected presenter without a null
 * check.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.PaycodeTokenBean;
import com.fenretix.sdk.wepay.domain.bo.EncryptionBO;
import com.fenretix.sdk.wepay.domain.bo.PaycodeQueryOrderTokenBO;
import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListenerAdapter;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.EvokeResultMonitor;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.paycode.BatchStatus;
import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeEntity;
import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeSQLit;
import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeStatus;
import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeStatusWhere;
import com.fenretix.sdk.wepay.kernel.installer.OnAppRunListener;
import com.fenretix.sdk.wepay.kernel.installer.OnTopContextListener;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.network.WbxNetwork;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.utlis.NetUtils;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.property.Delegates;
import com.fenretix.utils.property.Lazy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class OwnPaycodeDisplayPresenter
        extends AbstractWbxPresenter<OwnPaycodeDisplayApi>
        implements OwnPaycodeDisplayPresenterApi, OnTopContextListener, OnAppRunListener {


    /**
     * Code currently shown; written on the loader handler by postDisplayPaycode and null when the
     * store had no usable code, which also stops the token poll.
     */
    private PaycodeEntity mPaycodeEntity;

    /**
     * The store is opened on first use with the wallet id from KeyStorage, so a wallet must be
     * loaded by then.
     */
    private final Lazy<PaycodeSQLit> mSqliteLazy = new Lazy<>(() -> PaycodeSQLit.getInstance(KeyStorage.getInstance().getWallet().getWalletId()));
    private final Lazy<Handler> mUIHandlerLazy = new Lazy<>(() -> new Handler(Looper.getMainLooper()));

    /**
     * Kept apart from the UI handler so clearing its queue cancels only the pending token poll.
     */
    private final Lazy<Handler> mQueryTokenHandlerLazy = new Lazy<>(() -> new Handler(Looper.getMainLooper()));

    /**
     * Poll delay in milliseconds, starting at 5000; the predicate checks each new value and is
     * true only above 1000.
     */
    private final Delegates<Long> mNextIntervalDelegates = new Delegates<>(5000L, (oldValue, newValue) -> newValue > 1000L);

    /**
     * Minimum gap between two generation requests from postDisplayPaycode.
     */
    private static final long INTERVAL = 60 * 1000L;
    /**
     * Static, so the one-minute throttle is shared by every presenter instance, not reset when the
     * screen is recreated.
     */
    private static long lastRequest = 0;
    /**
     * Batch of the code shown when generation was last requested; postDeleteInvalidPaycode cleans
     * it up and then empties it.
     */
    private String lastBatchId;
    /**
     * True while a poll chain is active; volatile because postDisplayPaycode reads and writes it
     * on the loader thread while callbacks use the main thread.
     */
    private volatile boolean enableQuery = false;

    private OwnPaycodePresenterApi mOwnPaycodePresenterApi;

    @Override
    public void fetchQueryPaycodeOrderToken() {
        if (mViewAPI.isDestroy()) return;
        // Set before the checks below so a display pass running meanwhile does not start a second
        // chain.
        enableQuery = true;
        // Without a certificate no request is made; the same method is retried after the current
        // interval, and clearing the queue first keeps only one retry pending.
        if (!KeyStorage.getInstance().enableCert()) {
            if (!mQueryTokenHandlerLazy.isDispose()) {
                mQueryTokenHandlerLazy.getValue().removeCallbacksAndMessages(null);
                mQueryTokenHandlerLazy.getValue().postDelayed(this::fetchQueryPaycodeOrderToken, mNextIntervalDelegates.getValue());
            }
            return;
        }
        if (mPaycodeEntity == null) {
            // Nothing to query for; clearing the flag lets the next display pass start polling
            // again.
            enableQuery = false;
            return;
        }
        // Each of the two callbacks either ends polling or schedules the next call of this method,
        // which keeps the chain going.
        getWePayApi().paycodeQueryOrderToken(new PaycodeQueryOrderTokenBO(mPaycodeEntity.getWalletId()), this::onQueryOrderTokenSuccess, this::onQueryOrderTokenFailure);
    }

    @Override
    public PaycodeEntity getCurrentPaycode() {
        return mPaycodeEntity;
    }

    @Override
    public void httpRequestPaycodeQueryPaymentModelList() {
        ConnectivityManager connectivityManager = WbxNetwork.getInstance().getConnectivityManager();
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // Online the card list comes from the server and refreshes the cache; offline the cached
        // list is used instead.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            LoadingTip.getInstance().show((Activity) getContext());
            getWePayApi().paycodeQueryPaymentModelList(EncryptionBO.enable(), payModelListResponse -> {
                LoadingTip.getInstance().hide((Activity) getContext());
                if ("SUCCESS".equals(payModelListResponse.getStatus())) {
                    List<CardBean> bindCards = payModelListResponse.getBindCards();
                    // Clear is created before insert; both results are awaited on the loader
                    // handler with a 200 ms limit each, and the returned values are not used.
                    FutureTask<Integer> futureTask = mSqliteLazy.getValue().cardClearRecord(); //清除本地缓存表中的数据
                    FutureTask<Void> voidFutureTask = mSqliteLazy.getValue().cardInsert(bindCards, null); //将数据库列表插入本地缓存表中
                    WbxContext.getInstance().getEhkTaskLoaderHandler()
                            .post(() -> {
                                ObjectX.get(futureTask, 0, 200L, TimeUnit.MILLISECONDS);
                                ObjectX.get(voidFutureTask, null, 200L, TimeUnit.MILLISECONDS);
                            });

                    CardBean cacheCardBean = WbxContext.getInstance().getCacheCardBean();

                    // A cached card that the server no longer returns is dropped so it is not
                    // offered again.
                    if (cacheCardBean != null && ListX.find(bindCards, bean -> bean.equals(cacheCardBean)) == null) {
                        WbxContext.getInstance().setCacheCardBean(null);
                    }

                    // The first returned card becomes the default; an empty list leaves the view
                    // unchanged.
                    if (!bindCards.isEmpty()) {
                        ((OwnPaycodeDisplayApi) mViewAPI).setDefaultBindCard(bindCards.get(0));
                    }

                } else {
                    AndroidX.showToast(getContext(), payModelListResponse.getSimpleMsg());
                }
            }, error -> {
                LoadingTip.getInstance().hide((Activity) getContext());
                AndroidX.showToast(getContext(), error.getCause());
            });
        } else {

            Future<List<CardBean>> listFuture = mSqliteLazy.getValue().getCardList();
            WbxContext.getInstance().getEhkTaskLoaderHandler()
                    .post(() -> {
                        // Waits up to 200 ms for the cached list and falls back to the empty-list
                        // default, in which case no default card is set.
                        List<CardBean> cardBeans = ObjectX.get(listFuture, Collections.emptyList(), 200L, TimeUnit.MILLISECONDS);
                        if (!cardBeans.isEmpty())
                            ((OwnPaycodeDisplayApi) mViewAPI).setDefaultBindCard(cardBeans.get(0));
                    });

        }
    }

    @Override
    public void injectOwnPaycodePresenterApi(OwnPaycodePresenterApi ownPaycodePresenterApi) {
        mOwnPaycodePresenterApi = ownPaycodePresenterApi;
    }

    private void onQueryOrderTokenSuccess(final PaycodeTokenBean paycodeTokenBean) {
        // The SUCCESS branches are tested in order: a password-free order list wins over a token,
        // and a token wins over the switch check.
        if ("SUCCESS".equalsIgnoreCase(paycodeTokenBean.getStatus()) && !paycodeTokenBean.getPasswordFreeOrderList().isEmpty()) {//can be called immediately while password-free
            mQueryTokenHandlerLazy.getValue().removeCallbacksAndMessages(null);
            WbxContext.getInstance().setResultObject(paycodeTokenBean.getJsonStringForPasswordFreeOrderList());
            mViewAPI.finishOwnPaycodeActivity();
        } else if ("SUCCESS".equalsIgnoreCase(paycodeTokenBean.getStatus()) && !TextUtils.isEmpty(paycodeTokenBean.getToken())) {//launch app pay with the token
            mQueryTokenHandlerLazy.getValue().removeCallbacksAndMessages(null);
            WbxContext.getInstance().setResultObject(paycodeTokenBean.getJsonStringForMerchantOrderId());
            mOwnPaycodePresenterApi.launchAppPayBusiness(paycodeTokenBean.getToken());
            // Once app pay is launched, the shown code is invalidated and the next one displayed.
            postUpdateDisplayPaycode();
        } else if ("SUCCESS".equalsIgnoreCase(paycodeTokenBean.getStatus()) && !paycodeTokenBean.isPayCodeSwitch()) {//re-postPaycodeGenerate

            // A SUCCESS reply with the pay code switch off clears the table, then generates fresh
            // codes in the callback.
            mOwnPaycodePresenterApi.deleteTableWithRefreshOwnPaycode(() -> mOwnPaycodePresenterApi.postPaycodeGenerate());
        } else if (ErrorCode.EJ0000020.name().equalsIgnoreCase(paycodeTokenBean.getCode())) {//need auth

            // Error code EJ0000020 clears the table, then swaps in the authorisation fragment.
            mOwnPaycodePresenterApi.deleteTableWithRefreshOwnPaycode(() -> mOwnPaycodePresenterApi.getViewAPI().replaceFragment(new OwnPaycodeAuthFragment()));
        } else {//ing, repeat http-request after the next interval.
            // Any other reply adopts the server's next interval and polls again; for example, 3000
            // gives a poll three seconds later, while 800 fails the predicate on the delegate.
            mNextIntervalDelegates.setValue(paycodeTokenBean.getNextInterval());
            if (!mQueryTokenHandlerLazy.isDispose()) {
                mQueryTokenHandlerLazy.getValue().removeCallbacksAndMessages(null);
                mQueryTokenHandlerLazy.getValue().postDelayed(this::fetchQueryPaycodeOrderToken, mNextIntervalDelegates.getValue());
            }
        }
    }

    private void onQueryOrderTokenFailure(final Failure failure) {
        // A failed request is retried after the current interval, with no change to that interval.
        if (!mQueryTokenHandlerLazy.isDispose()) {
            mQueryTokenHandlerLazy.getValue().removeCallbacksAndMessages(null);
            mQueryTokenHandlerLazy.getValue().postDelayed(this::fetchQueryPaycodeOrderToken, mNextIntervalDelegates.getValue());
        }
    }

    @Override
    public void onAppForeground() {
        // Returning to the foreground invalidates the displayed code and shows a fresh one.
        postUpdateDisplayPaycode();
    }

    /**
     * Reacts to the app-pay result once, since it unregisters itself: it backs out of any open
     * barcode or QR screen, stops polling, then finishes the app-pay activities and this screen.
     */
    private final OnEvokeResultListenerAdapter mListener = new OnEvokeResultListenerAdapter() {

        @Override
        public void onAppPayResult(Status status, String orderId) {
            EvokeResultMonitor.getInstance().removeOnEvokeResultListener(this);
            ObjectX.safeRun((PayBarcodeLandActivity) WbxContext.getInstance().findActivity(PayBarcodeLandActivity.class), payBarcodeLandActivity -> payBarcodeLandActivity.onBackPressed());
            ObjectX.safeRun((PayQrcodeActivity) WbxContext.getInstance().findActivity(PayQrcodeActivity.class), payQrcodeActivity -> payQrcodeActivity.onBackPressed());
            mQueryTokenHandlerLazy.getValue().removeCallbacksAndMessages(null);
            WbxContext.getInstance().finishActivity(EvokeCode.APP_PAY.getClasses());
            mViewAPI.finishOwnPaycodeActivity();
        }
    };

    //activity lifecycle start 活动的生命周期
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registrations here are undone in onDestroy, which keeps the singletons from holding this
        // presenter after the screen is gone.
        EvokeResultMonitor.getInstance().addOnEvokeResultListener(mListener);
        WbxContext.getInstance().registerTopContextListener(this);
        WbxContext.getInstance().registerAppRunListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending UI posts and polls are dropped before the handlers are disposed, so none fires
        // after destruction.
        if (!mUIHandlerLazy.isDispose()) {
            mUIHandlerLazy.getValue().removeCallbacksAndMessages(null);
            mUIHandlerLazy.dispose();
        }
        if (!mQueryTokenHandlerLazy.isDispose()) {
            mQueryTokenHandlerLazy.getValue().removeCallbacksAndMessages(null);
            mQueryTokenHandlerLazy.dispose();
        }
        EvokeResultMonitor.getInstance().removeOnEvokeResultListener(mListener);
        WbxContext.getInstance().unregisterTopContextListener(this);
        WbxContext.getInstance().unregisterAppRunListener(this);
    }
    //activity lifecycle end

    @Override
    public void postDeleteInvalidPaycode() {
        // Runs on the loader handler with the other store work. If the last requested batch holds
        // a single code and that code is used (count 1 equals used count 1), the batch and its
        // codes are deleted; the current code is then marked used.
        WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> {
            if (!TextUtils.isEmpty(lastBatchId)) {
                int batchSize = ObjectX.get(mSqliteLazy.getValue().paycodeCountByBatchId(lastBatchId), 0);
                if (batchSize == 1 && batchSize == ObjectX.get(mSqliteLazy.getValue().paycodeCountByBatchIdWithStatus(lastBatchId, PaycodeStatus.USAGE, false), 0)) {
                    ObjectX.get(mSqliteLazy.getValue().batchDeleteInvalid(lastBatchId), 0);
                    ObjectX.get(mSqliteLazy.getValue().paycodeDeleteInvalid(new String[]{lastBatchId}), 0);
                    lastBatchId = "";
                }
            }
            ObjectX.get(mSqliteLazy.getValue().paycodeUpdateById(PaycodeStatus.USAGE, mPaycodeEntity.getId()), 0);
        });
    }

    @Override
    public void postDisplayPaycode() {
        // The whole pass runs on the loader handler, so the blocking waits on store results stay
        // off the UI thread.
        WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> {
            if (((OwnPaycodeDisplayApi) mViewAPI).isDestroy()) return;
            // Expired codes are handled first so the query below cannot pick one.
            ObjectX.get(mSqliteLazy.getValue().paycodeCheckExpireTime(), 0);
            // Asks for at most one code and takes the first, or null if the list is empty.
            mPaycodeEntity = ListX.first(ObjectX.get(mSqliteLazy.getValue().paycodeListByOrderAesWithNonUsageWithNonInvalid(1), new ArrayList<>()));
            if (mPaycodeEntity == null) {
                enableQuery = false;
                AndroidX.runOnUiThread(mUIHandlerLazy.getValue(), () -> ((OwnPaycodeDisplayApi) mViewAPI).postClearCodeImage());
            } else {
                // Starts polling only when no chain is active, so repeated display passes do not
                // stack requests.
                if (!enableQuery) fetchQueryPaycodeOrderToken();
                ObjectX.get(mSqliteLazy.getValue().batchUpdateStatus(BatchStatus.DISPLAY, mPaycodeEntity.getBatchId()), 0);
                ObjectX.get(mSqliteLazy.getValue().paycodeUpdateByIdWithStatus(PaycodeStatus.DISPLAY, mPaycodeEntity.getId()), 0);
                boolean hasLast = ObjectX.get(mSqliteLazy.getValue().batchTableHas5MinLastExpireTime(), false);
                // Counts this batch's codes filtered by the INVALID and USAGE conditions.
                int count = ObjectX.get(mSqliteLazy.getValue().paycodeCountByBatchIdWithStatus(mPaycodeEntity.getBatchId(), new PaycodeStatusWhere(PaycodeStatus.INVALID, true), new PaycodeStatusWhere(PaycodeStatus.USAGE, true), true), 0);
                long now = System.currentTimeMillis();
                if (NetUtils.isNetworkAvailable(getContext())) {
                    // For example, a count of 4 with the last request 30 s ago is skipped; at 70 s
                    // the batch id and time are recorded and generation is requested.
                    if ((count < 6 || hasLast) && (now - lastRequest) >= INTERVAL) {
                        lastBatchId = mPaycodeEntity.getBatchId();
                        lastRequest = now;
                        mOwnPaycodePresenterApi.postPaycodeGenerate(true);
                    }
                }
                ((OwnPaycodeDisplayApi) mViewAPI).postDisplayPaycode(mPaycodeEntity);
                AndroidX.runOnUiThread(mUIHandlerLazy.getValue(), () -> {
                });
            }
        });
    }

    @Override
    public void postUpdateDisplayPaycode() {
        WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> {
            // Posted to the same handler before postDisplayPaycode's task, so the shown code is
            // invalidated before the next one is chosen.
            ObjectX.get(mSqliteLazy.getValue().paycodeUpdateDisplayToInvalid(), 0);
        });
        postDisplayPaycode();
    }

    @Override
    public void restartQueryPaycodeOrderTokenHandlerMessages() {
        // Only an active chain is resumed, after being paused by the stop method below.
        if (!enableQuery) return;
        if (!mQueryTokenHandlerLazy.isDispose()) {
            mQueryTokenHandlerLazy.getValue().removeCallbacksAndMessages(null);
            mQueryTokenHandlerLazy.getValue().postDelayed(this::fetchQueryPaycodeOrderToken, mNextIntervalDelegates.getValue());
        }
    }

    @Override
    public void stopQueryPaycodeOrderTokenHandlerMessages() {
        if (!mQueryTokenHandlerLazy.isDispose()) {
            // Only pending polls are cleared; enableQuery stays set, so
            // restartQueryPaycodeOrderTokenHandlerMessages can resume them.
            mQueryTokenHandlerLazy.getValue().removeCallbacksAndMessages(null);
        }
    }

}
