/*
 * Asks the wallet server for one page of certificates at a time, with this device's certificate
 * id, and hands each page to the caller's consumer. A loading flag lets only one query run at a
 * time and holds the page index still while it runs. An answer that says this device's certificate
 * is not valid clears the stored id and tells the view, instead of passing the page on.
 */
package com.fenretix.sdk.wepay.features.cert;

import com.fenretix.sdk.wepay.domain.bean.CertListBean;
import com.fenretix.sdk.wepay.domain.bo.PageRequestBO;
import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.utils.function.Consumer;

/** Pages the wallet's certificates; a certificate of this device the server no longer has is invalid. */
public class InstallCertPresenter extends AbstractWbxPresenter<InstallCertApi> implements InstallCertPresenterApi {
    private final PageRequestBO mPageRequest = new PageRequestBO();
    /**
     * Stays -1 until the first answer sets the server's count; a valid or an invalid answer both
     * set it.
     */
    private int mTotalCount = -1;
    private boolean mLoading;

    @Override
    public int getTotalCount() {
        return mTotalCount;
    }

    @Override
    public PageRequestBO getPageRequest() {
        return mPageRequest;
    }

    @Override
    public void increasePageIndex() {
        // The index does not move while a query is out, so the page asked and the page answered
        // match.
        if (!mLoading) mPageRequest.increasePageIndex();
    }

    @Override
    public void onHttpQueryCertList(Consumer<CertListBean> consumer) {
        // A second call while a query is out is dropped, and its consumer is never called.
        if (mLoading) return;
        mLoading = true;
        InstallCertApi view = mViewAPI;
        getWePayApi().queryCertList(view.getWbxBundle().getEvoke(), KeyStorage.getInstance().getCertId(), mPageRequest, bean -> {
            mLoading = false;
            // The count is kept even when the page is refused just below.
            mTotalCount = bean.getTotalCount();
            if (!bean.isSelfValid()) {
                // Cleared before the view is told, so the next query goes out without the old
                // certificate id.
                KeyStorage.getInstance().setCertId(null);
                view.postCertInvalid();
                return;
            }
            consumer.accept(bean);
        }, failure -> {
            // The flag is cleared on failure too, or no later query could start.
            mLoading = false;
            view.getWbxFailureHandler().handleFailure(failure);
        });
    }

    @Override
    public void onHttpAuthSms() {
        InstallCertApi view = mViewAPI;
        getWePayApi().sendCertSms(view.getWbxBundle().getEvoke(),
                ok -> view.getWbxController().pushBusiness(EvokeCode.AUTH_USER, view.getWbxBundle().getEvoke()).nextBusiness(),
                failure -> view.getWbxFailureHandler().handleFailure(failure));
    }
}
