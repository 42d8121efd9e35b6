/*
 * Declares the upload operations that an SDK-specific class implements, and gives default builder
 * validation and result callbacks. checkBuilder runs its checks in a fixed order, and the first
 * one that fails returns false. backSuss and backFail call the builder's success or failure
 * callback, then endBack.
 */
package com.jallalia.lib.upload.utils

import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.upload.R
import com.jallalia.lib.upload.bean.BeanDoMain
import com.jallalia.lib.upload.bean.BeanUploadRes
import com.jallalia.lib.upload.bean.OssConfig
import com.jallalia.lib.upload.bean.OssToken
import com.jallalia.lib.upload.config.UpLoadBuilder
import com.jallalia.utlis.FileUtils
import com.tencent.mars.xlog.Mloger

/**
 * 上传文件
 */
interface BaseSDKLogic {

    /*清除旧数据*/
    fun clear()

    /*初始化 ossConfig*/
    fun init(ossConfig: OssConfig, ossToken: OssToken)

    /*开始上传*/
    fun upload(build: UpLoadBuilder, domain:BeanDoMain)

    /*同步上传*/
    suspend fun syncUpload(build: UpLoadBuilder, domain:BeanDoMain):BeanUploadRes

    /*检查上传的参数*/
    fun checkBuilder(build: UpLoadBuilder,isAsync:Boolean=true): Boolean {
        // The order matters. A builder that has only fileByte skips the file-existence check: with
        // a null path and a set fileByte, evaluation goes straight to the type check.
        return when {
            build.path == null && build.fileByte==null -> {
                // When isAsync is false, no callback fires and the caller only gets false.
                if (isAsync){
                    backFail(build, StringUtils.getString(R.string.upload_file_path_not_exist))
                }
                false
            }
            build.path != null  && !FileUtils.isFileExists(build.path)-> {
                if (isAsync){
                    backFail(build, StringUtils.getString(R.string.upload_file_path_not_exist))
                }
                false
            }
            build.type == null -> {
                if (isAsync){
                    backFail(build, StringUtils.getString(R.string.upload_file_unknown_upload_type))
                }
                false
            }
            // TextUtils.isEmpty is true for both a null name and an empty one.
            TextUtils.isEmpty(build.name)->{
                if (isAsync){
                    backFail(build, StringUtils.getString(R.string.upload_file_name_is_empty))
                }
                false
            }
            else -> true
        }
    }


    /*上传成功回调*/
    fun backSuss(build: UpLoadBuilder,res:BeanUploadRes) {
        Mloger.d("上传成功 ---($build) ${res.url}")
        build.sussBack?.invoke(res)
        Mloger.d("上传成功2 ---(${build.endBack})")
        // endBack runs after sussBack and also runs on the failure path. It is the single
        // completion hook for both outcomes.
        build.endBack?.invoke()
    }

    /*失败回调*/
    fun backFail(build: UpLoadBuilder, err: String) {
        Mloger.e(err)
        build.failBack?.invoke(err)
        // endBack runs even when no failBack is set.
        build.endBack?.invoke()
    }
}
