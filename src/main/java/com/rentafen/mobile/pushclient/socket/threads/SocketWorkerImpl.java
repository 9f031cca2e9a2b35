/*
 * Runs one push-socket session: run() loops opening a channel, reading and dispatching JSON frames
 * until the worker stops or may no longer restart, while a separate write thread drains a static
 * queue filled by write() and sends each message once a socket client exists. Incoming frames are
 * routed by their type column: pings and sends are acknowledged through the channel, quit clears
 * login state and drops the client, and register acks mark the channel registered. Send payloads
 * become broadcasts limited to the app's own package. Static fields hold device and login
 * parameters shared by every instance, and socketWorkerStartable() reads them to decide whether
 * the read loop may continue.
 */
package com.rentafen.mobile.pushclient.socket.threads;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.commonutils.DevUtil;
import com.rentafen.mobile.pushclient.socket.LogUtil;
import com.rentafen.mobile.pushclient.socket.SocketChannel;
import com.rentafen.mobile.pushclient.socket.SocketChannelImpl;
import com.rentafen.mobile.pushclient.socket.SocketClient;
import com.rentafen.mobile.pushclient.socket.SocketConsts;
import com.rentafen.mobile.pushclient.socket.SocketHelper;
import com.rentafen.mobile.pushclient.socket.SocketService;
import com.rentafen.mobile.pushclient.socket.beans.MessageSend;
import com.rentafen.mobile.pushclient.socket.exceptions.ConnectJsonException;
import com.rentafen.mobile.pushclient.socket.exceptions.NetworkInVaidException;
import com.rentafen.mobile.pushclient.socket.exceptions.ReceiveEmptyIOException;
import com.rentafen.mobile.pushclient.socket.exceptions.RegisterTimeoutException;
import com.rentafen.mobile.pushclient.socket.exceptions.SSLInValidException;
import com.rentafen.mobile.pushclient.socket.exceptions.ServiceNotStartException;
import com.rentafen.mobile.pushclient.tool.NetWorkUtil;
import com.rentafen.mobile.pushclient.tool.ThreadUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SocketWorkerImpl extends AbstractWorker implements SocketWorker {

    /**
     * Start and login parameters are static so setStartParams, setLogintParams, setLogoutParams
     * and cleanLoginStatus can change them without an instance; an empty deviceId makes
     * socketWorkerStartable return false.
     */
    public static String deviceId = "";
    public static String appName = "";
    public static String authToken = "";
    public static long userId = 0;



    //>>>>>>>>>>>>>>>>>>> only single instence fields(only one instence) static

    private static BlockingQueue<String> writeMessageQueue = new LinkedBlockingQueue<String>();

    //<<<<<<<<<<<<<<<<<<< only single instence fields(only one instence)

    private SocketClient socketClient;
    /**
     * Supplies the Context used for the channel, broadcasts, network checks and message builders.
     */
    private WorkerDispatch workerDispatch;
    /**
     * Created once in the constructor; run() closes and reopens it on each loop pass, and its
     * status drives updateServerStatus.
     */
    private SocketChannel socketChannel;
    /**
     * Created lazily by startWriteToSocketThread and then kept, so later calls reuse it rather
     * than start another.
     */
    private Thread writeThread;

    /**
     * Set by the write thread only while it waits in waitSocketOpen, so afterSocketOpen interrupts
     * it just then; volatile because the reader thread reads it.
     */
    private volatile boolean waitingSocketOpen = false;

    /**
     * Body of the write thread: it loops while isRunning, and an exception from one poll or write
     * is logged and the loop moves on to the next message.
     */
    private Runnable writeToSocketRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.logDebug("start writeThread");
            while (isRunning) {
                try {
                    pollAndWrite();
                }catch (Exception e){
                    if( e instanceof InterruptedException){
                        LogUtil.logDebug("writeThread InterruptedException");
                    } else{
                        LogUtil.logError("writeThread error", e);
                    }
                }

            }
            LogUtil.logDebug("end writeThread");
        }

        private void pollAndWrite() throws InterruptedException, IOException{
            // A timed poll rather than take lets the loop recheck isRunning at least once per
            // timeout even when nothing is queued.
            String message = writeMessageQueue.poll(SocketConsts.WRITE_TO_SOCKET_QUEUE_POLL_TIMEOUT, TimeUnit.MILLISECONDS);
            if( message == null){
                if (DevUtil.isDebug()) {
                    LogUtil.logDebug("writeMessageQueue poll empty");
                }
            } else{
                // Holds a polled message until run() has assigned a socket client; if the worker
                // stops first, socketClient can still be null and the message is not written or
                // requeued.
                waitSocketOpen();
                if( socketClient != null){
                    socketChannel.write(message);
                }
            }
        }

    };


    /**
     * When true, logout shuts the worker down and socketWorkerStartable refuses to continue
     * without a positive userId; when false, logout only re-registers after clearing credentials.
     */
    public static boolean closeWhenLogout = false;



    /**
     * Copies every start value from the config, overwriting any login set earlier; it must run
     * before run() so socketWorkerStartable sees a deviceId.
     */
    public static void setStartParams(SocketService.Config config){
        SocketWorkerImpl.deviceId = config.deviceId;
        SocketWorkerImpl.appName = config.appName;
        SocketWorkerImpl.userId = config.userId;
        SocketWorkerImpl.authToken = config.authToken;
        SocketWorkerImpl.closeWhenLogout = config.closeWhenLogout;
    }

    public static void setLogintParams(long userId, String authToken){
        SocketWorkerImpl.userId = userId;
        SocketWorkerImpl.authToken = authToken;
    }

    /**
     * Same effect as cleanLoginStatus.
     */
    public static void setLogoutParams(){
        SocketWorkerImpl.userId = 0;
        SocketWorkerImpl.authToken = "";
    }

    /**
     * Stamps STATUS_LAST_ACTIVE_TIME so the activity clock starts at construction rather than at
     * the first read.
     */
    public SocketWorkerImpl(WorkerDispatch workerDispatch) {
        super("socketWorker");
        this.workerDispatch = workerDispatch;
        socketChannel = new SocketChannelImpl(workerDispatch.getContext());
        SocketConsts.STATUS_LAST_ACTIVE_TIME = System.currentTimeMillis();
    }





    /**
     * Reads frames one at a time and dispatches each, refreshing STATUS_LAST_ACTIVE_TIME every
     * pass. An empty or null frame is taken as a dead connection and raised as
     * ReceiveEmptyIOException, while any failure inside dealMessage, IOException included, is only
     * counted and logged so one bad frame does not drop the connection. It returns normally once
     * socketClient has been cleared, for example by a quit frame.
     */
    private void readAndDeal() throws IOException {
        while (isRunning) {
            SocketConsts.STATUS_LAST_ACTIVE_TIME = System.currentTimeMillis();

            if( socketClient != null){
                String message = socketClient.readString();
                if (TextUtils.isEmpty(message)) {
                    SocketConsts.STATUS_RECEIVE_EMPTY++;
                    LogUtil.logDebug("receive null");
                    throw new ReceiveEmptyIOException();
                }

                try{
                    dealMessage(message);
                }catch (Exception e){
                    SocketConsts.STATUS_DEAL_MESSAGE_ERROR++;
                    LogUtil.logError("dealMessage error", e);
                }
            } else{
                LogUtil.logDebug("in work socketClient is null, break");
                break;
            }
        }
    }

    /**
     * Parses the frame into a map and branches on its type column; unknown types are logged and
     * ignored.
     */
    private void dealMessage(String receiveMessage) throws IOException {
        Map<String, Object> data = SocketHelper.jsonToMap(receiveMessage);
        if( data.get(SocketConsts.COLUMN_TYPE).equals(SocketConsts.TYPE_PING)){

            doWhenPing();

        } else if( data.get(SocketConsts.COLUMN_TYPE).equals(SocketConsts.TYPE_QUIT)){

            doWhenQuit(data);

        } else if( data.get(SocketConsts.COLUMN_TYPE).equals(SocketConsts.TYPE_SEND)){

            doWhenSend(data, receiveMessage);

        } else if( data.get(SocketConsts.COLUMN_TYPE).equals(SocketConsts.TYPE_REGISTER_ACK)){

            LogUtil.logDebug("get register ack");
            // This registered status is what updateServerStatus checks after its sleep.
            socketChannel.setRegistered();
            interrupt();

        } else if( data.get(SocketConsts.COLUMN_TYPE).equals(SocketConsts.TYPE_SEND_ACK)){

            if (DevUtil.isDebug()) {
                LogUtil.logDebug("receive mid:" + data.get(SocketConsts.COLUMN_MID));
            }

        } else{
            LogUtil.logDebug("get unknow type: " + data.get(SocketConsts.COLUMN_TYPE));
        }
    }

    /**
     * Turns read failures into the outcome run() expects. With no network it raises
     * NetworkInVaidException, which wrapRunException rethrows to end the loop; an empty read after
     * the worker stopped counts as a normal close; any other IOException is counted, then rethrown
     * only while running so run() reconnects. Non-IO exceptions are counted, delayed by
     * OTHER_EXCEPTION_SLEEP_TIME and rethrown.
     */
    private void doReadWork() throws Exception {
        try {
            readAndDeal();
        } catch (IOException e) {
            if (!networkValid()) {
                LogUtil.logDebug("network invalid work break");
                throw new NetworkInVaidException("in doReadWork");
            }

            if( !isRunning && (e instanceof ReceiveEmptyIOException)){
                LogUtil.logDebug("logout , socket close ");
                return;
            }

            SocketConsts.STATUS_RECEIVE_IO_EXCEPTION++;

            if( isRunning){
                throw e;
            }
        } catch (Exception e) {
            SocketConsts.STATUS_RECEIVE_OTHER_EXCEPTION++;
            LogUtil.logError("unknow error "  + e.getMessage(), e);
            ThreadUtil.sleep(SocketConsts.OTHER_EXCEPTION_SLEEP_TIME);
            throw e;
        } finally{
            LogUtil.logDebug("do doReadWork over");
        }
    }

    private void doWhenPing() throws IOException {
        socketChannel.write(SocketHelper.buildPingAckMessage(workerDispatch.getContext()));
    }

    /**
     * Acts only when the code column matches CODE_QUIT: credentials are cleared, receivers get
     * ACTION_QUIT, and the client is freed, so readAndDeal leaves its loop on the next pass and
     * run() then restarts only if socketWorkerStartable still allows it with userId 0.
     */
    private void doWhenQuit(Map<String, Object> data) {
        if( data.get(SocketConsts.COLUMN_CODE).equals(SocketConsts.CODE_QUIT)){
            cleanLoginStatus();
            sendLocalBroadcast(createIntent(SocketConsts.ACTION_QUIT));
            freeSocketClient();
        }
    }

    public static void cleanLoginStatus(){
        SocketWorkerImpl.userId = 0;
        SocketWorkerImpl.authToken = "";
    }

    /**
     * Acknowledges the mid before inspecting the payload, so a frame with no data field is still
     * acknowledged. Chat payloads are reparsed into MessageSend; any other type is broadcast as
     * ACTION_RECEIVE_DATA with the type (an empty string when missing) and, when present, the body
     * re-serialized as JSON.
     */
    private void doWhenSend(Map<String, Object> data, String receiveMessage) throws IOException {
        socketChannel.write(SocketHelper.buildSendAckMessage(data.get(SocketConsts.COLUMN_MID)));

        @SuppressWarnings("unchecked")
        Map<String, Object> dataField = (Map<String,Object>)data.get(SocketConsts.COLUMN_DATA);

        if( dataField == null){
            LogUtil.logDebug("receiveMessage had no dataField "+receiveMessage);
        } else{
            // type字段
            String msgType = (String) dataField.get(SocketConsts.BROADCAST_COLUMN_TYPE);

            if( SocketConsts.BROADCAST_COLUMN_TYPE_CHAT .equals(msgType)){
                MessageSend messageSend = JSON.parseObject(receiveMessage, MessageSend.class);
                dealChatCase(messageSend, receiveMessage);
            } else {
                Intent intent  = createIntent(SocketConsts.ACTION_RECEIVE_DATA);
                intent.putExtra(SocketConsts.BROADCAST_COLUMN_TYPE, msgType == null ? "": msgType);
                if( dataField.get(SocketConsts.BROADCAST_COLUMN_BODY)!= null) {
                    intent.putExtra(SocketConsts.BROADCAST_COLUMN_BODY, JSON.toJSONString(dataField.get(SocketConsts.BROADCAST_COLUMN_BODY)));
                }
                sendLocalBroadcast(intent);
            }
        }
    }

    private Intent createIntent(String action){
        Intent intent = new Intent();
        intent.setAction(action);
        return intent;
    }

    /**
     * Clears credentials in both branches; with closeWhenLogout the worker stops, otherwise the
     * server is told of the new state through a fresh register message.
     */
    @Override
    public void logout() throws IOException {
        LogUtil.logDebug("logout");
        cleanLoginStatus();
        if(closeWhenLogout){
            LogUtil.logDebug("doActionLogout close socket");
            shutdown();
        } else{
            updateServerStatus();
        }
    }

    /**
     * Acts only while the channel is registered or registering. It writes a register message,
     * sleeps SO_REGISTER_TIMEOUT on the caller's thread, then requires the status to be
     * registered, otherwise throwing RegisterTimeoutException; the register ack handled in
     * dealMessage sets that status, so it must arrive within the sleep.
     */
    private void updateServerStatus() throws IOException {
        if ((socketChannel.status() == SocketChannelImpl.STATUS_REGISTERTED) || socketChannel.status() == SocketChannelImpl.STATUS_REGISTERING) {
            LogUtil.logDebug("start updateServerStatus");
            socketChannel.write(SocketHelper.buildRegisterMessage(workerDispatch.getContext()));
            ThreadUtil.sleep(SocketConsts.SO_REGISTER_TIMEOUT);
            LogUtil.logDebug("end updateServerStatus");
            if( socketChannel.status() != SocketChannelImpl.STATUS_REGISTERTED){
                throw new RegisterTimeoutException();
            }
        } else {
            LogUtil.logDebug("not connect over, ignore logout");
        }
    }

    @Override
    public void login() throws IOException {
        LogUtil.logDebug("login");
        updateServerStatus();
    }

    /**
     * Skips frames missing a body or an action; actions other than push-message and has-message
     * are ignored without a log line.
     */
    private void dealChatCase(MessageSend messageSend, String receiveMessage) throws IOException {
        if( messageSend.data.body == null || messageSend.data.body.action == null){
            LogUtil.logDebug("dealChatCase body null or body.action null "+receiveMessage);
        } else{
            String bodyAction = messageSend.data.body.action;

            if( bodyAction.equals(SocketConsts.BROADCAST_COLUMN_BODY_ACTION_PUSH_MESSAGE)){
                dealChatPushMessage(messageSend);
            } else if( bodyAction.equals(SocketConsts.BROADCAST_COLUMN_BODY_ACTION_HAS_MESSAGE)){
                dealChatHasMessage(messageSend);
            }
        }
    }

    /**
     * Broadcasts the pushed messages as one JSON string together with the frame's mid and the
     * push-message action.
     */
    private void dealChatPushMessage(MessageSend messageSend) {
        Intent intent  = createIntent(SocketConsts.ACTION_RECEIVE_DATA);
        intent.putExtra(SocketConsts.BROADCAST_COLUMN_TYPE, messageSend.data.msgType);
        intent.putExtra(SocketConsts.BROADCAST_COLUMN_BODY_ACTION, SocketConsts.BROADCAST_COLUMN_BODY_ACTION_PUSH_MESSAGE);
        intent.putExtra(SocketConsts.BROADCAST_COLUMN_BODY_MESSAGES, JSON.toJSONString(messageSend.data.body.messages));
        intent.putExtra(SocketConsts.COLUMN_MID, messageSend.mid);
        sendLocalBroadcast(intent);
    }

    /**
     * Answers a has-message notice by requesting messages for its target, reusing the notice's
     * mid.
     */
    private void dealChatHasMessage(MessageSend messageSend) throws IOException {
        socketChannel.write(SocketHelper.buildGetMessageMessage(messageSend.mid, messageSend.data.body.target));
    }


    /**
     * Starts the write thread, then loops: drop any old client, open a new one, wake a waiting
     * writer, and read until the connection ends. After a normal end the loop goes on only if
     * socketWorkerStartable; plain IOExceptions are absorbed by wrapRunException and retried,
     * while anything it rethrows ends the loop through the outer catch. Either way the worker then
     * shuts down.
     */
    @Override
    public void run() {
        LogUtil.logDebug("start run ....");
        startWriteToSocketThread();
        try {
            while (isRunning) {
                try {
                    // Freeing first makes every attempt start from a closed channel, including
                    // after a failed open.
                    freeSocketClient();
                    socketClient = socketChannel.open();
                    afterSocketOpen();
                    doReadWork();
                    if( !socketWorkerStartable()){
                        LogUtil.logDebug("socketWorkerStartable false break");
                        break;
                    }
                }catch (Exception e){
                    wrapRunException(e);
                }
            }
        } catch (Exception e) {
            LogUtil.logError("caught exception to end", e);
            ThreadUtil.sleep(SocketConsts.OTHER_EXCEPTION_SLEEP_TIME);
        }
        shutdown();
        LogUtil.logDebug("status:" +  JSON.toJSONString(SocketHelper.buildExtInfo(workerDispatch.getContext())));
        LogUtil.logDebug("end run .... uid: " + SocketWorkerImpl.userId);
    }

    /**
     * Rethrows the exception so its type can be matched by the catch clauses. Network, JSON, SSL
     * and service-not-started failures go back to run() and end it; any other IOException closes
     * the channel and, only when the network is up, waits IO_EXCEPTION_SLEEP_TIME before the next
     * attempt. An exception matching no clause propagates too, ending run()'s loop.
     */
    private void wrapRunException(Exception exception) throws Exception{
        try{
            throw exception;
        }catch (NetworkInVaidException e) {
            throw e;
        }catch (ConnectJsonException e) {
            throw e;
        }catch (SSLInValidException e){
            throw e;
        }catch (ServiceNotStartException e){
            throw e;
        }catch (IOException e){
            LogUtil.logError("run error", e);
            if (socketChannel != null) {
                socketChannel.close();
            }
            if (networkValid()) {
                ThreadUtil.sleep(SocketConsts.IO_EXCEPTION_SLEEP_TIME);
            }
        }
    }


    /**
     * Interrupts the writer only while waitingSocketOpen reports it waiting for a client, not
     * while it polls or writes.
     */
    private void afterSocketOpen(){
        if (writeThread != null && waitingSocketOpen) {
            writeThread.interrupt();
        }
    }

    /**
     * Rechecks socketClient every WAIT_REGISTER_SLEEP_TIME until it is set or the worker stops.
     */
    private void waitSocketOpen(){
        waitingSocketOpen = true;
        while (isRunning && socketClient == null) {
            ThreadUtil.sleep(SocketConsts.WAIT_REGISTER_SLEEP_TIME);
        }
        waitingSocketOpen = false;
    }

    /**
     * Synchronized so concurrent write() and run() calls create at most one writer; once created
     * it is never replaced, even after it has ended.
     */
    private synchronized void startWriteToSocketThread(){
        if( writeThread == null){
            LogUtil.logDebug("startWriteToSocketThread");
            writeThread = new Thread(writeToSocketRunnable, "startWriteToSocket");
            writeThread.start();
        }
    }

    private void stopWriteThread(){
        if( writeThread != null){
            writeThread.interrupt();
        }
    }
    /**
     * Closes the channel before clearing the client; readAndDeal treats the null client as the
     * signal to leave its loop.
     */
    private void freeSocketClient() {
        socketChannel.close();
        socketClient = null;
    }


    private boolean networkValid() {
        return NetWorkUtil.isNetWorkAvailable(workerDispatch.getContext().getApplicationContext());
    }

    /**
     * setPackage limits delivery to receivers in this app's own package.
     */
    private void sendLocalBroadcast(Intent intent){
        intent.setPackage(workerDispatch.getContext().getPackageName());
        workerDispatch.getContext().sendBroadcast(intent);
        if( DevUtil.isDebug()){
            LogUtil.logDebug("action:"+intent.getAction()+" result:true");
        }
    }
    @Override
    public SocketChannel getSocketChannel() {
        return socketChannel;
    }

    /**
     * Stops the base worker, then interrupts the writer thread and frees the client.
     */
    @Override
    public void shutdown() {
        super.shutdown();
        stopWriteThread();
        freeSocketClient();
    }

    /**
     * Ensures the writer exists, then queues; the default LinkedBlockingQueue is unbounded so put
     * does not wait for capacity, and any failure is only logged, leaving that message unqueued.
     */
    @Override
    public void write(String message) {
        try{
            startWriteToSocketThread();
            writeMessageQueue.put(message);
        }catch (Exception e){
            LogUtil.logDebug("writeMessageQueue "+e.getMessage());
        }
    }

    /**
     * False when deviceId is empty, or when closeWhenLogout is set and userId is not positive.
     * Example: deviceId set, userId 0 and closeWhenLogout false give true, so the worker keeps
     * reconnecting while logged out; with closeWhenLogout true the same values give false.
     */
    public static boolean socketWorkerStartable(){
        boolean startable = true;
        if (TextUtils.isEmpty(deviceId) || ((userId <= 0) && closeWhenLogout)) {
            LogUtil.logDebug("canot start WorkThread cause " + !TextUtils.isEmpty(deviceId) + " " + (userId > 0 || !closeWhenLogout));
            startable = false;
        }
        return startable;
    }

}
