/*
 * Measures one HTTP GET over a raw socket, saves the response body to a file, and stamps each
 * phase into a TestResult. The caller must go in order: connect, sendRequest, readResponseHead,
 * parseResponseHead, downloadContent, then close. Each step reads fields the earlier one set, such
 * as socket, input, charset, contentLength and result. Every stage first writes its own negative
 * code into result.status, so after a failure the status shows the last stage reached. stop may
 * come from another thread: it sets the stopped flag, which the read loops check after each read,
 * and closes the socket so that a blocked read ends with an exception.
 */
package com.zenvilix.Task.web;

import android.content.Context;
import android.util.Log;

import com.zenvilix.Task.WebsiteTask;
import com.zenvilix.util.AppUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * socket解析http请求
 */
public final class HttpSocket{
    /**
     * Upper bound on the bytes kept for the response head; a longer head is cut off at 2048 bytes
     * rather than grown.
     */
    private static int bufferSize = 2048;
    private Context context;
    private String host;
    private int port;
    private String path = "/";
    private WebsiteTask config;
    private Socket socket;
    private BufferedInputStream input;
    private BufferedWriter writer;

    /**
     * Raw head text from readResponseHead; it is null until read or after an IOException, and
     * parseResponseHead does nothing while it is null.
     */
    private String responseHead = null;

    /**
     * Stays 0 when the head has no usable Content-Length, which makes downloadContent stop on end
     * of stream or a closing html tag instead.
     */
    private long contentLength = 0;
    /**
     * Set only by parseResponseHead, with UTF-8 as the fallback; downloadContent needs it set to
     * open its writer and decode each chunk.
     */
    private String charset = null;
    private String filePath;
    private String userAgent;
    /**
     * Replaced with a fresh TestResult on every connect, so stamps from an earlier run never carry
     * over.
     */
    private TestResult result;
    private long startTime = 0;
    /**
     * Written by stop on another thread and polled by both read loops; reset to false on each
     * connect.
     */
    private boolean stopped = false;

    /**
     * 
     * @param context
     * @param config
     * @param filePath
     */
    public HttpSocket(Context context, WebsiteTask config,
            String filePath) {
        this.context = context;
        this.config = config;
        String host = config.url;
        if (host.contains("://")) {
            host = host.substring(host.indexOf("://") + "://".length());
        }

        int index;
        if ((index = host.indexOf("/")) != -1) {
            path = host.substring(index);
            host = host.substring(0, index);
        }

        this.host = host;
        // The task's configured port applies only when the host part has no :port of its own.
        this.port = this.config.port;
        // 地址带端口（host:port）时连到该端口，Host 头保留端口
        if ((index = host.indexOf(":")) != -1) {
            this.port = Integer.parseInt(host.substring(index + 1));
        }
        this.filePath = filePath;
        userAgent = "Mozilla/4.0 (compatible; MSIE 5.00; inet.carrier.example)";
    }

