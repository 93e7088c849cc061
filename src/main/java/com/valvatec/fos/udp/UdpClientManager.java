/*
 * Talks to a device over UDP using framed binary commands. The constants hold two-byte request,
 * reply and sequence codes. buildFrame wraps a command with a header, a big-endian length, the
 * sequence, an optional payload and an XOR checksum, and send pushes the frame up to three times
 * until a reply arrives. connect binds a local socket and starts a receive thread that loops on
 * receive while isRuning holds, and disconnect stops that thread. The send side and the receive
 * thread share respondCommand and isSendSuc: send records the reply code it expects, and receive
 * sets isSendSuc when a packet carries that code, which stops the retries. The socket is assigned
 * only in connect, so connect must run before any command.
 */
package com.valvatec.fos.udp;

import android.util.Log;

import com.valvatec.fos.Constants;
import com.valvatec.fos.DeviceTypeCallback;
import com.valvatec.fos.utils.FileUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that callers reach through getInstance. Three kinds of thread touch its state: the
 * caller, a pool thread running each queued send, and the receive thread started by connect. The
 * flags they share are volatile so each thread sees the others' writes.
 */
public class UdpClientManager {


    /**
     * 单例管理类
     */
    private static UdpClientManager sUdpClientManager;

    /**
     * 起始字节  0x5A   0xA5
     */
    public final static byte[] UDP_HEADER = {(byte) 0x5a, (byte) 0xa5};

    /**
     * 设备模式请求指令
     */
    public final static byte[] DEVICE_MODE_REQUESET = {(byte) 0x00, (byte) 0x01};

    /**
     * 设备模式请求返回指令
     */
    public final static byte[] DEVICE_MODE_RESPOND = {(byte) (0x80), (byte) (0x01)};

    /**
     * 获取设备模式序号
     */
    public final static byte[] DEVICE_MODE_SEQUENCE = {(byte) 0x01, (byte) 0x00};


    /**
     * 获取设备版本号
     */
    public final static byte[] DEVICE_VERSION_REQUESET = {(byte) 0x00, (byte) 0x02};

    /**
     * 获取设备版本号指令
     */
    public final static byte[] DEVICE_VERSIOIN_RESPOND = {(byte) (0x80), (byte) (0x02)};

    /**
     * 设备版本号序号
     */
    public final static byte[] DEVICE_VERSION_SEQUENCE = {(byte) 0x02, (byte) 0x00};


    /**
     * 调色版请求指令
     */
    public final static byte[] DEVICE_PALETTE_REQUESET = {(byte) 0x00, (byte) 0x03};
    /**
     * Each reply code is its request code with the top bit of the first byte set (0x00,0x03
     * becomes 0x80,0x03), which is how send derives respondCommand. Each sequence code is the
     * request's two bytes swapped.
     */
    public final static byte[] DEVICE_PALETTE_RESPOND = {(byte) (0x80), (byte) (0x03)};
    public final static byte[] DEVICE_PALETTE_SEQUENCE = {(byte) 0x03, (byte) 0x00};


    /**
     * 变倍请求指令
     */
    public final static byte[] DEVICE_ZOOM_REQUESET = {(byte) 0x00, (byte) 0x04};
    public final static byte[] DEVICE_ZOOM_RESPOND = {(byte) (0x80), (byte) (0x04)};
    public final static byte[] DEVICE_ZOOM_SEQUENCE = {(byte) 0x04, (byte) 0x00};


    /**
     * 快门装置指令
     */
    public final static byte[] DEVICE_SHUTTER_REQUESET = {(byte) 0x00, (byte) 0x05};
    public final static byte[] DEVICE_SHUTTER_RESPOND = {(byte) 0x80, (byte) 0x05};
    public final static byte[] DEVICE_SHUTTER_SEQUENCE = {(byte) 0x05, (byte) 0x00};


    /**
     * 拍照命令
     */
    public final static byte[] DEVICE_PHOTO_REQUESET = {(byte) 0x00, (byte) 0x06};
    public final static byte[] DEVICE_PHOTO_RESPOND = {(byte) 0x80, (byte) 0x06};
    public final static byte[] DEVICE_PHOTO_SEQUENCE = {(byte) 0x06, (byte) 0x00};


