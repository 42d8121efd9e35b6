/*
 * Maps SenseTime liveness result codes to the integer results returned by the liveness activities,
 * and maps those integers to user-facing string resources. convertResultCode matches on the enum's
 * name string, so the ResultCode overload only turns the enum into its name. resultCodeToStringRes
 * returns 0 when there is no message. Callers use the two steps in sequence: SDK code to integer,
 * then integer to text.
 */
package com.fenretix.sdk.wepay.features.sensetime;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.fenretix.sdk.wepay.R;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

public class SensetimeUtils {
    /**
     * These are intent extra keys for the caller of the liveness activity. CAUSE carries a
     * readable error text, and IMAGE_PATH carries the absolute path of the saved frame on success.
     */
    public static final String KEY_CAUSE = "CAUSE";
    public static final String KEY_IMAGE_PATH = "IMAGE_PATH";

    /**
     * 其他失败
     */
    public static final int RESULT_CODE_FAILURE_RESULT = Integer.MAX_VALUE;
    /**
     * 权限错误
     */
    public static final int RESULT_CODE_NO_PERMISSIONS = 2;
    /**
     * 摄像头错误
     */
    public static final int RESULT_CODE_CAMERA_ERROR = 3;

    // --- start sensetime code result -----------------------------------------------------------------------------
    /**
     * 许可证文件未找到
     */
    public static final int RESULT_CODE_LICENSE_FILE_NOT_FOUND = 4;
    /**
     * 调用状态错误
     */
    public static final int RESULT_CODE_WRONG_STATE = 5;
    /**
     * 许可证过期
     */
    public static final int RESULT_CODE_LICENSE_EXPIRE = 6;
    /**
     * 许可证包名校验失败
     */
    public static final int RESULT_CODE_LICENSE_PACKAGE_NAME_MISMATCH = 7;
    /**
     * 许可证不存在或无效
     */
    public static final int RESULT_CODE_CHECK_LICENSE_FAIL = 8;
    /**
     * SDK调用超时
     */
    public static final int RESULT_CODE_TIMEOUT = 9;
    /**
     * 模型无效
     */
    public static final int RESULT_CODE_CHECK_MODEL_FAIL = 10;
    /**
     * 模型文件未找到
     */
    public static final int RESULT_CODE_MODEL_FILE_NOT_FOUND = 11;
    /**
     * API Key设置错误
     */
    public static final int RESULT_CODE_ERROR_API_KEY_SECRET = 12;
    /**
     * 模型过期
     */
    public static final int RESULT_CODE_MODEL_EXPIRE = 13;
    /**
     * 服务访问失败
     */
    public static final int RESULT_CODE_SERVER = 14;
    /**
     * SDK检测失败
     */
    public static final int RESULT_CODE_DETECT_FAIL = 15;
    /**
     * 未检测到人脸
     */
    public static final int RESULT_CODE_FACE_STATE = 16;
    /**
     * 许可证版本不匹配
     */
    public static final int RESULT_CODE_SDK_VERSION_MISMATCH = 17;
    /**
     * 当前平台不在许可证支持的范围内
     */
    public static final int RESULT_CODE_PLATFORM_NOTSUPPORTED = 18;
    /**
     * 脸部存在遮挡物
     */
    public static final int RESULT_CODE_FACE_COVERED = 19;
    /**
     * 网络访问失败.
     */
    public static final int RESULT_CODE_NETWORK_TIMEOUT = 20;
    /**
     * 参数错误.
     */
    public static final int RESULT_CODE_INVALID_ARGUMENTS = 21;
    /**
     * 人脸检测模型未找到.
     */
    public static final int RESULT_CODE_DETECTION_MODEL_FILE_NOT_FOUND = 23;
    /**
     * 关键点检测模型未找到.
     */
    public static final int RESULT_CODE_ALIGNMENT_MODEL_FILE_NOT_FOUND = 24;
    /**
     * 帧选模型未找到.
     */
    public static final int RESULT_CODE_FRAME_SELECT_MODEL_FILE_NOT_FOUND = 25;
    /**
     * 防伪模型文件未找到.
     */
    public static final int RESULT_CODE_ANTI_SPOOFING_MODEL_FILE_NOT_FOUND = 26;
    /**
     * 活体结果不可信.
     */
    public static final int RESULT_CODE_UNTRUSTED_RESULT = 27;
    // --- end sensetime code result ----------------------------------------------------------------------------

