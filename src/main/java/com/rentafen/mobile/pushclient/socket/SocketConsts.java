/*
 * Holds shared settings and wire vocabulary for the push client: millisecond timeouts and sleeps,
 * frame limits, intent actions, JSON message types and keys, and process-wide STATUS diagnostics.
 * Every field is a non-final public static, so any class can change a value and all readers in the
 * process see the change. STATUS fields are written by the connection and message code, for
 * example SocketClientFactory and SocketHelper.jsonToMap, and are reported by
 * SocketHelper.buildExtInfo.
 */
package com.rentafen.mobile.pushclient.socket;

/**
 * Timing values are in milliseconds and are read when used. SocketClientFactory applies
 * SO_REGISTER_TIMEOUT as the read timeout and CONNECT_TIMEOUT as the connect limit of each new
 * socket. With its back-off of 8, 16, then 30 seconds after each failed try, five tries, the
 * TRY_COUNT value, would sleep 8+16+30+30+30 = 114 s, on top of up to 60 s of connect wait per
 * try.
 */
public class SocketConsts {

  // 输出时候的tag信息
  public static String TAG_NAME = "socket-service";

  // 不压缩
  public static int FRAME_COMPRESS_NULL = 0;

  // 使用gzip压缩
  public static int FRAME_COMPRESS_GZIP = 1;

  // 支持的协议号
  public static int FRAME_SUPPORT_VERSION = 9;

  // 桢头的长度
  public static int FRAME_HEAD_LENGTH = 6;

  // 桢数据最大长度 - 300k
  public static int FRAME_BODY_MAX_LENGTH = 300 * 1024;

  // 接收数据的超时时间 - 6min
  public static int SO_READ_TIMEOUT = 360000;

  // 注册之后接收数据的超时时间 ---- 10s
  public static int SO_REGISTER_TIMEOUT = 10000;

  // 连接超时 60s
  public static int CONNECT_TIMEOUT = 60000;

  // 连接尝试次数
  public static int TRY_COUNT = 5;

  // 连接错误之后 轮询sleep时间 ms
  public static int CONNECT_ERROR_SLEEP_TIME = 10000;

  // 轮训检查服务是否正常的时间间隔 ms
  public static int SERVICE_CHECK_TIME = 180000;

  // IO异常的sleep时间
  public static int IO_EXCEPTION_SLEEP_TIME = 2000;

  // 未知的异常的sleep时间
  public static int OTHER_EXCEPTION_SLEEP_TIME = 10000;

  // 发送广播失败时候sleep的毫秒时间
  public static int SEND_BROADCAST_FAIL_SLEEP_TIME = 300;

  // 每日检查网络心跳的时间间隔
  public static int DAILY_CHECK_NETWORK_SLEEP_TIME = 1000;

  // 等待socket关闭 相应之后的超时时间
  public static int WAIT_SOCKET_CLOSE_OVER = 2000;

  // 等待注册的相应检查次数
  public static int WAIT_REGISTER_ACK_CHECK_COUNT = 20;

  // 等待注册时的检查间隔
  public static int WAIT_REGISTER_SLEEP_TIME = 1000;

  // 等待 工作进程运行起来的等待时间的单位
  public static int WAIT_WORKER_THREAD_RUNNING_SLEEP_TIME = 2000;

  // 发送广播尝试的次数
  public static int SEND_BROADCAST_TRY_COUNT = 10;

  // 等待注册相应的超时时间 ms
  public static int WAIT_REGISTER_ACK_TIMEOUT = 60000;

  // 发送数据到socket的等待间隔
  public static int WRITE_TO_SOCKET_WAIT_SOCKET_CONNECT_TIMEOUT = 60000;

  // 默认应该不会没数据 -- 等待3min
  public static int WRITE_TO_SOCKET_QUEUE_POLL_TIMEOUT = 180000;



  // 定义一些常用的常量 - 从service向worker推送数据的action
  public static String ACTION_LOGIN = "socket.service.action.login";
  public static String ACTION_LOGOUT = "socket.service.action.logout";
  public static String ACTION_QUIT = "socket.service.action.quit";
  public static String ACTION_WRITE_TO_SOCKET = "socket.service.action.write_to_socket";
  public static String ACTION_RECEIVE_DATA = "socket.service.action.receive_data";

  // socket消息协议约定
  public static String TYPE_REGISTER = "register";
  /**
   * Message type values travel under the type key. SocketHelper sends register, send ack, send and
   * ping ack, and the other side must use the same spelling, spaces included.
   */
  public static String TYPE_REGISTER_ACK = "register ack";
  public static String TYPE_PING = "ping";
  public static String TYPE_PING_ACK = "ping ack";
  public static String TYPE_QUIT = "quit";
  public static String TYPE_SEND = "send";
  public static String TYPE_SEND_ACK = "send ack";
  public static String TYPE_WRITE = "write";
  public static String TYPE_WRITE_ACK = "write ack";
  public static String TYPE_WRITE_ACK2 = "write ack2";

  /**
   * CODE_QUIT and TYPE_QUIT are the same string quit, so the value alone does not tell which one
   * it is; the key it was read from, code or type, does.
   */
  public static String CODE_OK = "ok";
  public static String CODE_QUIT = "quit";

