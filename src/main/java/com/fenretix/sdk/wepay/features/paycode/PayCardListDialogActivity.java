/*
 * Presents a card picker that is launched for a result. toHere passes the current default CardBean
 * in the intent. onInitView builds the panel and the list, and onInitViewData asks the presenter
 * for the payment-model list, which comes back through onInjectAdapterData as card items followed
 * by ADD_ITEM. Tapping a card of item type 0 stores it as RESULT_OK data without closing, and the
 * submit button then finishes with that result. Tapping any other item finishes at once with
 * RESULT_OK and no card, while the back button and taps on root_ll finish with RESULT_CANCELED.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.network.WbxImageLoader;
import com.fenretix.sdk.wepay.platform.app.WbxBizDialogBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxInvisibleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenterFiled;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.ViewX;

import java.util.List;

@InjectPresenter(PayCardListPresenter.class)
@WbxMixinActivityDelegate({
        WbxFailureHandlerActivityDelegateImpl.class,
        WbxInvisibleActivityDelegateImpl.class,
        WbxBizActivityDelegateImpl.class
})
public class PayCardListDialogActivity extends WbxBizDialogBaseAppCompatActivity implements PayCardListApi, ViewX.OnClickRestrictedListener {

    // Intent extra key for both the incoming default card and the chosen card in the result,
    // because the launch intent itself is passed back through setResult.
    public static final String KEY_DEF_CARDBEAN = "KEY_DEF_CARDBEAN";
    @InjectPresenterFiled
    private PayCardListPresenterApi mPayCardListPresenterApi;
    private OwnPaycodeCardAdapter mAdapter;
    private ObjectAnimator mListLlAnimator;
    private LinearLayoutCompat mListLl;
    private ImageButton mBackBtn;
    private Button mSubmitBtn;
    // Reads the default card given to toHere; getParcelableExtra returns null if no such extra is
    // present.
    private CardBean getDefCardBean() {
        return getIntent().getParcelableExtra(KEY_DEF_CARDBEAN);
    }

    // Every close path (back, submit, root tap and the non-card item) ends here, so each plays the
    // left-exit animation with no animation for the screen underneath.
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.wbx_sdk_left_exit_anim2);
    }

    // Returned as a Runnable so it can be posted to mListLl and run after layout, when
    // getMeasuredWidth is non-zero; the panel is first shifted right by its own width and then
    // animated back to translationX 0.
    private Runnable resizeLayout() {
        return () -> {
            //高度取400dp与屏幕高度0.618倍中的较大值，然后从右侧滑入
            final ViewGroup.LayoutParams layoutParams = mListLl.getLayoutParams();
            // Example: on a 2000px-tall screen at density 3, 400dp is 1200px and 0.618 × 2000 is
            // 1236px, so the height becomes 1236px.
            layoutParams.height = Math.max((int) AndroidX.dp2px(this, 400), (int) (getResources().getDisplayMetrics().heightPixels * 0.618f));
            mListLl.setLayoutParams(layoutParams);
            int measuredWidth = mListLl.getMeasuredWidth();
            mListLl.setTranslationX(measuredWidth);
            mListLlAnimator = ObjectAnimator.ofFloat(mListLl, "translationX", measuredWidth, 0);
            // The panel is made visible only when the slide starts, so it is not seen at its final
            // position first; end and cancel both clear the listeners, including when onDestroy
            // cancels the animator.
            mListLlAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ViewX.visible(mListLl);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeAllListeners();//移除所有事件
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animation.removeAllListeners();//移除所有事件
                }
            });
            mListLlAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            mListLlAnimator.setInterpolator(new LinearInterpolator());
            mListLlAnimator.start();
        };
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_own_paycode_pay_card_list;
    }

    // The back button sets RESULT_CANCELED before closing. The submit button closes without
    // changing the result, so it returns whatever the last card tap stored, or the default result
    // if no card was tapped.
    @Override
    public void onClickRestricted(View v) {
        if (mBackBtn == v) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //允许空callback吧，这个页面OnActivityResult
        getWbxBizActivityDelegate().allowNullCallback();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The animator is still null if the posted resize never ran; cancelling a running one
        // fires onAnimationCancel, which clears its listeners.
        if (mListLlAnimator != null) {
            mListLlAnimator.cancel();
            mListLlAnimator = null;
        }
    }

    @Override
    public void onInitView() {
        super.onInitView();

        // A tap on root_ll dismisses with RESULT_CANCELED through a plain click listener, not the
        // click-restricted one used by the buttons.
        findViewById(R.id.root_ll).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        mListLl = findViewById(R.id.list_ll);
        // Posted rather than run directly so the panel has been measured before its width is read.
        mListLl.post(resizeLayout());

        mBackBtn = findViewById(R.id.back_btn);
        mSubmitBtn = findViewById(R.id.submit_btn);

        final RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final int dp12 = (int) AndroidX.dp2px(PayCardListDialogActivity.this, 12);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                try {
                    int itemCount;
                    if ((itemCount = parent.getAdapter().getItemCount()) <= 0) return;
                    if (parent.getChildAdapterPosition(view) == itemCount - 1) {
                        outRect.bottom = dp12;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView.setAdapter(mAdapter = new OwnPaycodeCardAdapter(new WbxImageLoader(this), getDefCardBean()));
        // Item type 0 is a card: its CardBean is cast to Parcelable and written into the launch
        // intent as the pending RESULT_OK data, and the dialog stays open for submit. Any other
        // type removes the card extra, so the caller gets RESULT_OK without a card, and the dialog
        // finishes immediately.
        mAdapter.setItemClickListener(entity -> {
            if (mAdapter.getItemType(entity.getValue()) == 0) {
                setResult(RESULT_OK, getIntent().putExtra(KEY_DEF_CARDBEAN, (Parcelable) entity.getValue()));
            } else {
                getIntent().removeExtra(KEY_DEF_CARDBEAN);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
        getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(mSubmitBtn, true);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        // Starts the presenter request; the result is delivered back through onInjectAdapterData.
        mPayCardListPresenterApi.httpRequestPaycodeQueryPaymentModelList();
    }

    @Override
    public void onInjectAdapterData(List<CardBean> response) {
        List its = ListX.map(response,
                OwnPaycodeCardAdapter.ItemEntity::wrap);
        its.add(OwnPaycodeCardAdapter.ItemEntity.ADD_ITEM);
        mAdapter.setData(its);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listeners are removed while paused and set again in onResume, so button clicks are
        // handled only while the activity is in the foreground.
        ViewX.setOnClickRestrictedListener(null, mBackBtn, mSubmitBtn);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, mBackBtn, mSubmitBtn);
    }

    // Launches for a result with defBean as the preselected card; a card tap followed by submit
    // returns the chosen card under KEY_DEF_CARDBEAN.
    public static void toHere(Activity host, int reqCode, CardBean defBean) {
        host.startActivityForResult(new Intent(host, PayCardListDialogActivity.class).putExtra(KEY_DEF_CARDBEAN, (Parcelable) defBean), reqCode);
    }

    // Fragment variant: the result is delivered to the fragment's onActivityResult, and
    // host.getActivity() must be non-null when this is called.
    public static void toHere(Fragment host, int reqCode, CardBean defBean) {
        host.startActivityForResult(new Intent(host.getActivity(), PayCardListDialogActivity.class).putExtra(KEY_DEF_CARDBEAN, (Parcelable) defBean), reqCode);
    }
}
