/*
 * Keeps named stacks of panels in a static registry and looks them up by name; the panels of one
 * stack share a single PanelWindow. The first push creates and shows the window, and later pushes
 * attach into it. Popping either runs at once (popUntil) or hands the removed panels to the window
 * so the top one slides out (popAnimated). When the window's frame ends up empty, the stack clears
 * and drops the window.
 */
package com.android.carl.carllib.panel;

import android.support.annotation.UiThread;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class PanelStack {
    /**
     * The top is the panel shown last. Panels below it stay in the frame but hidden.
     */
    private Stack<Panel> panels = new Stack<>();
    private PanelWindow window;
    private int flags;
    private String name;
    boolean busy;

    /**
     * Searched linearly by name. popAnimated removes a stack from it once that stack has no panels
     * left.
     */
    private static List<PanelStack> stacks = new LinkedList<>();

    @UiThread
    public static PanelStack getOrCreate(String name) {
        // A null name maps to the stack whose name is the empty string.
        if (name == null) {
            name = "";
        }
        for (PanelStack st : stacks) {
            if (name.equals(st.name)) {
                return st;
            }
        }
        PanelStack s = new PanelStack(name);
        stacks.add(s);
        return s;
    }

    @UiThread
    static synchronized void remove(PanelStack st) {
        stacks.remove(st);
    }

    private PanelStack(String name) {
        this.name = name;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void push(Panel p) {
        if (p == null) return;
        // The first panel decides the window's activity, size, frame and translucent-status flag.
        // Later panels take focusRestored from the window.
        if (window == null) {
            window = new PanelWindow(p.activity, this, p.width, p.frame);
            window.restoredFocus = p.focusRestored;
            window.show(p.getDimAmount(), window.restoredFocus);
        } else {
            p.focusRestored = window.restoredFocus;
        }
        window.attachPanel(p);
        panels.add(p);
    }

    public boolean isBackBlocked() {
        return panels.isEmpty() ? false : panels.peek().isBackBlocked();
    }

    @UiThread
    public void dismissTop() {
        // busy is raised only for the length of the dismiss call.
        busy = true;
        if (!panels.isEmpty()) {
            Panel p = panels.peek();
            p.dismiss();
        }
        busy = false;
    }

    /**
     * Pops without animation. Each panel from the top down goes to state 3, leaves the frame and
     * goes to state 4, stopping after panel; if panel is not in the stack, every panel is popped.
     * The new top, hidden while it was covered, is shown again.
     */
    public void popUntil(Panel panel) {
        if (panel == null) return;
        if (window != null) {
            while (!panels.isEmpty()) {
                Panel top = panels.pop();
                top.changeState(3);
                window.detachPanel(top);
                top.changeState(4);
                if (top == panel) break;
            }
            if (!panels.isEmpty()) {
                panels.peek().showView();
            }
        } else {
            // With no window nothing is attached, so only the panel is marked closed.
            panel.changeState(4);
        }
    }


    public void pop() {
        if (panels.isEmpty()) {
            clear();
        } else {
            Panel cur = panels.peek();
            popAnimated(cur);
        }
    }

    /**
     * Collects panels from the top down to panel, inclusive. The registry forgets the stack when
     * none remain. The window then slides out the first panel collected and detaches the rest.
     */
    public void popAnimated(Panel panel) {
        if (panel == null) return;
        if (window != null) {
            LinkedList<Panel> toRemove = new LinkedList<>();
            while (!panels.isEmpty()) {
                Panel top = panels.pop();
                toRemove.add(top);
                if (top == panel) break;
            }
            if (panels.isEmpty()) {
                remove(this);
            } else {
                panels.peek().showView();
            }
            window.popPanels(toRemove);
        } else {
            panel.changeState(4);
        }
    }

    public void clear() {
        panels.clear();
        if (window != null) {
            window.removeFromWindow();
        }
        window = null;
    }

    public void attach(Panel p) {
        int index = panels.indexOf(p);
        // Called when a slide-in ends. A panel above the bottom hides the one beneath it, and a
        // panel not yet listed is added. The bottom panel (index 0) needs nothing.
        if (index > 0) {
            panels.get(index - 1).hideView();
        } else if (index < 0) {
            panels.add(p);
        }
    }

    /**
     * Always reports the back press as handled.
     */
    public boolean onBack() {
        dismissTop();
        return true;
    }

    public void notifyFocus() {
        if (!panels.isEmpty()) {
            Panel cur = panels.peek();
            if (cur != null)
                cur.onFocus();
        }
    }

    public void notifyFocusLost() {
        if (!panels.isEmpty()) {
            Panel cur = panels.peek();
            if (cur != null)
                cur.onFocusLost();
        }
    }

    public String getName() {
        return name;
    }

    public int getFlags() {
        return flags;
    }

    ViewGroup getContainer() {
        return window != null ? window.frame : null;
    }
}
