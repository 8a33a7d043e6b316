/*
 * Search title bar view that turns typed text into debounced query callbacks. Each edit is trimmed
 * and handed to DelaySearch, whose finish listener forwards the text to the registered
 * OnQueryTextListener only when it differs from the last text delivered. The back button reports
 * onQueryClose to the same listener, which is held weakly. Detaching from the window runs
 * onDestroy, which releases DelaySearch and unhooks and drops the edit field, so the view is not
 * meant to be reused afterwards.
 */
package com.miui.virtualsim.widget;

import android.content.Context;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miui.virtualsim.R;
import com.miui.virtualsim.utils.DelaySearch;

import java.lang.ref.WeakReference;

public class SearchBox extends LinearLayout implements SearchView {

    private DelaySearch delaySearch;
    private InputConnectionEditText mSearchEditText;
    private RelativeLayout mSearchContainer;
    private CharSequence mOldQueryText;
    /**
     * Weak so the view does not keep its listener alive; callbacks are skipped once the listener
     * is collected.
     */
    private WeakReference<OnQueryTextListener> mQueryTextListener;

    public SearchBox(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this layout and
        // findViewById below can locate them.
        inflater.inflate(R.layout.search_title_bar, this, true);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        mSearchEditText = findViewById(android.R.id.input);
        mSearchEditText.addTextChangedListener(mTextWatcher);
        mSearchEditText.setFocusable(true);
        mSearchEditText.requestFocus();

        ImageView btnBack = findViewById(R.id.home);
        btnBack.setContentDescription(getContext().getString(R.string.actionbar_button_up_description));
        btnBack.setOnClickListener(v -> {
            if (mQueryTextListener != null && mQueryTextListener.get() != null) {
                mQueryTextListener.get().onQueryClose();
            }
        });
        mSearchContainer = findViewById(R.id.searchContainer);
        // Bound to the constructing thread's looper, so the view must be created on a thread that
        // has one, normally the main thread.
        delaySearch = new DelaySearch(Looper.myLooper());
        delaySearch.setFinishListener(text -> {
            // Suppresses repeat queries: after "abc" is delivered, typing "abc " trims back to
            // "abc", equals mOldQueryText, and no callback fires.
            if (mQueryTextListener.get() != null && !TextUtils.equals(text, mOldQueryText)) {
                mQueryTextListener.get().onQueryTextChange(text);
                mOldQueryText = text;
            }
        });
        setPadding(getResources().getDimensionPixelSize(R.dimen.xf_main_padding_new), 0, getResources().getDimensionPixelSize(R.dimen.xf_main_padding_new), 0);
    }

    public TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming means leading and trailing spaces never reach the listener; an all-space
            // entry becomes "".
            String text = s.toString().trim();
            // delaySearch is nulled in onDestroy, so late text events after teardown are dropped
            // here.
            if (delaySearch != null) {
                delaySearch.search(text);
            }
        }
    };

    public InputConnectionEditText getEditText() {
        return mSearchEditText;
    }

    @Override
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mQueryTextListener = new WeakReference<>(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Teardown is tied to detach; after it mSearchEditText and delaySearch are null and
        // getEditText returns null.
        onDestroy();
    }

    /**
     * 销毁
     */
    public void onDestroy() {
        // DelaySearch is released before the edit field is unhooked, and the field is nulled, so
        // onDestroy runs its work once even if called again.
        if (delaySearch != null) {
            delaySearch.release();
            delaySearch = null;
        }
        if (mSearchEditText != null) {
            mSearchEditText.removeTextChangedListener(mTextWatcher);
            mSearchEditText.onDetachedFromWindow();
            mSearchEditText.clearFocus();
            mSearchEditText.setOnFocusChangeListener(null);
            // Removes the edit field from its container before the reference is dropped.
            mSearchContainer.removeView(mSearchEditText);
            mQueryTextListener = null;
            mSearchEditText = null;
            mTextWatcher = null;
        }
    }

}
