// Stand-in for the cloud and the Wi-Fi companion ("窗帘伴侣"), which are not here. A companion is bound under a new
// iotId and is online or offline. Requests from IoTAPIClient are answered from that state. A frame sent to an online
// companion (PanelDevice.setProperties) goes, on the main looper, over RF to the motor its id names; each reply comes
// back downstream as a WIFI_Band message. Downstream messages go to MobileChannel and to the device's panel subscribers.
package standin;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Cloud {
    private static final Map<String, Boolean> online = new ConcurrentHashMap<>();   // iotId -> online
    private static final Map<IPanelEventCallback, String> subscribers = new ConcurrentHashMap<>();
    private static final AtomicInteger count = new AtomicInteger();

    // The companion joins the Wi-Fi (there is no router here to refuse it) and comes online under a new iotId.
    public static String bind(String deviceName, String ssid, String password) {
        String iotId = "iot" + deviceName.replace(":", "") + count.incrementAndGet();
        setOnline(iotId, true);
        return iotId;
    }

    public static void setOnline(String iotId, boolean isOnline) {
        online.put(iotId, isOnline);
        post("/thing/status", iotId, Map.of("iotId", iotId, "status", Map.of("value", isOnline ? 1 : 3)));
    }

    public static void unbind(String iotId) {
        online.remove(iotId);
        post("/thing/unbind", iotId, Map.of("operation", "Unbind", "value", Map.of("iotId", iotId)));
    }

    public static void clear() {
        online.clear();
        count.set(0);
    }

    public static IoTResponse answer(IoTRequest request) {
        Map<String, Object> params = request.getParams();
        if (!LoginBusiness.isLogin())
            return new IoTResponse(401, "not signed in", null);
        switch (request.getPath()) {
            case "/thing/companion/bind":
                String iotId = bind((String) params.get("deviceName"), (String) params.get("ssid"), (String) params.get("password"));
                return new IoTResponse(200, null, new JSONObject(Map.of("iotId", iotId)));
            case "/thing/status/get":
                Boolean isOnline = online.get(String.valueOf(params.get("iotId")));
                if (isOnline == null)
                    return new IoTResponse(404, "unknown device: " + params.get("iotId"), null);
                return new IoTResponse(200, null, new JSONObject(Map.of("status", isOnline ? 1 : 3)));
            default:
                return new IoTResponse(404, "unknown path: " + request.getPath(), null);
        }
    }

    public static void setProperties(String iotId, String json, IPanelCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean isOnline = Boolean.TRUE.equals(online.get(iotId));
            if (isOnline) {
                String got = JSON.parseObject(json).getJSONObject("items").getString("WIFI_AP_BSSID");
                // The companion passes the frame on to the motor over RF ("30"), so the motor answers on "31".
                String body = got.substring(2, 54) + "30";
                String frame = "AA" + body + Motor.sum(body) + "BB";
                Motor motor = Motor.byId(frame.substring(2, 14));
                if (motor != null)
                    motor.receive(frame, reply -> post("/thing/properties", iotId,
                            Map.of("iotId", iotId, "items", Map.of("WIFI_Band", Map.of("value", reply)))));
            }
            callback.onComplete(isOnline, null);
        });
    }

    public static void subscribe(String iotId, IPanelEventCallback callback) {
        subscribers.put(callback, iotId);
    }

    public static void unsubscribe(IPanelEventCallback callback) {
        subscribers.remove(callback);
    }

    private static void post(String topic, String iotId, Map<String, Object> message) {
        String json = JSON.toJSONString(message);
        MobileChannel.getInstance().push(topic, json);
        subscribers.forEach((callback, id) -> {
            if (id.equals(iotId))
                callback.onNotify(iotId, topic, json);
        });
    }
}
