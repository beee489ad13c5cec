/*
 * Tests the rules BluetoothModule keeps, driving it the way the uni-app host does and checking
 * each JSON reply, where code 0 means success and -1 means failure with a msg. setUp gives every
 * test a fresh module with a UniSDKInstance. The reader and the inventory flag live on the App
 * singleton, which outlives each test, so tearDown clears them. Tests that need a reader call
 * connect() first. Replies keeps one-shot callback replies apart from kept-alive ones, so a test
 * can wait for either on its own.
 */
package io.device.uniplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rscja.deviceapi.RFIDWithUHFBLE;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.interfaces.ConnectionStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;
import io.device.uniplugin.module.BluetoothModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * BluetoothModule's own rules, run against the stand-in reader (tags whose EPCs end in 01, 02 and 03,
 * access password 00000000, empty user banks).
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothModuleTest {

    /**
     * filter() turns either EPC into a filter on bank 1 with filterCnt 96, which is the 24 hex
     * digits here times 4 bits. A call then acts on that one tag.
     */
    private static final String EPC1 = "E28011700000020A1B2C3D01";
    private static final String EPC2 = "E28011700000020A1B2C3D02";
    /**
     * The JSON object is left open so that callers can append keys and the closing brace. Reads
     * with just this prefix return 8 hex digits.
     */
    private static final String USER = "{accessPwd:'00000000',bank:3,ptr:0,cnt:2";

    private BluetoothModule module;

    @Before
    public void setUp() {
        module = new BluetoothModule();
        // The module reads the host Context from mUniSDKInstance, so it must be set before any
        // call.
        module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // App is one instance for the whole run: end any inventory and drop the reader.
        App.getInstance().bleInventoryFlag = false;
        // Without this, the next test's connect would be refused with "Bluetooth is connected".
        App.getInstance().freeBleReader();
    }

    @Test
    public void connectChecksMac() throws Exception {
        // Each address is malformed: five pairs, no separators, a non-hex digit, seven pairs,
        // dots. poll() without a timeout shows the refusal arrives before connect returns.
        for (String mac : new String[]{"AA:BB:CC:DD:EE", "AABBCCDDEEFF", "AA:BB:CC:DD:EE:FG", "AA:BB:CC:DD:EE:FF:00", "AA.BB.CC.DD.EE.FF"}) {
            Replies replies = new Replies();
            module.connect(mac(mac), replies);
            assertFail("mac address is invalid", replies.invoked.poll());
        }
        Replies missing = new Replies();
        module.connect(new JSONObject(), missing);
        assertFail("params error", missing.invoked.poll());
        // A refused connect never starts connecting the reader.
        assertEquals(ConnectionStatus.DISCONNECTED, App.getInstance().getBleReader().getConnectStatus());

        // Separators and case may be mixed.
        Replies mixed = new Replies();
        module.connect(mac("aa:BB-cc:DD-ee:FF"), mixed);
        // The success reply may come after connect returns, so the test waits for it.
        assertSuccess(mixed.invoked.poll(2, TimeUnit.SECONDS));

        Replies again = new Replies();
        module.connect(mac("AA:BB:CC:DD:EE:FF"), again);
        assertFail("Bluetooth is connected", again.invoked.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void everyCallButConnectNeedsTheReaderConnected() throws Exception {
        // This option carries every key any of these calls reads. A failure therefore comes from
        // the connection check, not from a missing param.
        JSONObject any = option(USER + ",data:'CAFE0001',lockMode:1,lockBank:[3],freMode:2,power:5,protocol:1,"
                + "mode:1,sessionId:1,target:1,fastID:true,tagFocus:true,keyEvent:1}");
        List<JSONObject> replies = Arrays.asList(module.disconnect(), module.stopRFID(), module.setFilter(any),
                module.readData(any), module.writeData(any), module.lockTag(any), module.killTag(any),
                module.setFrequencyMode(any), module.getFrequencyMode(), module.setPower(any), module.getPower(),
                module.setProtocol(any), module.getProtocol(), module.setRFLink(any), module.getRFLink(),
                module.setSession(any), module.getSession(), module.setScanMode(any), module.getScanMode(),
                module.setFastID(any), module.setTagFocus(any), module.startBarcode());
        for (JSONObject reply : replies) assertFail("Bluetooth is not connected", reply);
        Replies rfid = new Replies();
        module.startRFID(rfid);
        // startRFID and setKeyEvent answer through the callback instead of a return value.
        assertFail("Bluetooth is not connected", rfid.invoked.poll());
        Replies key = new Replies();
        module.setKeyEvent(any, key);
        assertFail("Bluetooth is not connected", key.invoked.poll());
        assertFalse(App.getInstance().bleInventoryFlag);

        // Nothing reached the reader.
        connect();
        // Once connected, the power is not 5 and the user bank is still zeros. So the refused
        // setPower and writeData never changed the reader.
        assertNotEquals(5, module.getPower().getIntValue("data"));
        assertEquals("00000000", module.readData(option(USER + "}")).getString("data"));
    }

    @Test
    public void setFilterChecksParams() throws Exception {
        connect();
        // A null option has its own message, distinct from "params error".
        assertFail("params can not be null", module.setFilter(null));
        // The first case lacks bank; the next has non-hex data.
        assertFail("params error", module.setFilter(option("{ptr:0,cnt:8,data:'E2'}")));
        assertFail("params error", module.setFilter(option("{bank:1,ptr:0,cnt:8,data:'E2X'}")));
        // Empty or missing data passes only with cnt 0.
        assertFail("params error", module.setFilter(option("{bank:1,ptr:0,cnt:8,data:''}")));
        assertFail("params error", module.setFilter(option("{bank:1,ptr:0,cnt:8}")));
        assertSuccess(module.setFilter(option("{bank:1,ptr:0,cnt:0,data:''}")));
        assertSuccess(module.setFilter(option("{bank:1,ptr:0,cnt:0}")));

        // A filter that passes reaches the reader: calls without a filter then act on the tag it selects.
        assertSuccess(module.setFilter(option("{bank:1,ptr:0,cnt:96,data:'" + EPC2 + "'}")));
        // With the filter set, a filterless read of bank 1, ptr 0, cnt 6 returns EPC2's 24 digits,
        // not EPC1.
        assertEquals(EPC2, module.readData(option("{accessPwd:'00000000',bank:1,ptr:0,cnt:6}")).getString("data"));
    }

    @Test
    public void readDataAndWriteDataCheckParamsAndFilter() throws Exception {
        connect();
        // The rejected inputs are: missing accessPwd, empty accessPwd, missing cnt, empty write
        // data, non-hex write data, and a write without accessPwd.
        assertFail("params error", module.readData(option("{bank:3,ptr:0,cnt:2}")));
        assertFail("params error", module.readData(option("{accessPwd:'',bank:3,ptr:0,cnt:2}")));
        assertFail("params error", module.readData(option("{accessPwd:'00000000',bank:3,ptr:0}")));
        assertFail("params error", module.writeData(option(USER + ",data:''}")));
        assertFail("params error", module.writeData(option(USER + ",data:'CAFE00G1'}")));
        assertFail("params error", module.writeData(option("{bank:3,ptr:0,cnt:2,data:'CAFE0001'}")));

        // filterData present, even empty, needs hex data and all three filter numbers.
        assertFail("filter params error", module.readData(option(USER + ",filterData:'',filterBank:1,filterPtr:0,filterCnt:0}")));
        assertFail("filter params error", module.readData(option(USER + ",filterData:'E2',filterBank:1,filterPtr:0}")));
        assertFail("filter params error", module.writeData(option(USER + ",data:'CAFE0001',filterData:'E2X',filterBank:1,filterPtr:0,filterCnt:8}")));
        assertFail("filter params error", module.writeData(option(USER + ",data:'CAFE0001',filterData:'E2',filterPtr:0,filterCnt:8}")));

        // The filter picks the tag written and read.
        assertSuccess(module.writeData(option(USER + ",data:'CAFE0001'" + filter(EPC2))));
        assertEquals("CAFE0001", module.readData(option(USER + filter(EPC2))).getString("data"));
        // EPC1's user bank still reads zeros, so the filtered write changed only EPC2.
        assertEquals("00000000", module.readData(option(USER + filter(EPC1))).getString("data"));

        // Without filterData the filter numbers are ignored and the write goes to the first tag.
        assertSuccess(module.writeData(option(USER + ",data:'BEEF0002',filterBank:1,filterPtr:0,filterCnt:96}")));
        assertEquals("BEEF0002", module.readData(option(USER + filter(EPC1))).getString("data"));
        assertEquals("CAFE0001", module.readData(option(USER + filter(EPC2))).getString("data"));
    }

    @Test
    public void setScanModeTakesModes0To2() throws Exception {
        connect();
        assertFail("params error", module.setScanMode(option("{}")));
        assertFail("mode should be 0, 1 or 2", module.setScanMode(option("{mode:3}")));
        // -1 is refused even though ptr and cnt are given.
        assertFail("mode should be 0, 1 or 2", module.setScanMode(option("{mode:-1,ptr:0,cnt:2}")));
        // ptr and cnt are needed for mode 2 only.
        assertFail("params error", module.setScanMode(option("{mode:2,ptr:0}")));
        assertSuccess(module.setScanMode(option("{mode:1}")));
        assertEquals(1, module.getScanMode().getJSONObject("data").getIntValue("mode"));
        assertSuccess(module.setScanMode(option("{mode:2,ptr:1,cnt:2}")));
        // The whole object is compared, so getScanMode returns ptr and cnt for mode 2 and no other
        // keys.
        assertEquals(JSON.parseObject("{mode:2,ptr:1,cnt:2}"), module.getScanMode().getJSONObject("data"));
        assertSuccess(module.setScanMode(option("{mode:0}")));
        assertEquals(0, module.getScanMode().getJSONObject("data").getIntValue("mode"));
    }

    @Test
    public void startRFIDStreamsBatchesUntilStopRFID() throws Exception {
        connect();
        Replies rfid = new Replies();
        module.startRFID(rfid);
        assertSuccess(rfid.keptAlive.poll(2, TimeUnit.SECONDS));
        // ReadTagThread sends on its own thread; batches keep coming through the kept-alive callback.
        for (int batch = 0; batch < 2; batch++) {
            // Each batch gets 3 seconds to arrive.
            JSONObject reply = (JSONObject) rfid.keptAlive.poll(3, TimeUnit.SECONDS);
            assertNotNull("no tag batch", reply);
            JSONArray tags = reply.getJSONArray("data");
            assertFalse(tags.isEmpty());
            assertTrue(tags.getJSONObject(0).getString("epc").startsWith("E2801170"));
        }

        Replies again = new Replies();
        module.startRFID(again);
        // A second start while inventory runs is refused through invoke, and the first stream
        // stays open.
        assertEquals("inventory is running", ((JSONObject) again.invoked.poll()).getString("msg"));

        JSONObject stop = module.stopRFID();
        assertSuccess(stop);
        assertEquals("success", stop.getString("msg"));
        assertFalse(App.getInstance().bleInventoryFlag);
        // A batch already on its way when stop is called may still land. The test waits it out,
        // clears the queue, and then expects 400 ms with nothing new.
        Thread.sleep(100);
        rfid.keptAlive.clear();
        Thread.sleep(400);
        assertTrue("batches after stopRFID", rfid.keptAlive.isEmpty());
        assertTrue(rfid.invoked.isEmpty());
    }

    @Test
    public void stopRFIDSendsTheTagsStillHeld() throws Exception {
        connect();
        Replies rfid = new Replies();
        module.startRFID(rfid);
        assertSuccess(rfid.keptAlive.poll(2, TimeUnit.SECONDS));
        // Stopped at once, so the tags read are still held in the batch list when the loop ends.
        module.stopRFID();
        int tags = 0;
        // Drains replies until none comes for 500 ms, summing the tags in every batch.
        for (Object reply; (reply = rfid.keptAlive.poll(500, TimeUnit.MILLISECONDS)) != null; )
            tags += ((JSONObject) reply).getJSONArray("data").size();
        // The tags read reach JS.
        assertTrue("tags sent: " + tags, tags > 0);
    }

    @Test
    public void lockTagWithoutLockBankIsParamsError() throws Exception {
        connect();
        // Without lockBank the call fails before reaching the reader.
        assertFail("params error", module.lockTag(option("{accessPwd:'00000000',lockMode:1}")));
    }

    @Test
    public void setSessionFailsWithoutGen2Settings() throws Exception {
        // A reader that returns no Gen2 settings, a case getSession allows for.
        Field reader = App.class.getDeclaredField("bleReader");
        reader.setAccessible(true);
        reader.set(App.getInstance(), new RFIDWithUHFBLE() {
            @Override
            public synchronized Gen2Entity getGen2() {
                return null;
            }
        });
        connect();
        // A null Gen2 result makes setSession reply with a bare "fail".
        assertFail("fail", module.setSession(option("{sessionId:1,target:1}")));
    }

    /**
     * Any test that needs a connected reader calls this first. A failed connect fails the test
     * here.
     */
    private void connect() throws InterruptedException {
        Replies replies = new Replies();
        module.connect(mac("AA:BB:CC:DD:EE:FF"), replies);
        assertSuccess(replies.invoked.poll(2, TimeUnit.SECONDS));
    }

    private static JSONObject option(String json) {
        return JSON.parseObject(json);
    }

    private static JSONObject mac(String mac) {
        JSONObject option = new JSONObject();
        option.put("mac", mac);
        return option;
    }

    /**
     * Ends with the closing brace, so USER + filter(epc) is a complete JSON object.
     */
    private static String filter(String epc) {
        return ",filterData:'" + epc + "',filterBank:1,filterPtr:0,filterCnt:96}";
    }

    private static void assertSuccess(Object reply) {
        assertNotNull("no reply", reply);
        // The reply's toString is the assertion message, so a failure shows the whole reply.
        assertEquals(reply.toString(), 0, ((JSONObject) reply).getIntValue("code"));
    }

    private static void assertFail(String msg, Object reply) {
        assertNotNull("no reply", reply);
        assertEquals(reply.toString(), -1, ((JSONObject) reply).getIntValue("code"));
        assertEquals(msg, ((JSONObject) reply).getString("msg"));
    }

    /**
     * invoke() fills invoked and invokeAndKeepAlive() fills keptAlive, so one-shot answers and
     * streamed batches are waited on apart.
     */
    private static class Replies implements UniJSCallback {

        final BlockingQueue<Object> invoked = new LinkedBlockingQueue<>();
        final BlockingQueue<Object> keptAlive = new LinkedBlockingQueue<>();

        @Override
        public void invoke(Object data) {
            invoked.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            keptAlive.add(data);
        }
    }
}