    /**
     * 开始录像或结束录像
     */
    public final static byte[] DEVICE_VIDEO_REQUESET = {(byte) 0x00, (byte) 0x07};
    public final static byte[] DEVICE_VIDEO_RESPOND = {(byte) 0x80, (byte) 0x07};
    public final static byte[] DEVICE_VIDEO_SEQUENCE = {(byte) 0x07, (byte) 0x00};


    /**
     * 获取ftp参数
     */
    public final static byte[] DEVICE_FTP_REQUESET = {(byte) 0x00, (byte) 0x08};
    public final static byte[] DEVICE_FTP_RESPOND = {(byte) 0x80, (byte) 0x08};
    public final static byte[] DEVICE_FTP_SEQUENCE = {(byte) 0x08, (byte) 0x00};


    /**
     * 设置亮度指令
     */
    public final static byte[] DEVICE_BRIGHTNESS_REQUESET = {(byte) 0x00, (byte) 0x09};
    public final static byte[] DEVICE_BRIGHTNESS_RESPOND = {(byte) 0x80, (byte) 0x09};
    public final static byte[] DEVICE_BRIGHTNESS_SEQUENCE = {(byte) 0x09, (byte) 0x00};


    /**
     * 设置对比度
     */
    public final static byte[] DEVICE_CONTRAST_REQUESET = {(byte) 0x00, (byte) 0x0a};
    public final static byte[] DEVICE_CONTRAST_RESPOND = {(byte) 0x80, (byte) 0x0a};
    public final static byte[] DEVICE_CONTRAST_SEQUENCE = {(byte) 0x0a, (byte) 0x00};


    /**
     * 设置锐度
     */
    public final static byte[] DEVICE_SHARP_REQUESET = {(byte) 0x00, (byte) 0x0b};
    public final static byte[] DEVICE_SHARP_RESPOND = {(byte) 0x80, (byte) 0x0b};
    public final static byte[] DEVICE_SHARP_SEQUENCE = {(byte) 0x0b, (byte) 0x00};


    /**
     * 设置自动关机
     */
    public final static byte[] DEVICE_POWER_OFF_REQUESET = {(byte) 0x00, (byte) 0x0c};
    public final static byte[] DEVICE_POWER_OFF_RESPOND = {(byte) 0x80, (byte) 0x0c};
    public final static byte[] DEVICE_POWER_OFF_SEQUENCE = {(byte) 0x0c, (byte) 0x00};


    /**
     * 设置设备睡眠
     */
    public final static byte[] DEVICE_SLEEP_REQUESET = {(byte) 0x00, (byte) 0x0d};
    public final static byte[] DEVICE_SLEEP_RESPOND = {(byte) 0x80, (byte) 0x0d};
    public final static byte[] DEVICE_SLEEP_SEQUENCE = {(byte) 0x0d, (byte) 0x00};


    /**
     * 激光打开或关闭
     */
    public final static byte[] DEVICE_LASER_REQUESET = {(byte) 0x00, (byte) 0x0e};
    public final static byte[] DEVICE_LASER_RESPOND = {(byte) 0x80, (byte) 0x0e};
    public final static byte[] DEVICE_LASER_SEQUENCE = {(byte) 0x0e, (byte) 0x00};


    /**
     * 补光打开或关闭
     */
    public final static byte[] DEVICE_LIGHT_REQUESET = {(byte) 0x00, (byte) 0x0f};
    public final static byte[] DEVICE_LIGHT_RESPOND = {(byte) 0x80, (byte) 0x0f};
    public final static byte[] DEVICE_LIGHT_SEQUENCE = {(byte) 0x0f, (byte) 0x00};


    /**
     * 设置准星
     */
    public final static byte[] DEVICE_RETICLE_REQUESET = {(byte) 0x00, (byte) 0x10};
    public final static byte[] DEVICE_RETICLE_RESPOND = {(byte) 0x80, (byte) 0x10};
    public final static byte[] DEVICE_RETICLE_SEQUENCE = {(byte) 0x10, (byte) 0x00};


    /**
     * 设置准星颜色
     */
    public final static byte[] DEVICE_RETICLE_COLOR_REQUESET = {(byte) 0x00, (byte) 0x11};
    public final static byte[] DEVICE_RETICLE_COLOR_RESPOND = {(byte) 0x80, (byte) 0x11};
    public final static byte[] DEVICE_RETICLE_COLOR_SEQUENCE = {(byte) 0x11, (byte) 0x00};


