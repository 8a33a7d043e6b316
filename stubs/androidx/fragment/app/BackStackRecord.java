// Stand-in for androidx.fragment's BackStackRecord (an AAR served only by Google's repository): the
// committed form of a FragmentTransaction, run by its FragmentManager and kept on its back stack
// when addToBackStack was called.
package androidx.fragment.app;

final class BackStackRecord extends FragmentTransaction {
    final FragmentManager mManager;
    boolean mCommitted;
    int mIndex = -1;

    BackStackRecord(FragmentManager manager) {
        mManager = manager;
    }

    @Override
    public int commit() {
        return commitInternal(false);
    }

    @Override
    public int commitAllowingStateLoss() {
        return commitInternal(true);
    }

    @Override
    public void commitNow() {
        commitNowInternal(false);
    }

    private int commitInternal(boolean allowStateLoss) {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        mIndex = mAddToBackStack ? mManager.allocBackStackIndex() : -1;
        mManager.enqueueAction(this::run, allowStateLoss);
        return mIndex;
    }

    private void commitNowInternal(boolean allowStateLoss) {
        if (mAddToBackStack) {
            throw new IllegalStateException("This transaction is already being added to the back stack");
        }
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        mManager.execSingleAction(this::run, allowStateLoss);
    }

    private void run() {
        mManager.executeRecord(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("BackStackEntry{").append(Integer.toHexString(System.identityHashCode(this)));
        if (mIndex >= 0) {
            sb.append(" #").append(mIndex);
        }
        if (mName != null) {
            sb.append(' ').append(mName);
        }
        return sb.append('}').toString();
    }
}
