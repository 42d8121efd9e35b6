/*
 * Shows the user's bank cards in a RecyclerView whose adapter comes from the injected presenter.
 * The card list is fetched again on every onResume and onNewIntent, and onShowPlaceholderView
 * switches between the list and an empty placeholder. The add button starts a four-step business
 * chain through the controller, using a copy of the bundle's evoke. Leaving with back disposes the
 * controller and reports CANCEL, while onCreate reports SUCCESS once its posted runnable runs.
 */
package com.fenretix.sdk.wepay.features.bank;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenterFiled;
import com.fenretix.sdk.wepay.widget.PlaceholderView;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ViewX;

import java.util.Arrays;

@ScanField
@InjectPresenter(OwnerBankCardListPresenter.class)
public class OwnerBankCardListActivity extends WbxBizBaseAppCompatActivity
        implements OwnerBankCardListApi,

        ViewX.OnClickRestrictedListener {
    private RecyclerView mRecyclerView;
    private Button mAddBankCardBtn;
    private PlaceholderView mPlaceholderView;

    /**
     * This presenter is read in onInitViewData, onResume and onNewIntent without a null check, so
     * injection must have filled it before those callbacks run.
     */
    @InjectPresenterFiled
    private OwnerBankCardListPresenterApi mOwnerBankCardListPresenterApi;

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_bank_card;
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the business controller is disposed first and only then
        // is CANCEL reported with the user-cancelled text.
        super.onBackPressed();
        getWbxController().disposeBusinessController();
        getWbxBizActivityDelegate().onCallback(Status.CANCEL, getString(R.string.wbx_sdk_biz_callback_result_user_cancelled));
    }

    @Override
    public void onClickRestricted(View v) {
        // When the support bar does not allow business access, the click is ignored and no loading
        // indicator is shown.
        if (!getWbxSupportBar().isAllowBizAccessing()) {
            return;
        }
        // The loading indicator is shown before the chain starts, because the first business step
        // is opened asynchronously by the controller.
        getWbxFailureHandler().handlerLoading(true);
        EvokeBO evoke = getWbxBundle().getEvoke();
        // The chain receives a copy of the bundle's evoke with checkPwdType set to BIND_BANK_CARD;
        // the bundle's evoke itself is not updated here.
        EvokeBO newEvoke = evoke.copy(MapX.toMap(
                new Pair<>("checkPwdType", CheckPasswordType.BIND_BANK_CARD)
        ));
        // The codes are pushed in order: password check, add card, SMS check, result access.
        // nextBusiness then starts the first of them.
        getWbxController().pushBusiness(Arrays.asList(EvokeCode.CHECK_PASSWORD, EvokeCode.ADD_BANK_CARD,
                EvokeCode.CHECK_SMS, EvokeCode.ACCESS_EVOKE_RESULT), newEvoke).nextBusiness();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SUCCESS callback is deferred through the decor view's message queue so it runs after
        // onCreate returns. isFinishing is checked again when the runnable runs, because the
        // activity may have begun finishing in between.
        if (!isFinishing()) {
            getWindow().getDecorView().post(() -> {
                if (!isFinishing()) {
                    getWbxBizActivityDelegate().onCallback(Status.SUCCESS, "");
                }
            });
        }
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mRecyclerView = findViewById(R.id.rl);
        mPlaceholderView = findViewById(R.id.empty);
        mAddBankCardBtn = findViewById(R.id.add);
    }

    @Override
    public void onInitViewData(final Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // 10dp converted to pixels; at a density of 3 this is 30px, which gives 45px side
            // insets.
            final int SPACE = (int) AndroidX.dp2px(OwnerBankCardListActivity.this, 10);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                try {
                    RecyclerView.Adapter<?> adapter = parent.getAdapter();
                    if (adapter == null) {
                        return;
                    }
                    int itemCount = adapter.getItemCount();
                    if (itemCount <= 0) {
                        return;
                    }
                    int childAdapterPosition = parent.getChildAdapterPosition(view);
                    // Every item first gets SPACE at the top and bottom. The branches below halve
                    // the side facing a neighbour, so two adjacent items are SPACE apart in total
                    // and the list ends keep a full SPACE. With a single item, the position-0
                    // branch wins. A position of -1 falls into the middle case.
                    outRect.set((int) (SPACE * 1.5f), SPACE, (int) (SPACE * 1.5f), SPACE);
                    if (childAdapterPosition == 0) {
                        outRect.bottom = (SPACE / 2);
                    } else if (childAdapterPosition == --itemCount) {
                        outRect.top = (SPACE / 2);
                    } else {
                        outRect.top = SPACE / 2;
                        outRect.bottom = (SPACE / 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The list contents are owned by the presenter's adapter; this activity only attaches it.
        mRecyclerView.setAdapter(mOwnerBankCardListPresenterApi.getAdapter());
        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_title_my_bank_card);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is brought back to the front, Android calls onNewIntent before
        // onResume, so the list is fetched twice in that case.
        mOwnerBankCardListPresenterApi.onHttpFetchAllCardList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The add-button listener is attached only while the activity is resumed, so clicks are
        // not handled while paused.
        ViewX.setOnClickRestrictedListener(null, mAddBankCardBtn);
    }

    @Override
    public void onResume() {
        super.onResume();
        mOwnerBankCardListPresenterApi.onHttpFetchAllCardList();
        ViewX.setOnClickRestrictedListener(this, mAddBankCardBtn);
    }

    @Override
    public void onShowPlaceholderView(boolean visible) {
        // Exactly one of the placeholder and the list is visible after each call.
        ViewX.visible(visible ? mPlaceholderView : mRecyclerView);
        ViewX.gone(visible ? mRecyclerView : mPlaceholderView);

    }
}
