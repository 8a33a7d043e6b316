// Stand-in for androidx.fragment's FragmentManager (an AAR served only by Google's repository): holds
// the fragments of an activity (or of a parent fragment), runs committed transactions on the main
// looper, keeps the back stack and moves each fragment through its lifecycle as the host moves.
package androidx.fragment.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity mActivity;
    private final Fragment mParent;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Fragment> mAdded = new ArrayList<>();
    /** Every fragment this manager holds: added ones and those kept by a back stack entry. */
    private final ArrayList<Fragment> mActive = new ArrayList<>();
    private final ArrayList<BackStackRecord> mBackStack = new ArrayList<>();
    private final ArrayList<Runnable> mPendingActions = new ArrayList<>();
    private int mCurState = Fragment.INITIALIZING;
    private int mNextBackStackIndex;
    private boolean mExecCommitScheduled;
    private boolean mExecutingActions;
    private boolean mStateSaved;
    private boolean mStopped;
    private boolean mDestroyed;

    private final Runnable mExecCommit = () -> {
        mExecCommitScheduled = false;
        execPendingActions();
    };

    FragmentManager(FragmentActivity activity, Fragment parent) {
        mActivity = activity;
        mParent = parent;
    }

    FragmentActivity getHost() {
        return mActivity != null ? mActivity : mParent.mHost;
    }

    public FragmentTransaction beginTransaction() {
        return new BackStackRecord(this);
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (f.mFragmentId == id) {
                return f;
            }
        }
        for (int i = mActive.size() - 1; i >= 0; i--) {
            Fragment f = mActive.get(i);
            if (f.mFragmentId == id) {
                return f;
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        for (int i = mActive.size() - 1; i >= 0; i--) {
            Fragment f = mActive.get(i);
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return Collections.unmodifiableList(new ArrayList<>(mAdded));
    }

    public boolean popBackStackImmediate() {
        checkStateLoss();
        execPendingActions();
        return popBackStackState();
    }

    public boolean isStateSaved() {
        return mStateSaved || mStopped;
    }

    // ---- transactions ----

    int allocBackStackIndex() {
        return mNextBackStackIndex++;
    }

    private void checkStateLoss() {
        if (isStateSaved()) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
    }

    void enqueueAction(Runnable action, boolean allowStateLoss) {
        if (!allowStateLoss) {
            checkStateLoss();
        }
        if (mDestroyed || getHost() == null) {
            if (allowStateLoss) {
                return;
            }
            throw new IllegalStateException(mDestroyed ? "FragmentManager has been destroyed"
                    : "FragmentManager has not been attached to a host.");
        }
        mPendingActions.add(action);
        if (!mExecCommitScheduled) {
            mExecCommitScheduled = true;
            mHandler.post(mExecCommit);
        }
    }

    void execSingleAction(Runnable action, boolean allowStateLoss) {
        if (!allowStateLoss) {
            checkStateLoss();
        }
        if (mDestroyed || getHost() == null) {
            if (allowStateLoss) {
                return;
            }
            throw new IllegalStateException("FragmentManager has not been attached to a host.");
        }
        if (mExecutingActions) {
            throw new IllegalStateException("FragmentManager is already executing transactions");
        }
        mExecutingActions = true;
        try {
            action.run();
        } finally {
            mExecutingActions = false;
        }
    }

    /**
     * Unlike androidx, which throws unless pending actions run on the host's main thread, this
     * stub runs them from any thread that calls it.
     */
    boolean execPendingActions() {
        if (mExecutingActions) {
            throw new IllegalStateException("FragmentManager is already executing transactions");
        }
        boolean didSomething = false;
        while (!mPendingActions.isEmpty()) {
            ArrayList<Runnable> actions = new ArrayList<>(mPendingActions);
            mPendingActions.clear();
            mExecutingActions = true;
            try {
                for (Runnable action : actions) {
                    action.run();
                }
            } finally {
                mExecutingActions = false;
            }
            didSomething = true;
        }
        return didSomething;
    }

    void executeRecord(BackStackRecord record) {
        for (FragmentTransaction.Op op : record.mOps) {
            Fragment f = op.fragment;
            switch (op.cmd) {
                case FragmentTransaction.OP_ADD:
                    addFragment(f);
                    break;
                case FragmentTransaction.OP_REPLACE: {
                    op.removed.clear();
                    boolean alreadyAdded = false;
                    for (int i = mAdded.size() - 1; i >= 0; i--) {
                        Fragment old = mAdded.get(i);
                        if (old.mContainerId == f.mContainerId) {
                            if (old == f) {
                                alreadyAdded = true;
                            } else {
                                op.removed.add(old);
                                removeFragment(old, record.mAddToBackStack);
                            }
                        }
                    }
                    if (!alreadyAdded) {
                        addFragment(f);
                    }
                    break;
                }
                case FragmentTransaction.OP_REMOVE:
                    removeFragment(f, record.mAddToBackStack);
                    break;
                case FragmentTransaction.OP_HIDE:
                    hideFragment(f);
                    break;
                case FragmentTransaction.OP_SHOW:
                    showFragment(f);
                    break;
                default:
                    break;
            }
        }
        if (record.mAddToBackStack) {
            mBackStack.add(record);
        }
    }

    private boolean popBackStackState() {
        if (mBackStack.isEmpty()) {
            return false;
        }
        BackStackRecord record = mBackStack.remove(mBackStack.size() - 1);
        for (int i = record.mOps.size() - 1; i >= 0; i--) {
            FragmentTransaction.Op op = record.mOps.get(i);
            Fragment f = op.fragment;
            switch (op.cmd) {
                case FragmentTransaction.OP_ADD:
                    removeFragment(f, false);
                    break;
                case FragmentTransaction.OP_REPLACE:
                    removeFragment(f, false);
                    for (int j = op.removed.size() - 1; j >= 0; j--) {
                        addFragment(op.removed.get(j));
                    }
                    break;
                case FragmentTransaction.OP_REMOVE:
                    addFragment(f);
                    break;
                case FragmentTransaction.OP_HIDE:
                    showFragment(f);
                    break;
                case FragmentTransaction.OP_SHOW:
                    hideFragment(f);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    private void addFragment(Fragment f) {
        if (mAdded.contains(f)) {
            throw new IllegalStateException("Fragment already added: " + f);
        }
        mAdded.add(f);
        if (!mActive.contains(f)) {
            mActive.add(f);
        }
        f.mAdded = true;
        f.mRemoving = false;
        f.mFragmentManager = this;
        moveToExpectedState(f);
    }

    /**
     * A fragment kept for the back stack goes down to CREATED (its view is destroyed); otherwise it
     * is destroyed and detached.
     */
    private void removeFragment(Fragment f, boolean keepForBackStack) {
        mAdded.remove(f);
        f.mAdded = false;
        f.mRemoving = true;
        if (keepForBackStack) {
            moveToState(f, Math.min(mCurState, Fragment.CREATED));
        } else {
            moveToState(f, Fragment.INITIALIZING);
            mActive.remove(f);
            f.mFragmentManager = null;
        }
    }

    private void hideFragment(Fragment f) {
        if (!f.mHidden) {
            f.mHidden = true;
            if (f.mView != null) {
                f.mView.setVisibility(View.GONE);
            }
            f.onHiddenChanged(true);
        }
    }

    private void showFragment(Fragment f) {
        if (f.mHidden) {
            f.mHidden = false;
            if (f.mView != null) {
                f.mView.setVisibility(View.VISIBLE);
            }
            f.onHiddenChanged(false);
        }
    }

    // ---- lifecycle ----

    private void moveToExpectedState(Fragment f) {
        int target = mCurState;
        if (!f.mAdded) {
            target = Math.min(target, Fragment.CREATED);
        }
        moveToState(f, target);
    }

    private void moveToState(Fragment f, int newState) {
        FragmentActivity host = getHost();
        if (host == null) {
            newState = Math.min(newState, f.mState);
        }
        while (f.mState < newState) {
            switch (f.mState) {
                // Unlike androidx, which throws SuperNotCalledException when a lifecycle override
                // skips its super call, this stub never checks that onAttach, onCreate and the
                // other callbacks called super.
                case Fragment.INITIALIZING:
                    f.mHost = host;
                    f.mFragmentManager = this;
                    f.onAttach((Context) host);
                    f.mState = Fragment.CREATED;
                    f.onCreate(f.mSavedFragmentState);
                    f.mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
                    if (f.mSavedChildFragments != null) {
                        f.getChildFragmentManager().restoreAllState(f.mSavedChildFragments);
                        f.mSavedChildFragments = null;
                    }
                    syncChildren(f, Fragment.CREATED);
                    break;
                case Fragment.CREATED:
                    createView(f);
                    f.mState = Fragment.ACTIVITY_CREATED;
                    // androidx also restores the view hierarchy's saved state and calls
                    // onViewStateRestored after onActivityCreated; this stub does neither.
                    f.onActivityCreated(f.mSavedFragmentState);
                    f.mSavedFragmentState = null;
                    syncChildren(f, Fragment.ACTIVITY_CREATED);
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.mState = Fragment.STARTED;
                    f.onStart();
                    f.mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
                    syncChildren(f, Fragment.STARTED);
                    break;
                case Fragment.STARTED:
                    f.mState = Fragment.RESUMED;
                    f.onResume();
                    f.mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
                    syncChildren(f, Fragment.RESUMED);
                    break;
                default:
                    return;
            }
        }
        while (f.mState > newState) {
            switch (f.mState) {
                case Fragment.RESUMED:
                    syncChildren(f, Fragment.STARTED);
                    f.mState = Fragment.STARTED;
                    f.mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                    f.onPause();
                    break;
                case Fragment.STARTED:
                    syncChildren(f, Fragment.ACTIVITY_CREATED);
                    f.mState = Fragment.ACTIVITY_CREATED;
                    f.mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    f.onStop();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    syncChildren(f, Fragment.CREATED);
                    f.mState = Fragment.CREATED;
                    f.onDestroyView();
                    if (f.mView != null && f.mContainer != null) {
                        f.mContainer.removeView(f.mView);
                    }
                    f.mView = null;
                    f.mContainer = null;
                    break;
                case Fragment.CREATED:
                    syncChildren(f, Fragment.INITIALIZING);
                    f.mState = Fragment.INITIALIZING;
                    f.mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
                    f.onDestroy();
                    f.onDetach();
                    f.mHost = null;
                    f.mChildFragmentManager = null;
                    break;
                default:
                    return;
            }
        }
    }

    private void createView(Fragment f) {
        ViewGroup container = null;
        if (f.mContainerId != 0) {
            View found = mParent != null
                    ? (mParent.mView != null ? mParent.mView.findViewById(f.mContainerId) : null)
                    : mActivity.findViewById(f.mContainerId);
            if (!(found instanceof ViewGroup)) {
                String name;
                try {
                    name = f.getResources().getResourceName(f.mContainerId);
                } catch (RuntimeException e) {
                    name = "unknown";
                }
                throw new IllegalArgumentException("No view found for id 0x"
                        + Integer.toHexString(f.mContainerId) + " (" + name + ") for fragment " + f);
            }
            container = (ViewGroup) found;
        }
        f.mContainer = container;
        LayoutInflater inflater = f.onGetLayoutInflater(f.mSavedFragmentState);
        View view = f.onCreateView(inflater, container, f.mSavedFragmentState);
        if (view != null) {
            f.mView = view;
            if (container != null) {
                container.addView(view);
            }
            if (f.mHidden) {
                view.setVisibility(View.GONE);
            }
            f.onViewCreated(view, f.mSavedFragmentState);
        }
    }

    private void syncChildren(Fragment f, int state) {
        if (f.mChildFragmentManager != null) {
            f.mChildFragmentManager.moveAll(state);
        }
    }

    /** Brings a child manager made after its parent fragment was set up to the parent's state. */
    void dispatchStateOf(Fragment parent) {
        moveAll(parent.mState);
    }

    private void moveAll(int state) {
        mCurState = state;
        if (getHost() == null) {
            return;
        }
        for (Fragment f : new ArrayList<>(mActive)) {
            moveToExpectedState(f);
        }
    }

    void dispatchCreate() {
        mStateSaved = false;
        mStopped = false;
        moveAll(Fragment.CREATED);
    }

    void dispatchActivityCreated() {
        mStateSaved = false;
        mStopped = false;
        moveAll(Fragment.ACTIVITY_CREATED);
    }

    void dispatchStart() {
        mStateSaved = false;
        mStopped = false;
        moveAll(Fragment.STARTED);
    }

    void dispatchResume() {
        mStateSaved = false;
        mStopped = false;
        moveAll(Fragment.RESUMED);
    }

    void dispatchPause() {
        moveAll(Fragment.STARTED);
    }

    void dispatchStop() {
        mStopped = true;
        moveAll(Fragment.ACTIVITY_CREATED);
    }

    void dispatchDestroy() {
        mDestroyed = true;
        execPendingActions();
        moveAll(Fragment.INITIALIZING);
    }

    void noteStateNotSaved() {
        mStateSaved = false;
    }

    void dispatchConfigurationChanged(Configuration newConfig) {
        for (Fragment f : new ArrayList<>(mAdded)) {
            f.onConfigurationChanged(newConfig);
            if (f.mChildFragmentManager != null) {
                f.mChildFragmentManager.dispatchConfigurationChanged(newConfig);
            }
        }
    }

    void dispatchLowMemory() {
        for (Fragment f : new ArrayList<>(mAdded)) {
            f.onLowMemory();
            if (f.mChildFragmentManager != null) {
                f.mChildFragmentManager.dispatchLowMemory();
            }
        }
    }

    // ---- saved state: the added fragments, their arguments and their own saved state ----

    ArrayList<Bundle> saveAllState() {
        // Only added fragments are saved, without their view hierarchy state; androidx also saves
        // the back stack and the fragments it holds, so after a restore this stub's back stack
        // starts empty.
        execPendingActions();
        mStateSaved = true;
        ArrayList<Bundle> saved = new ArrayList<>();
        for (Fragment f : mAdded) {
            Bundle b = new Bundle();
            b.putString("class", f.getClass().getName());
            b.putInt("id", f.mFragmentId);
            b.putString("tag", f.mTag);
            b.putBoolean("hidden", f.mHidden);
            b.putBundle("arguments", f.mArguments);
            Bundle state = new Bundle();
            f.onSaveInstanceState(state);
            b.putBundle("state", state);
            if (f.mChildFragmentManager != null) {
                b.putParcelableArrayList("children", f.mChildFragmentManager.saveAllState());
            }
            saved.add(b);
        }
        return saved;
    }

    void restoreAllState(ArrayList<Bundle> saved) {
        FragmentActivity host = getHost();
        for (Bundle b : saved) {
            Fragment f = Fragment.instantiate(host, b.getString("class"), b.getBundle("arguments"));
            f.mFragmentId = f.mContainerId = b.getInt("id");
            f.mTag = b.getString("tag");
            f.mHidden = b.getBoolean("hidden");
            f.mSavedFragmentState = b.getBundle("state");
            f.mSavedChildFragments = b.getParcelableArrayList("children");
            addFragment(f);
        }
    }

    @Override
    public String toString() {
        return "FragmentManager{" + Integer.toHexString(System.identityHashCode(this)) + " in "
                + (mParent != null ? mParent : mActivity) + '}';
    }
}
