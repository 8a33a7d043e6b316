// Stand-in for androidx.cardview's CardView (an AAR served only by Google's repository): a
// FrameLayout drawn as a card, a rounded rectangle of the card background colour with an
// elevation shadow. cardBackgroundColor, cardCornerRadius and cardElevation are read from the
// layout when the app declares those attributes.
package androidx.cardview.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
    private final GradientDrawable mBackground = new GradientDrawable();

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        ColorStateList color = ColorStateList.valueOf(Color.WHITE);
        float radius = 2 * density;
        float elevation = 2 * density;
        if (attrs != null) {
            TypedArray a = obtainAppAttribute(context, attrs, "cardBackgroundColor");
            if (a != null) {
                if (a.hasValue(0)) {
                    color = a.getColorStateList(0);
                }
                a.recycle();
            }
            a = obtainAppAttribute(context, attrs, "cardCornerRadius");
            if (a != null) {
                radius = a.getDimension(0, radius);
                a.recycle();
            }
            a = obtainAppAttribute(context, attrs, "cardElevation");
            if (a != null) {
                elevation = a.getDimension(0, elevation);
                a.recycle();
            }
        }
        mBackground.setColor(color);
        mBackground.setCornerRadius(radius);
        setBackground(mBackground);
        setClipToOutline(true);
        setElevation(elevation);
    }

    /** The named attribute of the app's own namespace, or null when the app does not declare it. */
    private static TypedArray obtainAppAttribute(Context context, AttributeSet attrs, String name) {
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        return attr != 0 ? context.obtainStyledAttributes(attrs, new int[]{attr}) : null;
    }

    public void setCardBackgroundColor(int color) {
        mBackground.setColor(color);
    }

    public void setRadius(float radius) {
        mBackground.setCornerRadius(radius);
    }

    public float getRadius() {
        return mBackground.getCornerRadius();
    }

    public void setCardElevation(float elevation) {
        setElevation(elevation);
    }
}
