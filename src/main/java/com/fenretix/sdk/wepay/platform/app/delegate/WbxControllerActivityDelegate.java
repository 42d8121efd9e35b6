/*
 * Declares how a screen edits the business controller's queue of steps and moves along it. The
 * push and remove methods return the delegate, so calls can be chained before a move.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;

import java.util.List;

/** A screen's hold on the business's chain of steps (BusinessController). */
public interface WbxControllerActivityDelegate extends MixinActivityDelegate {
    WbxControllerActivityDelegate pushBusiness(List<EvokeCode> codes, EvokeBO evoke);

    WbxControllerActivityDelegate pushBusiness(EvokeCode code, EvokeBO evoke);

    WbxControllerActivityDelegate removeBusiness(EvokeCode code);

    WbxControllerActivityDelegate removeLeftLinkedQueueWithBusiness(EvokeCode code);

    void nextBusiness();

    void prevBusiness();

    /**
     * keep is handed to the controller as it stands; the shown implementation's no-argument
     * prevBusiness passes true.
     */
    void prevBusiness(boolean keep);

    void disposeBusinessController();
}