    /**
     * 提取消息头中对应的字符串
     * 
     * @param header 消息头
     * @param prefix 前缀
     * @return
     */
    private static String extractHeader(String header, String prefix) {
        String value = null;
        try {
            // Finds the first case-sensitive occurrence of prefix anywhere in the head, skips one
            // separator character after it and takes the text up to the next CRLF. For example,
            // Content-Length: 1234 yields 1234 and charset=utf-8 yields utf-8. Any index error is
            // swallowed and gives null.
            if (header.contains(prefix)) {
                String tmp = header.substring(header.indexOf(prefix));
                value = tmp.substring(prefix.length() + 1, tmp.indexOf("\r\n"))
                        .trim();
            }
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * 提取消息头中的Content-Length
     * 
     * @param header 消息头
     * @return
     */
    private long parseContentLength(String header) {
        // Returns 0 both when the header is absent and when its value does not parse as a long.
        long size = 0;
        try {
            String tmp = extractHeader(header, "Content-Length");
            if (tmp != null) {
                size = Long.parseLong(tmp);
            }
        } catch (Exception e) {

        }
        return size;
    }

    /**
     * 初始化测速结果
     * 
     * @return
     */
    private boolean initResult() {
        boolean flag = false;
        try {
            // A socket is created only if none is held; close nulls the field, so a later connect
            // gets a new, unconnected socket instead of a closed one.
            result = new TestResult(config);
            result.networkType = AppUtil.getNetworkType(context);
            stopped = false;
            if (socket == null) {
                socket = new Socket();
            }

            flag = true;
        } catch (Exception e) {
            flag = false;
        }

        return flag;
    }

    /**
     * 停止测试
     */
    public final void stop() {
        Log.e("HttpSocket", "stopTest....");
        // The flag is set before closing, so a read that fails because of this close is reported
        // in downloadContent as stopped (-6) rather than as an error (-3).
        stopped = true;
        close();
    }

    /**
     * 设置手机的一些信息
     * 
     * @param userAgent
     */
    public final void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * 连接服务器
     * 
     * @return
     */
    public final boolean connect() {
        boolean flag = false;
        this.initResult();
        // Stays -1 unless a later stage overwrites it, so a missing INTERNET permission and a
        // failed connect leave the same code.
        this.result.status = -1;
        Log.d("HttpSocket", "connetServer...");

        try {
            // startTime, connectStart and connectEnd feed WebTester's phase arithmetic; the name
            // is resolved in the InetSocketAddress constructor, so resolution time falls between
            // startTime and connectStart.
            this.startTime = System.currentTimeMillis();
            this.result.startTime = this.startTime;
            if (AppUtil.hasPermission(this.context,
                    "android.permission.INTERNET")) {
                // Connects to the bare host name with the :port removed, while the full host:port
                // string still goes into the Host header. If the name cannot be resolved,
                // getAddress is null, serverIp stays unset, and socket.connect throws into the
                // catch.
                InetSocketAddress address = new InetSocketAddress(host.split(":")[0], port);
                InetAddress inetAddress = address.getAddress();
                if (inetAddress != null) {
                    result.serverIp = inetAddress.getHostAddress();
                }

                if (this.socket != null) {
                    this.result.connectStart = System.currentTimeMillis();
                    this.socket.connect(address);
                    this.result.connectEnd = System.currentTimeMillis();
                    flag = true;
                }
            } else {
                this.result.status = -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.result.status = -1;
        }
        return flag;

    }

    /**
     * 发送Http请求
     * 
     * @return
     */
    public final boolean sendRequest() {
        boolean flag = false;
        this.result.status = -4;
        Log.d("HttpSocket", "sendRequest...");
        try {
            if (this.socket != null) {
                OutputStreamWriter osw = new OutputStreamWriter(this.socket
                        .getOutputStream());
                writer = new BufferedWriter(osw);
                // Because Keep-Alive is requested, the server need not close the connection after
                // the body; this is why downloadContent stops on Content-Length or a closing tag.
                writer.write("GET " + this.path + " HTTP/1.1" + "\r\n");
                writer.write("Host: " + this.host + "\r\n");
                writer.write("Accept:*/*" + "\r\n");
                writer.write("User-Agent:" + userAgent + "\r\n");
                writer.write("Connection:Keep-Alive" + "\r\n");
                writer.write("\r\n");
                writer.write("\r\n");
                // Flushing pushes the buffered request onto the socket; without it,
                // readResponseHead would wait for a reply to a request that was never sent.
                writer.flush();
                flag = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.result.status = -4;
        }
        return flag;
    }

    /**
     * 获取Http消息头
     * 
     * @return
     */
    public final String readResponseHead() {
        boolean flag = true;
        this.result.status = -5;
        Log.d("HttpSocket", "getResponseHead...");

        try {
            if (this.socket != null) {
                // The buffered stream is kept in a field so that body bytes already buffered past
                // the head are read by downloadContent from the same stream and not lost.
                input = new BufferedInputStream(this.socket.getInputStream());
                new BufferedReader(new InputStreamReader(this.socket
                        .getInputStream()));

                byte[] contents = new byte[HttpSocket.bufferSize];
                byte[] buffer = new byte[1];

                boolean headEnded = false;
                int i = 0;
                // Reads one byte at a time so the loop can stop right after the blank line (CRLF
                // CRLF) that ends the head. It also stops at 2048 bytes or at end of stream,
                // keeping whatever was read.
                while (!headEnded && i < HttpSocket.bufferSize) {

                    if (input.read(buffer) > 0) {
                        // A stop seen here still returns the partial head text, but flag stays
                        // false, so headReceived is not stamped.
                        if (this.stopped) {
                            flag = false;
                            this.result.status = -5;
                            break;
                        }
                        contents[i++] = buffer[0];

                        if (i >= 4) {
                            if (contents[i - 4] == '\r'
                                    && contents[i - 3] == '\n'
                                    && contents[i - 2] == '\r'
                                    && contents[i - 1] == '\n') {
                                // 找到消息头 结束
                                headEnded = true;
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }

                // 将消息头信息转化为字符串
                this.responseHead = new String(contents, 0, i, "UTF-8");
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.responseHead = null;
            this.result.status = -5;
        }
        // headReceived is stamped on a normal return and also after an IOException, because only a
        // stop clears the flag.
        if (flag) {
            this.result.headReceived = System.currentTimeMillis();
        }
        return this.responseHead;
    }

    /**
     * 获取Http正文并写入文件
     * 
     * @return 是否成功
     */
    public final boolean downloadContent() {
        OutputStreamWriter osw = null;
        boolean finished = false;
        FileOutputStream fos = null;
        this.result.status = -6;
        Log.d("HttpSocket", "downLoadContent...");
        try {
            // If the file cannot be opened, osw stays null; the loop still reads and counts bytes
            // but writes nothing to disk.
            fos = new FileOutputStream(this.filePath);
            osw = new OutputStreamWriter(fos, charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int rx = 0;
            byte[] buf = new byte[1024];

            while (true) {
                // Reads from the head's buffered stream, so parseResponseHead must already have
                // set charset and contentLength.
                int rc = this.input.read(buf);
                if (rc <= 0) {
                    // End of stream counts as success only when no Content-Length was given; with
                    // one, a short body ends unfinished.
                    finished = this.contentLength <= 0;
                    break;
                }

                if (this.stopped) {
                    finished = false;
                    this.result.status = -6;
                    break;
                }

                // The decoded chunk is used only for the closing-tag test; the file receives the
                // raw bytes through fos, and osw serves only as a sign that the file opened.
                String str = new String(buf, 0, rc, charset);

                // 写入文件
                rx += rc;
                if (osw != null) {
                    if (osw != null && str != null) {
                        try {
                            fos.write(buf, 0, rc);
                            fos.flush();
                        } catch (IOException e) {

                            e.printStackTrace();
                        }
                    }
                }

                // With Content-Length 5000 and full 1024-byte reads, the fifth read takes rx to
                // 5120, which is at least 5000, so the loop ends. Without a length, the loop ends
                // on the first chunk whose text contains </html>.
                if (this.contentLength > 0) {
                    if (rx >= this.contentLength) {
                        finished = true;
                        break; // 下载完成
                    }
                } else {
                    if (str.contains("</html>")) {
                        finished = true;
                        break;
                    }
                }
            }

            // downloadEnd and bytesReceived are set only on success; WebTester skips the download
            // timings while downloadEnd is 0.
            if (finished) {
                this.result.downloadEnd = System.currentTimeMillis();
                this.result.bytesReceived = rx;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A read broken by stop closing the socket arrives here as an exception, so the
            // stopped check picks -6 over -3.
            if (this.stopped) {
                this.result.status = -6;
            } else {
                this.result.status = -3;
            }
            finished = false;
        }
        try {
            if (osw != null) {
                osw.close();
            }

            if (fos != null) {
                fos.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return finished;
    }

    /**
     * 分析消息头，取出charset，content-length, 提取响应码等
     * 
     */
    public final void parseResponseHead() {
        if (this.responseHead != null) {
            try {
                // Headers are matched case-sensitively, so a lower-case content-length header
                // leaves contentLength at 0.
                this.charset = extractHeader(responseHead, "charset");
                if (charset == null) {
                    charset = "UTF-8";
                }

                this.contentLength = parseContentLength(responseHead);
                // 提取错误码
                String statusStr = this.responseHead.substring(0,
                        this.responseHead.indexOf("\r\n"));
                String[] status = statusStr.split("\\s+");
                if (status.length >= 2) {
                    this.result.httpCode = Integer.parseInt(status[1]);
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * 获取测速结果
     * 
     * @return
     */
    public final TestResult getResult() {
        return this.result;
    }

    /**
     * 关闭所有连接
     */
    public final void close() {
        try {
            // Each resource is nulled after closing, so a second call, from stop and then runTest,
            // skips what is already closed; an IOException from one close skips the closes after
            // it.
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
            if (this.writer != null) {
                this.writer.close();
                this.writer = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
