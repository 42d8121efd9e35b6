/*
 * Manages this device's digital certificate: an enable or update button, a disable button and a
 * paged list of certificate items. The list is loaded through the presenter only while the evoke's
 * cert status is UPDATE. The first page is requested from onResume when the adapter is empty, and
 * later pages are requested when scrolling stops at the last item. itemCount and enablePullUp
 * carry paging state between requests. Clicking an item or the disable button opens
 * CertDisableBottomDialogActivity, and onActivityResult tells the outcomes apart by request code.
 */
package com.fenretix.sdk.wepay.features.cert;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CertItemBean;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.CertStatus;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.platform.Alert2ChooseDialog;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenterFiled;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ViewX;

import java.util.ArrayList;
import java.util.List;

@ScanField
@InjectPresenter(InstallCertPresenter.class)
public class InstallCertActivity extends WbxBizBaseAppCompatActivity implements InstallCertApi,
        ViewX.OnClickRestrictedListener,
        InstallCertAdapter.OnItemClickListener {
    private Button mEnableCertBtn;
    private Button mDisableCertBtn;
    private TextView mCertLogoTitleTv;
    private RecyclerView mRecyclerView;
    /**
     * The adapter's data holds CertItemBean elements and, when more pages remain, one trailing
     * plain Object used as a footer entry.
     */
    private final InstallCertAdapter mAdapter = new InstallCertAdapter();
    private TextView mCertListTipTv;

    @InjectPresenterFiled
    private InstallCertPresenterApi mInstallCertPresenterApi;

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_certificate;
    }

    /**
     * These two request codes separate a dialog opened for a list item from the dialog that
     * disables this device's own certificate.
     */
    private static final int REQUEST_CODE_OTHER = 1122;
    private static final int REQUEST_CODE_SELF = 2211;

    /**
     * This method only disposes the business controller; the REQUEST_CODE_SELF branch calls
     * finish() separately.
     */
    private void finishAccessSafetyPage() {
        getWbxController().disposeBusinessController();
    }

    /**
     * Counts the CertItemBean elements loaded so far, excluding the footer entry. It is reset on a
     * first load and increased on each appended page.
     */
    private int itemCount = 0;
    /**
     * Set to false once the first response already holds the whole list, which stops later
     * queries.
     */
    private boolean enablePullUp = true;

    private void postHttpQueryCertList() {
        // A request is made only in UPDATE status, only while fewer items are loaded than the
        // total (or the total is still -1), and only while pull-up is enabled. For example, with a
        // total of 25, itemCount 20 leads to a query, while itemCount 25 does not.
        if (getWbxBundle().getEvoke().getCertStatus() == CertStatus.UPDATE &&
                (itemCount < mInstallCertPresenterApi.getTotalCount() || mInstallCertPresenterApi.getTotalCount() == -1) &&
                enablePullUp) {
            // The footer is shown while the request is pending; the callback decides whether it
            // stays visible.
            mAdapter.setBottomFooterVisible(true);
            mInstallCertPresenterApi.onHttpQueryCertList(bean -> {

                List<Object> data = mAdapter.getData();

                // Non-empty data means a later page is appended; empty data means this is the
                // first load.
                if (data.size() > 0) {
                    //获取插入的位置
                    int pos = data.size();
                    // New items go in front of a trailing footer Object. For example, 10 certs
                    // plus a footer give a size of 11, so the insertion position becomes 10.
                    if (!(ListX.last(data) instanceof CertItemBean)) {
                        pos = data.size() - 1;
                    }
                    final int itemCount = bean.getCertItems().size();
                    this.itemCount += itemCount;
                    mAdapter.getData().addAll(pos, bean.getCertItems());
                    mAdapter.notifyItemRangeInserted(pos, itemCount);
                } else {
                    this.enablePullUp = true;
                    this.itemCount = bean.getCertItems().size();
                    // When pageIndex times limit equals the total, the whole list counts as
                    // loaded. For example, page 1 with a limit of 10 and a total of 10 shows the
                    // items without a footer, disables pull-up and returns before the shared
                    // footer logic below.
                    if (mInstallCertPresenterApi.getPageRequest().getPageIndex()
                            * mInstallCertPresenterApi.getPageRequest().getLimit() == mInstallCertPresenterApi.getTotalCount()
                            && itemCount <= mInstallCertPresenterApi.getTotalCount()) {
                        ViewX.visibleOrGone(mCertListTipTv, itemCount > 0);
                        mAdapter.setData(new ArrayList<>(bean.getCertItems()));
                        mAdapter.setBottomFooterVisible(false);
                        this.enablePullUp = false;
                        return;
                    } else {
                        // When fewer items than the total are loaded, a plain Object is appended
                        // as the footer entry, so later pages insert before it.
                        if (itemCount < mInstallCertPresenterApi.getTotalCount()) {
                            ArrayList<Object> objMaybeCertAndFooter = new ArrayList<>(bean.getCertItems());
                            objMaybeCertAndFooter.add(new Object());
                            mAdapter.setData(objMaybeCertAndFooter);
                        } else {
                            //无脚部填充.
                            mAdapter.setData(new ArrayList<>(bean.getCertItems()));
                        }
                    }
                }
                // The footer stays visible while the loaded count is below the total. The tip text
                // is shown only when at least one item is loaded.
                final boolean visibleFooter = itemCount < mInstallCertPresenterApi.getTotalCount();
                mAdapter.setBottomFooterVisible(visibleFooter);
                ViewX.visibleOrGone(mCertListTipTv, this.itemCount > 0);
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OTHER && resultCode == Activity.RESULT_OK && data != null) {
            // POSITION names the adapter element to drop; the default of -1 means the extra is
            // absent, and then nothing is removed.
            int pos = data.getIntExtra("POSITION", -1);
            if (pos > -1) {
                mAdapter.getData().remove(pos);
                mAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CODE_SELF && resultCode == Activity.RESULT_OK) {
            // After this device's certificate is disabled, the buttons are reset, the controller
            // is disposed, a toast is shown and the page closes.
            ViewX.visibleOrGone(mDisableCertBtn, false);
            mEnableCertBtn.setText(R.string.wbx_sdk_enable_cert);

            finishAccessSafetyPage();
            Toast.makeText(this, "该设备证书已被停用", Toast.LENGTH_LONG).show();
            finish();
        } else if (requestCode == REQUEST_CODE_OTHER && resultCode == 21 && data != null) {
            new Alert2ChooseDialog().setOnConfirmClickListener(t -> {
                        mCertLogoTitleTv.setText(R.string.wbx_sdk_not_enabled_digital_cert_title);
                        mEnableCertBtn.setText(R.string.
                                wbx_sdk_enable_cert);
                        ViewX.gone(mCertListTipTv, mRecyclerView, mDisableCertBtn);
                        getWbxController().nextBusiness();
                    }).
                    showMessage(this, getString(R.string.
                            wbx_sdk_cert_error_need_redownload_for_page), "取消", "确定");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // In SAFE status, back advances the business chain instead of reporting CANCEL.
        if (getWbxBundle().getEvoke().getCertStatus() == CertStatus.SAFE) {
            getWbxController().nextBusiness();
        } else {
            getWbxBizActivityDelegate().onCallback(Status.CANCEL, getString(R.string.wbx_sdk_biz_callback_result_user_cancelled));
        }
    }

    @Override
    public void onClickRestricted(View view) {
        // The disable button opens the dialog for this device. The enable button starts SMS
        // authentication through the presenter in INSTALL status and advances the chain in any
        // other status.
        if (mDisableCertBtn == view) {
            CertDisableBottomDialogActivity.toHere(this, REQUEST_CODE_SELF);
        } else if (mEnableCertBtn == view) {
            if (getWbxBundle().getEvoke().getCertStatus() == CertStatus.INSTALL) {
                mInstallCertPresenterApi.onHttpAuthSms();
            } else {
                getWbxController().nextBusiness();
            }
        }
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mEnableCertBtn = findViewById(R.id.enable_cert_btn);
        mDisableCertBtn = findViewById(R.id.disable_cert_btn);
        mCertLogoTitleTv = findViewById(R.id.cert_logo_title_tv);
        mRecyclerView = findViewById(R.id.recyclerView);
        mCertListTipTv = findViewById(R.id.cert_list_tip_tv);
    }

    @Override
    public void onInitViewData(final Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_title_digital_certificate);
        // Without an enabled certificate, the page shows the not-enabled texts and hides the
        // disable button. The enabled texts are set in onResume, and only for UPDATE status.
        if (!(KeyStorage.getInstance().enableCert())) {
            mEnableCertBtn.setText(R.string.wbx_sdk_enable_cert);
            mCertLogoTitleTv.setText(R.string.wbx_sdk_not_enabled_digital_cert_title);
            ViewX.visibleOrGone(mDisableCertBtn, false);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Only items whose view type is 1 get an 8dp bottom offset; all other items get none.
            private final int dp8 = (int) AndroidX.dp2px(InstallCertActivity.this, 8.0F);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                RecyclerView.Adapter<?> adapter = parent.getAdapter();
                if (adapter == null) {
                    return;
                }
                try {
                    int itemCount = adapter.getItemCount();
                    if (itemCount <= 0) {
                        return;
                    }
                    int childAdapterPosition = parent.getChildAdapterPosition(view);
                    if (adapter.getItemViewType(childAdapterPosition) == 1) {
                        outRect.bottom = dp8;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Item clicks are routed to onItemClick below.
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(int pos, CertItemBean bean) {
        // The position passed here is what onActivityResult reads back from the POSITION extra to
        // remove the element.
        CertDisableBottomDialogActivity.toHere(this, REQUEST_CODE_OTHER, pos, bean);
    }

    /**
     * This listener is added in onResume and removed in onPause, so paging requests happen only
     * while the page is resumed.
     */
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            if (lastCompletelyVisibleItemPosition == -1) {
                return;
            }
            final Rect rect = new Rect();
            final View lastCompletelyVisibleView = layoutManager.findViewByPosition(lastCompletelyVisibleItemPosition);
            if (lastCompletelyVisibleView == null) {
                return;
            }
            // The page index is advanced and a query is attempted when scrolling comes to rest
            // with the last laid-out item at least partly on screen. postHttpQueryCertList still
            // applies its own guards.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastCompletelyVisibleView.getGlobalVisibleRect(rect)) {
                mInstallCertPresenterApi.increasePageIndex();
                postHttpQueryCertList();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // The scroll listener and button listeners are detached here and attached again in
        // onResume.
        mRecyclerView.removeOnScrollListener(onScrollListener);
        ViewX.setOnClickRestrictedListener(null, mEnableCertBtn, mDisableCertBtn);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The update texts and the disable button are shown only when a certificate is enabled and
        // the status is UPDATE.
        if (KeyStorage.getInstance().enableCert()) {
            if (getWbxBundle().getEvoke().getCertStatus() == CertStatus.UPDATE) {
                mEnableCertBtn.setText(R.string.wbx_sdk_update_digital_certificate);
                mCertLogoTitleTv.setText(R.string.wbx_sdk_enabled_digital_cert_title);
                ViewX.visibleOrGone(mDisableCertBtn, true);
            }
            // The list is queried only when this device has a certificate enabled and nothing is
            // loaded yet.
            if (mAdapter.getData().isEmpty()) {
                postHttpQueryCertList();
            }
        }
        mRecyclerView.addOnScrollListener(onScrollListener);
        ViewX.setOnClickRestrictedListener(this, mEnableCertBtn, mDisableCertBtn);
    }

    @Override
    public void postCertInvalid() {
        EvokeBO evoke = getWbxBundle().getEvoke();
        EvokeBO newEvoke = evoke.copy(MapX.toMap(new Pair<>("certStatus", CertStatus.INSTALL)));
        getWbxBundle().updateEvoke(newEvoke);
        mEnableCertBtn.setText(R.string.
                wbx_sdk_enable_cert);
        mCertLogoTitleTv.setText(R.string.wbx_sdk_not_enabled_digital_cert_title);
        ViewX.visibleOrGone(mDisableCertBtn, false);
    }
}
