package com.jallalia.module.im.model.mergemsg

import android.view.View
import com.jallalia.im.basic.bean.MsgMergeChild
import com.jallalia.module.im.dapter.MergeMsgAdapter

/**
 * One child row of a forwarded chat history. Subclasses build the content view for their message
 * type; MergeMsgAdapter adds it to the row's content container.
 */
abstract class AbsractMergeMessage(val msgMergeChild: MsgMergeChild) {

    /**
     * Builds the content view of this child.
     *
     * @param parentView the row container the view will be added to
     */
    abstract fun obtainView(adapter: MergeMsgAdapter, parentView: View, position: Int): View
}
