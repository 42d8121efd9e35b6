/*
 * Shows the user's own pay code as a barcode and a QR code, and keeps both images and the default
 * payment card label current. The presenter decides which code is current and calls
 * postDisplayPaycode. Each call renders both bitmaps on the SDK task handlers, pushes the same
 * string to any open full-screen barcode or QR activity, and schedules a swap to the next code
 * once that code's display time has passed. Card changes go through mLastCardDelegate, whose
 * callback updates the card row and asks for a fresh code. Lifecycle callbacks pause, resume or
 * catch up the token query and the rotation timer.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokePlusBO;
import com.fenretix.sdk.wepay.kernel.biz.bo.PaymentAccountBO;
import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeEntity;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.network.WbxImageLoader;
import com.fenretix.sdk.wepay.platform.app.WbxBaseFragment;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenterFiled;
import com.fenretix.sdk.wepay.utlis.PLogUtil;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.property.Delegates;
import com.fenretix.utils.property.Lazy;
import com.fenretix.zxing.wrapper.encode.CodeCreator2;

import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@InjectPresenter(value = OwnPaycodeDisplayPresenter.class)
public class OwnPaycodeDisplayFragment extends WbxBaseFragment implements OwnPaycodeDisplayApi, ViewX.OnClickRestrictedListener {

    /**
     * Tags the card-list dialog started from the pay-order row so that onActivityResult only
     * handles that result.
     */
    private static final int REQUEST_CODE = 6775;

    @InjectPresenterFiled
    private OwnPaycodeDisplayPresenterApi mOwnPaycodeDisplayPresenterApi;

    //条形码图片
    private ImageView mBarcodeImg;
    //二维码图片
    private ImageView mQrcodeImg;
    /**
     * Row that opens the card picker. Along with the two code images, it is wired to the click
     * listener in onResume and unwired in onPause.
     */
    private RelativeLayout mPayOrderRL;
    //默认支付卡名称
    private TextView mOwnBankCardTv;
    //卡片图标
    private ImageView mCardImg;

    /**
     * Set just before opening a full-screen code activity so that the next onPause leaves the
     * token query running. onPause clears it again, so it only covers that one pause.
     */
    private boolean isPauseTimerQueryPaycodeToken;

    /**
     * Casting the host to OwnPaycodeActivity makes that class a precondition for hosting this
     * fragment. The value is resolved on first use and disposed in onDestroyView.
     */
    private final Lazy<OwnPaycodePresenterApi> mPresenterLazy = new Lazy<>(() -> ((OwnPaycodeActivity) getActivity()).getOwnPaycodePresenterApi());
    /**
     * Main-thread handler that holds the single pending "next code" rotation. Every reschedule
     * removes all of its callbacks first.
     */
    private final Lazy<Handler> mUIHandlerLazy = new Lazy<>(() -> new Handler(Looper.getMainLooper()));
    private final Lazy<WbxImageLoader> mWbxImageLoader = new Lazy<>(() -> new WbxImageLoader(getContext()));

    /**
     * Appends a two-digit suffix built from the code and the cached card's wallet bind number. A
     * null entity gives "". A code that is null, empty or shorter than 4 characters, or a missing
     * card or bind number, gives the code unchanged.
     */
    private String getNewPayCode(@Nullable PaycodeEntity paycodeEntity) {
        if (paycodeEntity == null) {
            return "";
        }
        String paycode = paycodeEntity.getPaycode();
        if (TextUtils.isEmpty(paycode) || paycode.length() < 4) {
            return paycode;
        } else {
            CardBean cacheBankCardBean = WbxContext.getInstance().getCacheCardBean();
            if (null != cacheBankCardBean) {
                String walletBindNumber = cacheBankCardBean.getWalletBindNumber();
                if (!TextUtils.isEmpty(walletBindNumber)) {
                    try {
                        char[] chars = paycode.toCharArray();
                        // Takes the 3rd and 4th characters from the end. For example, "12345678"
                        // gives 6 and 5, and 6 ^ 5 = 3. With bind number "7", 7 ^ 3 = 4, which is
                        // padded to "04", so the result is "1234567804".
                        int tmp_15 = Integer.parseInt(chars[chars.length - 3] + "");
                        int tmp_14 = Integer.parseInt(chars[chars.length - 4] + "");
                        int source = tmp_15 ^ tmp_14;

                        int target = Integer.parseInt(walletBindNumber) ^ source;

                        String targetStr = target + "";
                        // Only single-digit results are zero-padded. Longer results are appended
                        // as they are.
                        if (targetStr.length() == 1) {
                            targetStr = "0" + targetStr;
                        }
                        return paycode + targetStr;
                    } catch (Exception e) {
                        PLogUtil.e("生成付款码尾缀号失败", e);
                    }
                }
            }
            return paycode;
        }
    }

    /**
     * Time of the last successful display. 0 means nothing has been shown yet, and onStart skips
     * its staleness check in that case.
     */
    private long startTimestamp = 0;

    private OwnPaycodePresenterApi getPresenter() {
        return mPresenterLazy.getValue();
    }

    /**
     * Skips the call when the fragment has no view or activity. The consumer runs once both render
     * tasks are posted, not after the bitmaps are set.
     */
    private void postDisplayPaycode(PaycodeEntity paycodeEntity, Consumer<PaycodeEntity> consumer) {
        if (getView() == null || getActivity() == null) {
            return;
        }

        String newPayCode = getNewPayCode(paycodeEntity);

        // Prefers the top activity. If that is neither full-screen code activity, it searches all
        // open instances of both classes and skips destroyed ones, so a full-screen view left
        // under another screen still gets the new code.
        Activity activity = WbxContext.getInstance().peekActivity();
        if (activity instanceof PayBarcodeLandActivity) {
            ((PayBarcodeLandActivity) activity).postBarcode(newPayCode);
        } else if (activity instanceof PayQrcodeActivity) {
            ((PayQrcodeActivity) activity).postQrcode(newPayCode);
        } else {
            Class<? extends Activity>[] activityClasses = new Class[]{
                    PayBarcodeLandActivity.class,
                    PayQrcodeActivity.class
            };
            for (Activity activity1 : WbxContext.getInstance().findActivityList(activityClasses)) {
                if (activity1.isDestroyed()) {
                    continue;
                }
                if (activity1 instanceof PayBarcodeLandActivity) {
                    ((PayBarcodeLandActivity) activity1).postBarcode(newPayCode);
                } else if (activity1 instanceof PayQrcodeActivity) {
                    ((PayQrcodeActivity) activity1).postQrcode(newPayCode);
                }
            }
        }

        // The barcode is a fixed 320x90 dp, so it can be built before the QR size is known.
        FutureTask<Bitmap> barCodeFutureTask = new FutureTask<>(() ->
                CodeCreator2.createBarCode(
                        newPayCode,
                        (int) AndroidX.dp2px(getContext(), 320),
                        (int) AndroidX.dp2px(getContext(), 90)
                )
        );

        int width;
        // The QR side length comes from the image view's measured width. A width of 0 means the
        // view has not been measured yet.
        if ((width = mQrcodeImg.getMeasuredWidth()) == 0) {
            // 未测量时推迟到 UI 线程，以便取得二维码视图宽度
            getActivity().runOnUiThread(() -> {
                // The width is read again inside the UI-thread block, when the QR task is built.
                FutureTask<Bitmap> qrCodeFutureTask = new FutureTask<>(() ->
                        CodeCreator2.createQRCode(
                                newPayCode,
                                mQrcodeImg.getMeasuredWidth()
                        )
                );
                WbxContext.getInstance().getEhkTaskHandler().post(barCodeFutureTask);
                WbxContext.getInstance().getEhkTaskHandler().post(qrCodeFutureTask);
                // Waits on a separate loader handler for each bitmap, up to 3 seconds each. A null
                // result, from a timeout or failure, leaves the old image in place. Images are
                // only set while an activity is still attached.
                WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> {
                    Bitmap barcodeBitmap = ObjectX.get(barCodeFutureTask, null, 3, TimeUnit.SECONDS);
                    if (barcodeBitmap != null && getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            mBarcodeImg.setImageBitmap(barcodeBitmap);
                        });
                    }

                    Bitmap qrcodeBitmap = ObjectX.get(qrCodeFutureTask, null, 3, TimeUnit.SECONDS);
                    if (qrcodeBitmap != null && getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            mQrcodeImg.setImageBitmap(qrcodeBitmap);
                        });
                    }
                });

                ObjectX.safeRun(consumer, consumer1 -> {
                    consumer1.accept(paycodeEntity);
                });
            });
        } else {
            FutureTask<Bitmap> qrCodeFutureTask = new FutureTask<>(() ->
                    CodeCreator2.createQRCode(
                            newPayCode,
                            mQrcodeImg.getMeasuredWidth()
                    )
            );
            WbxContext.getInstance().getEhkTaskHandler().post(barCodeFutureTask);
            WbxContext.getInstance().getEhkTaskHandler().post(qrCodeFutureTask);
            WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> {
                Bitmap barcodeBitmap = ObjectX.get(barCodeFutureTask, null, 3, TimeUnit.SECONDS);
                if (barcodeBitmap != null && getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        mBarcodeImg.setImageBitmap(barcodeBitmap);
                    });
                }

                Bitmap qrcodeBitmap = ObjectX.get(qrCodeFutureTask, null, 3, TimeUnit.SECONDS);
                if (qrcodeBitmap != null && getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        mQrcodeImg.setImageBitmap(qrcodeBitmap);
                    });
                }
            });

            ObjectX.safeRun(consumer, consumer1 -> {
                consumer1.accept(paycodeEntity);
            });
        }
    }

    /**
     * Starts from the globally cached card. The change callback rewrites the card label, using the
     * default title for null. For a non-null card, it also asks the presenter for a fresh code and
     * loads the bank logo, with the generic card icon as placeholder.
     */
    private final Delegates<CardBean> mLastCardDelegate = new Delegates<>(
            WbxContext.getInstance().getCacheCardBean(), (oldValue, newValue) -> {
                mOwnBankCardTv.setText(newValue != null ? newValue.getLabelName(getContext(), false) : getString(R.string.wbx_sdk_title_my_bank_card));
                if (newValue != null) {
                    mOwnPaycodeDisplayPresenterApi.postUpdateDisplayPaycode();
                    String bankLogUrl = newValue.getBankLogoUrl();
                    mWbxImageLoader.getValue().load(mCardImg, bankLogUrl, R.drawable.wbx_sdk_ic_paycard);
                } else {
                    mCardImg.setImageResource(R.drawable.wbx_sdk_ic_paycard);
                }
            }
    );

    @Override
    public void finishOwnPaycodeActivity() {
        ObjectX.safeRun(getActivity(), Activity::onBackPressed);
    }

    /**
     * Presenter-side check that is true once the view or the activity is gone. The presenter can
     * use it to stop touching UI.
     */
    @Override//OwnPaycodeDisplayApi
    public boolean isDestroy() {
        return getView() == null || getActivity() == null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            FragmentActivity activity = getActivity();
            // Asks the host to run its auth-free password check. It then requests a code display
            // and the list of payment modes, whose result arrives through setDefaultBindCard.
            activity.runOnUiThread(((OwnPaycodeActivity) activity)::checkAuthFreePasswordDelegate);
            mOwnPaycodeDisplayPresenterApi.postUpdateDisplayPaycode();
            mOwnPaycodeDisplayPresenterApi.httpRequestPaycodeQueryPaymentModelList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the card picker is acted on. A returned card becomes both the
        // cached card and the displayed one.
        if (REQUEST_CODE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    CardBean cardBeanFromSetDefCard = data.getParcelableExtra("KEY_DEF_CARDBEAN");
                    if (cardBeanFromSetDefCard != null) {
                        WbxContext.getInstance().setCacheCardBean(cardBeanFromSetDefCard);
                        mLastCardDelegate.setValue(cardBeanFromSetDefCard);
                    }
                    // No card returned starts the bind-card flow. It copies the current evoke with
                    // credit support on, the bind-card password check and this request code as
                    // requestId. It then queues password check, add card, SMS check and result
                    // delivery in that order, and starts the first step.
                    if (cardBeanFromSetDefCard == null) {
                        WbxBundleActivityDelegate wbxBundle = ((OwnPaycodeActivity) getActivity()).getWbxBundle();
                        PaymentAccountBO paymentAccountBO = wbxBundle.getEvoke().getPlusBO().getPaymentAccountBO()
                                .copy(MapX.toMap(new Pair[]{
                                        new Pair<>("supportCredit", Boolean.TRUE)
                                }));
                        EvokePlusBO plusBO = wbxBundle.getEvoke().getPlusBO().copy(MapX.toMap(new Pair[]{
                                new Pair<>("paymentAccountBO", paymentAccountBO)
                        }));
                        EvokeBO evokeBOForBindCard = wbxBundle.getEvoke().copy(MapX.toMap(new Pair[]{
                                new Pair<>("checkPwdType", CheckPasswordType.BIND_BANK_CARD),
                                new Pair<>("requestId", String.valueOf(requestCode)),
                                new Pair<>("plusBO", plusBO)
                        }));//绑定银行卡
                        ((OwnPaycodeActivity) getActivity()).getWbxController()
                                .pushBusiness(Arrays.asList(
                                        EvokeCode.CHECK_PASSWORD,
                                        EvokeCode.ADD_BANK_CARD,
                                        EvokeCode.CHECK_SMS,
                                        EvokeCode.ACCESS_EVOKE_RESULT
                                ), evokeBOForBindCard)
                                .nextBusiness();
                    }
                }
            }
        }
    }

    @Override//OnClickRestrictedListener
    public void onClickRestricted(View view) {
        // Ignores clicks when there is no view, activity or current code. A code image is only
        // enlarged when there is something to show.
        if (getView() == null || getActivity() == null) {
            return;
        }
        PaycodeEntity currentPaycodeEntity = mOwnPaycodeDisplayPresenterApi.getCurrentPaycode();
        if (currentPaycodeEntity == null) {
            return;
        }
        if (view == mBarcodeImg) {
            isPauseTimerQueryPaycodeToken = true;
            PayBarcodeLandActivity.toHere(getActivity(), getNewPayCode(currentPaycodeEntity));
        } else if (view == mQrcodeImg) {
            isPauseTimerQueryPaycodeToken = true;
            PayQrcodeActivity.toHere(getActivity(), getNewPayCode(currentPaycodeEntity));
        } else if (view == mPayOrderRL) {
            // Passes the currently displayed card so the picker can mark it. The result comes back
            // through onActivityResult with REQUEST_CODE.
            PayCardListDialogActivity.toHere(this, REQUEST_CODE, mLastCardDelegate.getValue());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Hands the activity's presenter to this fragment's presenter before super.onCreate. The
        // fragment is attached at this point, so the lazy cast can resolve.
        mOwnPaycodeDisplayPresenterApi.injectOwnPaycodePresenterApi(getPresenter());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The code layout is used only when at least one unused, non-invalid code exists.
        // Otherwise the base view is returned.
        if (getPresenter().getPaycodeCountByNonUsageWithNonInvalid() > 0) {
            return inflater.inflate(R.layout.wbx_sdk_fragment_own_paycode, container, false);
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getValue on the handler creates it if it was never used, so pending rotations are always
        // cleared before the lazy is disposed.
        mPresenterLazy.dispose();
        mUIHandlerLazy.getValue().removeCallbacksAndMessages(null);
        mUIHandlerLazy.dispose();
        mWbxImageLoader.dispose();
    }

    @Override
    public void onPause() {
        super.onPause();
        ViewX.setOnClickRestrictedListener(null, mBarcodeImg, mQrcodeImg, mPayOrderRL);
        // A normal pause stops the periodic token query. A pause caused by opening a full-screen
        // code keeps it running.
        if (!isPauseTimerQueryPaycodeToken) {
            mOwnPaycodeDisplayPresenterApi.stopQueryPaycodeOrderTokenHandlerMessages();
        }
        isPauseTimerQueryPaycodeToken = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, mBarcodeImg, mQrcodeImg, mPayOrderRL);
        // Each resume restarts the token query, which balances the stop in onPause.
        mOwnPaycodeDisplayPresenterApi.restartQueryPaycodeOrderTokenHandlerMessages();
    }

    @Override
    public void onStart() {
        super.onStart();
        long timeMillis = System.currentTimeMillis();
        final PaycodeEntity paycodeEntity = mOwnPaycodeDisplayPresenterApi.getCurrentPaycode();
        // Catches up on a code that went stale while the screen was stopped. For example, with a
        // display time of 60000 ms and a restart 90000 ms after the last display, 90000 > 60000
        // triggers a refresh.
        if (paycodeEntity != null && startTimestamp > 0) {
            if (timeMillis - startTimestamp > paycodeEntity.getDisplayTime()) {
                mOwnPaycodeDisplayPresenterApi.postUpdateDisplayPaycode();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Context showContext = getContext();
        // With the screen off, the pending rotation is dropped. onStart then refreshes based on
        // the elapsed time.
        if (!AndroidX.isScreenOn(showContext)) {
            mUIHandlerLazy.getValue().removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBarcodeImg = view.findViewById(R.id.barcode_img);
        mQrcodeImg = view.findViewById(R.id.qrcode_img);
        mPayOrderRL = view.findViewById(R.id.rl_pay_order);
        mOwnBankCardTv = view.findViewById(R.id.own_bank_card_tv);
        mCardImg = view.findViewById(R.id.card_img);
    }

    @Override
    public void postClearCodeImage() {
        // Resource id 0 clears both images before the refresh fragment replaces this one.
        mBarcodeImg.setImageResource(0);
        mQrcodeImg.setImageResource(0);
        getPresenter().getViewAPI().replaceFragment(new OwnPaycodeRefreshFragment());
    }

    @Override
    public void postDisplayPaycode(PaycodeEntity paycodeEntity) {
        // Once rendering is posted, records the display time and replaces any pending rotation.
        // After the code's display time, it deletes invalid codes and shows the next one, which
        // forms the rotation loop.
        postDisplayPaycode(paycodeEntity, paycodeEntityTmp -> {
            startTimestamp = System.currentTimeMillis();
            mUIHandlerLazy.getValue().removeCallbacksAndMessages(null);
            mUIHandlerLazy.getValue().postDelayed(() -> {
                mOwnPaycodeDisplayPresenterApi.postDeleteInvalidPaycode();
                mOwnPaycodeDisplayPresenterApi.postDisplayPaycode();
            }, paycodeEntity.getDisplayTime());
        });
    }

    public void reHttpRequestPaycodeQueryPaymentModelList() {
        // Clearing the cached card first lets setDefaultBindCard accept the card returned by the
        // new query.
        WbxContext.getInstance().setCacheCardBean(null);
        mOwnPaycodeDisplayPresenterApi.httpRequestPaycodeQueryPaymentModelList();
    }

    @Override
    public void setDefaultBindCard(CardBean cardBean) {
        // Runs on the UI thread because the delegate callback touches views. A server-supplied
        // card is only adopted when none is cached. Otherwise the cached card is applied again,
        // which still triggers the label and code refresh.
        getActivity().runOnUiThread(() -> {
            if (WbxContext.getInstance().getCacheCardBean() == null) {
                WbxContext.getInstance().setCacheCardBean(cardBean);
                mLastCardDelegate.setValue(cardBean);
            } else {
                mLastCardDelegate.setValue(WbxContext.getInstance().getCacheCardBean());
            }
        });
    }
}