    /**
     * wifi开关请求
     */
    public final static byte[] DEVICE_WIFI_REQUESET = {(byte) 0x00, (byte) 0x12};
    public final static byte[] DEVICE_WIFI_RESPOND = {(byte) 0x80, (byte) 0x12};

    /**
     * 重置命令
     */
    public final static byte[] DEVICE_RESET_REQUESET = {(byte) 0x00, (byte) 0x13};
    public final static byte[] DEVICE_RESET_RESPOND = {(byte) 0x80, (byte) 0x13};
    public final static byte[] DEVICE_RESET_SEQUENCE = {(byte) 0x13, (byte) 0x00};


    /**
     * SOCKET
     */
    private DatagramSocket socket = null;

    /**
     * 接收消息线程
     */
    private Thread recvThread = null;

    /**
     * 默认端口
     */
    private int port = 10000;
    /**
     * Destination address for every frame. connect also splits it on dots and parses four decimal
     * octets, so a host name here fails inside connect and no socket is created.
     */
    private String ip = Constants.WIFI_HOST;
    /**
     * Receive buffer reused for every packet and never cleared, so bytes past the current packet's
     * length still hold earlier data. receive scans all 50 bytes whatever the packet length.
     */
    private byte[] buffer = new byte[50];

    /**
     * 线程是否运行的标记
     */
    private volatile boolean isRuning = false;


    /**
     * 指令发送线程池，最多3个线程
     */
    private ExecutorService sExecutorService = null;

    /**
     * 将要接收返回的期望的指令
     */
    private byte[] respondCommand = new byte[2];

    /**
     * 指令是否正在发送
     */
    private volatile boolean isSendIng = false;


    /**
     * 指令是否正确发送，依据的就是是否收到期望的指令返回
     */
    private volatile boolean isSendSuc = false;

    /**
     * 若未接收到期望的返回指令，发送指令次数
     */
    private final int SEND_COUNT = 3;


    /**
     * 当前已发送指令次数
     */
    private volatile int sendCount = 0;

    /**
     * 打印标志
     */
    private final String TAG = UdpClientManager.class.getSimpleName();


    /**
     * Upper-case digits indexed by a 4-bit value in bytesToHex.
     */
    protected final char[] hexArray = "0123456789ABCDEF".toCharArray();


    /**
     * One-shot listener for the next device-mode reply: receive calls it once and then sets it to
     * null.
     */
    private DeviceTypeCallback mCallback = null;

    /**
     * Private so instances come only from getInstance. The pool created here runs the asynchronous
     * send(command, sequence, data).
     */
    private UdpClientManager() {

        sExecutorService = Executors.newFixedThreadPool(3);

    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static UdpClientManager getInstance() {

        if (sUdpClientManager == null) {
            sUdpClientManager = new UdpClientManager();
        }
        return sUdpClientManager;

    }

    /**
     * Opens a TCP socket, binds it to host:port and closes it whether or not the bind succeeded,
     * so its only effect is the exception thrown when that address and port cannot be bound.
     */
    private void bindPort(String host, int port) throws Exception {
        Socket s = new Socket();
        try {
            s.bind(new InetSocketAddress(host, port));
        } finally {
            s.close();
        }
    }

    /**
     * Returns true only if port can be bound both on the wildcard address and on the local host's
     * address. Any exception, from either bind or from looking up the local host, gives false.
     */
    public boolean isServiceAvailable() {
        try {
            bindPort("0.0.0.0", port);
            bindPort(InetAddress.getLocalHost().getHostAddress(), port);
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only logs if the receive thread is already running. Otherwise it parses ip into four octets,
     * binds a UDP socket on port on all local addresses and starts the receive thread. Any failure
     * is logged and leaves isRuning false, so the guarded command wrappers then refuse to send.
     */
    public void connect() {
        Log.d(TAG, "udp连接中...");
        FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "udp连接中...");
        if (isRuning) {
            Log.e(TAG, "已经建立UDP通信连接了，无需再次建立连接");
            FileUtil.writeLogFile(Constants.LOG_FILE_ERROR, TAG, "已经建立UDP通信连接了，无需再次建立连接");
            return;
        }


        try {
            /**
             * 地址
             */
            String[] ipParts = ip.split("\\.");


            // Holds the four parsed octets. A part above 127 wraps to a negative byte (192 becomes
            // -64), which still encodes the same octet. An address with fewer than four parts
            // throws while indexing ipParts below and lands in the outer catch.
            byte[] ipBytes = new byte[4];

            for (int m = 0; m < ipBytes.length; m++) {
                ipBytes[m] = (byte) Integer.parseInt(ipParts[m]);
                Log.e(TAG, "ip[" + m + "]=" + ipBytes[m]);
            }

            // The returned address is not kept; send(byte[]) resolves ip again for every packet.
            InetAddress.getByAddress(ipBytes);


            try {

                // Created unbound so that address reuse can be switched on before binding, since
                // the option is meant to be set before bind.
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                // Binds the local side to the same port number used as the destination, on the
                // wildcard address, so replies sent back to that port reach this socket.
                socket.bind(new InetSocketAddress(port));


                recvThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Log.e(TAG, "UDP接收开始");
                        FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "UDP接收开始");
                        // Each pass blocks in receive until a packet arrives or the socket is
                        // closed. After disconnect clears isRuning and closes the socket, the
                        // blocked call fails, is logged, and the loop exits.
                        while (isRuning) {

                            receive();
                        }
                        Log.e(TAG, "UDP接收结束");
                        FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "UDP接收结束");
                    }

                });

