/*
 * Buffers per-SIM event records as one-line JSON and appends them, on a single background thread,
 * to "<id>.txt" files under the app's "logFiles" directory. It can also read, trim, size, hash,
 * delete and upload those files. writeLog builds a record and queues it in the shared logs map,
 * and writeLogInternal schedules writeLogFile, which drains that SIM's queue and appends it under
 * a file lock. readLog records how many lines it returned, and handleNewIncreasingLogs later uses
 * that count to cut those lines off the front of the file. uploadLog walks the directory listing
 * one file at a time, starting each upload from the previous one's callback.
 */
package com.miui.virtualsim.utils;

import android.text.TextUtils;
import android.util.Log;

import com.miui.common.request.Request;
import com.miui.common.utils.MD5FileUtil;
import android.provider.MiuiSettings;
import com.miui.flow.util.XFMiSimUtils;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.service.VirtualSimNetworkHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUtil {
    protected static final String TAG = "VS-LogUtil";
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes.
     */
    public static final long NETWORK_LOG_MAX_FILE_SIZE = 20 * 1024 * 1024;
    public static final String EVENT_SIM_ABSENT = "sim_absent";
    public static final String EVENT_ENABLE_VIRTUAL_SIM = "enable";
    public static final String EVENT_DISABLE_VIRTUAL_SIM = "disable";
    public static final String EVENT_AUTH_SUCCESS = "authSuccess";
    public static final String EVENT_AUTH_FAILED = "authFailed";
    public static final String EVENT_DC_CONNECTED = "DcConnected";
    public static final String EVENT_DC_DISCONNECTED = "dcDisconnected";
    public static final String EVENT_IN_SERVICE = "InService";
    public static final String EVENT_IN_SERVICE_WITHOUT_DATA = "in_service_without_data";
    public static final String EVENT_OUT_SERVICE = "OutOfService";
    public static final String EVENT_NETWORK = "network";
    public static final String DOWNLOAD_FAIL = "download_fail";
    public static final String EVENT_SHUT_DOWN = "shut_down";
    public static final String EVENT_BOOT = "boot";
    public static final String EVENT_ENABLE_WIFI = "enable_wifi";
    public static final String EVENT_AIR_MODE_ON = "air_mode_on";
    public static final String EVENT_AIR_MODE_OFF = "air_mode_off";
    public static final String EVENT_ORDER_FINISHED = "order_finished";
    public static final String EVENT_PUSH_RECOVERY_SIM = "push_recovery_sim";
    public static final String EVENT_PUSH_INSUFFICIENT = "push_insufficient";
    public static final String EVENT_CALL_CALLIN = "callin";
    public static final String EVENT_CALL_CALLOUT = "callout";
    public static final String EVENT_PING_FAIL = "ping_fail";
    public static final String EVENT_PING_SUCCESS = "ping_success";
    public static final String EVENT_DOWLOAD_SIM = "download_simdata";
    public static final String EVENT_LOSS_SIMDATA = "loss_simdata";
    public static final String EVENT_CLEAR_SIMDATA = "clear_simdata";
    public static final String EVENT_CLOSE_DC = "close_dc";
    public static final String EVENT_CHANGE_DEFAULT_DATA = "change_default_data";
    public static final String EVENT_ACTIVIYT_IN_OUT = "activity_in_out";
    public static final String EVENT_AVERAGE_SPEED = "average_speed";

    public static final String ATTR_CALL_DURATION = "duration";
    public static final String ATTR_CALL_PHONENUMBER = "phoneNumber";
    public static final String ATTR_CALL_START_TIME = "startTime";
    public static final String ATTR_CALL_END_TIME = "endTime";
    public static final String ATTR_CALL_LOCATION = "location";
    public static final String EVENT_NETWORK_SPEED_STATE = "network_speed_state";
    public static final String ACTION_SPEED_DOWNLOAD = "speed_download";
    public static final String ACTION_SPEED_NORMAL = "speed_normal";
    public static final String ACTION_SPEED_VALIDE_INTERRUPT = "speed_valide_interrupt";

    public static final String EVENT_PING_SUCCESS_TIME = "ping_success_time";
    public static final String EVENT_MODEM_RESET = "modem_reset";
    public static final String EVENT_MODEM_RESET_EXCEPTION = "modem_reset_exception";

    public static final String EVENT_COLLECT_ENABLE_VS_AND_OPEN_DATA_FLOW_SPEND_TIME = "open_data_flow_spend_time";
    public static final String EVENT_COLLECT_ENABLE_VS_SPEND_TIME = "enable_vs_spend_time";
    public static final String EVENT_COLLECT_SIM_AUTHEN_RESULT = "sim_authen_result";
    public static final String EVENT_COLLECT_SETTING_MODEM = "priority_network";
    public static final String EVENT_COLLECT_LOCATION = "location";
    public static final String EVENT_COLLECT_SIGNAL_LEVE = "signal_level";
    public static final String EVENT_COLLECT_CURRENT_NETWORK_TYPE = "current_network_type";
    public static final String EVENT_COLLECT_VIRTUALSIM_OPERTNAME = "virtualSim_opertName";
    public static final String EVENT_COLLECT_SECURITY_TYPE = "security_type";
    public static final String EVENT_COLLECT_GPRSSTATE = "GPRS_state";
    public static final String EVENT_COLLECT_CURRENT_APN = "current_apn";
    public static final String EVENT_COLLECT_PHYSICAL_OPERATOR = "physical_operator";

    public static final String EVENT_TZ_KEY_PROVISION_EXCEPTION = "tz_key_provision_exception";
    public static final String EVENT_TZ_GENERATE_KEY_EXCEPTION = "tz_generate_key_exception";


    public static final String EVENT_ACTION = "action";
    public static final String LOG_KEY = "key";
    public static final String LOG_TIME = "time";
    public static final String LOG_VALUE = "value";

    public static final String TYPE_NETWORK_LOG = "type_network_log";
    private static final String sLogFile = "logFiles" ;
    /**
     * Resolved once at class load from the app's files directory, so the app instance must exist
     * before this class is first used; every file helper below rebuilds its File from this path.
     */
    private static final String sLogFilePath = VirtualSimApp.getInstance().getFilesDir().getAbsolutePath()
            + File.separator + sLogFile;
    /**
     * One worker thread, so queued appends and trims run one after another in the order they were
     * submitted.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Line count from the most recent readLog call for any SIM id; handleNewIncreasingLogs falls
     * back to it when it has no count for the id.
     */
    public static int hasReadLineNumber = 0;
    /**
     * Records waiting to be written, kept apart per SIM id so each lands in its own file. Callers
     * on any thread add to it, and the writer task drains it, so it is used under its own lock.
     */
    private static final Map<Long, List<String>> logs = new HashMap<>();
    /**
     * Line count handed out by readLog, kept per SIM id.
     */
    private static final Map<Long, Integer> sReadLineNumbers = Collections.synchronizedMap(new HashMap<>());

    /**
     * Removes and returns the whole queue for this id, so each batch goes to exactly one writer
     * task; a later task for the same id finds null and returns.
     */
    private static List<String> takePendingLogs(long simInfoId) {
        synchronized (logs) {
            return logs.remove(simInfoId);
        }
    }

    /**
     * For example, id 42 maps to "42.txt".
     */
    public static String getFileName(long simInfoId) {
        return simInfoId + ".txt";
    }

    /**
     * Builds one record such as {"key":"enable","time":<ms>,"value":{"slotId":"0"}} and queues it.
     * An id of -1 is dropped without writing anything. When values is null, put with a null value
     * removes "value", so the record holds only key and time.
     */
    public static void writeLog(long simInfoId, String fName, String key, Map<String, String> values) {
        if (simInfoId == -1) {
            return;
        }
        JSONObject log = null;
        try {
            log = new JSONObject();
            log.put(LOG_KEY, key);
            log.put(LOG_TIME, System.currentTimeMillis());
            JSONObject value = null;
            if (values != null) {
                value = new JSONObject();
                for (Map.Entry<String, String> item : values.entrySet()) {
                    value.put(item.getKey(), item.getValue());
                }
            }

            log.put(LOG_VALUE, value);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The trailing newline keeps one record per line, which readLog and handleRepeatLog count
        // on.
        StringBuffer line = new StringBuffer()
                .append(log.toString())
                .append("\n");
        writeLogInternal(simInfoId, fName, line.toString());
    }

    /**
     * The record is queued under the logs lock before the task is submitted, so the task finds at
     * least this record unless an earlier task for the same id has already drained the queue.
     */
    private static void writeLogInternal(long simInfoId, String fName, String values) {
        synchronized (logs) {
            List<String> pending = logs.get(simInfoId);
            if (pending == null) {
                pending = new ArrayList<>();
                logs.put(simInfoId, pending);
            }
            pending.add(values);
        }
        // Each record submits its own task; the tasks that run after the first batch for an id
        // usually find an empty queue and return at once.
        executor.execute(() -> writeLogFile(simInfoId,fName));
    }

    /**
     * Synchronized on the class, so two appends never overlap in this process; the channel lock
     * also keeps out other processes that lock the same file while the records are appended.
     */
    private synchronized static void writeLogFile(long simInfoId, String fName){
        List<String> pending = takePendingLogs(simInfoId);
        if (pending == null || pending.isEmpty()) {
            return;
        }
        RandomAccessFile randomAccessFile = null;
        BufferedWriter writer = null;
        FileLock fileLock = null;
        try {
            File dir = new File(sLogFilePath);
            // Creates the directory on first use; mkdirs just returns false when it already
            // exists.
            dir.mkdirs();
            File file = new File(dir,getFileName(simInfoId));
            if (!file.exists()) {
                file.createNewFile();
            }
            randomAccessFile = new RandomAccessFile(file,"rw");
            fileLock = randomAccessFile.getChannel().lock();
            // A separate append-mode stream does the writing; the RandomAccessFile is opened only
            // to hold the lock.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            // Writes everything queued for this SIM id; records added later are written by their
            // own tasks.
            for (String record : pending) {
                writer.write(record);
            }
            writer.flush();
            // Closed again in finally; closing an already closed BufferedWriter has no effect.
            writer.close();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                }
            }
            // Released before the RandomAccessFile is closed, because the lock belongs to that
            // file's channel.
            if (fileLock != null && fileLock.isValid()) {
                try {
                    fileLock.release();
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                }
            }
        }
    }

    /**
     * Returns every line in the file joined by "\n" with no trailing newline. It gives "" for an
     * empty file and null when the file is missing or reading fails. It stores the number of lines
     * read, both globally and for this id, so a later handleNewIncreasingLogs drops exactly what
     * was returned here.
     */
    public static String readLog(long simInfoId, String fName) {
        File dir = new File(sLogFilePath);
        File file = new File(dir,getFileName(simInfoId));
        if (file.exists()) {
            LineNumberReader reader = null;
            String result = null;
            try {
                reader = new LineNumberReader(new FileReader(file));
                String tempString = null;
                StringBuffer logs = new StringBuffer();
                while ((tempString = reader.readLine()) != null) {
                    if (logs.length() > 0) {
                        logs.append("\n");
                    }
                    logs.append(tempString);
                }
                // After reading to the end, getLineNumber equals the number of lines read, e.g. 3
                // for a file of three records.
                hasReadLineNumber = reader.getLineNumber();
                sReadLineNumbers.put(simInfoId, hasReadLineNumber);
                result = logs.toString();
            } catch (IOException e) {
                Log.e(TAG, "", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "", e);
                    }
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Removes the lines that readLog already returned and keeps anything appended since. It does
     * nothing when the file does not exist.
     */
    public static void handleNewIncreasingLogs(long simInfoId, String fName) {
        File dir = new File(sLogFilePath);
        File file = new File(dir,getFileName(simInfoId));
        if (file.exists()) {
            // The count for this SIM id is taken when the task is submitted. Running on
            // the same executor keeps it from interleaving with a queued append.
            Integer readLines = sReadLineNumbers.get(simInfoId);
            // Uses the most recent readLog count for any SIM id when none was stored for this one.
            final int readCount = readLines != null ? readLines : hasReadLineNumber;
            executor.execute(() -> handleRepeatLog(file,readCount));
        }
    }

    /**
     * Keeps only the lines after readLineCount and rewrites the file with them. For example, with
     * five lines and a count of 3, the file becomes "l4\nl5\n". A count of 5 or more leaves the
     * file empty. The method takes no file lock and is not synchronized.
     */
    public static void handleRepeatLog(File file,int readLineCount) {
        LineNumberReader reader = null;
        BufferedWriter writer = null;
        try {
            reader = new LineNumberReader(new FileReader(file));
            String tempString = null;
            StringBuilder logs = new StringBuilder();
            while ((tempString = reader.readLine()) != null) {
                if (reader.getLineNumber() > readLineCount) {
                    if (logs.length() > 0) {
                        logs.append("\n");
                    }
                    logs.append(tempString);
                }
            }
            // Restores the trailing newline so the next append starts on its own line.
            if (logs.length() != 0) {
                logs.append("\n");
            }
            // Opening with append set to false truncates the file before the kept lines are
            // written.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,false)));
            writer.write("");
            writer.flush();
            if (logs.length() != 0) {
                writer.write(logs.toString());
                writer.flush();
            }
        } catch (IOException e) {
            Log.e(TAG, "", e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "", e);
            }
        }
    }

    /**
     * Deletes this id's file if it exists; records still queued for the id create a new file on
     * their next append.
     */
    public static void deletLogFile(long simInfoId, String fName) {
        File dir = new File(sLogFilePath);
        File file = new File(dir,getFileName(simInfoId));
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Size in bytes, or 0 when the file is missing.
     */
    public static long getLogFileSize(long simInfoId, String fName) {
        File dir = new File(sLogFilePath);
        File file = new File(dir,getFileName(simInfoId));
        if (file.exists()) {
            return file.length();
        }
        return 0;
    }

    /**
     * Returns an empty string rather than null when the file is missing.
     */
    public static String getLogFileMd5(long simInfoId, String fName) {
        File dir = new File(sLogFilePath);
        File file = new File(dir,getFileName(simInfoId));
        if (file.exists()) {
            return MD5FileUtil.getFileMD5String(file);
        }
        return "";
    }

    /**
     * Returns the bare names of the entries in the log directory, or null when the directory has
     * never been created.
     */
    public static ArrayList<String> getLogFileNameList() {
        ArrayList<String> logList = new ArrayList<>();
        File file = new File(sLogFilePath);
        if (!file.exists()) {
            return null;
        }
        File[] listFiles = file.listFiles();
        for (File listFile : listFiles) {
            logList.add(listFile.getName());
        }
        return logList;
    }

    /**
     * Outside debug builds, keeps only the last five characters of values of length five or more,
     * e.g. "1234567890" becomes "67890"; shorter or empty values pass through unchanged.
     */
    public static String subLogStr(String value) {
        //错误日志输出脱敏
        if (!VirtualSimConstants.IS_DEBUG && !TextUtils.isEmpty(value) && value.length() >= 5) {
            value = value.substring(value.length() - 5);
        }
        return value;
    }

    public static void uploadLog(){
        uploadLog(null, null);
    }

    public static void uploadLog(Request.SuccessListener sl, Request.ErrorListener el){
        // Shared by the chained callbacks; any failed upload sets it to false, and nothing sets it
        // back.
        AtomicBoolean allSuccess = new AtomicBoolean(true);
        uploadLog(LogUtil.getLogFileNameList(),0, allSuccess, sl, el);
    }

    /**
     * Handles the entry at pos, then recurses to pos+1, either directly or from the upload's
     * success or error callback, so only one upload runs at a time. For ["7.txt","7_call.txt"],
     * file 7 is uploaded, the call file is skipped, and pos 2 reports the result. A name whose
     * prefix is not a number makes parseLong throw.
     */
    public static void uploadLog(List<String> fileList, int pos, AtomicBoolean allSuccess, Request.SuccessListener sl, Request.ErrorListener el){
        if (fileList != null && pos >= 0 && pos < fileList.size()) {
            String fName = fileList.get(pos);
            // "_call.txt" must be tested first, because those names also end with ".txt".
            if(fName.endsWith("_call.txt")){
                // For example, "12_call.txt" yields id 12.
                long simInfoId = Long.parseLong(fName.replace("_call.txt", ""));
                CommonUtil.isMiSim(simInfoId);
                uploadLog(fileList, pos+1, allSuccess, sl, el);
                return;
            }else if(fName.endsWith(".txt")){
                long simInfoId = Long.parseLong(fName.replace(".txt", ""));
                Log.d(TAG,"uploadLog: simInfoId=" +simInfoId);
                NetworkRequestMgr.getInstance().uploadNetworkLogWithListeners(simInfoId,response -> {
                    uploadLog(fileList,pos+1, allSuccess, sl, el);
                }, (errorCode, msg) -> {
                    allSuccess.set(false);
                    uploadLog(fileList,pos+1, allSuccess, sl, el);
                });
                return;
            }
        }
        // End of the list or a file that is not a log: report the overall result
        if (allSuccess.get() && sl != null) {
            sl.onSuccess(new JSONObject());
        } else if (!allSuccess.get() && el != null) {
            // A single failed upload reports code 10000 with no message, even when every other
            // upload succeeded.
            el.onError(10000, null);
        }
    }

    /**
     * Logs an "enable" event with the slot number and the country looked up from the current MCC,
     * and writes nothing when no virtual SIM IMSI is set. When isEnableFromMiSim is true, the id
     * comes from XFMiSimUtils, and writeLog drops it if it is -1. Otherwise the id is looked up by
     * IMSI and used only when it is positive.
     */
    public static void writeLogEnableVSIM(int slot) {
        String imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        if (TextUtils.isEmpty(imsi)) {
            return;
        }
        if (CommonUtil.isEnableFromMiSim()) {
            //关联小米SIM
            long simInfoId = XFMiSimUtils.getSimInfoIdIfEnabledFromMiSim();
            Map<String, String> map = new HashMap<>();
            String mcc = VirtualSimNetworkHelper.getInstance().getCurrentMcc();
            String countryName = CountryCode.getCountryNameByMcc(mcc);
            map.put("CountryName", countryName);
            map.put("slotId", String.valueOf(slot));
            writeLog(simInfoId, LogUtil.TYPE_NETWORK_LOG, LogUtil.EVENT_ENABLE_VIRTUAL_SIM, map);
            return;
        }
        long simInfoId = PurchasedTrafficPackageList.getSimInfoIdByImsi(imsi);
        if (simInfoId > 0) {
            Map<String, String> map = new HashMap<>();
            String mcc = VirtualSimNetworkHelper.getInstance().getCurrentMcc();
            String countryName = CountryCode.getCountryNameByMcc(mcc);
            map.put("CountryName", countryName);
            map.put("slotId", String.valueOf(slot));
            writeLog(simInfoId, LogUtil.TYPE_NETWORK_LOG, LogUtil.EVENT_ENABLE_VIRTUAL_SIM, map);
        }
    }

    /**
     * Picks the id the same way as writeLogEnableVSIM and writes a "disable" event with no values.
     */
    public static void writeLogDisableVSIM(){
        String imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        if (TextUtils.isEmpty(imsi)) {
            return;
        }
        if (CommonUtil.isEnableFromMiSim()) {
            long simInfoId = XFMiSimUtils.getSimInfoIdIfEnabledFromMiSim();
            writeLog(simInfoId,LogUtil.TYPE_NETWORK_LOG, LogUtil.EVENT_DISABLE_VIRTUAL_SIM, null);
            return;
        }
        long simInfoId = PurchasedTrafficPackageList.getSimInfoIdByImsi(imsi);
        if (simInfoId > 0) {
            writeLog(simInfoId,LogUtil.TYPE_NETWORK_LOG, LogUtil.EVENT_DISABLE_VIRTUAL_SIM, null);
        }
    }
}
