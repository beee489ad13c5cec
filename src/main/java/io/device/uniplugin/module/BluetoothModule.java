/*
 * Exposes a Bluetooth UHF RFID reader to uni-app JavaScript. It covers connecting by MAC address,
 * reading, writing, locking and killing tags, tuning radio and inventory settings, scanning
 * barcodes and reacting to the reader's trigger key. Every JS method other than connect first
 * checks that the shared reader from App reports CONNECTED, then validates option fields and
 * answers with a result built by CallBackJson. Continuous inventory runs on a ReadTagThread that
 * polls the reader's buffer and pushes batches through a kept-alive JS callback. That thread loops
 * while App's shared bleInventoryFlag is true; startRFID and the key handler set the flag, and
 * stopRFIDInventory clears it.
 */
package io.device.uniplugin.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.KeyEventCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.device.uniplugin.App;
import io.device.uniplugin.utils.CallBackJson;
import io.device.uniplugin.utils.LogUtil;
import io.device.uniplugin.utils.StringUtil;
import io.device.uniplugin.utils.UHFUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class BluetoothModule extends UniModule {

    /**
     * Log tag used by the module and by the nested ReadTagThread.
     */
    private static final String TAG = "BluetoothModule";

    /**
     * Runs on the UI thread and answers asynchronously, because the connection result arrives
     * later through the reader's ConnectionStatusCallback rather than from connect(mac) itself.
     */
    @UniJSMethod(uiThread = true)
    public void connect(JSONObject option, UniJSCallback callback) {
        LogUtil.i(TAG, "bluetooth connect()  option=" + option);
        // Without a callback there is nowhere to report anything, so the call is dropped before
        // the reader is touched.
        if (callback == null) return;
        if (option == null) callback.invoke(CallBackJson.onFail("params can not be null"));
        else {
            // A missing mac key gives "params error", while a present but malformed one gives "mac
            // address is invalid", so callers can tell the two cases apart.
            String mac = option.getString("mac");
            if (mac == null) callback.invoke(CallBackJson.onFail("params error"));
            else if (!isValidMac(mac)) callback.invoke(CallBackJson.onFail("mac address is invalid"));
            else {
                // init runs on every valid call, before the status check, so the reader has the
                // current context even when the call ends in the "connecting" or "connected"
                // branch.
                App.getInstance().getBleReader().init(mUniSDKInstance.getContext());

                // Only a DISCONNECTED reader starts a new connection; CONNECTING and CONNECTED
                // states are reported back without touching the link.
                if (App.getInstance().getBleReader().getConnectStatus() == ConnectionStatus.DISCONNECTED) {
                    // The status callback is installed before connect(mac) so that no status
                    // change from this attempt can arrive unobserved. It stays registered until
                    // disconnect clears it or a later connect replaces it.
                    App.getInstance().getBleReader().setConnectionStatusCallback(new ConnectionStatusCallback() {
                        @Override
                        public void getStatus(ConnectionStatus connectionStatus, Object device) {
                            // Only CONNECTED and DISCONNECTED statuses produce a JS result; any
                            // other status the reader reports, such as CONNECTING, is ignored here
                            // and the callback keeps waiting.
                            if (connectionStatus == ConnectionStatus.CONNECTED) {
                                LogUtil.i(TAG, "蓝牙连接成功");
                                callback.invoke(CallBackJson.onSuccess("success"));
                            } else if (connectionStatus == ConnectionStatus.DISCONNECTED) {
                                LogUtil.i(TAG, "蓝牙连接失败");
                                callback.invoke(CallBackJson.onFail("Bluetooth connect fail"));
                            }
                        }
                    });
                    App.getInstance().getBleReader().connect(mac);
                } else if (App.getInstance().getBleReader().getConnectStatus() == ConnectionStatus.CONNECTING) {
                    LogUtil.i(TAG, "蓝牙正在连接");
                    // Unlike the other two outcomes, this uses invokeAndKeepAlive, so the same JS
                    // callback can still receive a later message.
                    callback.invokeAndKeepAlive(CallBackJson.onFail("Bluetooth is connecting"));
                } else {
                    LogUtil.i(TAG, "蓝牙已连接");
                    callback.invoke(CallBackJson.onFail("Bluetooth is connected"));
                }
            }
        }
    }

    /**
     * Accepts six two-digit hex groups separated by ':' or '-'. Each separator is matched on its
     * own, so "AA:bb-CC:dd:EE:ff" passes, while "AABBCCDDEEFF" and "AA:BB:CC:DD:EE" fail.
     */
    private boolean isValidMac(String mac) {
        if (mac == null) return false;
        String regEx = "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$";
        Pattern pattern = Pattern.compile(regEx);
        return pattern.matcher(mac).matches();
    }

    /**
     * Returns synchronously off the UI thread. It only acts on a CONNECTED reader; any other
     * state, including CONNECTING, is reported as not connected.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject disconnect() {
        LogUtil.i(TAG, "bluetooth disconnect()");
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            // A running inventory is stopped first, so the flag is cleared and any ReadTagThread
            // loop ends before the link goes down.
            if (App.getInstance().bleInventoryFlag)
                stopRFIDInventory();
            // Both callbacks are detached before disconnect(), so the handlers installed by
            // setKeyEvent and connect are removed before the link drops.
            App.getInstance().getBleReader().setKeyEventCallback(null);
            App.getInstance().getBleReader().setConnectionStatusCallback(null);
            App.getInstance().getBleReader().disconnect();
            // The success or failure reported to JS comes from freeing the reader in App, not from
            // the disconnect call above.
            return CallBackJson.onSuccessOrFail(App.getInstance().freeBleReader());
        }
    }

    /**
     * Starts continuous inventory. The callback is kept alive so that ReadTagThread can keep
     * delivering tag batches through it after the first "success" message.
     */
    @UniJSMethod(uiThread = true)
    public void startRFID(UniJSCallback callback) {
        LogUtil.i(TAG, "BluetoothModule startRFID   " + App.getInstance().bleInventoryFlag);
        if (callback == null) return;
        // The flag check below stops a second call from starting a second reader thread while one
        // is already draining the buffer.
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            callback.invoke(CallBackJson.onFail("Bluetooth is not connected"));
        else if (!App.getInstance().bleInventoryFlag) {
            boolean result = App.getInstance().getBleReader().startInventoryTag();
            LogUtil.i(TAG, "startRFID: " + result);
            if (result) {
                // The flag must be true before the thread starts, because ReadTagThread's loop
                // exits at once when it reads false.
                App.getInstance().bleInventoryFlag = true;
                callback.invokeAndKeepAlive(CallBackJson.onSuccess("success"));
                ReadTagThread thread = new ReadTagThread(callback);
                thread.start();
            } else callback.invoke(CallBackJson.onFail("start inventory fail"));
        } else callback.invoke(CallBackJson.onSuccess("inventory is running"));
    }

    /**
     * The response is built by onSuccess whether the reader accepted the stop or not; only the
     * message text, "success" or "fail", differs.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject stopRFID() {
        LogUtil.i(TAG, "stopRFID bleInventoryFlag=" + App.getInstance().bleInventoryFlag);
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            boolean result = stopRFIDInventory();
            return CallBackJson.onSuccess(result ? "success" : "fail");
        }
    }

    /**
     * Shared by stopRFID, disconnect and the trigger-key handler. It sends the stop command, waits
     * 200 ms, and then clears the flag. During that wait ReadTagThread is still looping, so it can
     * pull tags still in the reader's buffer before its final batch. The flag is cleared whatever
     * stopInventory returns, and an interrupted sleep is only printed.
     */
    private boolean stopRFIDInventory() {
        boolean result = App.getInstance().getBleReader().stopInventory();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        App.getInstance().bleInventoryFlag = false;
        return result;
    }

    /**
     * Sets the tag filter used for inventory from bank, ptr, cnt and a hex data string. All four
     * keys are needed, and data must pass StringUtil.isHexString.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setFilter(JSONObject option) {
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            if (option == null) return CallBackJson.onFail("params can not be null");
            else {
                LogUtil.i(TAG, "setFilter option=" + option);
                Integer bank = option.getInteger("bank");
                Integer ptr = option.getInteger("ptr");
                Integer cnt = option.getInteger("cnt");
                String data = option.getString("data");
                // Empty data is refused when cnt is nonzero. For example, cnt 0 with empty data
                // gets past this check (if isHexString accepts it), but cnt 32 with empty data
                // returns "params error".
                if (bank == null || ptr == null || cnt == null || !StringUtil.isHexString(data) || (StringUtil.isEmpty(data) && cnt != 0)) {
                    LogUtil.d(TAG, "setFilter: params error");
                    return CallBackJson.onFail("params error");
                } else {
                    boolean result = App.getInstance().getBleReader().setFilter(bank, ptr, cnt, data);
                    LogUtil.i(TAG, "setFilter: " + result);
                    return CallBackJson.onSuccessOrFail(result);
                }
            }
        }
    }

    /**
     * Reads cnt units from bank at ptr using accessPwd. bank, ptr, cnt and a non-empty accessPwd
     * are always required.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject readData(JSONObject option) {
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            if (option == null) return CallBackJson.onFail("params can not be null");
            else {
                LogUtil.i(TAG, "readData option=" + option);
                Integer bank = option.getInteger("bank");
                Integer ptr = option.getInteger("ptr");
                Integer cnt = option.getInteger("cnt");
                String accessPwd = option.getString("accessPwd");
                String filterData = option.getString("filterData");
                Integer filterBank = option.getInteger("filterBank");
                Integer filterPtr = option.getInteger("filterPtr");
                Integer filterCnt = option.getInteger("filterCnt");
                if (bank == null || ptr == null || cnt == null || StringUtil.isEmpty(accessPwd)) {
                    LogUtil.d(TAG, "readData: params error");
                    return CallBackJson.onFail("params error");
                } else {
                    String result;
                    // The mere presence of filterData picks the filtered read. An empty filterData
                    // string is not null, so it enters this branch and fails with "filter params
                    // error" instead of falling back to the unfiltered read.
                    if (filterData != null) {
                        if (filterBank == null || filterPtr == null || filterCnt == null || StringUtil.isEmpty(filterData) || !StringUtil.isHexString(filterData)) {
                            LogUtil.d(TAG, "readData: filter params error");
                            return CallBackJson.onFail("filter params error");
                        } else
                            result = App.getInstance().getBleReader().readData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt);
                    } else
                        result = App.getInstance().getBleReader().readData(accessPwd, bank, ptr, cnt);
                    LogUtil.i(TAG, "readData: " + result);
                    // The reader's string result is wrapped as is by onString. No empty or null
                    // check is made here, unlike startBarcode.
                    return CallBackJson.onString(result);
                }
            }
        }
    }

    /**
     * Writes hex data to a tag. data must be non-empty and pass isHexString, in addition to the
     * bank, ptr, cnt and accessPwd checks.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject writeData(JSONObject option) {
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            if (option == null) return CallBackJson.onFail("params can not be null");
            else {
                LogUtil.i(TAG, "writeData option=" + option);
                String accessPwd = option.getString("accessPwd");
                Integer bank = option.getInteger("bank");
                Integer ptr = option.getInteger("ptr");
                Integer cnt = option.getInteger("cnt");
                String data = option.getString("data");
                String filterData = option.getString("filterData");
                Integer filterBank = option.getInteger("filterBank");
                Integer filterPtr = option.getInteger("filterPtr");
                Integer filterCnt = option.getInteger("filterCnt");
                if (bank == null || ptr == null || cnt == null || StringUtil.isEmpty(accessPwd) || StringUtil.isEmpty(data) || !StringUtil.isHexString(data)) {
                    LogUtil.d(TAG, "writeData: params error");
                    return CallBackJson.onFail("params error");
                } else {
                    boolean result;
                    // As in readData, the filtered variant is chosen by filterData being non-null,
                    // and then all three filter numbers and a non-empty hex filterData are
                    // required.
                    if (filterData != null) {
                        if (filterBank == null || filterPtr == null || filterCnt == null || StringUtil.isEmpty(filterData) || !StringUtil.isHexString(filterData)) {
                            LogUtil.d(TAG, "writeData: filter params error");
                            return CallBackJson.onFail("filter params error");
                        } else
                            result = App.getInstance().getBleReader().writeData(accessPwd, filterBank, filterPtr, filterCnt, filterData, bank, ptr, cnt, data);
                    } else {
                        result = App.getInstance().getBleReader().writeData(accessPwd, bank, ptr, cnt, data);
                        LogUtil.i(TAG, "writeData: " + result);
                    }
                    return CallBackJson.onSuccessOrFail(result);
                }
            }
        }
    }

    /**
     * Locks tag memory. The banks from lockBank and lockMode are turned into a lock code by the
     * reader's generateLockCode, which is then sent with accessPwd.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject lockTag(JSONObject option) {
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            if (option == null) return CallBackJson.onFail("params can not be null");
            else {
                LogUtil.i(TAG, "writeData option=" + option);
                String accessPwd = option.getString("accessPwd");
                Integer lockMode = option.getInteger("lockMode");

                // Each lockBank entry is copied into an Integer list for generateLockCode. A
                // missing or empty list fails the check below.
                JSONArray lockBankArray = option.getJSONArray("lockBank");
                ArrayList<Integer> lockBanks = new ArrayList<>();
                for (int i = 0; lockBankArray != null && i < lockBankArray.size(); i++) {
                    lockBanks.add(lockBankArray.getInteger(i));
                }

                String filterData = option.getString("filterData");
                Integer filterBank = option.getInteger("filterBank");
                Integer filterPtr = option.getInteger("filterPtr");
                Integer filterCnt = option.getInteger("filterCnt");

                if (StringUtil.isEmpty(accessPwd) || lockMode == null || lockBanks.size() == 0) {
                    LogUtil.d(TAG, "lockMem: params error");
                    return CallBackJson.onFail("params error");
                } else {
                    // The lock code is generated before the filter fields are checked, so
                    // generateLockCode also runs on calls that then fail with "filter params
                    // error".
                    String lockCode = App.getInstance().getBleReader().generateLockCode(lockBanks, lockMode);
                    boolean result;
                    if (filterData != null) {
                        if (filterBank == null || filterPtr == null || filterCnt == null || StringUtil.isEmpty(filterData) || !StringUtil.isHexString(filterData)) {
                            LogUtil.d(TAG, "lockMem: filter params error");
                            return CallBackJson.onFail("filter params error");
                        } else
                            result = App.getInstance().getBleReader().lockMem(accessPwd, filterBank, filterPtr, filterCnt, filterData, lockCode);
                    } else {
                        result = App.getInstance().getBleReader().lockMem(accessPwd, lockCode);
                    }
                    return CallBackJson.onSuccessOrFail(result);
                }
            }
        }
    }

    /**
     * Kills a tag with accessPwd, optionally limited by a filter. This uses early returns instead
     * of the nested else form of the other tag operations.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject killTag(JSONObject option) {
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            if (option == null) return CallBackJson.onFail("params can not be null");
            else {
                LogUtil.i(TAG, "writeData option=" + option);
                boolean result;
                String accessPwd = option.getString("accessPwd");
                String filterData = option.getString("filterData");
                Integer filterBank = option.getInteger("filterBank");
                Integer filterPtr = option.getInteger("filterPtr");
                Integer filterCnt = option.getInteger("filterCnt");

                if (StringUtil.isEmpty(accessPwd)) {
                    LogUtil.d(TAG, "killTag: params error");
                    return CallBackJson.onFail("params error");
                }
                // Filter selection follows the same rule as readData: a non-null filterData
                // requires all filter numbers and a non-empty hex string.
                if (filterData != null) {
                    if (filterBank == null || filterPtr == null || filterCnt == null || StringUtil.isEmpty(filterData) || !StringUtil.isHexString(filterData)) {
                        LogUtil.d(TAG, "killTag: filter params error");
                        return CallBackJson.onFail("filter params error");
                    } else
                        result = App.getInstance().getBleReader().killTag(accessPwd, filterBank, filterPtr, filterCnt, filterData);
                } else {
                    result = App.getInstance().getBleReader().killTag(accessPwd);
                }
                return CallBackJson.onSuccessOrFail(result);
            }
        }
    }

    /**
     * Passes freMode to the reader unchanged. Which values are valid is left to setFrequencyMode,
     * whose boolean becomes success or failure.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setFrequencyMode(JSONObject option) {
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            if (option == null) return CallBackJson.onFail("params can not be null");
            else {
                LogUtil.i(TAG, "setFrequencyMode option=" + option);
                Integer freMode = option.getInteger("freMode");
                if (freMode == null)
                    return CallBackJson.onFail("params error");
                else
                    return CallBackJson.onSuccessOrFail(App.getInstance().getBleReader().setFrequencyMode(freMode));
            }
        }
    }

    /**
     * Unlike the other getters, this logs before the connection check, so the log line appears
     * even when the reader is not connected.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getFrequencyMode() {
        LogUtil.i(TAG, "getFrequencyMode");
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else
            return CallBackJson.onInteger(App.getInstance().getBleReader().getFrequencyMode());
    }

    /**
     * power is forwarded unchanged; any range check is left to the reader, whose boolean becomes
     * success or failure.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setPower(JSONObject option) {
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            if (option == null) return CallBackJson.onFail("params can not be null");
            else {
                LogUtil.i(TAG, "setPower option=" + option);
                Integer power = option.getInteger("power");
                if (power == null)
                    return CallBackJson.onFail("params error");
                else
                    return CallBackJson.onSuccessOrFail(App.getInstance().getBleReader().setPower(power));
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public JSONObject getPower() {
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            LogUtil.i(TAG, "getPower");
            return CallBackJson.onInteger(App.getInstance().getBleReader().getPower());
        }
    }

    /**
     * protocol is forwarded unchanged to the reader; its boolean result becomes success or
     * failure.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setProtocol(JSONObject option) {
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            if (option == null) return CallBackJson.onFail("params can not be null");
            else {
                LogUtil.i(TAG, "setProtocol option=" + option);
                Integer protocol = option.getInteger("protocol");
                if (protocol == null)
                    return CallBackJson.onFail("params error");
                else
                    return CallBackJson.onSuccessOrFail(App.getInstance().getBleReader().setProtocol(protocol));
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public JSONObject getProtocol() {
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            LogUtil.i(TAG, "getProtocol");
            return CallBackJson.onInteger(App.getInstance().getBleReader().getProtocol());
        }
    }

    /**
     * The RF link mode is forwarded unchanged; the reader decides whether it is accepted.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setRFLink(JSONObject option) {
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            if (option == null) return CallBackJson.onFail("params can not be null");
            else {
                LogUtil.i(TAG, "setRFLink option=" + option);
                Integer mode = option.getInteger("mode");
                if (mode == null)
                    return CallBackJson.onFail("params error");
                else
                    return CallBackJson.onSuccessOrFail(App.getInstance().getBleReader().setRFLink(mode));
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public JSONObject getRFLink() {
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            LogUtil.i(TAG, "getRFLink");
            return CallBackJson.onInteger(App.getInstance().getBleReader().getRFLink());
        }
    }

    /**
     * Changes only the query session and target. The current Gen2 settings are read first and
     * written back whole, so every other Gen2 field keeps the value the reader reported.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setSession(JSONObject option) {
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            if (option == null) return CallBackJson.onFail("params can not be null");
            else {
                LogUtil.i(TAG, "setSession option=" + option);
                Integer session = option.getInteger("sessionId");
                Integer queryTarget = option.getInteger("target");
                if (session == null || queryTarget == null)
                    return CallBackJson.onFail("params error");
                else {
                    Gen2Entity gen2 = App.getInstance().getBleReader().getGen2();
                    // A null Gen2 read means nothing can be modified, so the call fails before
                    // setGen2 is attempted.
                    if (gen2 == null) return CallBackJson.onFail("fail");
                    gen2.setQuerySession(session);
                    gen2.setQueryTarget(queryTarget);
                    return CallBackJson.onSuccessOrFail(App.getInstance().getBleReader().setGen2(gen2));
                }
            }
        }
    }

    /**
     * Reports session and target as sessionId and target, the same keys setSession reads, so a
     * result can be passed back to setSession.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getSession() {
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            LogUtil.i(TAG, "getSession");
            Gen2Entity gen2 = App.getInstance().getBleReader().getGen2();
            if (gen2 == null) return CallBackJson.onFail("fail");
            JSONObject result = new JSONObject();
            result.put("sessionId", gen2.getQuerySession());
            result.put("target", gen2.getQueryTarget());
            return CallBackJson.onJson(result);
        }
    }

    /**
     * Mode 0 is EPC only, 1 is EPC with TID, and 2 is EPC, TID and user memory starting at ptr for
     * cnt. ptr and cnt are read only for mode 2.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setScanMode(JSONObject option) {
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            if (option == null) return CallBackJson.onFail("params can not be null");
            else {
                LogUtil.i(TAG, "setScanMode option=" + option);
                Integer mode = option.getInteger("mode");
                Integer ptr = option.getInteger("ptr");
                Integer cnt = option.getInteger("cnt");
                // The missing-field check runs before the range check. For example, mode 2 without
                // cnt returns "params error", while mode 5 returns "mode should be 0, 1 or 2" even
                // without ptr or cnt.
                if (mode == null || (mode == 2 && (ptr == null || cnt == null)))
                    return CallBackJson.onFail("params error");
                else if (mode < 0 || mode > 2)
                    return CallBackJson.onFail("mode should be 0, 1 or 2");
                else {
                    // The range check above leaves only 0, 1 and 2 here, so each value maps to one
                    // reader call.
                    boolean result = mode == 0 ? App.getInstance().getBleReader().setEPCMode() :
                            mode == 1 ? App.getInstance().getBleReader().setEPCAndTIDMode() :
                                    mode == 2 ? App.getInstance().getBleReader().setEPCAndTIDUserMode(ptr, cnt)
                                            : false;
                    return CallBackJson.onSuccessOrFail(result);
                }
            }
        }
    }

    /**
     * The reply carries the mode together with the user offset and length, using the keys mode,
     * ptr and cnt that setScanMode accepts.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getScanMode() {
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            LogUtil.i(TAG, "getScanMode");
            InventoryModeEntity mode = App.getInstance().getBleReader().getEPCAndTIDUserMode();
            if (mode == null) return CallBackJson.onFail("fail");
            JSONObject result = new JSONObject();
            result.put("mode", mode.getMode());
            result.put("ptr", mode.getUserOffset());
            result.put("cnt", mode.getUserLength());
            return CallBackJson.onJson(result);
        }
    }

    /**
     * fastID must be a JSON boolean key; a missing key returns "params error" and nothing is sent
     * to the reader.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setFastID(JSONObject option) {
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            if (option == null) return CallBackJson.onFail("params can not be null");
            else {
                LogUtil.i(TAG, "setFastID option=" + option);
                Boolean fastId = option.getBoolean("fastID");
                if (fastId == null)
                    return CallBackJson.onFail("params error");
                else
                    return CallBackJson.onSuccessOrFail(App.getInstance().getBleReader().setFastID(fastId));
            }
        }
    }

    /**
     * tagFocus is logged after parsing, so the log shows the resolved Boolean, including null for
     * a missing key.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setTagFocus(JSONObject option) {
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            if (option == null) return CallBackJson.onFail("params can not be null");
            else {
                LogUtil.i(TAG, "setTagFocus option=" + option);
                Boolean tFocus = option.getBoolean("tagFocus");
                LogUtil.i(TAG, "setTagFocus tagFocus=" + tFocus);

                if (tFocus == null)
                    return CallBackJson.onFail("params error");
                else
                    return CallBackJson.onSuccessOrFail(App.getInstance().getBleReader().setTagFocus(tFocus));
            }
        }
    }

    /**
     * Runs one barcode scan and waits for its result. The trigger-key handler also calls it, for
     * keyEvent mode 2.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject startBarcode() {
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            return CallBackJson.onFail("Bluetooth is not connected");
        else {
            String result = App.getInstance().getBleReader().scanBarcode();
            // Both a null result and an empty string count as a failed scan and go to
            // onBarcodeFail.
            if (result != null && result.length() != 0) return CallBackJson.onBarcodeSuccess(result);
            else return CallBackJson.onBarcodeFail();
        }
    }


    /**
     * Binds the reader's trigger key to an action. keyEvent 1 toggles RFID inventory, and keyEvent
     * 2 scans a barcode. Every result from a key press goes to this call's kept-alive callback.
     */
    @UniJSMethod(uiThread = true)
    public void setKeyEvent(JSONObject option, UniJSCallback callback) {
        if (callback == null) return;
        if (App.getInstance().getBleReader().getConnectStatus() != ConnectionStatus.CONNECTED)
            callback.invoke(CallBackJson.onFail("Bluetooth is not connected"));
        else {
            if (option == null)
                callback.invoke(CallBackJson.onFail("params can not be null"));
            else {
                LogUtil.i(TAG, "setKeyDown option=" + option);
                Integer keyEvent = option.getInteger("keyEvent");
                if (keyEvent == null)
                    callback.invoke(CallBackJson.onFail("params error"));
                else {
                    // The mode is stored in App and read on each key press. Any value other than 1
                    // or 2 is stored, but key presses then do nothing.
                    App.getInstance().bleKeyEvent = keyEvent;
                    // Each call installs a new handler that captures this call's callback,
                    // replacing any earlier handler. disconnect clears it.
                    App.getInstance().getBleReader().setKeyEventCallback(new KeyEventCallback() {
                        @Override
                        public void onKeyDown(int keyCode) {
                            switch (App.getInstance().bleKeyEvent) {
                                case 1:
                                    // Mode 1 toggles: a press during inventory stops it, and a
                                    // press while idle starts it. Neither transition sends a
                                    // message to JS; only tag batches from the new thread do.
                                    if (App.getInstance().bleInventoryFlag)
                                        stopRFIDInventory();
                                    else {
                                        boolean result = App.getInstance().getBleReader().startInventoryTag();
                                        LogUtil.i(TAG, "startRFID: " + result);
                                        if (result) {
                                            App.getInstance().bleInventoryFlag = true;
                                            // The thread uses setKeyEvent's callback, so tags from
                                            // a key-started inventory go there, not to a callback
                                            // from startRFID.
                                            ReadTagThread thread = new ReadTagThread(callback);
                                            thread.start();
                                        }
                                    }
                                    break;
                                case 2:
                                    // The barcode result, success or failure, is pushed through
                                    // the kept-alive callback so each press reaches the same JS
                                    // handler.
                                    callback.invokeAndKeepAlive(startBarcode());
                                    break;
                            }
                        }

                        @Override
                        public void onKeyUp(int keyCode) {

                        }
                    });
                    // This confirmation is sent at once. The callback is kept alive because later
                    // key presses reuse it.
                    callback.invokeAndKeepAlive(CallBackJson.onSuccess("success"));
                }
            }
        }
    }

    // 读卡线程
    private static class ReadTagThread extends Thread {

        /**
         * The kept-alive JS callback that receives every tag batch; the thread never releases it.
         */
        private final UniJSCallback callback;

        public ReadTagThread(UniJSCallback callback) {
            this.callback = callback;
        }

        /**
         * Loops while App's bleInventoryFlag is true, pulling one tag at a time from the reader's
         * buffer. The reader is looked up through App on each pass instead of being cached.
         */
        @Override
        public void run() {
            List<UHFTAGInfo> uhfTagList = new ArrayList<>();
            // startTime begins at thread start, so the first batch can go out no sooner than 200
            // ms after inventory starts.
            long startTime = System.currentTimeMillis();
            while (App.getInstance().bleInventoryFlag) {
                UHFTAGInfo uhfTagInfo = App.getInstance().getBleReader().readTagFromBuffer();
                if (uhfTagInfo != null) {
                    LogUtil.i(TAG, "uhfTagInfo: " + uhfTagInfo);
                    uhfTagList.add(uhfTagInfo);
                    // While the loop runs, a batch goes out only when a tag arrives at least 200 ms
                    // after the previous send. For example, tags read at 50, 120 and 210 ms are
                    // delivered together at 210 ms.
                    if (System.currentTimeMillis() - startTime >= 200L) {
                        JSONObject json = CallBackJson.onUhfTagList(UHFUtil.uhfTagListToJson(uhfTagList));
                        callback.invokeAndKeepAlive(json);
                        uhfTagList.clear();
                        startTime = System.currentTimeMillis();
                    }
                } else {
                    // When the buffer is empty the thread waits 10 ms before polling again, rather
                    // than spinning. An interrupt is only printed, and the loop goes on while the
                    // flag stays set.
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Tags still held when the loop ends go out as a last batch.
            if (!uhfTagList.isEmpty())
                callback.invokeAndKeepAlive(CallBackJson.onUhfTagList(UHFUtil.uhfTagListToJson(uhfTagList)));
        }
    }
}
