package com.fenretix.sdk.wepay.kernel.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs a business as a chain of screens. history holds the steps started (the last is on screen),
 * pending those still to come. A screen pushes a chain of steps (they run next, as its children);
 * next starts the first pending step, or, with none left, brings back the last step started, or,
 * with no step left at all, ends the business and closes its screens.
 */
public final class BusinessController {
    public static final String EXTRA_EVOKE_CODE = "wbx_evoke_code";
    public static final String EXTRA_EVOKE = "wbx_evoke";

    private static final BusinessController INSTANCE = new BusinessController();
    private final List<BusinessNode> history = new ArrayList<>();
    private final LinkedList<BusinessNode> pending = new LinkedList<>();

    private BusinessController() {
    }

    public static BusinessController getInstance() {
        return INSTANCE;
    }

    /** Starts the business the app evoked (its steps, in order), closing what is left of one before. */
    public synchronized void start(List<EvokeCode> codes, EvokeBO evoke) {
        dispose();
        for (EvokeCode code : codes) pending.add(new BusinessNode(code, evoke));
        next(null);
    }

    /** The evoke of the step on screen, or null with no business. */
    public synchronized EvokeBO currentEvoke() {
        BusinessNode on = current();
        return on != null ? on.evoke : null;
    }

    /** The code of the step on screen, or null with no business. */
    public synchronized EvokeCode currentEvokeCode() {
        BusinessNode on = current();
        return on != null ? on.evokeCode : null;
    }

    private BusinessNode current() {
        return history.isEmpty() ? null : history.get(history.size() - 1);
    }

    /** The codes run next, in order, as children of the step on screen (replacing any it pushed before). */
    public synchronized void push(List<EvokeCode> codes, EvokeBO evoke) {
        BusinessNode parent = current();
        pending.removeIf(n -> n.parent == parent);
        for (int i = codes.size() - 1; i >= 0; i--) {
            BusinessNode node = new BusinessNode(codes.get(i), evoke);
            node.parent = parent;
            pending.addFirst(node);
        }
    }

    /**
     * The next step. A step that follows its sibling on screen gets the sibling's evoke
     * (callerEvoke), so what one step learned reaches the next.
     */
    public synchronized void next(EvokeBO callerEvoke) {
        BusinessNode on = current();
        BusinessNode node = pending.poll();
        if (node != null) {
            if (callerEvoke != null && on != null && node.parent == on.parent) node.evoke = callerEvoke;
            history.add(node);
            launch(node, false);
        } else if (on != null) {
            launch(on, true);
        } else {
            dispose();
        }
    }

    /** Back to the step before; with keep the step left is to run again after it. */
    public synchronized void prev(boolean keep) {
        BusinessNode left = current();
        if (left == null) return;
        history.remove(history.size() - 1);
        if (keep) pending.addFirst(left);
        else pending.removeIf(n -> n.parent == left);
        BusinessNode back = current();
        if (back != null) launch(back, true);
    }

    /** Drops the latest step of the code. */
    public synchronized void remove(EvokeCode code) {
        for (int i = history.size() - 1; i >= 0; i--) {
            if (history.get(i).evokeCode == code) {
                history.remove(i);
                return;
            }
        }
        pending.removeIf(n -> n.evokeCode == code);
    }

    /** Drops the chain the latest step of the code belongs to: it, its siblings started and to come. */
    public synchronized void removeLinked(EvokeCode code) {
        BusinessNode node = null;
        for (int i = history.size() - 1; i >= 0 && node == null; i--) {
            if (history.get(i).evokeCode == code) node = history.get(i);
        }
        if (node == null) return;
        BusinessNode parent = node.parent;
        if (parent == null) {
            history.clear();
            pending.clear();
            return;
        }
        history.removeIf(n -> n.parent == parent);
        pending.removeIf(n -> n.parent == parent);
    }

    /** Ends the business: the steps are forgotten and the screens still open close. */
    public synchronized void dispose() {
        history.clear();
        pending.clear();
        for (Activity a : WbxContext.getInstance().getSdkActivities()) {
            if (!a.isFinishing()) a.finish();
        }
    }

    private void launch(BusinessNode node, boolean back) {
        Class<?> screen = node.evokeCode.getScreen();
        if (screen == null) {
            EvokeResultMonitor.getInstance().post(node.evoke.getAuthType(), Status.FAIL,
                    "unavailable: " + node.evokeCode);
            dispose();
            return;
        }
        Activity top = WbxContext.getInstance().peekActivity();
        Context context = top != null ? top : WbxContext.getInstance().getApplication();
        Intent intent = new Intent(context, screen)
                .putExtra(EXTRA_EVOKE_CODE, node.evokeCode.name())
                .putExtra(EXTRA_EVOKE, node.evoke);
        if (back) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (top == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
