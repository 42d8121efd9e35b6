package com.fenretix.sdk.wepay.kernel.biz;

import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;

/** One step of a business: its code and the evoke it runs with; parent is the step that pushed it. */
public class BusinessNode {
    final EvokeCode evokeCode;
    EvokeBO evoke;
    BusinessNode parent;

    public BusinessNode(EvokeCode evokeCode, EvokeBO evoke) {
        this.evokeCode = evokeCode;
        this.evoke = evoke;
    }

    public EvokeCode getEvokeCode() {
        return evokeCode;
    }

    public EvokeBO getEvoke() {
        return evoke;
    }
}
