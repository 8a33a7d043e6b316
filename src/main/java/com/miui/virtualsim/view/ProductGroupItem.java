/*
 * Inflates one product row in a package group from a `ProductGroupInfo`. It sets the product name
 * and network type, and shows or hides the activity text, the type tag and the description. It
 * also formats the price as the present price followed by a smaller, coloured, struck-through
 * original price. Each `createView` call inflates a new view and rebinds the widget fields to that
 * view.
 */
package com.miui.virtualsim.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.ProductGroupInfo;

import org.apache.miui.commons.lang3.StringUtils;

public class ProductGroupItem {
    TextView activity_tv;
    TextView booking;
    TextView by_day_tag;
    View by_day_tag_ll;
    View divider;
    ProductGroupInfo mGroupInfo;
    private Context mContext;
    TextView network_type;
    TextView price;
    TextView product_description;
    TextView superproduct_name;

    public ProductGroupItem(Context context, ProductGroupInfo productGroupInfo) {
        this.mContext = context;
        this.mGroupInfo = productGroupInfo;
    }

    /**
     * Nothing is attached to a parent; the caller adds the returned view.
     */
    public View createView() {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.package_group_item, null);
        this.superproduct_name = (TextView) view.findViewById(R.id.superproduct_name);
        this.activity_tv = (TextView) view.findViewById(R.id.activity_tv);
        this.by_day_tag = (TextView) view.findViewById(R.id.by_day_tag);
        this.network_type = (TextView) view.findViewById(R.id.network_type);
        this.product_description = (TextView) view.findViewById(R.id.product_description);
        this.price = (TextView) view.findViewById(R.id.price);
        this.booking = (TextView) view.findViewById(R.id.booking);
        this.divider = view.findViewById(R.id.divider);
        this.superproduct_name.setText(this.mGroupInfo.getSuperProductName());
        if (TextUtils.isEmpty(this.mGroupInfo.getActivityDesc())) {
            this.activity_tv.setVisibility(View.GONE);
        } else {
            this.activity_tv.setVisibility(View.VISIBLE);
            this.activity_tv.setText(this.mGroupInfo.getActivityDesc());
        }
        if (TextUtils.isEmpty(this.mGroupInfo.getTagDesc())) {
            this.by_day_tag.setVisibility(View.GONE);
        } else {
            // Only the `"limitTrafficPackage"` type gets the flow colours; every other type with a
            // tag uses the day colours.
            if ("limitTrafficPackage".equals(this.mGroupInfo.getProductType())) {
                this.by_day_tag.setTextColor(this.mContext.getResources().getColor(R.color.text_color_type_flow));
                this.by_day_tag.setBackgroundResource(R.drawable.shape_package_type_flow_bg);
            } else {
                this.by_day_tag.setTextColor(this.mContext.getResources().getColor(R.color.text_color_type_day));
                this.by_day_tag.setBackgroundResource(R.drawable.shape_package_type_day_bg);
            }
            this.by_day_tag.setVisibility(View.VISIBLE);
            this.by_day_tag.setText(this.mGroupInfo.getTagDesc());
        }
        this.network_type.setText(this.mGroupInfo.getNetworkType());
        // An empty description hides the view, but a non-empty one is not explicitly made visible,
        // so it relies on the layout default.
        if (TextUtils.isEmpty(this.mGroupInfo.getProductDescription())) {
            this.product_description.setVisibility(View.GONE);
        } else {
            // Trailing newlines are removed so the description leaves no blank lines at its end.
            this.product_description.setText(StringUtils.stripEnd(this.mGroupInfo.getProductDescription(), "\n"));
        }
        this.price.setText(getPrice(this.mGroupInfo.getPresentPrice(), this.mGroupInfo.getOriginalPrice()));
        return view;
    }

    // Present price followed by the smaller, struck-through original price
    private SpannableStringBuilder getPrice(String presentPrice, String originalPrice) {
        // `presentPrice` must be non-null. The "元" sign is removed only from the present price;
        // the original price keeps its text.
        String presentValue = presentPrice.replace("元", "");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(presentValue);
        // With no original price, the result is just the present value, without spans.
        if (TextUtils.isEmpty(originalPrice)) {
            return spannableStringBuilder;
        }
        spannableStringBuilder.append(" ");
        spannableStringBuilder.append(originalPrice);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.8f);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(VirtualSimApp.getInstance().getColor(R.color.origin_price_color));
        // Spans cover the original price after the space, e.g. "9.9 12元" spans 4 to 8.
        spannableStringBuilder.setSpan(relativeSizeSpan, presentValue.length() + 1, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(foregroundColorSpan, presentValue.length() + 1, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(strikethroughSpan, presentValue.length() + 1, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }
}
