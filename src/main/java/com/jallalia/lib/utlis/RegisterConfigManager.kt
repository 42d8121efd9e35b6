/*
 * Answers which registration methods are enabled by reading the AuthConfig that SassConfigHelper
 * resolves. When nothing is stored, or when every field is zero, the config it resolves is an
 * all-1 default. Each query fetches that config again on every call and keeps no state of its own,
 * so answers follow whatever the helper holds in memory or cache at that moment. Results are
 * derived from the phone and mail verify/password values and the account value, and most queries
 * log their answer through Mloger.
 */
package com.jallalia.lib.utlis

import com.jallalia.lib.bean.AuthConfig
import com.tencent.mars.xlog.Mloger

/**
 * 注册配置管理工具类
 * 提供RegisterConfig的便捷访问方法
 */
object RegisterConfigManager {
    
    private const val TAG = "[RegisterConfigManager]"
    
    /**
     * 获取当前注册配置
     * 如果配置不存在或全部为0，则使用默认配置
     */
    fun getRegisterConfigV2(): AuthConfig {
        // The fallback never yields null. It returns the stored registerConfigV2 when any of its
        // fields is non-zero, otherwise a config with every field set to 1.
        val config = SassConfigHelper.getRegisterConfigV2WithFallback()
        Mloger.d("$TAG getRegisterConfig: ${SassConfigHelper.getRegisterConfigV2Summary()}")
        return config
    }
    fun getLoginConfigV2(): AuthConfig {
        val config = SassConfigHelper.getLoginConfigV2WithFallback()
        Mloger.d("$TAG getRegisterConfig: ${SassConfigHelper.getRegisterConfigV2Summary()}")
        return config
    }
    /**
     * 获取原始注册配置（不使用默认值）
     * 用于检查是否有实际的配置数据
     */
    fun getRawRegisterConfig(): AuthConfig? {
        // Unlike getRegisterConfigV2, this returns null when no config is in memory or cached, and
        // it returns an all-zero config unchanged.
        return SassConfigHelper.getCurrentSaasConfig()?.registerConfigV2
    }
    
    /**
     * 检查手机号注册方式是否可用
     */
    fun isPhoneEnabled(): Boolean {
        // Only the value 1 counts here. With phone.verify = 2 and phone.password = 0 this gives
        // false, while getAvailableMethods still lists "phone" because it tests for any non-zero
        // value.
        val enabled = getRegisterConfigV2().phone.verify == 1 || getRegisterConfigV2().phone.password == 1
        Mloger.d("$TAG isPhoneEnabled: $enabled")
        return enabled
    }
    
    /**
     * 检查邮箱注册方式是否可用
     */
    fun isMailEnabled(): Boolean {
        val enabled = getRegisterConfigV2().mail.verify == 1 || getRegisterConfigV2().mail.password == 1
        Mloger.d("$TAG isMailEnabled: $enabled")
        return enabled
    }
    
    /**
     * 检查账号注册方式是否可用
     */
    fun isAccountEnabled(): Boolean {
        val config = getRegisterConfigV2()
        val enabled = config.account == 1
        Mloger.d("$TAG isAccountEnabled: $enabled")
        return enabled
    }
    
    /**
     * 根据类型检查注册方式是否可用
     * @param method 注册类型："phone", "mail"/"email", "account"
     */
    fun isRegisterMethodEnabled(method: String): Boolean {
        // Lowercasing makes matching case-insensitive, so "EMAIL" reaches isMailEnabled. Any other
        // string, including an empty one, gives false.
        return when (method.lowercase()) {
            "phone" -> isPhoneEnabled()
            "mail", "email" -> isMailEnabled()
            "account" -> isAccountEnabled()
            else -> false
        }
    }
    
    /**
     * 获取可用的注册方式数量
     */
    fun getAvailableMethodsCount(): Int {
        val config = getRegisterConfigV2()
        var count = 0
        
        // Any non-zero value counts, including 2 or a negative number. With the all-1 fallback the
        // count is 3.
        if (config.phone.verify != 0 || config.phone.password != 0) count++
        if (config.mail.verify != 0 || config.mail.password != 0) count++
        if (config.account != 0) count++
        
        Mloger.d("$TAG getAvailableMethodsCount: $count")
        return count
    }
    
    /**
     * 获取所有可用的注册方式列表
     */
    fun getAvailableMethods(): List<String> {
        // The order is always phone, mail, account, and the names match those
        // isRegisterMethodEnabled accepts.
        val methods = mutableListOf<String>()
        val config = getRegisterConfigV2()
        
        if (config.phone.verify != 0 || config.phone.password != 0) 
            methods.add("phone")
        if (config.mail.verify != 0 || config.mail.password != 0) 
            methods.add("mail")
        if (config.account != 0) 
            methods.add("account")
        
        Mloger.d("$TAG getAvailableMethods: $methods")
        return methods
    }
    
