/*
 * Lets a tester enter virtual SIM card parameters, save them through UserPreferenceManager and
 * start or stop that card with one button. onCreate fills the ten input fields from saved
 * defaults. onViewReset then sets the button's text, enabled flag and currentState from the active
 * virtual SIM IMSI and VirtualSimConstants.sOperatorStatus, and ViewStatusController calls it
 * again while the activity is registered. onStartClicked uses currentState to choose between
 * validating and saving the inputs before starting on a slot, and stopping through EnableService.
 * The slot comes from NetworkUtils2 or, when that returns -1, from a two-entry dialog.
 */
package com.miui.virtualsim.test;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.service.EnableService;
import com.miui.virtualsim.ui.ViewStatusController;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.UserPreferenceManager;

import miui.telephony.SubscriptionInfo;
import miui.telephony.SubscriptionManager;

import miuix.appcompat.app.AppCompatActivity;

public class TestActivity extends AppCompatActivity implements ViewStatusController.ViewStatusListener {

    Button startButton;
    // 0：start 1:stopping 2:stop 3:starting
    private static int activeState = 2;
    /**
     * Holds 0 (idleState) when the button starts a card, 1 while disabling, 2 (activeState) while
     * the saved test card is on and 3 while enabling; only onViewReset assigns it, and
     * onStartClicked and startVirtualSim read it.
     */
    private int currentState = 0;
    /**
     * Static but never changed here, so it acts as the constant 0 compared against currentState,
     * as activeState acts as 2.
     */
    private static int idleState = 0;

