package com.mobile.businesshall;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a screen shows: the texts of its visible views. */
public final class Views {
    private Views() {
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static String dump(View view, String indent) {
        StringBuilder sb = new StringBuilder();
        String id = "";
        try {
            id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (Exception ignored) {
        }
        sb.append(indent).append(view.getClass().getSimpleName()).append(' ').append(id);
        if (view.getVisibility() != View.VISIBLE) sb.append(" [hidden]");
        if (view instanceof TextView) sb.append(" \"").append(((TextView) view).getText()).append('"');
        sb.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(dump(group.getChildAt(i), indent + "  "));
            }
        }
        return sb.toString();
    }
}
