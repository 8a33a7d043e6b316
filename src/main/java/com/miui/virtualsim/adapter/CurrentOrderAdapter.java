/*
 * Renders a RecyclerView list of purchased traffic packages, one card per
 * PurchasedTrafficPackageInfo, and opens a bill detail screen when an eligible card is tapped. The
 * owner passes in the list with setPackages and, through setUsingEnabled, decides whether the
 * first row is drawn as the package in use. bindItem picks one of three card layouts from the
 * package's sim status (active, status -2, or any other), then fills in its numbers and colours.
 * Cards for packages bought on another model are greyed out, cannot be clicked, and show a
 * collapsible hint that toggleDetail opens and closes. The adapter also reads the static operator
 * status in VirtualSimConstants each time a row is bound.
 */
package com.miui.virtualsim.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.common.folme.FolmeUtils;
import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.ui.BillsInfoActivity;
import com.miui.virtualsim.utils.ActivityUtil;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.SimInfoUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The adapter uses the raw RecyclerView.Adapter type, so the framework hands it plain ViewHolders
 * that onBindViewHolder casts back to the inner ViewHolder.
 */
public class CurrentOrderAdapter extends RecyclerView.Adapter {


    /**
     * Used to inflate rows, read colours and strings, check the network and launch the detail
     * activity.
     */
    private Context context;
    /**
     * Holds the list passed to setPackages itself, not a copy, and stays null until that method is
     * first called.
     */
    private ArrayList<PurchasedTrafficPackageInfo> packages;
    /**
     * When true, row 0 is drawn as the package in use (status text and highlight colours).
     * Changing it does not rebind rows, so it takes effect at the next bind, for example after
     * setPackages.
     */
    private boolean usingEnabled = false;