    /**
     * The ten parameter fields; onCreate prefills them from saved defaults and onStartClicked
     * writes them back after validation.
     */
    EditText inputKi;
    EditText inputImsi;
    EditText inputOpc;
    EditText inputIccid;
    EditText inputR15;
    EditText inputMccMnc;
    EditText inputApn;
    EditText inputFplmn;
    EditText inputImsiEvdo;
    EditText inputHrpdSs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);

        inputKi = findViewById(R.id.value_ki);
        inputImsi = findViewById(R.id.value_imsi);
        inputOpc = findViewById(R.id.value_op);
        inputIccid = findViewById(R.id.value_iccid);
        inputR15 = findViewById(R.id.value_r15);
        inputMccMnc = findViewById(R.id.value_mcc_mnc);
        inputApn = findViewById(R.id.value_apn);
        inputFplmn = findViewById(R.id.value_fplmn);
        inputImsiEvdo = findViewById(R.id.value_imsi_evdo);
        inputHrpdSs = findViewById(R.id.value_hrpd_ss);

        // Each field is filled only when its stored default is non-null, so a missing value leaves
        // whatever text the layout supplies.
        if(UserPreferenceManager.getDefaultKI() != null) {
            inputKi.setText(UserPreferenceManager.getDefaultKI());
        }
        if(UserPreferenceManager.getDefaultOpc() != null) {
            inputOpc.setText(UserPreferenceManager.getDefaultOpc());
        }
        if(UserPreferenceManager.getDefaultIMSI() != null) {
            inputImsi.setText(UserPreferenceManager.getDefaultIMSI());
        }
        if(UserPreferenceManager.getDefaultICCID() != null) {
            inputIccid.setText(UserPreferenceManager.getDefaultICCID());
        }
        if(UserPreferenceManager.getDefaultR15() != null) {
            inputR15.setText(UserPreferenceManager.getDefaultR15());
        }
        if(UserPreferenceManager.getDefaultMccMnc() != null) {
            inputMccMnc.setText(UserPreferenceManager.getDefaultMccMnc());
        }
        if(UserPreferenceManager.getDefaultAPN() != null) {
            inputApn.setText(UserPreferenceManager.getDefaultAPN());
        }
        if(UserPreferenceManager.getDefaultFPLMN() != null) {
            inputFplmn.setText(UserPreferenceManager.getDefaultFPLMN());
        }
        if(UserPreferenceManager.getDefaultImsiEvdo() != null) {
            inputImsiEvdo.setText(UserPreferenceManager.getDefaultImsiEvdo());
        }
        if(UserPreferenceManager.getDefaultHrpdSS() != null) {
            inputHrpdSs.setText(UserPreferenceManager.getDefaultHrpdSS());
        }

        startButton = findViewById(R.id.start);
        startButton.setOnClickListener((View v) -> this.onStartClicked(v));
        // Runs once before registering, so the button matches the current card state without
        // waiting for a callback.
        onViewReset();

        // Paired with removeListener in onDestroy.
        ViewStatusController.getInstance().addListener(this);
    }
    private void onStartClicked(View v) {
        // States 1 and 3 match neither branch, so a click then does nothing; onViewReset also
        // disables the button in both.
        if (this.currentState == idleState) {
            //保存sim参数到本地
            if(validateInputs()) {
                // Each value is trimmed and stripped of inner spaces before saving, so " 12 34 "
                // becomes "1234", the same form validateInputs checked.
                String imsi = inputImsi.getText().toString().trim().replace(" ", "");
                UserPreferenceManager.saveDefaultIMSI(getApplicationContext(), imsi);
                String ki = inputKi.getText().toString().trim().replace(" ", "");
                UserPreferenceManager.saveDefaultKI(getApplicationContext(), ki);
                String opc = inputOpc.getText().toString().trim().replace(" ", "");
                UserPreferenceManager.saveDefaultOpc(getApplicationContext(), opc);
                String iccid = inputIccid.getText().toString().trim().replace(" ", "");
                UserPreferenceManager.saveDefaultICCID(getApplicationContext(), iccid);
                String r15 = inputR15.getText().toString().trim().replace(" ", "");
                UserPreferenceManager.saveDefaultR15(getApplicationContext(), r15);
                String mccMnc = inputMccMnc.getText().toString().trim().replace(" ", "");
                UserPreferenceManager.saveDefaultMccMnc(getApplicationContext(), mccMnc);
                String apn = inputApn.getText().toString().trim().replace(" ", "");
                UserPreferenceManager.saveDefaultAPN(getApplicationContext(), apn);
                String fplmn = inputFplmn.getText().toString().trim().replace(" ", "");
                UserPreferenceManager.saveDefaultFPLMN(getApplicationContext(), fplmn);
                String imsiEvdo = inputImsiEvdo.getText().toString().trim().replace(" ", "");
                UserPreferenceManager.saveDefaultImsiEvdo(getApplicationContext(), imsiEvdo);
                String hrpdSs = inputHrpdSs.getText().toString().trim().replace(" ", "");
                UserPreferenceManager.saveDefaultHrpdSS(getApplicationContext(), hrpdSs);

                // Marks the saved card as a test card; onViewReset clears this flag once a
                // different card is active, or when no card is active and none is being activated.
                UserPreferenceManager.saveIsTestCard(getApplicationContext(), true);

                // The stored slot is reset to 0 here; startVirtualSim later overwrites it with the
                // slot actually used.
                MiuiSettings.VirtualSim.setVirtualSimSlotId(VirtualSimApp.getInstance(),0);
                int slotId = NetworkUtils2.getAvailableSlotId();
                // A result of -1 means no slot was picked automatically, so the user chooses one
                // in a dialog.
                if (slotId == -1) {
                    this.showSlotChooser();
                } else {
                    startVirtualSim(slotId);
                }
            } else {
                Toast.makeText(this, "输入格式有误，请核对后重试", Toast.LENGTH_LONG).show();
            }
        } else  if (this.currentState == activeState) {
            // Stopping reuses the slot stored by startVirtualSim and the saved IMSI, and passes
            // false as the last argument where a start passes true.
            int slotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
            EnableService.startService(VirtualSimApp.getInstance(), UserPreferenceManager.getDefaultIMSI(), slotId, false);
        }
    }

    /**
     * 验证所有输入项是否合法
     * @return true: 全部合法, false: 存在不合法项
     */
    private boolean validateInputs() {
        // 获取输入框的值并去除空格
        String ki = inputKi.getText().toString().trim().replace(" ", "");
        // Applies the same trim and space removal as onStartClicked, so the checked strings equal
        // the saved ones.
        String opc = inputOpc.getText().toString().trim().replace(" ", "");
        String imsi = inputImsi.getText().toString().trim().replace(" ", "");
        String iccid = inputIccid.getText().toString().trim().replace(" ", "");

        // 验证KI（32位hex值）
        if (!TextUtils.isEmpty(ki)) {
            // KI and OPC are optional: an empty value passes, but a non-empty one must be exactly
            // 32 hex characters, so 31 characters fail.
            if (ki.length() != 32 || !isHexString(ki)) {
                return false;
            }
        }

        // 验证OPC（32位hex值）
        if (!TextUtils.isEmpty(opc)) {
            if (opc.length() != 32 || !isHexString(opc)) {
                return false;
            }
        }

        // 验证IMSI（15位hex值）
        if (TextUtils.isEmpty(imsi)) {
            // IMSI and ICCID are required; an empty one fails at once.
            return false;
        }
        // The check is hex rather than decimal, so letters A to F pass; the length must be exactly
        // 15 here and 20 for the ICCID.
        if (imsi.length() != 15 || !isHexString(imsi)) {
            return false;
        }

        // 验证ICCID（20位hex值）
        if (TextUtils.isEmpty(iccid)) {
            return false;
        }
        if (iccid.length() != 20 || !isHexString(iccid)) {
            return false;
        }

        // Only the four fields above are checked; R15, MCC/MNC, APN, FPLMN, the EVDO IMSI and HRPD
        // SS are saved unchecked.
        return true;
    }

    /**
     * Both letter cases are listed, so mixed-case hex passes.
     */
    private static final String HEX_CHARS = "0123456789abcdefABCDEF";
    /**
     * 验证是否为16进制字符串
     */
    private boolean isHexString(String input) {
        // An empty string counts as hex; callers reject an empty IMSI or ICCID before calling and
        // skip the call for an empty KI or OPC.
        if (TextUtils.isEmpty(input)) {
            return true;
        }
        for (int i = 0; i <= input.length()-1; i++) {
            // One-character substrings make HEX_CHARS.contains a set-membership test; for "0g",
            // "0" is found and "g" is not, so the result is false.
            String key = input.substring(i, i + 1);
            if (key.equals("")) {
                continue;
            }
            if (!HEX_CHARS.contains(key)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the controller stops calling onViewReset on this activity once it is
        // destroyed.
        ViewStatusController.getInstance().removeListener(this);
    }

    @Override
    public void onViewReset() {
        // The IMSI of the currently active virtual SIM is compared with the saved test IMSI to
        // decide which state applies.
        String imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        String defaultImsi = UserPreferenceManager.getDefaultIMSI();
        // A different card is active, which includes the case where no test IMSI has been saved.
        // The test-card flag is cleared, and enabling is allowed only while
        // VirtualSimConstants.sOperatorStatus is 0.
        if (!TextUtils.isEmpty(imsi) && !imsi.equals(defaultImsi)) {
            // 当前启用的虚拟卡不是测试卡
            this.startButton.setEnabled(VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_NORMAL);
            this.currentState = idleState;
            this.startButton.setText(R.string.enable_virtualsim_button_text);
            UserPreferenceManager.saveIsTestCard(VirtualSimApp.getInstance(), false);
            return;
        }
        // Reached only when the active IMSI is empty or equals the saved test IMSI.
        if (TextUtils.isEmpty(imsi)) {
            // With no active card, only OPERATOR_STATUS_ACTIVING shows the enabling state; any
            // other status returns to idle and clears the test-card flag.
            if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_ACTIVING) {
                this.currentState = 3;
                this.startButton.setEnabled(false);
                this.startButton.setText(R.string.enabling_virtualsim_button_text);
            } else {
                this.currentState = idleState;
                this.startButton.setEnabled(true);
                this.startButton.setText(R.string.enable_virtualsim_button_text);
                UserPreferenceManager.saveIsTestCard(VirtualSimApp.getInstance(), false);
            }
        } else {
            // The saved test card is active: ENABLING and DISABLING lock the button with progress
            // text, and any other status offers the disable action.
            if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_ENABLING) {
                this.currentState = 3;
                this.startButton.setEnabled(false);
                this.startButton.setText(R.string.enabling_virtualsim_button_text);
            } else if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_DISABLING) {
                this.currentState = 1;
                this.startButton.setEnabled(false);
                this.startButton.setText(R.string.disabling_virtualsim_button_text);
            } else {
                this.currentState = activeState;
                this.startButton.setEnabled(true);
                this.startButton.setText(R.string.disable_virtualsim_button_text);
            }
        }
    }

    /**
     * Left empty; this screen reacts only through onViewReset.
     */
    @Override
    public void onViewChanged() {
    }

    /**
     * Offers exactly two entries, slot 0 then slot 1, so a list position equals a slot id.
     */
    private void showSlotChooser() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.choose_slot_id_dialog_title);
        dialog.setItems(
                new CharSequence[] {this.getSlotLabel(0), this.getSlotLabel(1)},
                (dialogInterface, which) -> {
                    this.onSlotSelected(dialogInterface, which);
                }
        );
        dialog.show();
    }

    private void onSlotSelected(DialogInterface dialog, int which) {
        // which is used directly as the slot id, relying on the item order built in
        // showSlotChooser.
        this.startVirtualSim(which);
        dialog.dismiss();
    }

    private void startVirtualSim(int slotId) {
        Log.d("SimCmd", "startVirtual, slotId = " + slotId);
        MiuiSettings.VirtualSim.setVirtualSimSlotId(VirtualSimApp.getInstance(), slotId);
        // The last argument is true only while currentState is idle, as on the start path;
        // currentState itself changes later through onViewReset.
        EnableService.startService(VirtualSimApp.getInstance(), UserPreferenceManager.getDefaultIMSI(), slotId, this.currentState == idleState);
    }

    private String getSlotLabel(int slotId) {
        // Slot ids other than 0 and 1 keep an empty base label.
        String slot = "";
        if (slotId == 0) {
            slot = getResources().getString(R.string.card_slot_1);
        } else {
            if (slotId == 1) {
                slot = getResources().getString(R.string.card_slot_2);
            }
        }

        // When the slot has a subscription with a display name, the label is the slot name
        // followed by that name in parentheses; otherwise the bare slot name is returned.
        SubscriptionInfo subInfo = SubscriptionManager.getDefault().getSubscriptionInfoForSlot(slotId);
        if (subInfo == null || TextUtils.isEmpty(subInfo.getDisplayName())) {
            return slot;
        }

        // Building a label also stores the display name for that slot, so each time the chooser
        // opens the stored names are refreshed.
        UserPreferenceManager.savePhysicalBySlot("" + subInfo.getDisplayName().toString(), slotId);

        return slot + "(" + subInfo.getDisplayName().toString() + ")";
    }

}