  // userId 中的特殊标记
  public static String UID_WECHAT = "_sentry-wechat";

  // 定义一些reuqest和response中使用的key
  public static String COLUMN_TYPE = "type";
  /**
   * These are the JSON keys of the frames SocketHelper builds and of the maps jsonToMap returns.
   */
  public static String COLUMN_DEVICEID = "deviceId";
  public static String COLUMN_APPNAME = "appName";
  public static String COLUMN_USERID = "userId";
  public static String COLUMN_AUTH_TOKEN = "authToken";
  public static String COLUMN_CODE = "code";
  public static String COLUMN_EXT = "ext";
  public static String COLUMN_MID = "mid";
  public static String COLUMN_DATA = "data";

  // 定义一些转发映射消息中使用的到的key
  public static String COLUMN_FROM_DEVICE_ID = "fromDeviceId";
  /**
   * SocketHelper.buildGetMessageMessage fills toUserId with UID_WECHAT.
   */
  public static String COLUMN_FROM_USER_ID = "fromUserId";
  public static String COLUMN_TO_DEVICE_ID = "toDeviceId";
  public static String COLUMN_TO_USER_ID = "toUserId";

  // 定义intent中传递数据的key
  public static String INTENT_EXT_DATA = "data";

  // 定义投递的消息类型
  public static String BROADCAST_COLUMN_TYPE = "msgType";
  /**
   * chat and push are the values carried under the msgType key.
   */
  public static String BROADCAST_COLUMN_TYPE_CHAT = "chat";
  public static String BROADCAST_COLUMN_TYPE_PUSH = "push";

  // 定义消息内容
  public static String BROADCAST_COLUMN_BODY = "body";
  /**
   * action and target make up the data map of a get-message request, with action set to
   * get_message.
   */
  public static String BROADCAST_COLUMN_BODY_ACTION = "action";
  public static String BROADCAST_COLUMN_BODY_TARGET = "target";
  public static String BROADCAST_COLUMN_BODY_TITLE = "title";
  public static String BROADCAST_COLUMN_BODY_CONTENT = "content";
  public static String BROADCAST_COLUMN_BODY_URL = "url";

  // 定义消息内容的一些动作
  public static String BROADCAST_COLUMN_BODY_ACTION_PUSH_MESSAGE = "push_message";
  public static String BROADCAST_COLUMN_BODY_ACTION_HAS_MESSAGE = "has_message";
  public static String BROADCAST_COLUMN_BODY_ACTION_GET_MESSAGE = "get_message";
  public static String BROADCAST_COLUMN_BODY_ACTION_SEND_ACK2 = "send_ack2";

  // 收到has message之后 拿取走的消息
  public static String BROADCAST_COLUMN_BODY_MESSAGES = "messages";

  // 定义网络类型
  public static String NETWORK_TYPE_WIFI = "WIFI";

  /**
   * Every STATUS field starts at zero when the class loads and is a plain field with no locking.
   * Each one is copied into the ext map by SocketHelper.buildExtInfo under a key equal to its own
   * name, so a new STATUS field shows up there only if it is also added to that method.
   */
  public static int STATUS_RECEIVE_EMPTY = 0;
  public static int STATUS_REGISTER_RECEIVE_EMPTY = 0;
  public static int STATUS_RECEIVE_IO_EXCEPTION = 0;
  public static int STATUS_RECEIVE_OTHER_EXCEPTION = 0;
  public static int STATUS_UNKNOWN_HOST_EXCEPTION = 0;
  /**
   * Incremented once for each retried connect failure in
   * SocketClientFactory.dealTimeoutIoException.
   */
  public static int STATUS_CONNECT_IO_EXCEPTION = 0;
  public static int STATUS_CONNECT_WITH_TRY_COUNT = 0;
  public static int STATUS_REGISTER_JSON_ERROR = 0;
  public static int STATUS_REGISTER_TIMEOUT = 0;
  public static int STATUS_DEAL_MESSAGE_ERROR = 0;
  /**
   * Incremented by SocketHelper.jsonToMap each time an incoming message fails to parse.
   */
  public static int STATUS_DEAL_MESSAGE_JSON_ERROR = 0;
  public static int STATUS_REGISTER_DEVICE_ID_EMPTY = 0;
  public static int STATUS_SOCKET_WORKER_START_COUNT = 0;
  public static int STATUS_INTENT_WORKER_START_COUNT = 0;
  public static int STATUS_NETWORK_INVALID_STOP_COUNT = 0;
  public static int STATUS_SOCKET_WORKER_DEAD_LOCK = 0;
  public static long STATUS_CONNECT_MILLI_SECOND = 0;
  public static long STATUS_REGISTER_MILLI_SECOND = 0;
  public static long STATUS_LAST_ACTIVE_TIME = 0;
  public static long STATUS_SOCKET_WORKER_ID = 0;
  public static long STATUS_INTENT_WORKER_ID = 0;
  public static int STATUS_SOCKET_SERVICE_START_COUNT = 0;
  /**
   * Overwritten by each connect attempt with that attempt's host lookup time in milliseconds.
   */
  public static long STATUS_DNS_RESOLVE_MILLI_SECOND = 0;

}
