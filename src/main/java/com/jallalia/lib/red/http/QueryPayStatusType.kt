/*
 * Captures the BeanOrderStatus generic type for Gson, used by QueryPayStatusCallback.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanOrderStatus

internal class QueryPayStatusType:TypeToken<BeanOrderStatus>()
