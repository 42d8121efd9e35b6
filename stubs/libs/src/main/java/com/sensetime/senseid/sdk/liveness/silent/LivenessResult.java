// Stand-in for the SenseID silent liveness SDK (com.sensetime.senseid.sdk.liveness.silent), written for this app:
// the outcome of a check.
package com.sensetime.senseid.sdk.liveness.silent;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import java.util.List;

public class LivenessResult {

    private final ResultCode resultCode;
    private final List<VerifiedFrame> frameList;

    LivenessResult(ResultCode resultCode, List<VerifiedFrame> frameList) {
        this.resultCode = resultCode;
        this.frameList = frameList;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public List<VerifiedFrame> getFrameList() {
        return frameList;
    }
}