    /**
     * 检查是否至少有一种注册方式可用
     */
    fun hasAnyMethodEnabled(): Boolean {
        // The fallback keeps a stored config only when some field is non-zero, and otherwise
        // substitutes the all-1 default. The same non-zero test drives the count, so the count
        // here is at least 1.
        val hasAny = getAvailableMethodsCount() > 0
        Mloger.d("$TAG hasAnyMethodEnabled: $hasAny")
        return hasAny
    }
    
    /**
     * 检查配置是否有效
     * 任一字段为负数时认为配置无效
     */
    fun isConfigValid(): Boolean {
        val config = getRegisterConfigV2()
        // The all-1 default always passes. A stored config with phone.verify = 1 and account = -1
        // is kept by the fallback but reported invalid here.
        val isValid = config.phone.verify >= 0 && config.phone.password >= 0 &&
                     config.mail.verify >= 0 && config.mail.password >= 0 &&
                     config.account >= 0
        Mloger.d("$TAG isConfigValid: $isValid")
        return isValid
    }
    
    /**
     * 检查是否为首次启动
     */
    fun isFirstLaunch(): Boolean {
        // True only when nothing is cached for the current server id; the in-memory copy is not
        // consulted.
        val isFirst = SassConfigHelper.isFirstLaunch()
        Mloger.d("$TAG isFirstLaunch: $isFirst")
        return isFirst
    }
    
    /**
     * 检查手机号是否支持密码注册
     */
    fun isPhonePasswordEnabled(): Boolean {
        val enabled = getRegisterConfigV2().phone.password == 1
        Mloger.d("$TAG isPhonePasswordEnabled: $enabled")
        return enabled
    }
    
    /**
     * 检查手机号是否支持验证码注册
     */
    fun isPhoneVerificationCodeEnabled(): Boolean {
        // Matches only the value 2, so the all-1 fallback default yields false here.
        val enabled = getRegisterConfigV2().phone.verify == 2
        Mloger.d("$TAG isPhoneVerificationCodeEnabled: $enabled")
        return enabled
    }
    
    /**
     * 检查邮箱是否支持密码注册
     */
    fun isMailPasswordEnabled(): Boolean {
        val enabled = getRegisterConfigV2().mail.password == 1
        Mloger.d("$TAG isMailPasswordEnabled: $enabled")
        return enabled
    }
    
    /**
     * 检查邮箱是否支持验证码注册
     */
    fun isMailVerificationCodeEnabled(): Boolean {
        // As with phone, only the value 2 matches, and the all-1 default gives false.
        val enabled = getRegisterConfigV2().mail.verify == 2
        Mloger.d("$TAG isMailVerificationCodeEnabled: $enabled")
        return enabled
    }
    
    /**
     * 检查账号是否支持密码注册
     */
    fun isAccountPasswordEnabled(): Boolean {
        val enabled = getRegisterConfigV2().account == 1
        Mloger.d("$TAG isAccountPasswordEnabled: $enabled")
        return enabled
    }
    
    /**
     * 输出当前配置信息到日志
     */
    fun logCurrentConfig() {
        val config = getRegisterConfigV2()
        Mloger.d("$TAG Current RegisterConfig:")
        Mloger.d("$TAG - Phone-Verify: ${config.phone.verify}")
        Mloger.d("$TAG - Phone-Password: ${config.phone.password}")
        Mloger.d("$TAG - Mail-Verify: ${config.mail.verify}")
        Mloger.d("$TAG - Mail-Password: ${config.mail.password}")
        // Only account goes through a description helper; the phone and mail values are logged as
        // raw numbers.
        Mloger.d("$TAG - Account: ${getAccountMethodDescription(config.account)}")
        Mloger.d("$TAG - Total available: ${getAvailableMethodsCount()}")
    }

    /**
     * Maps 0, 1 and 2 to labels; every other value becomes "Unknown".
     */
    private fun getPhoneMethodDescription(value: Int): String {
        return when (value) {
            0 -> "Disabled"
            1 -> "Password"
            2 -> "Verification Code"
            else -> "Unknown"
        }
    }

    private fun getMailMethodDescription(value: Int): String {
        return when (value) {
            0 -> "Disabled"
            1 -> "Password"
            2 -> "Verification Code"
            else -> "Unknown"
        }
    }

    /**
     * Account has labels only for 0 and 1, so 2 is "Unknown" here.
     */
    private fun getAccountMethodDescription(value: Int): String {
        return when (value) {
            0 -> "Disabled"
            1 -> "Password"
            else -> "Unknown"
        }
    }
}
