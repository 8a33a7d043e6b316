// Stand-in for androidx.fragment's FragmentActivity (an AAR served only by Google's repository):
// the activity base that the app's screens build on. It owns the support FragmentManager, drives
// its fragments from its own lifecycle, pops their back stack on Back, and routes activity results
// and permission results to the fragment that asked.
package androidx.fragment.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;

public class FragmentActivity extends ComponentActivity {
    private static final String TAG = "FragmentActivity";
    private static final String FRAGMENTS_TAG = "android:support:fragments";
    /** Fragment request indexes stay below this so their codes never reach the launcher codes. */
    private static final int MAX_PENDING_FRAGMENT_REQUESTS = 0x7EFE;

    private final FragmentManager mFragments = new FragmentManager(this, null);
    /**
     * Holds the Fragment objects themselves and is not written to the saved state, unlike
     * androidx, which keeps each fragment's internal id and saves these entries. So after the
     * activity is recreated, a result for an earlier request finds no entry and is logged and
     * dropped.
     */
    private final SparseArray<Fragment> mPendingFragmentRequests = new SparseArray<>();
    private int mNextCandidateRequestIndex;
    private boolean mCreated;

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            ArrayList<Bundle> saved = savedInstanceState.getParcelableArrayList(FRAGMENTS_TAG);
            if (saved != null) {
                mFragments.restoreAllState(saved);
            }
        }
        mFragments.dispatchCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.noteStateNotSaved();
        if (!mCreated) {
            mCreated = true;
            mFragments.dispatchActivityCreated();
        }
        mFragments.execPendingActions();
        mFragments.dispatchStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFragments.noteStateNotSaved();
    }

    /**
     * Resumes fragments directly from here; androidx calls an overridable onResumeFragments hook
     * at this point, which this stub lacks.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.execPendingActions();
        mFragments.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.dispatchPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.dispatchDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(FRAGMENTS_TAG, mFragments.saveAllState());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mFragments.dispatchConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mFragments.dispatchLowMemory();
    }

    @Override
    public void onBackPressed() {
        if (!mFragments.isStateSaved() && mFragments.popBackStackImmediate()) {
            return;
        }
        super.onBackPressed();
    }

    // ---- requests made by fragments ----

    private int allocateRequestIndex(Fragment fragment) {
        while (mPendingFragmentRequests.indexOfKey(mNextCandidateRequestIndex) >= 0) {
            mNextCandidateRequestIndex = (mNextCandidateRequestIndex + 1) % MAX_PENDING_FRAGMENT_REQUESTS;
        }
        int index = mNextCandidateRequestIndex;
        mPendingFragmentRequests.put(index, fragment);
        mNextCandidateRequestIndex = (mNextCandidateRequestIndex + 1) % MAX_PENDING_FRAGMENT_REQUESTS;
        return index;
    }

    private static void checkRequestCode(int requestCode) {
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1, options);
            return;
        }
        checkRequestCode(requestCode);
        int index = allocateRequestIndex(fragment);
        startActivityForResult(intent, ((index + 1) << 16) + (requestCode & 0xffff), options);
    }

    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        if (requestCode == -1) {
            requestPermissions(permissions, requestCode);
            return;
        }
        checkRequestCode(requestCode);
        int index = allocateRequestIndex(fragment);
        requestPermissions(permissions, ((index + 1) << 16) + (requestCode & 0xffff));
    }

    private Fragment takeFragmentForRequest(int index) {
        Fragment fragment = mPendingFragmentRequests.get(index);
        mPendingFragmentRequests.remove(index);
        if (fragment == null) {
            Log.w(TAG, "Activity result delivered for unknown Fragment.");
        }
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mFragments.noteStateNotSaved();
        int index = requestCode >> 16;
        if (index > 0 && index <= MAX_PENDING_FRAGMENT_REQUESTS) {
            Fragment fragment = takeFragmentForRequest(index - 1);
            if (fragment != null) {
                fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mFragments.noteStateNotSaved();
        int index = (requestCode >> 16) & 0xffff;
        if (index > 0 && index <= MAX_PENDING_FRAGMENT_REQUESTS) {
            Fragment fragment = takeFragmentForRequest(index - 1);
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);
            }
        }
    }
}
