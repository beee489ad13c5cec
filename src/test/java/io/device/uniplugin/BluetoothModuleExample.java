package io.device.uniplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;
import io.device.uniplugin.module.BluetoothModule;

/**
 * Plays the uni-app host for BluetoothModule over the stand-in reader and prints each reply.
 * Run: mvn -B test -Dtest=BluetoothModuleExample
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothModuleExample {

    @Test
    public void run() throws InterruptedException {
        // As uni-app does: create the module, then hand it the page instance with the host's Context.
        BluetoothModule module = new BluetoothModule();
        module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());

        BlockingQueue<Object> connect = new LinkedBlockingQueue<>();
        module.connect(option("{mac:'AA:BB:CC:DD:EE:FF'}"), callback(connect));
        print("connect", connect.poll(2, TimeUnit.SECONDS));

        print("setPower", module.setPower(option("{power:20}")));
        print("getPower", module.getPower());
        print("writeData", module.writeData(option("{accessPwd:'00000000',bank:3,ptr:0,cnt:2,data:'CAFE0001'}")));
        print("readData", module.readData(option("{accessPwd:'00000000',bank:3,ptr:0,cnt:2}")));

        // The first reply accepts the start; the kept-alive callback then gets a batch of tags about every 200 ms.
        BlockingQueue<Object> rfid = new LinkedBlockingQueue<>();
        module.startRFID(callback(rfid));
        print("startRFID", rfid.poll(2, TimeUnit.SECONDS));
        print("startRFID batch", rfid.poll(2, TimeUnit.SECONDS));
        print("stopRFID", module.stopRFID());

        print("startBarcode", module.startBarcode());
        print("disconnect", module.disconnect());

        BlockingQueue<Object> refused = new LinkedBlockingQueue<>();
        module.connect(option("{mac:'AA:BB:CC:DD:EE'}"), callback(refused));
        print("connect five pairs", refused.poll(2, TimeUnit.SECONDS));
    }

    private static JSONObject option(String json) {
        return JSON.parseObject(json);
    }

    private static UniJSCallback callback(BlockingQueue<Object> replies) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                replies.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                replies.add(data);
            }
        };
    }

    private static void print(String call, Object reply) {
        System.out.println(call + " -> " + reply);
    }
}