    public static int convertResultCode(@Nullable final ResultCode resultCode) {
        // A null code becomes the empty string, which no case matches, so it yields
        // RESULT_CODE_FAILURE_RESULT (Integer.MAX_VALUE).
        return convertResultCode(resultCode != null ? resultCode.name() : "");
    }

    /**
     * Compares exact enum names. OK gives Activity.RESULT_OK (-1), and every error name gives a
     * positive code, so no error collides with RESULT_OK or RESULT_CANCELED (0).
     */
    public static int convertResultCode(final String code) {
        final int errorCode;
        switch (code) {
            case "OK":
                errorCode = Activity.RESULT_OK;
                break;
            case "STID_E_CALL_API_IN_WRONG_STATE":
                errorCode = RESULT_CODE_WRONG_STATE;
                break;
            case "STID_E_LICENSE_INVALID":
                errorCode = RESULT_CODE_CHECK_LICENSE_FAIL;
                break;
            case "STID_E_MODEL_INVALID":
                errorCode = RESULT_CODE_CHECK_MODEL_FAIL;
                break;
            case "STID_E_LICENSE_FILE_NOT_FOUND":
                errorCode = RESULT_CODE_LICENSE_FILE_NOT_FOUND;
                break;
            case "STID_E_LICENSE_BUNDLE_ID_INVALID":
                errorCode = RESULT_CODE_LICENSE_PACKAGE_NAME_MISMATCH;
                break;
            case "STID_E_LICENSE_EXPIRE":
                errorCode = RESULT_CODE_LICENSE_EXPIRE;
                break;
            case "STID_E_LICENSE_VERSION_MISMATCH":
                errorCode = RESULT_CODE_SDK_VERSION_MISMATCH;
                break;
            case "STID_E_LICENSE_PLATFORM_NOT_SUPPORTED":
                errorCode = RESULT_CODE_PLATFORM_NOTSUPPORTED;
                break;
            case "STID_E_MODEL_EXPIRE":
                errorCode = RESULT_CODE_MODEL_EXPIRE;
                break;
            case "STID_E_TIMEOUT":
                errorCode = RESULT_CODE_TIMEOUT;
                break;
            case "STID_E_SERVER_ACCESS":
                errorCode = RESULT_CODE_SERVER;
                break;
            case "STID_E_NOFACE_DETECTED":
                errorCode = RESULT_CODE_FACE_STATE;
                break;
            case "STID_E_FACE_COVERED":
                errorCode = RESULT_CODE_FACE_COVERED;
                break;
            // Three different SDK names share RESULT_CODE_DETECT_FAIL (15), so the caller cannot
            // tell them apart by the result code.
            case "STID_E_CHECK_CONFIG_FAIL":
            case "STID_E_HACK":
            case "STID_E_DETECT_FAIL":
                errorCode = RESULT_CODE_DETECT_FAIL;
                break;
            case "STID_E_SERVER_TIMEOUT":
                errorCode = RESULT_CODE_NETWORK_TIMEOUT;
                break;
            case "STID_E_MODEL_FILE_NOT_FOUND":
                errorCode = RESULT_CODE_MODEL_FILE_NOT_FOUND;
                break;
            case "STID_E_DETECTION_MODEL_FILE_NOT_FOUND":
                errorCode = RESULT_CODE_DETECTION_MODEL_FILE_NOT_FOUND;
                break;
            case "STID_E_ALIGNMENT_MODEL_FILE_NOT_FOUND":
                errorCode = RESULT_CODE_ALIGNMENT_MODEL_FILE_NOT_FOUND;
                break;
            case "STID_E_FRAME_SELECTOR_MODEL_FILE_NOT_FOUND":
                errorCode = RESULT_CODE_FRAME_SELECT_MODEL_FILE_NOT_FOUND;
                break;
            case "STID_E_ANTI_SPOOFING_MODEL_FILE_NOT_FOUND":
                errorCode = RESULT_CODE_ANTI_SPOOFING_MODEL_FILE_NOT_FOUND;
                break;
            case "STID_E_UNTRUSTED_RESULT":
                errorCode = RESULT_CODE_UNTRUSTED_RESULT;
                break;
            // Each of these names maps to the same catch-all as default, Integer.MAX_VALUE.
            // resultCodeToStringRes has no case for that value, so onSensetimeFailure reports
            // errorCode:<name> as the cause.
            case "STID_E_SERVER_DETECT_FAIL": // 服务检测失败
                errorCode = RESULT_CODE_FAILURE_RESULT;
                break;
            case "STID_E_FACE_LIGHT_DARK": // 环境过暗或过亮
                errorCode = RESULT_CODE_FAILURE_RESULT;
                break;
            case "STID_E_INVALID_ARGUMENTS":
                errorCode = RESULT_CODE_FAILURE_RESULT;
                break;
            case "STID_E_CAPABILITY_NOT_SUPPORTED": // 能力不支持
                errorCode = RESULT_CODE_FAILURE_RESULT;
                break;
            case "STID_E_UNSAFE_ENVIRONMENT": // 不安全的环境
                errorCode = RESULT_CODE_FAILURE_RESULT;
                break;
            case "STID_E_SIGN_FAILED": // 签名失败
                errorCode = RESULT_CODE_FAILURE_RESULT;
                break;
            // Unlisted names, and the empty string from a null ResultCode, land here.
            default:
                errorCode = RESULT_CODE_FAILURE_RESULT;
                break;
        }
        return errorCode;
    }

