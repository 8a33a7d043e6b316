package com.miui.virtualsim.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.virtualsim.R;

import miuix.androidbasewidget.widget.ClearableEditText;

/**
 * The search field that SearchActivity puts in its action bar: a back button, the text field and a
 * clear button. Typing, focusing, clearing and leaving are reported to one OnQueryTextListener.
 */
public class SearchBarView extends LinearLayout {
    private ClearableEditText editText;
    private ImageView clearView;
    private OnQueryTextListener queryTextListener;

    public interface OnQueryTextListener {
        /**
         * The field gained focus and the search is being entered.
         */
        void onExpand();

        /**
         * The back button was tapped.
         */
        boolean onCancel();

        /**
         * The search bar was released and no longer reports anything.
         */
        boolean onClose();

        /**
         * The clear button emptied the field.
         */
        boolean onClear();

        /**
         * The keyboard's search key was pressed.
         */
        boolean onSearchClick();

        boolean onQueryTextChange(String newText);
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            clearView.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            if (queryTextListener != null) {
                queryTextListener.onQueryTextChange(s.toString());
            }
        }
    };

    public SearchBarView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.search_title_bar, this, true);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = findViewById(android.R.id.input);
        editText.addTextChangedListener(textWatcher);
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && queryTextListener != null) {
                queryTextListener.onExpand();
            }
        });
        // The owner may replace this with its own editor action listener.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH && queryTextListener != null) {
                return queryTextListener.onSearchClick();
            }
            return false;
        });

        ImageView backView = findViewById(R.id.home);
        backView.setContentDescription(context.getString(R.string.actionbar_button_up_description));
        backView.setOnClickListener(this::onBackClick);

        clearView = findViewById(R.id.search_clear);
        clearView.setVisibility(GONE);
        clearView.setOnClickListener(this::onClearClick);
    }

    private void onBackClick(View v) {
        if (queryTextListener != null) {
            queryTextListener.onCancel();
        }
    }

    private void onClearClick(View v) {
        editText.setText("");
        if (queryTextListener != null) {
            queryTextListener.onClear();
        }
    }

    public ClearableEditText getEditText() {
        return editText;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    /**
     * Stops all reporting; the owner calls this when its screen is destroyed.
     */
    public void release() {
        if (queryTextListener != null) {
            queryTextListener.onClose();
            queryTextListener = null;
        }
        editText.removeTextChangedListener(textWatcher);
        editText.setOnFocusChangeListener(null);
        editText.setOnEditorActionListener(null);
        editText.clearFocus();
    }
}
