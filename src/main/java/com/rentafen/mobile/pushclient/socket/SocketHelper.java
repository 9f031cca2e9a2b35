/*
 * Builds the JSON text of outgoing protocol messages and parses incoming ones with fastjson.
 * Register and ping-ack messages carry an ext map of device details plus a snapshot of every
 * SocketConsts STATUS counter. Identity fields come from SocketWorkerImpl's static fields and must
 * be set before buildRegisterMessage runs. On WIFI, ping acks always send the full ext map; on
 * other networks they send it at most once per eight minutes, tracked in LAST_PING_TIMESTAMP, and
 * send a two-field map otherwise.
 */
package com.rentafen.mobile.pushclient.socket;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.rentafen.anjukelib.PhoneInfo;
import com.rentafen.mobile.pushclient.socket.threads.SocketWorkerImpl;
import com.rentafen.mobile.pushclient.tool.NetWorkUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SocketHelper {

  /**
   * The anonymous subclass keeps the generic type, so jsonToMap can return the parse result as
   * Map<String, Object> without a cast.
   */
  public static TypeReference<Map<String, Object>> mapTypeReference =
      new TypeReference<Map<String, Object>>() {

      };

  // 上次ping的时间戳, 避免浪费流量, 每8分钟提交一些状态信息
  private static long LAST_PING_TIMESTAMP = 0;
  /**
   * 1000 * 8 * 60 = 480000 ms, the minimum gap between full ext maps on non-WIFI networks.
   */
  private static long PING_SEND_EXT_STEP = 1000 * 8 * 60;

  /**
   * LinkedHashMap keeps the keys in the order they are put here. Values are read at call time, so
   * the counters are a snapshot, not live values.
   */
  public static Map<String, Object> buildExtInfo(Context context) {

    Map<String, Object> ext = new LinkedHashMap<String, Object>();

    // Taken from the Context object's hashCode, so a new Context instance usually reports a
    // different serviceId.
    ext.put("serviceId", context.hashCode() + "");

    ext.put("v", PhoneInfo.OSVer);
    ext.put("cv", PhoneInfo.AppVer);
    ext.put("m", PhoneInfo.OSDesc);
    ext.put("pid", android.os.Process.myPid());
    ext.put("clientTime", System.currentTimeMillis());

    ext.put("networkType", NetWorkUtil.getNetworkTypeName(context));
    ext.put("STATUS_RECEIVE_EMPTY", SocketConsts.STATUS_RECEIVE_EMPTY);
    ext.put("STATUS_REGISTER_RECEIVE_EMPTY", SocketConsts.STATUS_REGISTER_RECEIVE_EMPTY);
    ext.put("STATUS_RECEIVE_IO_EXCEPTION", SocketConsts.STATUS_RECEIVE_IO_EXCEPTION);
    ext.put("STATUS_RECEIVE_OTHER_EXCEPTION", SocketConsts.STATUS_RECEIVE_OTHER_EXCEPTION);
    ext.put("STATUS_UNKNOWN_HOST_EXCEPTION", SocketConsts.STATUS_UNKNOWN_HOST_EXCEPTION);
    ext.put("STATUS_CONNECT_IO_EXCEPTION", SocketConsts.STATUS_CONNECT_IO_EXCEPTION);
    ext.put("STATUS_CONNECT_WITH_TRY_COUNT", SocketConsts.STATUS_CONNECT_WITH_TRY_COUNT);
    ext.put("STATUS_REGISTER_JSON_ERROR", SocketConsts.STATUS_REGISTER_JSON_ERROR);
    ext.put("STATUS_REGISTER_TIMEOUT", SocketConsts.STATUS_REGISTER_TIMEOUT);
    ext.put("STATUS_DEAL_MESSAGE_ERROR", SocketConsts.STATUS_DEAL_MESSAGE_ERROR);
    ext.put("STATUS_DEAL_MESSAGE_JSON_ERROR", SocketConsts.STATUS_DEAL_MESSAGE_JSON_ERROR);
    ext.put("STATUS_REGISTER_DEVICE_ID_EMPTY", SocketConsts.STATUS_REGISTER_DEVICE_ID_EMPTY);
    ext.put("STATUS_SOCKET_WORKER_START_COUNT", SocketConsts.STATUS_SOCKET_WORKER_START_COUNT);
    ext.put("STATUS_INTENT_WORKER_START_COUNT", SocketConsts.STATUS_INTENT_WORKER_START_COUNT);
    ext.put("STATUS_NETWORK_INVALID_STOP_COUNT", SocketConsts.STATUS_NETWORK_INVALID_STOP_COUNT);
    ext.put("STATUS_SOCKET_WORKER_DEAD_LOCK", SocketConsts.STATUS_SOCKET_WORKER_DEAD_LOCK);
    ext.put("STATUS_CONNECT_MILLI_SECOND", SocketConsts.STATUS_CONNECT_MILLI_SECOND);
    ext.put("STATUS_REGISTER_MILLI_SECOND", SocketConsts.STATUS_REGISTER_MILLI_SECOND);
    ext.put("STATUS_LAST_ACTIVE_TIME", SocketConsts.STATUS_LAST_ACTIVE_TIME);
    ext.put("STATUS_SOCKET_WORKER_ID", SocketConsts.STATUS_SOCKET_WORKER_ID);
    ext.put("STATUS_INTENT_WORKER_ID", SocketConsts.STATUS_INTENT_WORKER_ID);
    ext.put("STATUS_SOCKET_SERVICE_START_COUNT", SocketConsts.STATUS_SOCKET_SERVICE_START_COUNT);
    ext.put("STATUS_DNS_RESOLVE_MILLI_SECOND", SocketConsts.STATUS_DNS_RESOLVE_MILLI_SECOND);

    return ext;
  }

  /**
   * Used for non-WIFI pings inside the eight-minute window; it carries only the last active time
   * and the service start count.
   */
  private static Map<String, Object> buildSimpleExtInfo(Context context) {

    Map<String, Object> ext = new LinkedHashMap<String, Object>();
    ext.put("STATUS_LAST_ACTIVE_TIME", SocketConsts.STATUS_LAST_ACTIVE_TIME);
    ext.put("STATUS_SOCKET_SERVICE_START_COUNT", SocketConsts.STATUS_SOCKET_SERVICE_START_COUNT);

    return ext;
  }

  /**
   * Reads deviceId, appName, userId and authToken from SocketWorkerImpl statics at call time and
   * adds the full ext map.
   */
  public static String buildRegisterMessage(Context context) {

    Map<String, Object> msg = new HashMap<String, Object>();

    msg.put(SocketConsts.COLUMN_TYPE, SocketConsts.TYPE_REGISTER);
    msg.put(SocketConsts.COLUMN_DEVICEID, SocketWorkerImpl.deviceId);
    msg.put(SocketConsts.COLUMN_APPNAME, SocketWorkerImpl.appName);
    msg.put(SocketConsts.COLUMN_USERID, SocketWorkerImpl.userId);
    msg.put(SocketConsts.COLUMN_AUTH_TOKEN, SocketWorkerImpl.authToken);
    msg.put(SocketConsts.COLUMN_EXT, buildExtInfo(context));

    return JSON.toJSONString(msg);
  }

  public static String buildSendAckMessage(Object mid) {
    Map<String, Object> msg = new HashMap<String, Object>();
    msg.put(SocketConsts.COLUMN_TYPE, SocketConsts.TYPE_SEND_ACK);
    msg.put(SocketConsts.COLUMN_MID, mid);

    return JSON.toJSONString(msg);
  }

  /**
   * Builds a send frame addressed to UID_WECHAT whose data holds action get_message and the given
   * target; mid is passed through unchanged.
   */
  public static String buildGetMessageMessage(Object mid, Object target) {
    Map<String, Object> msg = new HashMap<String, Object>();
    msg.put(SocketConsts.COLUMN_TYPE, SocketConsts.TYPE_SEND);
    msg.put(SocketConsts.COLUMN_MID, mid);
    msg.put(SocketConsts.COLUMN_TO_USER_ID, SocketConsts.UID_WECHAT);

    Map<String, Object> data = new HashMap<String, Object>();
    data.put(SocketConsts.BROADCAST_COLUMN_BODY_ACTION,
        SocketConsts.BROADCAST_COLUMN_BODY_ACTION_GET_MESSAGE);
    data.put(SocketConsts.BROADCAST_COLUMN_BODY_TARGET, target);

    msg.put(SocketConsts.COLUMN_DATA, data);

    return JSON.toJSONString(msg);

  }

  public static String buildPingAckMessage(Context context) {

    Map<String, Object> msg = new HashMap<String, Object>();

    msg.put(SocketConsts.COLUMN_TYPE, SocketConsts.TYPE_PING_ACK);

    // 如果是wifi就每次都发送
    if (SocketConsts.NETWORK_TYPE_WIFI.equals(NetWorkUtil.getNetworkTypeName(context))) {

      // The network name must equal WIFI exactly. On WIFI the full map is sent every time and
      // LAST_PING_TIMESTAMP is left unchanged.
      msg.put(SocketConsts.COLUMN_EXT, buildExtInfo(context));
    } else {

      // For example, the timestamp starts at 0, so the first non-WIFI ping sends the full map. A
      // ping 5 minutes later sends the simple map, and one 8 or more minutes after the last full
      // send sends the full map again.
      if (System.currentTimeMillis() - LAST_PING_TIMESTAMP >= PING_SEND_EXT_STEP) {

        msg.put(SocketConsts.COLUMN_EXT, buildExtInfo(context));
        // Reset only here, so the eight-minute window counts from the last non-WIFI full send.
        LAST_PING_TIMESTAMP = System.currentTimeMillis();
      } else {

        msg.put(SocketConsts.COLUMN_EXT, buildSimpleExtInfo(context));
      }
    }

    return JSON.toJSONString(msg);
  }

  /**
   * A null client is ignored, so callers can free a client that was never connected.
   */
  public static void freeSocketClient(SocketClient socketClient) {
    if (socketClient != null) {
      socketClient.close();
    }
  }

  // json转成map
  public static Map<String, Object> jsonToMap(String message) {

    // A parse failure is counted and logged, then rethrown, so the caller still sees the
    // JSONException.
    try {

      return JSON.parseObject(message, mapTypeReference);
    } catch (JSONException e) {
      SocketConsts.STATUS_DEAL_MESSAGE_JSON_ERROR++;
      LogUtil.logError("parse json error", e);
      throw e;
    }
  }

}