    /**
     * Returns a string resource id, or 0 when there is nothing to show. That covers RESULT_OK and
     * any code without a case, such as 16, 19, 23 to 27 and Integer.MAX_VALUE. getString(0) throws
     * Resources.NotFoundException, so callers that may get such codes test for 0 first.
     */
    @StringRes
    public static int resultCodeToStringRes(int result) {
        final @StringRes int strId;
        switch (result) {
            case Activity.RESULT_OK:
                strId = 0;
                break;
            case Activity.RESULT_CANCELED:
                strId = R.string.wbx_sdk_txt_error_canceled;
                break;
            // The permission code and the camera error code share one message.
            case RESULT_CODE_NO_PERMISSIONS:
            case RESULT_CODE_CAMERA_ERROR:
                strId = R.string.wbx_sdk_txt_error_permission;
                break;
            case RESULT_CODE_LICENSE_FILE_NOT_FOUND:
                strId = R.string.wbx_sdk_txt_error_license_not_found;
                break;
            case RESULT_CODE_WRONG_STATE:
                strId = R.string.wbx_sdk_txt_error_state;
                break;
            case RESULT_CODE_LICENSE_EXPIRE:
                strId = R.string.wbx_sdk_txt_error_license_expire;
                break;
            case RESULT_CODE_LICENSE_PACKAGE_NAME_MISMATCH:
                strId = R.string.wbx_sdk_txt_error_license_package_name;
                break;
            // Three license-related codes share one generic license message.
            case RESULT_CODE_CHECK_LICENSE_FAIL:
            case RESULT_CODE_SDK_VERSION_MISMATCH:
            case RESULT_CODE_PLATFORM_NOTSUPPORTED:
                strId = R.string.wbx_sdk_txt_error_license;
                break;
            case RESULT_CODE_TIMEOUT:
                strId = R.string.wbx_sdk_txt_error_timeout;
                break;
            case RESULT_CODE_CHECK_MODEL_FAIL:
                strId = R.string.wbx_sdk_txt_error_model;
                break;
            case RESULT_CODE_MODEL_FILE_NOT_FOUND:
                strId = R.string.wbx_sdk_txt_error_model_not_found;
                break;
            case RESULT_CODE_ERROR_API_KEY_SECRET:
                strId = R.string.wbx_sdk_error_api_key_secret;
                break;
            case RESULT_CODE_SERVER:
                strId = R.string.wbx_sdk_error_server;
                break;
            case RESULT_CODE_DETECT_FAIL:
                strId = R.string.wbx_sdk_txt_detect_fail;
                break;
            case RESULT_CODE_NETWORK_TIMEOUT:
                strId = R.string.wbx_sdk_txt_error_network_timeout;
                break;
            case RESULT_CODE_INVALID_ARGUMENTS:
                strId = R.string.wbx_sdk_invalid_arguments;
                break;
            default:
                strId = 0;
                break;
        }
        return strId;
    }
}