                // Set before start so the thread's first loop test sees true. Set after bind so
                // that a failed bind leaves the manager marked as not running.
                isRuning = true;
                recvThread.start();

            } catch (SocketException e) {
                e.printStackTrace();
                Log.e(TAG, "udp连接出问2:" + e.getMessage());
                FileUtil.writeLogFile(Constants.LOG_FILE_ERROR, TAG, "udp连接出问2:" + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "udp连接出问3:" + e.getMessage());
                FileUtil.writeLogFile(Constants.LOG_FILE_ERROR, TAG, "udp连接出问3:" + e.getMessage());
            }


        } catch (UnknownHostException e) {
            e.printStackTrace();
            Log.e(TAG, "udp连接出问1:" + e.getMessage());
            FileUtil.writeLogFile(Constants.LOG_FILE_ERROR, TAG, "udp连接出问1:" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "udp连接出问4:" + e.getMessage());
            FileUtil.writeLogFile(Constants.LOG_FILE_ERROR, TAG, "udp连接出问4:" + e.getMessage());


        }
    }

    /**
     * Order matters. Clearing isRuning first means the receive loop will not call receive again.
     * Closing the socket makes the pending receive end with an exception, so join does not wait
     * forever.
     */
    public final void disconnect() {
        if (isRuning) {
            isRuning = false;
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                recvThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, "关闭接收线程异常:" + e.getMessage());
                FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "关闭接收线程异常:" + e.getMessage());
            }


            Log.e(TAG, "关闭连接");
            FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "关闭连接");
        } else {
            Log.d(TAG, "连接已关闭");
            FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "连接已关闭");
        }


    }

    /**
     * Queues one command on the pool and returns at once. While an earlier command is still in its
     * retry loop (isSendIng true), the new one is dropped with only a log line, and the caller
     * gets no sign of it. Only a two-byte command updates the expected reply code; any other
     * length leaves the previous code in respondCommand.
     */
    public void send(final byte[] command, final byte[] sequence, final byte[] data) {


        if (isSendIng) {
            Log.v(TAG, "指令正在发送，当前指令不会接受");
            return;
        }

        // Set on the caller's thread before queueing and cleared by the task only after all
        // retries finish, so the blocking window covers the whole retry loop, roughly 600 ms when
        // no reply comes.
        isSendIng = true;
        sExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                // A reply to the previous command no longer counts once the new one is set.
                isSendSuc = false;
                if (command != null & command.length == 2) {


                    // The expected reply is the request with the top bit of its first byte set:
                    // 0x00,0x05 becomes 0x80,0x05, which matches DEVICE_SHUTTER_RESPOND. It is
                    // stored before the frame goes out so the receive thread can match an early
                    // reply.
                    respondCommand[0] = (byte) (command[0] | (0x80));
                    respondCommand[1] = command[1];
                }

                byte[] frame = buildFrame(command, sequence, data);
                // Blocks this pool thread through the retry loop, so the hex log below is written
                // only after the retries end.
                send(frame);
                String hex = bytesToHex(frame);
                Log.e(TAG, " 发送指令=" + hex);
                FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "发送指令:" + hex);
                isSendIng = false;

            }
        });

    }

    /**
     * Turns each byte into two upper-case hex digits, high nibble first. Masking with 0xFF turns
     * the signed byte into 0..255, so (byte)0xA5, which is -91, becomes 165; 165 >>> 4 is 10 ('A')
     * and 165 & 0x0F is 5, giving "A5".
     */
    public String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            //获取当前下标的元素的十进制值
            int value = bytes[j] & 0xFF;
            //右移4位  然后获得Hex值
            hexChars[j * 2] = hexArray[value >>> 4];
            //取低4位  获得hex值
            hexChars[j * 2 + 1] = hexArray[value & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Sends the frame to ip:port and repeats every 200 ms until the receive thread sets isSendSuc
     * or three packets have gone out. A reply arriving during the first sleep stops it after one
     * packet. Any failure, including a socket that connect never created, is logged and ends the
     * attempts.
     */
    public void send(byte[] data) {

        try {

            isSendSuc = false;
            sendCount = 0;

            while (!isSendSuc && sendCount < SEND_COUNT) {


                // The address is resolved from the ip string again on each attempt.
                DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(ip), port);
                socket.send(packet);

                sendCount++;

                Thread.sleep(200);

            }

        } catch (Exception e) {
            e.printStackTrace();
            FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "发送指令出错:" + e.getMessage());
        }

    }

    /**
     * Runs on the receive thread. It blocks for one packet and finds the frame start. If the
     * command bytes at offsets 6 and 7 match respondCommand, it sets isSendSuc, logs the reply and
     * dispatches on the expected code. Replies are read as 12 bytes: header, length, sequence,
     * command, two data bytes and two checksum bytes.
     */
    public void receive() {

        // 定义用来接收数据的 DatagramPacket
        try {

            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);


            /**
             * 查找到起始字节开始索引
             */
            int startIndex = 0;

            // Scans the whole buffer, not just the received length, for 0x5A followed by 0xA5. If
            // no pair is found, startIndex stays 0 and the frame is read from the start of the
            // buffer.
            for (int m = 0; m < buffer.length - 1; m++) {

                if (buffer[m] == UDP_HEADER[0] && buffer[m + 1] == UDP_HEADER[1]) {

                    startIndex = m;
                    break;
                }
            }

            /**
             * 有效字节长度+起始索引，控制越接的处理
             */
            int destLength = startIndex + 12;


            // The command is compared only when all 12 bytes fit in the 50-byte buffer, that is
            // when startIndex is at most 37.
            if (destLength < buffer.length) {

                // Offsets 6 and 7 hold the command in the layout buildFrame writes, with 2 header,
                // 2 length and 2 sequence bytes before it.
                if (buffer[startIndex + 6] == respondCommand[0] && buffer[startIndex + 7] == respondCommand[1]) {

                    // This write is what ends the retry loop in send(byte[]) on the pool thread.
                    isSendSuc = true;
                }

            }

            if (isSendSuc) {

                // Copies the 12 reply bytes starting at startIndex, for logging only.
                byte[] reply = new byte[12];

                for (int i = 0, j = startIndex; i < reply.length && j < destLength; i++, j++) {
                    reply[i] = buffer[j];
                }

                /**
                 * 获取到有效字节
                 */
                String hex = bytesToHex(reply);
                Log.e(TAG, " 收到的指令回复=" + hex);
                FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "收到的指令回复:" + hex);


                // Dispatch uses respondCommand, the code this side expects, which equals the
                // received command bytes once the match above has succeeded.
                if (respondCommand[0] == DEVICE_MODE_RESPOND[0] && respondCommand[1] == DEVICE_MODE_RESPOND[1]) {

                    /**
                     * 获取到设备类型
                     */
                    short deviceType = (short) ((((short) buffer[startIndex + 8]) << 8) | (buffer[startIndex + 9] & 0xFF));

                    // The device type is bytes 8 and 9 read big-endian, so 0x01,0x02 gives 258.
                    // The callback is cleared after one call, so a repeated reply does not fire it
                    // again.
                    if (mCallback != null) {
                        mCallback.deviceTypeCallback(deviceType);
                        mCallback = null;
                    }

                } else if (respondCommand[0] == DEVICE_VERSIOIN_RESPOND[0] && respondCommand[1] == DEVICE_VERSIOIN_RESPOND[1]) {

                    /**
                     * 获取软件版本号
                     */
                    byte m = buffer[startIndex + 8];
                    byte n = buffer[startIndex + 9];
                } else if ((respondCommand[0] == DEVICE_PALETTE_RESPOND[0] && respondCommand[1] == DEVICE_PALETTE_RESPOND[1])
                        || (respondCommand[0] == DEVICE_ZOOM_RESPOND[0] && respondCommand[1] == DEVICE_ZOOM_RESPOND[1])
                        || (respondCommand[0] == DEVICE_SHUTTER_RESPOND[0] && respondCommand[1] == DEVICE_SHUTTER_RESPOND[1])
                        || (respondCommand[0] == DEVICE_PHOTO_RESPOND[0] && respondCommand[1] == DEVICE_PHOTO_RESPOND[1])
                        || (respondCommand[0] == DEVICE_VIDEO_RESPOND[0] && respondCommand[1] == DEVICE_VIDEO_RESPOND[1])
                        || (respondCommand[0] == DEVICE_FTP_RESPOND[0] && respondCommand[1] == DEVICE_FTP_RESPOND[1])
                        || (respondCommand[0] == DEVICE_BRIGHTNESS_RESPOND[0] && respondCommand[1] == DEVICE_BRIGHTNESS_RESPOND[1])
                        || respondCommand[0] == DEVICE_CONTRAST_RESPOND[0] && respondCommand[1] == DEVICE_CONTRAST_RESPOND[1]
                        || (respondCommand[0] == DEVICE_SHARP_RESPOND[0] && respondCommand[1] == DEVICE_SHARP_RESPOND[1])
                        || (respondCommand[0] == DEVICE_POWER_OFF_RESPOND[0] && respondCommand[1] == DEVICE_POWER_OFF_RESPOND[1])
                        || (respondCommand[0] == DEVICE_SLEEP_RESPOND[0] && respondCommand[1] == DEVICE_SLEEP_RESPOND[1])
                        || (respondCommand[0] == DEVICE_LASER_RESPOND[0] && respondCommand[1] == DEVICE_LASER_RESPOND[1])
                        || (respondCommand[0] == DEVICE_LIGHT_RESPOND[0] && respondCommand[1] == DEVICE_LIGHT_RESPOND[1])
                        || (respondCommand[0] == DEVICE_RETICLE_RESPOND[0] && respondCommand[1] == DEVICE_RETICLE_RESPOND[1])
                        || (respondCommand[0] == DEVICE_RETICLE_COLOR_RESPOND[0] && respondCommand[1] == DEVICE_RETICLE_COLOR_RESPOND[1])
                        || (respondCommand[0] == DEVICE_RESET_RESPOND[0] && respondCommand[1] == DEVICE_RESET_RESPOND[1])) {


                }


            }


        } catch (IOException e) {
            // Closing the socket in disconnect makes a blocked receive throw a SocketException
            // that lands here, which is how the receive loop gets to see isRuning false.
            e.printStackTrace();
            FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "接收指令出错:" + e.getMessage());
        }

    }


    /**
     * Lays out the header 5A A5, a big-endian length of the whole frame, the sequence, the
     * command, the optional data and two checksum bytes. The length is
     * 2+2+sequence+command+data+2, so a two-byte sequence and command with one data byte give 11
     * (0x00,0x0B), and no data gives 10. The device-mode request becomes 5A A5 00 0A 01 00 00 01
     * 00 F5. data may be null; sequence and command may not.
     */
    public byte[] buildFrame(byte[] command, byte[] sequence, byte[] data) {

        int headerLength = UDP_HEADER.length;

        int sequenceLength = sequence.length;

        int commandLength = command.length;

        int dataLength = 0;

        if (data != null) {

            dataLength = data.length;
        }

        int totalLength = headerLength + 2 + sequenceLength + commandLength + dataLength + 2;

        short frameLength = (short) totalLength;

        byte[] frame = new byte[totalLength];

        int byteIndex = 0;

        /**
         * 设置起始字节
         */
        for (int i = 0; i < headerLength; i++) {

            frame[byteIndex] = UDP_HEADER[i];
            byteIndex++;
        }

        /**
         * 设置长度
         */
        frame[byteIndex] = (byte) (frameLength >> 8);
        byteIndex++;

        frame[byteIndex] = (byte) (frameLength >> 0);
        byteIndex++;


        /**
         * 设置序号
         */
        for (int i = 0; i < sequenceLength; i++) {
            frame[byteIndex] = sequence[i];
            byteIndex++;
        }

        /**
         * 设置命令
         */
        for (int i = 0; i < commandLength; i++) {
            frame[byteIndex] = command[i];
            byteIndex++;
        }

        /**
         * 数据
         */
        for (int i = 0; i < dataLength; i++) {
            frame[byteIndex] = data[i];
            byteIndex++;
        }

        /**
         * 校验异或结果
         */
        short result = xorChecksum(frame);


        Log.v(TAG, "异或结果 十进制 result=" + result);
        Log.v(TAG, "异或结果 16进制 result=" + Integer.toHexString(result & 0xffff));
        // The checksum covers every byte already placed in the frame. The two trailing slots are
        // still zero here, and xorChecksum skips them in any case. xorChecksum returns a value from 0 to
        // 255, so this high checksum byte is always 0x00 and the XOR lands in the low byte.
        frame[byteIndex] = (byte) (result >> 8 & 0xFF);
        Log.v(TAG, "异或结果 result 1=" + Integer.toHexString(frame[byteIndex] & 0xff));
        byteIndex++;

        // Low checksum byte; in the device-mode example it is 0xF5.
        frame[byteIndex] = (byte) (result >> 0 & 0xFF);

        return frame;
    }

    /**
     * XORs every byte except the last two slots, which hold the checksum. Bytes widen to short
     * with sign extension, so the high byte of the running value is always 0x00 or 0xFF, and the
     * low byte carries the true XOR. A negative result is lifted by 256 into 0..255. For example,
     * 0x5A ^ 0xA5 is computed as 90 ^ -91 = -1, and -1 + 256 = 255 = 0xFF.
     */
    private short xorChecksum(byte[] data) {
        short result = data[0];
        for (int i = 1; i < data.length - 2; i++) {
            result = (short) (result ^ data[i]);
        }

        if (result < 0) {

            result = (short) (result + 256);
        }
        return result;
    }


    /**
     * 以下是各种指令封装
     */

    /**
     * 获取设备型号
     */
    public void getDeviceType(DeviceTypeCallback callback) {

        // Stored before sending so it is in place before the reply can reach the receive thread.
        // If send drops this request because another is in progress, the callback stays set and
        // fires on a later device-mode reply.
        mCallback = callback;

        send(DEVICE_MODE_REQUESET, DEVICE_MODE_SEQUENCE, null);

    }

    /**
     * 获取版本命令
     */
    public void getDeviceVersion() {

        // Unlike the one-byte setters, this skips the isRuning check. Without a connection, the
        // pool thread's send fails and only logs.
        send(DEVICE_VERSION_REQUESET, DEVICE_VERSION_SEQUENCE, null);
    }

    /**
     * 设置调色板
     */
    public void setPalette(byte param) {

        // This guard, repeated in the one-byte setters below, refuses to queue a command when
        // connect has not started the receive thread, since no reply could then be matched.
        if (!isRuning) {
            Log.e(TAG, "连接尚未建立好，发给毛线命令");
            return;
        }

        // The single parameter byte becomes the frame's data, giving an 11-byte frame.
        byte[] b = {param};
        send(DEVICE_PALETTE_REQUESET, DEVICE_PALETTE_SEQUENCE, b);
    }

    /**
     * 变焦命令
     */
    public void setZoom(byte factor) {


        if (!isRuning) {
            Log.e(TAG, "连接尚未建立好，发给毛线命令");
            return;
        }

        byte[] data = {factor};
        // The zoom factor goes into the frame unchanged as its only data byte.
        send(DEVICE_ZOOM_REQUESET, DEVICE_ZOOM_SEQUENCE, data);

    }

    /**
     * 快门装置命令
     */
    public void sendShutter(byte param) {

        if (!isRuning) {
            Log.e(TAG, "连接尚未建立好，发给毛线命令");
            return;
        }


        byte[] b = {param};

        // Like the other setters, the byte is sent without range checks; any value 0..255 goes
        // into the frame as is.
        send(DEVICE_SHUTTER_REQUESET, DEVICE_SHUTTER_SEQUENCE, b);
    }


    /**
     * 拍照命令
     */
    public void sendPhotoCommand(byte param) {
        if (!isRuning) {
            Log.e(TAG, "连接尚未建立好，发给毛线命令");
            return;
        }


        byte[] b = {param};

        send(DEVICE_PHOTO_REQUESET, DEVICE_PHOTO_SEQUENCE, b);
    }

    /**
     * 录像命令
     */
    public void sendVideoCommand(byte param) {

        if (!isRuning) {
            Log.e(TAG, "连接尚未建立好，发给毛线命令");
            return;
        }

        byte[] b = {param};

        send(DEVICE_VIDEO_REQUESET, DEVICE_VIDEO_SEQUENCE, b);
    }


    /**
     * 获取FTP参数命令
     */
    public void getFtpParam() {

        // Sent with no data, so the frame is 10 bytes. As with getDeviceVersion, there is no
        // isRuning guard.
        send(DEVICE_FTP_REQUESET, DEVICE_FTP_SEQUENCE, null);

    }

    /**
     * 设置亮度命令
     */
    public void sendBrightness(byte param) {
        if (!isRuning) {
            Log.e(TAG, "连接尚未建立好，发给毛线命令");
            return;
        }

        byte[] b = {param};

        send(DEVICE_BRIGHTNESS_REQUESET, DEVICE_BRIGHTNESS_SEQUENCE, b);
    }

    /**
     * 设置对比度命令
     */
    public void sendContrast(byte param) {
        if (!isRuning) {
            Log.e(TAG, "连接尚未建立好，发给毛线命令");
            return;
        }


        byte[] b = {param};
        send(DEVICE_CONTRAST_REQUESET, DEVICE_CONTRAST_SEQUENCE, b);
    }

    /**
     * 设置锐度命令
     */
    public void sendSharp(byte param) {
        if (!isRuning) {
            Log.e(TAG, "连接尚未建立好，发给毛线命令");
            return;
        }

        byte[] b = {param};
        send(DEVICE_SHARP_REQUESET, DEVICE_SHARP_SEQUENCE, b);
    }

    /**
     * 自动关机命令
     */
    public void sendAutoOff(byte param) {

        if (!isRuning) {
            Log.e(TAG, "连接尚未建立好，发给毛线命令");
            return;
        }

        byte[] b = {param};

        // Uses DEVICE_POWER_OFF codes, so the reply matched is 0x80,0x0C.
        send(DEVICE_POWER_OFF_REQUESET, DEVICE_POWER_OFF_SEQUENCE, b);
    }

    /**
     * 睡眠命令
     */
    public void sendSleep(byte param) {
        if (!isRuning) {
            Log.e(TAG, "连接尚未建立好，发给毛线命令");
            return;
        }

        byte[] b = {param};

        send(DEVICE_SLEEP_REQUESET, DEVICE_SLEEP_SEQUENCE, b);
    }

    /**
     * 激光开关命令
     */
    public void sendLaserSwitch(byte param) {

        if (!isRuning) {
            Log.e(TAG, "连接尚未建立好，发给毛线命令");
            return;
        }

        byte[] b = {param};

        send(DEVICE_LASER_REQUESET, DEVICE_LASER_SEQUENCE, b);
    }

    /**
     * 补光命令
     */
    public void sendLight(byte param) {

        if (!isRuning) {
            Log.e(TAG, "连接尚未建立好，发给毛线命令");
            return;
        }

        byte[] b = {param};

        send(DEVICE_LIGHT_REQUESET, DEVICE_LIGHT_SEQUENCE, b);
    }

    /**
     * 设置准星命令
     */
    public void sendReticle(byte param) {

        if (!isRuning) {
            Log.e(TAG, "连接尚未建立好，发给毛线命令");
            return;
        }

        byte[] b = {param};

        send(DEVICE_RETICLE_REQUESET, DEVICE_RETICLE_SEQUENCE, b);

    }

    /**
     * 设置准星颜色命令
     */
    public void sendReticleColor(byte param) {

        if (!isRuning) {
            Log.e(TAG, "连接尚未建立好，发给毛线命令");
            return;
        }

        byte[] b = {param};

        send(DEVICE_RETICLE_COLOR_REQUESET, DEVICE_RETICLE_COLOR_SEQUENCE, b);

    }

    /**
     * 重置命令
     */
    public void sendReset(byte param) {

        if (!isRuning) {
            Log.e(TAG, "连接尚未建立好，发给毛线命令");
            return;
        }

        byte[] b = {param};

        // As with every command, the expected reply (here DEVICE_RESET_RESPOND) is derived inside
        // send rather than passed in.
        send(DEVICE_RESET_REQUESET, DEVICE_RESET_SEQUENCE, b);
    }


}
