/*
 * Lets the user pick one of a sub account's previously recognised identities or start a new
 * ID-card scan. The list shows the verify info's other OCR entries below a header row; tapping an
 * item toggles a single selection kept in selectedPosition and selectedViewHolder, and confirm is
 * enabled only while one is selected. Confirm builds the other-phase target intent with the chosen
 * entry and the FLAG extra set; both buttons finish the host activity after starting the next
 * screen.
 */
package com.miui.flow.verify;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.flow.account.XFAccountMgr;
import com.miui.flow.app.XFFragment;
import com.miui.flow.app.widget.XFAdapter;
import com.miui.flow.app.widget.XFBaseAdapter;
import com.miui.flow.util.XFMiStatHelper;
import com.miui.virtualsim.R;

public class XFSelectOCRFragment extends XFFragment implements XFAdapter.OnItemClickListener<XFAdapter.ViewHolder> {
    /**
     * Set directly by newInstance, or read again through the account manager in onCreate after the
     * fragment is recreated.
     */
    private XFVerifyInfo verifyInfo;

    private XFSelectOcrAdapter ocrAdapter;
    /**
     * selectedPosition is an adapter position, -1 when nothing is selected; selectedViewHolder is
     * the bound holder showing that row, or null after the holder was rebound to another row.
     */
    private int selectedPosition = -1;
    private ViewHolder selectedViewHolder;
    private Button btnConfirm;

    public static XFSelectOCRFragment newInstance(XFVerifyInfo verifyInfo) {
        XFSelectOCRFragment fragment = new XFSelectOCRFragment();
        fragment.verifyInfo = verifyInfo;
        // The sub account is kept in the arguments, so a fragment recreated by the system finds
        // its verify info again, as XFVerifyPrepareActivity does.
        Bundle args = new Bundle();
        args.putString("com.miui.virtualsim.flow.intent.extra.SUBMMID", verifyInfo.getSubMmId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new instance already holds verifyInfo; only a recreated one, where the field is null,
        // reads the id from its arguments.
        if (verifyInfo == null) {
            String subMmId = getArguments().getString("com.miui.virtualsim.flow.intent.extra.SUBMMID");
            verifyInfo = XFAccountMgr.getInstance().findSubInfo(subMmId).getVerifyInfo();
        }
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.xf_fragment_select_ocr, container, false);

        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ocrAdapter = new XFSelectOcrAdapter();
        ocrAdapter.setDatas(verifyInfo.getOtherOCRInfoList());
        // The header row means adapter positions and list indexes differ, which is why
        // getDataIndex is used wherever an entry is read.
        ocrAdapter.setHeaderViewListener(parent -> {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xf_header_select_ocr, parent, false);
            return view;
        });

        ocrAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(ocrAdapter);

        Button btnNew = root.findViewById(R.id.btnNew);
        btnNew.setOnClickListener(v -> {
            XFMiStatHelper.recordCountEvent("xf_subinfo_operator", "xf_ocr_new");
            Intent intent = new Intent(getActivity(), XFIDCardScanActivity.class);
            intent.putExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID", verifyInfo.getSubMmId());
            startActivity(intent);
            getActivity().finish();
        });

        btnConfirm = root.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(v -> {
            XFMiStatHelper.recordCountEvent("xf_subinfo_operator", "xf_ocr_selected");
            // Confirm is enabled only with a selection, so selectedPosition is a real row here;
            // getDataIndex maps it to the entry, as in onBindViewHolder.
            XFOCRInfo ocrInfo = ocrAdapter.getData(ocrAdapter.getDataIndex(selectedPosition));
            Intent intent = new XFVerifyHelper(verifyInfo.getSubMmId())
                    .getTargetIntent(verifyInfo.getOtherPhase(), verifyInfo, ocrInfo);
            intent.putExtra("com.miui.virtualsim.flow.intent.extra.FLAG", true);

            getActivity().startActivity(intent);
            getActivity().finish();
        });

        return root;
    }

    @Override
    public void onItemClick(XFAdapter.ViewHolder viewHolder, int position) {
        // Tapping the selected row again clears the selection and disables confirm; tapping
        // another unchecks the old holder, if still bound, and checks the new one.
        if (selectedPosition == position) {
            selectedViewHolder.cbCheck.setChecked(false);
            btnConfirm.setEnabled(false);
            selectedPosition = -1;
        } else {
            if (selectedViewHolder != null) {
                selectedViewHolder.cbCheck.setChecked(false);
            }

            selectedPosition = position;
            selectedViewHolder = (ViewHolder) viewHolder;
            selectedViewHolder.cbCheck.setChecked(true);
            btnConfirm.setEnabled(true);
        }
    }

    /**
     * Inner rather than static because binding reads and updates the fragment's selection fields.
     */
    class XFSelectOcrAdapter extends XFBaseAdapter<XFOCRInfo, ViewHolder> {
        @Override
        public View onCreateItemView(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xf_item_ocrinfo, parent, false);
            return view;
        }

        @Override
        public XFSelectOCRFragment.ViewHolder onCreateViewHolder(View view) {
            return new XFSelectOCRFragment.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(XFSelectOCRFragment.ViewHolder viewHolder, int position) {
            XFOCRInfo ocrInfo = getData(getDataIndex(position));
            viewHolder.tvName.setText(ocrInfo.getSafeUserName());
            viewHolder.tvIDNumber.setText(ocrInfo.getSafeIDNumber());
            // Rebinding sets the tick from selectedPosition, so a recycled holder doesn't keep a
            // stale check, and keeps selectedViewHolder on whichever holder now shows the selected
            // row.
            viewHolder.cbCheck.setChecked(position == selectedPosition);
            if (position == selectedPosition) {
                selectedViewHolder = viewHolder;
            } else if (selectedViewHolder == viewHolder) {
                selectedViewHolder = null;
            }
        }
    }

    static class ViewHolder extends XFBaseAdapter.ViewHolder {
        TextView tvName;
        TextView tvIDNumber;
        CheckBox cbCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvIDNumber = itemView.findViewById(R.id.tvIDNumber);
            cbCheck = itemView.findViewById(R.id.cbCheck);
            addOnClickEvent(cbCheck);
        }
    }
}
