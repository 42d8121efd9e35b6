/*
 * Tracks the app's open Activities in one Stack held in the companion, so every caller of instance
 * or getInstance() shares it. The stack is created lazily by the first addActivity. Most methods
 * dereference it with !!, so they throw until that first add. Class lookups compare the exact
 * runtime class, so subclasses never match. The finishActivity overloads remove an entry and then
 * finish it, while finishActivitys only calls finish and leaves the entry for removeActivity to
 * drop. appExit finishes everything and then ends the process.
 */
package com.jallalia.lib.app

import android.app.Activity
import android.content.Context
import com.tencent.mars.xlog.Mloger
import java.util.Stack

class AppManager private constructor() {


    /**
     * Number of entries, duplicates included.
     */
    val count: Int
        get() = activityStack!!.size

    /**
     * 添加activity到activity堆栈中
     */
    fun addActivity(activity: Activity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        // Duplicates are kept: adding the same Activity twice stores it twice, and each remove
        // drops only the first occurrence.
        activityStack!!.add(activity)
    }

    /**
     * 获取当前activity(堆栈中最后一个压入的)
     */
    fun topActivity(): Activity? {
        // Before any addActivity this throws rather than returning null; an empty stack returns
        // null.
        if (activityStack == null) {
            throw NullPointerException("Activity stack is Null,your Activity must extend KJActivity")
        }
        return if (activityStack!!.isEmpty()) {
            null
        } else activityStack!!.lastElement()
    }

    /**
     * 获取指定位置的Activity
     */
    fun getActivity(index: Int): Activity? {
        if (activityStack == null) {
            throw NullPointerException("Activity stack is Null,your Activity must extend KJActivity")
        }
        // Index 0 is the first pushed; with 3 entries, index 3 or more gives null.
        return if (count <= index) {
            null
        } else activityStack!![index]
    }

    /**
     * 查找页面堆栈内指定的Activity
     */
    fun findActivity(cls: Class<*>): Activity? {
        if (activityStack == null) {
            return null
        }
        // Searches from the bottom, so the oldest instance of that exact class is returned.
        return activityStack!!.firstOrNull { it.javaClass == cls }
    }

    /**
     * 查找页面堆栈内指定Activity的数量
     */
    fun findActivityCount(cls: Class<*>): Int {
        if (activityStack == null) {
            return 0
        }
        return activityStack!!.count { it.javaClass == cls }
    }

    /**
     * 结束当前Activity(堆栈中最后一个压入的)
     */
    fun finishActivity() {

        // lastElement() throws NoSuchElementException when the stack is empty.
        val activity = activityStack!!.lastElement()
        finishActivity(activity)
    }

    /**
     * 结束指定的Activity
     */
    fun finishActivity(activity: Activity?) {
        if (activity != null) {
            // The entry is removed before finish() is called.
            activityStack!!.remove(activity)
            activity.finish()
        }
    }

    /**
     * 剔除已结束的Activity
     */
    fun removeActivity(activity: Activity?) {
        if (activity != null) {
            activityStack!!.remove(activity)
        }
    }

    /**
     * 结束指定类名的Activity
     */
    fun finishActivity(cls: Class<*>) {
        if (activityStack == null) {
            return
        }
        // filter copies the matches first, so the removals done by finishActivity don't disturb
        // the iteration.
        activityStack!!.filter { it.javaClass == cls }.forEach {
            finishActivity(it)
        }

    }

    /**
     * 结束指定类名的Activity
     */
    fun finishActivity(cls: String) {
        // 遍历副本，结束时会从堆栈中移除
        for (activity in activityStack!!.toList()) {
            Mloger.d("类型---------------------------------" + activity + "   ")
            // canonicalName is the dotted full name, and it is null for anonymous or local
            // classes, which therefore never match.
            if (activity.javaClass.canonicalName == cls) {
                Mloger.d("对比----------------(" + activity.javaClass.canonicalName + ")-----------------" + activity + "     (" + cls + ")")
                finishActivity(activity)
            }
        }
    }

    /**
     * 判断堆栈中是否包含某个activity
     */
    fun containsActivity(cls: Class<*>): Boolean {
        return activityStack!!.any { it.javaClass == cls }
    }

    /**
     * 结束除了指定类名外的Activity
     */
    fun finishOthersActivitys(cls: Class<*>) {
        // finishActivitys leaves entries in the stack, so the size read here stays valid through
        // the loop.
        var i = 0
        val size = activityStack!!.size
        while (i < size) {
            if (activityStack!![i].javaClass != cls) {
                finishActivitys(activityStack!![i])
            }
            i++
        }
    }

    /**
     * 结束指定的Activitys
     */
    fun finishFinishActivity(cls: Class<*>) {
        var i = 0
        val size = activityStack!!.size
        while (i < size) {
            if (activityStack!![i].javaClass == cls) {
                finishActivitys(activityStack!![i])
            }
            i++
        }
    }

    /**
     * 结束Activitys
     */
    fun finishActivitys(activity: Activity?) {
        activity?.finish()
    }

    /**
     * 销毁所有Activity
     */
    fun finishAllActivity() {
        // Every entry is finished first, then the whole stack is cleared in one step.
        val size = activityStack!!.size
        for (i in 0 until size) {
            if (activityStack!![i] != null) {
                activityStack!![i].finish()
            }
        }
        activityStack!!.clear()
    }


    @Deprecated("")
    fun AppExit(cxt: Context) {
        appExit(cxt)
    }

    fun appExit(context: Context) {
        try {
            finishAllActivity()
            // Exit status 0 after a normal teardown; if finishing throws, the catch exits with -1
            // instead.
            Runtime.getRuntime().exit(0)
        } catch (e: Exception) {
            Runtime.getRuntime().exit(-1)
        }

    }

    fun exitsPackage(packageName: String): Boolean {
        if (activityStack == null) {
            return false
        }
        // This is a substring test: "com.a" matches "com.a.ui.MainActivity" and also
        // "com.ab.Main".
        return activityStack!!.any { it.componentName.className.contains(packageName) }
    }


    companion object {
        private var activityStack: Stack<Activity>? = null

        @JvmField
        val instance: AppManager = AppManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
