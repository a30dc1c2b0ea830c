package com.naver.plug.cafe.ui.parent.plugfragment;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the FragmentViews that are on screen under their tags, and a back stack of the
 * transactions that asked for one. Everything runs on the main thread, and a transaction takes
 * effect when it is committed.
 */
public class PlugFragmentManager {
    /**
     * One manager serves every screen, so its views, tags and back stack are shared by them all.
     */
    private static final PlugFragmentManager INSTANCE = new PlugFragmentManager();

    /**
     * Called after every change of the back stack: an entry pushed, popped, or dropped because its
     * view went away.
     */
    public interface ActionCallback {
        void onAction();
    }

    /**
     * Views added and not removed yet, oldest first.
     */
    private final List<Added> addedViews = new ArrayList<>();
    /**
     * Bottom first; the last entry is the one popBackStack undoes.
     */
    private final List<BackStackEntry> backStack = new ArrayList<>();
    private final List<ActionCallback> callbacks = new ArrayList<>();

    private PlugFragmentManager() {
    }

    public static PlugFragmentManager getInstance() {
        return INSTANCE;
    }

    public Transaction beginTransaction() {
        return new Transaction();
    }

    /**
     * The view added last under this tag, or null when none is on screen.
     */
    public FragmentView findFragmentByTag(String tag) {
        // Searches from the newest record, so the newest of several views under one tag wins. A
        // null tag never matches.
        for (int i = addedViews.size() - 1; i >= 0; i--) {
            Added added = addedViews.get(i);
            if (tag != null && tag.equals(added.tag)) {
                return added.view;
            }
        }
        return null;
    }

    public int getBackStackCount() {
        return backStack.size();
    }

    /**
     * Names of the entries, bottom first.
     */
    public List<String> getBackStackNames() {
        List<String> names = new ArrayList<>();
        for (BackStackEntry entry : backStack) {
            names.add(entry.name);
        }
        return names;
    }

    /**
     * The topmost entry with this name, or null.
     */
    public Object getBackStackEntry(String name) {
        // The index comes from indexOf, so with duplicate names this is the entry nearest the top.
        int index = indexOf(name);
        return index < 0 ? null : backStack.get(index);
    }

    /**
     * Undoes the top entry: the views it added are removed, the ones it hid are shown again.
     */
    public void popBackStack() {
        if (backStack.isEmpty()) {
            return;
        }
        // Popping to the top index undoes exactly one entry.
        popTo(backStack.size() - 1);
    }

    /**
     * Undoes every entry above the topmost one with this name, and that one too. An unknown name
     * changes nothing.
     */
    public void popBackStack(String name) {
        int index = indexOf(name);
        if (index < 0) {
            return;
        }
        // Entries from the index up to the top are undone. For example, with [a, b, c], popping
        // "b" finds index 1, undoes c and then b, and leaves [a].
        popTo(index);
    }

    /**
     * Takes the view off screen at once, without a transaction, and drops the entries that added
     * it.
     */
    public void remove(FragmentView view) {
        removeView(view);
    }

    /**
     * The view left the window: it is no longer found by its tag.
     */
    public void detachView(FragmentView view) {
        // Walks backwards so removing an element does not skip the next one. Every record of the
        // view goes, not only the first one found.
        for (int i = addedViews.size() - 1; i >= 0; i--) {
            if (addedViews.get(i).view == view) {
                addedViews.remove(i);
            }
        }
    }

    /**
     * The view is gone for good: the entries that added it are dropped, so back never pops a view
     * that is no longer there.
     */
    public void releaseView(FragmentView view) {
        boolean changed = false;
        // Backwards for the same reason. Every entry with an ADD of this view is dropped, along
        // with its other ops, which are then never undone.
        for (int i = backStack.size() - 1; i >= 0; i--) {
            if (backStack.get(i).adds(view)) {
                backStack.remove(i);
                changed = true;
            }
        }
        // Callbacks hear only of real changes. Releasing a view that no entry added is silent.
        if (changed) {
            notifyCallbacks();
        }
    }

    public void addCallback(ActionCallback callback) {
        // Null and repeats are ignored, so each callback runs once per change.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ActionCallback callback) {
        callbacks.remove(callback);
    }

