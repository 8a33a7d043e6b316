// Stand-in for androidx.constraintlayout's Group (an AAR served only by Google's repository): an
// invisible helper in a ConstraintLayout whose visibility is given to the views named by its
// constraint_referenced_ids.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import java.util.Arrays;

/**
 * Copies its own visibility to the views listed in constraint_referenced_ids whenever
 * setVisibility is called inside a ConstraintLayout; unlike the library's Group, it does not also
 * pass its elevation on to those views.
 */
public class Group extends View {
    private int[] mReferencedIds = new int[0];

    public Group(Context context) {
        super(context);
    }

    public Group(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Group(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("constraint_referenced_ids".equals(attrs.getAttributeName(i))) {
                    int resId = attrs.getAttributeResourceValue(i, 0);
                    String ids = resId != 0 ? context.getString(resId) : attrs.getAttributeValue(i);
                    setIds(context, ids);
                }
            }
        }
    }

    private void setIds(Context context, String idList) {
        if (idList == null) {
            return;
        }
        String[] names = idList.split(",");
        int[] ids = new int[names.length];
        int count = 0;
        for (String name : names) {
            int id = context.getResources().getIdentifier(name.trim(), "id", context.getPackageName());
            if (id != 0) {
                ids[count++] = id;
            }
        }
        mReferencedIds = Arrays.copyOf(ids, count);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ViewParent parent = getParent();
        if (parent instanceof ConstraintLayout) {
            applyVisibility((ConstraintLayout) parent);
        }
    }

    void applyVisibility(ConstraintLayout container) {
        int visibility = getVisibility();
        for (int id : mReferencedIds) {
            View view = container.findViewById(id);
            if (view != null && view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