    public CurrentOrderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is passed on but has no effect, because every row uses the same
        // purchased_list_item layout.
        return createItemViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // This cast is safe because onCreateViewHolder only ever creates this adapter's
        // ViewHolder.
        bindItem((ViewHolder) viewHolder, position);
    }

    public ViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // the layout params.
        View rootView = LayoutInflater.from(context).inflate(R.layout.purchased_list_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(rootView);

        return viewHolder;
    }

    public void setPackages(ArrayList packages) {
        // Replaces the whole data set and redraws every row, so changes made to the list
        // afterwards only show at the next notify.
        this.packages = packages;
        notifyDataSetChanged();
    }

    /**
     * Binds one card in three passes: shared header (title, limit tag, type tag), then a
     * status-specific body chosen by sim status, then a final pass that applies the
     * model-availability state over anything set earlier. Recycled holders keep whatever earlier
     * binds left behind, so each branch sets visibility and colour on every view it shows.
     */
    public void bindItem(ViewHolder viewHolder, int position) {
        // Packages bought for another device model are shown greyed out and cannot be opened.
        boolean unavailable;
        String byModel;
        // The position is always in range because getItemCount reports this same list's size.
        PurchasedTrafficPackageInfo packageInfo = packages.get(position);
        if (!packageInfo.isThisModel()) {
            unavailable = true;
        } else {
            unavailable = false;
        }
        viewHolder.titleText.setText(packageInfo.getAreaName());
        // This default colour may be changed by the status branches and is set again in the final
        // availability pass, which wins in the end.
        viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.purchased_item_title));

        if (!unavailable) {
            // A recycled holder keeps the click listener from an earlier available package even
            // when this one is unavailable; the later setClickable(false) is what blocks taps, so
            // it must stay after this block.
            FolmeUtils.applyTouchEffect(viewHolder.clickableCard);

            viewHolder.clickableCard.setOnClickListener(v -> onItemClick(packageInfo, v));
        }

        // The limit tag shows only when the status is the Integer 1; null or any other value hides
        // it.
        if (packageInfo.getLimitStatus() != null &&
                packageInfo.getLimitStatus().intValue() == 1) {
            viewHolder.limitTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.limitTag.setVisibility(View.GONE);
        }
        // Only the exact product type "limitTrafficPackage" gets the flow-style tag; every other
        // or null type falls back to the day-style tag.
        if ("limitTrafficPackage".equals(packageInfo.getProductType())) {
            viewHolder.typeTag.setTextColor(context.getResources().getColor(R.color.text_color_type_flow));
            viewHolder.typeTag.setText("流量包");
            viewHolder.typeTag.setBackgroundResource(R.drawable.shape_package_type_flow_bg);
        } else {
            viewHolder.typeTag.setTextColor(context.getResources().getColor(R.color.text_color_type_day));
            viewHolder.typeTag.setText("按天");
            viewHolder.typeTag.setBackgroundResource(R.drawable.shape_package_type_day_bg);
        }
        // Attached on every bind, whatever the availability, because the same holder may later
        // show an unavailable package.
        viewHolder.unavailableLayout.setOnClickListener(view -> toggleDetail(viewHolder, view));

        // A package counts as active if its status is 1 or if SimInfoUtils already has an entry
        // for its sim info id, so a local record can show a package as active even when the server
        // status says otherwise.
        if (packageInfo.getSimStatus() == 1 || SimInfoUtils.get(Long.toString(packageInfo.getSimInfoId())) != null) {
            // Only the first row can show an in-use state, and only when usingEnabled is set;
            // every other active row reads as closed.
            if (usingEnabled && position == 0) {
                if (unavailable) {
                    viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                } else {
                    viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.text_color_using));
                }

                // The static operator status is read at bind time, so a status change shows only
                // after the row is bound again.
                if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_ENABLING) {
                    viewHolder.statusText.setText(context.getResources().getString(R.string.enabling_virtualsim_button_text));
                } else if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_DISABLING) {
                    viewHolder.statusText.setText(context.getResources().getString(R.string.disabling_virtualsim_button_text));
                } else {
                    viewHolder.statusText.setText(context.getResources().getString(R.string.being_used));
                }
            } else {
                viewHolder.statusText.setText(context.getResources().getString(R.string.closed));
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.main_color));
            }

            // A flow package shows remaining data plus remaining time; the other two bodies are
            // hidden so a recycled card shows only one.
            if ("limitTrafficPackage".equals(packageInfo.getProductType())) {
                viewHolder.purchasedByTimeItem.setVisibility(View.GONE);
                viewHolder.purchasedByFlowItem.setVisibility(View.VISIBLE);
                viewHolder.purchasedNotStartedItem.setVisibility(View.GONE);

                long remainTraffic = packageInfo.getRemainTraffic();
                long totalTraffic = packageInfo.getTotalTraffic();
                // Data usage is divided by 1024 before it is subtracted from the traffic totals.
                long usedTraffic = packageInfo.getDataUsage() / 1024;
                long surplus;
                // If the package is still untouched (remain equals a non-zero total), surplus is
                // remain minus used. Otherwise it is total minus used plus the extra flow
                // SimInfoUtils has for this sim. Example: total 2048, remain 2048, usage 1048576
                // gives used 1024 and surplus 1024.
                if (totalTraffic == 0 || remainTraffic != totalTraffic) {
                    surplus = totalTraffic - usedTraffic + SimInfoUtils.getSimExtraFlow(packageInfo.getSimInfoId());
                } else {
                    surplus = remainTraffic - usedTraffic;
                }
                String remainTrafficString = "";
                // Values of 1024 or more are divided by 1024 and rounded half up, so 1536 becomes
                // 2. Anything smaller, negative values included, is shown as "0".
                if (surplus >= 1024) {
                    remainTrafficString = "" + BigDecimal.valueOf((double) surplus * 1.0 / 1024).setScale(0, BigDecimal.ROUND_HALF_UP);
                } else if (surplus < 1024) {
                    remainTrafficString = "0";
                }

                // remainTrafficString is always a whole number or "0" at this point, so this parse
                // succeeds.
                viewHolder.flowNum.setText(
                        context.getResources().getString(R.string.unit_m, Long.parseLong(remainTrafficString)));
                // Parsed a second time only to pick the colour; if the parse failed, the value
                // would stay 0 and the row would take the low-data colour.
                long nowRemainTraffic = 0L;
                try {
                    nowRemainTraffic = Long.parseLong(remainTrafficString);
                } catch (NumberFormatException e) {
                    // do nothing.
                }
                // Low remaining data (50 or less after rounding) is drawn in plain black or grey,
                // never in the in-use highlight colour.
                if (nowRemainTraffic <= 50L) {
                    if (!unavailable) {
                        viewHolder.flowNum.setTextColor(context.getResources().getColor(R.color.black));
                    } else {
                        viewHolder.flowNum.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                    }
                } else if (usingEnabled && position == 0 && !unavailable) {
                    viewHolder.flowNum.setTextColor(context.getResources().getColor(R.color.purchased_item_title));
                } else if (unavailable) {
                    viewHolder.flowNum.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                } else {
                    viewHolder.flowNum.setTextColor(context.getResources().getColor(R.color.black));
                }

                long remainTime = packageInfo.getRemainTimeLong();

                // 86400000 is the number of milliseconds in a day; 90000000 ms gives 1 day here.
                int timeRemainingDay = (int) (remainTime / 86400000L);

                if (timeRemainingDay > 0) {
                    // The leftover hours after whole days; for 90000000 ms the remainder 3600000
                    // gives 1 hour, so the day-and-hour string is used.
                    int timeRemainingHour = (int) ((remainTime % 86400000L) / 3600000L);

                    if (timeRemainingHour == 0) {
                        String residualTimeText = context.getResources().
                                getString(R.string.residual_time_description4, timeRemainingDay);
                        viewHolder.residualTime.setText(residualTimeText);
                    } else {
                        String residualTimeText = context.getResources().
                                getString(R.string.residual_time_description, String.valueOf(timeRemainingDay), String.valueOf(timeRemainingHour));
                        viewHolder.residualTime.setText(residualTimeText);
                    }

                    if (usingEnabled && position == 0 && !unavailable) {
                        viewHolder.residualTime.setTextColor(context.getResources().getColor(R.color.purchased_item_title));
                    } else if (unavailable) {
                        viewHolder.residualTime.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                    } else {
                        viewHolder.residualTime.setTextColor(context.getResources().getColor(R.color.black));
                    }
                } else {
                    // Under a day, hours are counted from the full remaining time, and the row
                    // starts in the highlight colour to flag that time is short.
                    int timeRemainingHour = (int) (remainTime / 3600000L);
                    if (!unavailable) {
                        viewHolder.residualTime.setTextColor(context.getResources().getColor(R.color.text_color_highlight));
                    } else {
                        viewHolder.residualTime.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                    }
                    if (timeRemainingHour > 0) {
                        viewHolder.residualTime.setText(context.getResources().
                                getString(R.string.residual_time_description2, timeRemainingHour));
                        // With more than 2 hours left, the highlight colour is replaced by the
                        // normal colours, so only the last 2 hours or less stay highlighted.
                        if (timeRemainingHour > 2) {
                            if (usingEnabled && position == 0 && !unavailable) {
                                viewHolder.residualTime.setTextColor(context.getResources().getColor(R.color.purchased_item_title));
                            } else if (unavailable) {
                                viewHolder.residualTime.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                            } else {
                                viewHolder.residualTime.setTextColor(context.getResources().getColor(R.color.black));
                            }
                        }
                    } else {
                        // Under an hour, whole minutes are shown and the highlight colour set
                        // above stays; 1800000 ms shows 30.
                        int timeRemainingMinute = (int) ((remainTime / 60000L));


                        viewHolder.residualTime.setText(context.getResources().
                                getString(R.string.residual_time_description3, timeRemainingMinute));
                    }
                }
            } else {
                // Time-based packages show separate day, hour and minute number views, switched on
                // and off by how much time is left.
                viewHolder.purchasedByTimeItem.setVisibility(View.VISIBLE);
                viewHolder.purchasedByFlowItem.setVisibility(View.GONE);
                viewHolder.purchasedNotStartedItem.setVisibility(View.GONE);

                long timeRemainingLong = packageInfo.getRemainTimeLong();
                int timeRemainingDay = (int) (timeRemainingLong / 86400000L);

                // One day or more: days are shown, minutes hidden, and hours added only when the
                // leftover hours are not zero.
                if (timeRemainingDay > 0) {
                    viewHolder.dayNum.setVisibility(View.VISIBLE);
                    viewHolder.dayUnit.setVisibility(View.VISIBLE);
                    viewHolder.minuteNum.setVisibility(View.GONE);
                    viewHolder.minuteUnit.setVisibility(View.GONE);
                    viewHolder.dayNum.setText(String.valueOf(timeRemainingDay));

                    if (usingEnabled && position == 0 && !unavailable) {
                        viewHolder.dayNum.setTextColor(context.getResources().getColor(R.color.purchased_item_title));
                        viewHolder.dayUnit.setTextColor(context.getResources().getColor(R.color.purchased_item_title));
                    } else if (unavailable) {
                        viewHolder.dayNum.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                        viewHolder.dayUnit.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                    } else {
                        viewHolder.dayNum.setTextColor(context.getResources().getColor(R.color.text_color_gray99));
                        viewHolder.dayUnit.setTextColor(context.getResources().getColor(R.color.text_color_gray99));
                    }

                    int timeRemainingHour = (int) ((timeRemainingLong % 86400000L) / 3600000L);
                    if (timeRemainingHour == 0) {
                        viewHolder.hourNum.setVisibility(View.GONE);
                        viewHolder.hourUnit.setVisibility(View.GONE);
                    } else {
                        viewHolder.hourNum.setVisibility(View.VISIBLE);
                        viewHolder.hourUnit.setVisibility(View.VISIBLE);
                        viewHolder.hourNum.setText(String.valueOf(timeRemainingHour));

                        if (usingEnabled && position == 0 && !unavailable) {
                            viewHolder.hourNum.setTextColor(context.getResources().getColor(R.color.purchased_item_title));
                            viewHolder.hourUnit.setTextColor(context.getResources().getColor(R.color.purchased_item_title));
                        } else if (unavailable) {
                            viewHolder.hourNum.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                            viewHolder.hourUnit.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                        } else {
                            viewHolder.hourNum.setTextColor(context.getResources().getColor(R.color.text_color_gray99));
                            viewHolder.hourUnit.setTextColor(context.getResources().getColor(R.color.text_color_gray99));
                        }
                    }
                } else {

                    // Under a day, the day views are hidden and whole hours counted from the full
                    // remaining time.
                    int hourRemaining = (int) (timeRemainingLong / 3600000L);

                    if (hourRemaining > 0) {
                        viewHolder.dayNum.setVisibility(View.GONE);
                        viewHolder.dayUnit.setVisibility(View.GONE);
                        viewHolder.hourNum.setVisibility(View.VISIBLE);
                        viewHolder.hourUnit.setVisibility(View.VISIBLE);
                        viewHolder.minuteNum.setVisibility(View.GONE);
                        viewHolder.minuteUnit.setVisibility(View.GONE);
                        viewHolder.hourNum.setText(String.valueOf(hourRemaining));

                        // Same 2-hour rule as the flow card: above 2 hours the normal colours are
                        // used, otherwise the highlight colour, unless the package is unavailable.
                        if (hourRemaining > 2) {
                            if (usingEnabled && position == 0 && !unavailable) {
                                viewHolder.hourNum.setTextColor(context.getResources().getColor(R.color.purchased_item_title));
                                viewHolder.hourUnit.setTextColor(context.getResources().getColor(R.color.purchased_item_title));
                            } else if (unavailable) {
                                viewHolder.hourNum.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                                viewHolder.hourUnit.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                            } else {
                                viewHolder.hourNum.setTextColor(context.getResources().getColor(R.color.text_color_gray99));
                                viewHolder.hourUnit.setTextColor(context.getResources().getColor(R.color.text_color_gray99));
                            }
                        } else {
                            if (unavailable) {
                                viewHolder.hourNum.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                                viewHolder.hourUnit.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                            } else {
                                viewHolder.hourNum.setTextColor(context.getResources().getColor(R.color.text_color_highlight));
                                viewHolder.hourUnit.setTextColor(context.getResources().getColor(R.color.text_color_highlight));
                            }
                        }
                    } else {
                        // Under an hour, only the minute views remain, always in the highlight
                        // colour unless the package is unavailable.
                        viewHolder.dayNum.setVisibility(View.GONE);
                        viewHolder.dayUnit.setVisibility(View.GONE);
                        viewHolder.hourNum.setVisibility(View.GONE);
                        viewHolder.hourUnit.setVisibility(View.GONE);
                        viewHolder.minuteNum.setVisibility(View.VISIBLE);
                        viewHolder.minuteUnit.setVisibility(View.VISIBLE);

                        if (unavailable) {
                            viewHolder.minuteNum.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                            viewHolder.minuteUnit.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                        } else {
                            viewHolder.minuteNum.setTextColor(context.getResources().getColor(R.color.text_color_highlight));
                            viewHolder.minuteUnit.setTextColor(context.getResources().getColor(R.color.text_color_highlight));
                        }

                        // Integer division drops seconds, so 59999 ms or less shows 0 minutes.
                        int minuteRemaining = (int) (timeRemainingLong / 60000L);
                        viewHolder.minuteNum.setText(String.valueOf(minuteRemaining));
                    }
                }
            }
        } else if (packageInfo.getSimStatus() == -2) {
            // Status -2 uses the not-started layout with the unpay reminder, and the status label
            // comes from the server string instead of a resource.
            viewHolder.purchasedByTimeItem.setVisibility(View.GONE);
            viewHolder.purchasedByFlowItem.setVisibility(View.GONE);
            viewHolder.purchasedNotStartedItem.setVisibility(View.VISIBLE);

            // The reminder text includes the package's valid end time string.
            viewHolder.remindText.setText(context.getResources().getString(R.string.unpay_summary, packageInfo.getValidEndTimeStr()));
            viewHolder.statusText.setText(packageInfo.getSimStatusStr());

            if (unavailable) {
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
            } else {
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.unpay_text));
            }

            if (unavailable) {
                viewHolder.orderWholeTime.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
            } else {
                viewHolder.orderWholeTime.setTextColor(context.getResources().getColor(R.color.purchased_item_title));
                viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.purchased_item_title));
            }

            // Reminder and suggestion lines are always grey, whether or not the package is
            // available.
            viewHolder.remindText.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
            viewHolder.suggestText.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));

            long remainTime = packageInfo.getRemainTimeLong();
            int timeRemainingDay = (int) (remainTime / 86400000L);
            // Total traffic is divided by 1024 and rounded half up to a whole number; 3072 gives
            // "3", and 500 rounds to "0".
            BigDecimal sizeConverted = BigDecimal.valueOf((double) packageInfo.getTotalTraffic() * 1.0 / 1024).setScale(0, BigDecimal.ROUND_HALF_UP);
            String singleRemainSize = sizeConverted + "";
            // A rounded size of zero shows only the day count; otherwise the size and the days are
            // joined with "/".
            if (singleRemainSize.equals("0")) {
                viewHolder.orderWholeTime.setText(context.getResources().getString(R.string.residual_time_description4, timeRemainingDay));
            } else {
                viewHolder.orderWholeTime.setText(context.getResources().getString(R.string.unit_m, Long.parseLong(singleRemainSize)) +
                        "/" + context.getResources().getString(R.string.residual_time_description4, timeRemainingDay));
            }
        } else {
            // Any other status is treated as not started yet: it uses the not-started layout with
            // the unactive reminder and a fixed status label.
            viewHolder.purchasedByTimeItem.setVisibility(View.GONE);
            viewHolder.purchasedByFlowItem.setVisibility(View.GONE);
            viewHolder.purchasedNotStartedItem.setVisibility(View.VISIBLE);
            viewHolder.remindText.setText(context.getResources().getString(R.string.unactive_summary, packageInfo.getValidEndTimeStr()));
            viewHolder.statusText.setText(context.getResources().getString(R.string.not_started));

            if (unavailable) {
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                viewHolder.orderWholeTime.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
                viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
            } else {
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.main_color));
                viewHolder.orderWholeTime.setTextColor(context.getResources().getColor(R.color.purchased_item_title));
                viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.purchased_item_title));
            }

            viewHolder.remindText.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
            viewHolder.suggestText.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));

            // Same size and days summary as the -2 branch: days from 86400000 ms units, size
            // hidden when it rounds to zero.
            long remainTime = packageInfo.getRemainTimeLong();
            int timeRemainingDay = (int) (remainTime / 86400000L);
            BigDecimal sizeConverted = BigDecimal.valueOf((double) packageInfo.getTotalTraffic() * 1.0 / 1024).setScale(0, BigDecimal.ROUND_HALF_UP);
            String singleRemainSize = sizeConverted + "";
            if (singleRemainSize.equals("0")) {
                viewHolder.orderWholeTime.setText(context.getResources().getString(R.string.residual_time_description4, timeRemainingDay));
            } else {
                viewHolder.orderWholeTime.setText(context.getResources().getString(R.string.unit_m, Long.parseLong(singleRemainSize)) +
                        "/" + context.getResources().getString(R.string.residual_time_description4, timeRemainingDay));
            }
        }

        // This final pass runs after every status branch, so its status visibility, clickability
        // and title colour override the earlier settings.
        if (unavailable) {
            viewHolder.statusText.setVisibility(View.GONE);
            viewHolder.unavailableLayout.setVisibility(View.VISIBLE);
            // Hyphens in the purchase model are turned into spaces before display, so "A-B" is
            // shown as "A B".
            byModel = packageInfo.getModel();
            if (byModel.contains("-")) {
                byModel = byModel.replace("-", " ");
            }
            // The hint string is formatted with the model and parsed as HTML, so markup in the
            // resource is rendered.
            viewHolder.unavailableHint.setText(Html.fromHtml(context.getResources().getString(R.string.device_not_available_hint, byModel)));
            // Registering a click listener makes a view clickable, so this call after the listener
            // code is what disables taps on unavailable cards, including recycled ones.
            viewHolder.clickableCard.setClickable(false);
            viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
        } else {
            viewHolder.statusText.setVisibility(View.VISIBLE);
            viewHolder.unavailableLayout.setVisibility(View.GONE);
            viewHolder.clickableCard.setClickable(true);
            viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.purchased_item_title));
        }
        // These three labels are always grey, whatever the status or availability.
        viewHolder.residualFlow.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
        viewHolder.dayResidualTime.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
        viewHolder.flowResidualTime.setTextColor(context.getResources().getColor(R.color.text_color_gray_light));
    }


    /**
     * With no network a long toast is shown and nothing else happens. Otherwise BillsInfoActivity
     * opens for this package with order type 1 and the package's sim status and sim info id.
     */
    private void onItemClick(PurchasedTrafficPackageInfo packageInfo, View view) {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            ToastUtils.show(R.string.network_unavailable_msg, Toast.LENGTH_LONG);
            return;
        }
        // The intent is built with the application instance but launched through this adapter's
        // context via ActivityUtil.
        Intent intent = new Intent(VirtualSimApp.getInstance(), BillsInfoActivity.class);
        intent.putExtra("order_type", 1);
        intent.putExtra("simStatus", packageInfo.getSimStatus());
        intent.putExtra("simInfoId", packageInfo.getSimInfoId());
        ActivityUtil.gotoActivity(context, intent, null);
    }

    /**
     * Toggles the unavailable hint by its current visibility and swaps the title's end arrow icon
     * to match (up when open, down when closed). Each holder keeps its own state, and a recycled
     * holder keeps whatever state it had last.
     */
    private static void toggleDetail(ViewHolder viewHolder, View view) {
        if (viewHolder.unavailableHint.getVisibility() == View.GONE) {
            viewHolder.unavailableTitle.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.icon_arrow_up, 0);
            viewHolder.unavailableHint.setVisibility(View.VISIBLE);
        } else {
            viewHolder.unavailableTitle.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.icon_arrow_down, 0);
            viewHolder.unavailableHint.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setPackages has been called, so bindItem never runs on a null list.
        if (packages != null) {
            return packages.size();
        }
        return 0;
    }

    /**
     * Only stores the flag; visible rows keep their old look until they are bound again.
     */
    public void setUsingEnabled(boolean usingEnabled) {
        this.usingEnabled = usingEnabled;
    }

    /**
     * Caches every view a card needs, looked up once per inflated row, so that binding does not
     * search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView typeTag;
        public TextView statusText;
        public TextView limitTag;
        public LinearLayout clickableCard;
        public View purchasedByTimeItem;
        public TextView dayResidualTime;
        public TextView dayNum;
        public TextView dayUnit;
        public TextView hourNum;
        public TextView hourUnit;
        public TextView minuteNum;
        public TextView minuteUnit;
        public View purchasedByFlowItem;
        public TextView flowNum;
        public TextView residualTime;
        public TextView flowResidualTime;
        public TextView residualFlow;
        public View purchasedNotStartedItem;
        public TextView remindText;
        public TextView suggestText;
        public TextView orderWholeTime;
        public View unavailableLayout;
        public TextView unavailableTitle;
        public TextView unavailableHint;

        /**
         * Each field maps to a fixed id in purchased_list_item; the layout must contain all of
         * them, because bindItem uses each one without a null check.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_areaName);
            typeTag = itemView.findViewById(R.id.tv_type);
            statusText = itemView.findViewById(R.id.enabled);
            limitTag = itemView.findViewById(R.id.tv_limit);

            clickableCard = itemView.findViewById(R.id.clickable_card);

            purchasedByTimeItem = itemView.findViewById(R.id.purchased_by_time_item);
            dayResidualTime = itemView.findViewById(R.id.day_resudual_time);
            dayNum = itemView.findViewById(R.id.day_num);
            dayUnit = itemView.findViewById(R.id.day_unit);
            hourNum = itemView.findViewById(R.id.hour_num);
            hourUnit = itemView.findViewById(R.id.hour_unit);
            minuteNum = itemView.findViewById(R.id.minute_num);
            minuteUnit = itemView.findViewById(R.id.minute_unit);

            purchasedByFlowItem = itemView.findViewById(R.id.purchased_by_flow_item);
            flowNum = itemView.findViewById(R.id.num);
            residualTime = itemView.findViewById(R.id.residual_time);
            flowResidualTime = itemView.findViewById(R.id.flow_residual_time);
            residualFlow = itemView.findViewById(R.id.residual_flow);

            purchasedNotStartedItem = itemView.findViewById(R.id.purchased_not_started_item);
            remindText = itemView.findViewById(R.id.remind);
            suggestText = itemView.findViewById(R.id.suggest);

            orderWholeTime = itemView.findViewById(R.id.order_whole_time);

            // The ids are spelled as they appear in the layout resource and must match it exactly.
            unavailableLayout = itemView.findViewById(R.id.unavaliable_ll);
            unavailableTitle = itemView.findViewById(R.id.unavaliable_title);
            unavailableHint = itemView.findViewById(R.id.unavaliable_hint);
        }
    }
}