    private int indexOf(String name) {
        // From the top down. A null name matches only entries pushed with a null name.
        for (int i = backStack.size() - 1; i >= 0; i--) {
            String entryName = backStack.get(i).name;
            if (entryName == null ? name == null : entryName.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private void popTo(int index) {
        // Each entry leaves the stack before it is undone, so the removal of its views does not
        // find it again.
        while (backStack.size() > index) {
            BackStackEntry entry = backStack.remove(backStack.size() - 1);
            // A copy, so reversing does not reorder the entry's own list. The last op is undone
            // first: "hide A, add B" is undone as "remove B, show A".
            List<Op> ops = new ArrayList<>(entry.ops);
            Collections.reverse(ops);
            for (Op op : ops) {
                undo(op);
            }
        }
        // One notification per pop call, however many entries it undid.
        notifyCallbacks();
    }

    private void notifyCallbacks() {
        // A callback may remove itself while being called.
        for (ActionCallback callback : new ArrayList<>(callbacks)) {
            callback.onAction();
        }
    }

    /**
     * Registers the view before it goes on screen, because attaching builds its content at once
     * and that code may already look the view up by its tag.
     */
    private void addView(FragmentView view, String tag, ViewGroup container) {
        addedViews.add(new Added(view, tag, container));
        if (container == null) {
            // No parent: the view shows itself, a DialogFragmentView in its own Dialog.
            view.showInOwnWindow();
        } else {
            view.setParentView(container);
            container.addView(view);
        }
    }

    private Added removeView(FragmentView view) {
        // Keeps the last match, which is the newest record. It stays null for a view that was
        // never registered.
        Added found = null;
        for (Added added : addedViews) {
            if (added.view == view) {
                found = added;
            }
        }
        // Order: the view leaves its parent, then its tag is forgotten, then the entries that
        // added it are dropped, which may notify callbacks.
        view.removeFromParent();
        detachView(view);
        releaseView(view);
        // The caller keeps this record so a REMOVE can later restore the view with the same tag
        // and container.
        return found;
    }

    private void undo(Op op) {
        switch (op.type) {
            case Op.ADD:
                removeView(op.view);
                break;
            case Op.REMOVE:
                // Null when the view was not registered at commit; then there is nothing to put
                // back.
                if (op.removed != null) {
                    addView(op.view, op.removed.tag, op.removed.container);
                }
                break;
            case Op.SHOW:
                // Undoing SHOW always hides the view, whatever its visibility was before the show.
                op.view.setVisibility(View.GONE);
                break;
            case Op.HIDE:
                op.view.setVisibility(View.VISIBLE);
                break;
        }
    }

    private static class Added {
        final FragmentView view;
        final String tag;
        final ViewGroup container;

        Added(FragmentView view, String tag, ViewGroup container) {
            this.view = view;
            this.tag = tag;
            this.container = container;
        }
    }

    private static class Op {
        static final int ADD = 0;
        static final int REMOVE = 1;
        static final int SHOW = 2;
        static final int HIDE = 3;

        final int type;
        final FragmentView view;
        String tag;
        ViewGroup container;
        /**
         * What a REMOVE took away, so popping its entry can put it back.
         */
        Added removed;

        Op(int type, FragmentView view) {
            this.type = type;
            this.view = view;
        }
    }

    private static class BackStackEntry {
        final String name;
        final List<Op> ops;

        BackStackEntry(String name, List<Op> ops) {
            this.name = name;
            this.ops = ops;
        }

        /**
         * Only ADD ops tie an entry to a view; showing, hiding or removing it does not.
         */
        boolean adds(FragmentView view) {
            for (Op op : ops) {
                if (op.type == Op.ADD && op.view == view) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return "BackStackEntry{" + name + "}";
        }
    }

    /**
     * Collects adds, removes, shows and hides, and runs them in order on commit. With a back-stack
     * name the whole transaction becomes one entry, which popBackStack undoes.
     */
    public class Transaction {
        private final List<Op> ops = new ArrayList<>();
        private boolean addToBackStack;
        private String backStackName;

        private Transaction() {
        }

        /**
         * Adds a view that shows itself: a DialogFragmentView opens its Dialog.
         */
        public Transaction add(FragmentView view, String tag) {
            Op op = new Op(Op.ADD, view);
            op.tag = tag;
            ops.add(op);
            return this;
        }

        /**
         * Adds the view into the child of parent that has the id containerId.
         */
        public Transaction add(FragmentView view, String tag, ViewGroup parent, int containerId) {
            Op op = new Op(Op.ADD, view);
            op.tag = tag;
            // The container is looked up when the op is recorded. With no child of that id it is
            // null, and the view is shown in its own window on commit.
            op.container = (ViewGroup) parent.findViewById(containerId);
            ops.add(op);
            return this;
        }

        /**
         * Null is skipped.
         */
        public Transaction remove(FragmentView view) {
            if (view != null) {
                ops.add(new Op(Op.REMOVE, view));
            }
            return this;
        }

        public Transaction show(FragmentView view) {
            ops.add(new Op(Op.SHOW, view));
            return this;
        }

        public Transaction hide(FragmentView view) {
            ops.add(new Op(Op.HIDE, view));
            return this;
        }

        public Transaction addToBackStack(String name) {
            addToBackStack = true;
            // A null name is allowed; popBackStack(null) finds such entries.
            backStackName = name;
            return this;
        }

        /**
         * Gives the views added so far in this transaction this View tag.
         */
        public Transaction setTag(String tag) {
            // Only ADD ops recorded before this call get the tag. This is the View tag, not the
            // tag used by findFragmentByTag.
            for (Op op : ops) {
                if (op.type == Op.ADD) {
                    op.view.setTag(tag);
                }
            }
            return this;
        }

        public void commit() {
            if (addToBackStack) {
                // The entry is on the stack before its views attach, so their code sees it.
                backStack.add(new BackStackEntry(backStackName, ops));
            }
            for (Op op : ops) {
                switch (op.type) {
                    case Op.ADD:
                        addView(op.view, op.tag, op.container);
                        break;
                    case Op.REMOVE:
                        // Kept on the op for undo; null if the view was not registered.
                        op.removed = removeView(op.view);
                        break;
                    case Op.SHOW:
                        op.view.setVisibility(View.VISIBLE);
                        break;
                    case Op.HIDE:
                        op.view.setVisibility(View.GONE);
                        break;
                }
            }
            // Without a back-stack entry the stack did not change, so no one is told.
            if (addToBackStack) {
                notifyCallbacks();
            }
        }
    }
}
