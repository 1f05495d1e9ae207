/*
 * Single shared HTTP client that fetches a URL with GET, unwraps a gzip body when the header says
 * so, parses the JSON and fills a DataResult. Each implemented method wraps that work in an
 * anonymous HttpRetryTask: doWork makes one request, isSuccess accepts only msgNo 1, and reslease
 * closes the stream and connection the task keeps in its fields. netStatus carries the HTTP code,
 * or 2, 3 or 0 after an IOException, a TimeoutException or any other exception, while msgNo
 * carries the server's msg_no.
 */
package com.landario.ouba.http;

import android.content.Context;

import com.landario.ouba.bean.DataResult;
import com.landario.ouba.bean.FriendItem;
import com.landario.ouba.bean.GiftItem;
import com.landario.ouba.bean.NearItem;
import com.landario.ouba.bean.SelectItem;
import com.landario.ouba.http.parser.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpServerAgentImpl implements HttpServerAgent {
    private static final String TAG = "HttpImageAgentImpl";

    /**
     * Value of msg_no that marks a successful reply; every isSuccess compares against it and
     * netFindFriendList sets it itself.
     */
    public static final int MSG_SUCCESS_CODE = 1;

    private HttpConnectionFactory mHttpConnectionFactory;

    /**
     * Static, so one lock guards creation of the single instance for all callers.
     */
    private static Lock LOCK = new ReentrantLock();

    /**
     * volatile so a thread that skips the lock in getInstance still sees a fully constructed
     * object.
     */
    private static volatile HttpServerAgent instance;

    /**
     * Double-checked creation: the outer null test avoids locking once the instance exists, and
     * the inner one stops two threads that both saw null from building two instances.
     */
    public static HttpServerAgent getInstance() {
        if (instance == null) {
            try {
                LOCK.lock();
                if (instance == null) {
                    instance = new HttpServerAgentImpl();
                }
            } finally {
                LOCK.unlock();
            }
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way in; every request goes through this one connection
     * factory.
     */
    private HttpServerAgentImpl() {
        this.mHttpConnectionFactory = new HttpConnectionFactory();
    }

    @Override
    public DataResult<Boolean> netBoolean(String url, final int whoParse) {
        HttpRetryTask<String, DataResult<Boolean>> httpRetryTask;
        httpRetryTask = new HttpRetryTask<String, DataResult<Boolean>>() {
            // conn and inputStream live in the task rather than in doWork so that reslease, which
            // execute calls after each attempt, can close what that attempt opened.
            HttpURLConnection conn = null;

            InputStream inputStream = null;

            @Override
            public DataResult<Boolean> doWork(String... param) {
                DataResult<Boolean> result = new DataResult<Boolean>();
                try {
                    conn = mHttpConnectionFactory.newGetHttpConnection(param[0]);
                    String contentEncoding = conn.getHeaderField("content-encoding");
                    // The HTTP code is stored first; when it is not 200 the body is not read, no
                    // msgNo is set, and the result carries only this code.
                    int status = conn.getResponseCode();
                    result.setNetStatus(status);
                    if (status == HttpURLConnection.HTTP_OK) {
                        // The header check is an exact, case-sensitive match on gzip; any other
                        // value reads the body as is.
                        if ("gzip".equals(contentEncoding)) {
                            inputStream = new GZIPInputStream(conn.getInputStream());
                        } else {
                            inputStream = conn.getInputStream();
                        }
                        // Bytes are decoded with the platform default charset.
                        String inputContent = new String(readInputStream(inputStream));
                        JSONObject json = new JSONObject(inputContent);

                        // status now holds the server's msg_no; parseCode gives 0 when it is
                        // absent, which never counts as success.
                        status = parseCode(json);
                        result.setMsgNo(status);
                        if (MSG_SUCCESS_CODE == status) {
                            // whoParse is passed to JSONParser.getBooleanSwitch, which chooses
                            // what to extract from the reply.
                            result.setDataResult(JSONParser.getBooleanSwitch(json, whoParse));
                        } else {
                            // On a server error the message field must exist: getString throws
                            // otherwise, the generic catch sets netStatus to 0, and the earlier
                            // 200 is lost.
                            result.setMessage(json.getString("message"));
                        }
                    }
                } catch (IOException e) {
                    // Failure codes share the netStatus field with HTTP codes: 2 for IOException,
                    // 3 for TimeoutException, 0 for anything else such as malformed JSON.
                    result.setNetStatus(2);
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    result.setNetStatus(3);
                    e.printStackTrace();
                } catch (Exception e) {
                    result.setNetStatus(0);
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public boolean isSuccess(DataResult<Boolean> result) {
                // Only a server-confirmed success stops the retries; a reply the server rejected
                // is requested again, up to three attempts.
                return result.getMsgNo() == MSG_SUCCESS_CODE;
            }

            @Override
            public void reslease() {
                // Runs after every attempt, successful or not; both helpers ignore null and
                // swallow close errors.
                releaseStream(inputStream);
                releaseConnection(conn);
            }
        };
        // The url becomes param[0] in doWork; execute returns the last attempt's result even if
        // none succeeded.
        return httpRetryTask.execute(url);
    }

    /**
     * Same request, retry and error handling as netBoolean; only the extraction differs, going
     * through JSONParser.getIntegerSwitch.
     */
    @Override
    public DataResult<Integer> netInteger(String url, final int whoParse, final Context context) {
        HttpRetryTask<String, DataResult<Integer>> httpRetryTask;
        httpRetryTask = new HttpRetryTask<String, DataResult<Integer>>() {
            HttpURLConnection conn = null;

            InputStream inputStream = null;

            @Override
            public DataResult<Integer> doWork(String... param) {
                DataResult<Integer> result = new DataResult<Integer>();
                try {
                    conn = mHttpConnectionFactory.newGetHttpConnection(param[0]);
                    String contentEncoding = conn.getHeaderField("content-encoding");
                    int status = conn.getResponseCode();
                    result.setNetStatus(status);
                    if (status == HttpURLConnection.HTTP_OK) {
                        if ("gzip".equals(contentEncoding)) {
                            inputStream = new GZIPInputStream(conn.getInputStream());
                        } else {
                            inputStream = conn.getInputStream();
                        }
                        String inputContent = new String(readInputStream(inputStream));
                        JSONObject json = new JSONObject(inputContent);

                        status = parseCode(json);
                        result.setMsgNo(status);
                        if (MSG_SUCCESS_CODE == status) {
                            // Context is forwarded because getIntegerSwitch takes it; whoParse
                            // selects what it reads.
                            result.setDataResult(JSONParser.getIntegerSwitch(json, whoParse, context));
                        } else {
                            result.setMessage(json.getString("message"));
                        }
                    }
                } catch (IOException e) {
                    result.setNetStatus(2);
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    result.setNetStatus(3);
                    e.printStackTrace();
                } catch (Exception e) {
                    result.setNetStatus(0);
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public boolean isSuccess(DataResult<Integer> result) {
                return result.getMsgNo() == MSG_SUCCESS_CODE;
            }

            @Override
            public void reslease() {
                releaseStream(inputStream);
                releaseConnection(conn);
            }
        };
        return httpRetryTask.execute(url);
    }

    /**
     * Unlike the other calls, this endpoint replies with a bare JSON array and no msg_no, so the
     * success code is set locally.
     */
    @Override
    public DataResult<List<NearItem>> netFindFriendList(String url) {
        HttpRetryTask<String, DataResult<List<NearItem>>> httpRetryTask;
        httpRetryTask = new HttpRetryTask<String, DataResult<List<NearItem>>>() {
            HttpURLConnection conn = null;

            InputStream inputStream = null;

            @Override
            public DataResult<List<NearItem>> doWork(String... param) {
                DataResult<List<NearItem>> result = new DataResult<List<NearItem>>();
                try {
                    conn = mHttpConnectionFactory.newGetHttpConnection(param[0]);
                    String contentEncoding = conn.getHeaderField("content-encoding");
                    int status = conn.getResponseCode();
                    result.setNetStatus(status);
                    if (status == HttpURLConnection.HTTP_OK) {
                        if ("gzip".equals(contentEncoding)) {
                            inputStream = new GZIPInputStream(conn.getInputStream());
                        } else {
                            inputStream = conn.getInputStream();
                        }
                        String inputContent = new String(readInputStream(inputStream));
                        // new JSONArray throws on a body that is not an array, which lands in the
                        // generic catch with netStatus 0.
                        JSONArray json = new JSONArray(inputContent);

                        // Any array that parses passes this test, even an empty one, so msgNo
                        // becomes 1 and an empty array is a success that ends the retries.
                        if (json != null && json.length() >= 0) {
                            status = 1;
                        } else {
                            status = 0;
                        }
                        result.setMsgNo(status);
                        if (MSG_SUCCESS_CODE == status) {
                            result.setDataResult(JSONParser.getFindFriendList(json));
                        } else {
                            result.setMessage("无法获取附近好友");
                        }
                    }
                } catch (IOException e) {
                    result.setNetStatus(2);
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    result.setNetStatus(3);
                    e.printStackTrace();
                } catch (Exception e) {
                    result.setNetStatus(0);
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public boolean isSuccess(DataResult<List<NearItem>> result) {
                return result.getMsgNo() == MSG_SUCCESS_CODE;
            }

            @Override
            public void reslease() {
                releaseStream(inputStream);
                releaseConnection(conn);
            }
        };
        return httpRetryTask.execute(url);
    }

    @Override
    public DataResult<List<FriendItem>> netMyFriendList(String url) {

        return null;
    }

    @Override
    public DataResult<List<String>> netStringList(String url) {

        return null;
    }

    @Override
    public DataResult<Map<String, String>> netMap(String url) {

        return null;
    }

    /**
     * Expects a JSON object whose msg_no signals success and whose message field then holds an
     * array of items rather than text.
     */
    @Override
    public DataResult<List<SelectItem>> netProfessionList(String url) {
        HttpRetryTask<String, DataResult<List<SelectItem>>> httpRetryTask;
        httpRetryTask = new HttpRetryTask<String, DataResult<List<SelectItem>>>() {
            HttpURLConnection conn = null;

            InputStream inputStream = null;

            @Override
            public DataResult<List<SelectItem>> doWork(String... param) {
                DataResult<List<SelectItem>> result = new DataResult<List<SelectItem>>();
                try {
                    conn = mHttpConnectionFactory.newGetHttpConnection(param[0]);
                    String contentEncoding = conn.getHeaderField("content-encoding");
                    int status = conn.getResponseCode();
                    result.setNetStatus(status);
                    if (status == HttpURLConnection.HTTP_OK) {
                        if ("gzip".equals(contentEncoding)) {
                            inputStream = new GZIPInputStream(conn.getInputStream());
                        } else {
                            inputStream = conn.getInputStream();
                        }
                        String inputContent = new String(readInputStream(inputStream));
                        JSONObject json = new JSONObject(inputContent);

                        status = parseCode(json);
                        result.setMsgNo(status);
                        if (MSG_SUCCESS_CODE == status) {
                            // getJSONArray throws if message is not an array even when msg_no is
                            // 1; the generic catch sets netStatus to 0 while msgNo stays 1, so
                            // execute does not retry.
                            JSONArray array = json.getJSONArray("message");
                            result.setDataResult(JSONParser.getProfessionList(array));
                        } else {
                            result.setMessage(json.getString("message"));
                        }
                    }
                } catch (IOException e) {
                    result.setNetStatus(2);
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    result.setNetStatus(3);
                    e.printStackTrace();
                } catch (Exception e) {
                    result.setNetStatus(0);
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public boolean isSuccess(DataResult<List<SelectItem>> result) {
                return result.getMsgNo() == MSG_SUCCESS_CODE;
            }

            @Override
            public void reslease() {
                releaseStream(inputStream);
                releaseConnection(conn);
            }
        };
        return httpRetryTask.execute(url);

    }

    /**
     * Same reply layout as netProfessionList, with the message array parsed into GiftItem objects.
     */
    @Override
    public DataResult<List<GiftItem>> netGetGiftList(String url) {
        HttpRetryTask<String, DataResult<List<GiftItem>>> httpRetryTask;
        httpRetryTask = new HttpRetryTask<String, DataResult<List<GiftItem>>>() {
            HttpURLConnection conn = null;

            InputStream inputStream = null;

            @Override
            public DataResult<List<GiftItem>> doWork(String... param) {
                DataResult<List<GiftItem>> result = new DataResult<List<GiftItem>>();
                try {
                    conn = mHttpConnectionFactory.newGetHttpConnection(param[0]);
                    String contentEncoding = conn.getHeaderField("content-encoding");
                    int status = conn.getResponseCode();
                    result.setNetStatus(status);
                    if (status == HttpURLConnection.HTTP_OK) {
                        if ("gzip".equals(contentEncoding)) {
                            inputStream = new GZIPInputStream(conn.getInputStream());
                        } else {
                            inputStream = conn.getInputStream();
                        }
                        String inputContent = new String(readInputStream(inputStream));
                        JSONObject json = new JSONObject(inputContent);

                        status = parseCode(json);
                        result.setMsgNo(status);
                        if (MSG_SUCCESS_CODE == status) {
                            JSONArray array = json.getJSONArray("message");
                            result.setDataResult(JSONParser.getGiftList(array));
                        } else {
                            result.setMessage(json.getString("message"));
                        }
                    }
                } catch (IOException e) {
                    result.setNetStatus(2);
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    result.setNetStatus(3);
                    e.printStackTrace();
                } catch (Exception e) {
                    result.setNetStatus(0);
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public boolean isSuccess(DataResult<List<GiftItem>> result) {
                return result.getMsgNo() == MSG_SUCCESS_CODE;
            }

            @Override
            public void reslease() {
                releaseStream(inputStream);
                releaseConnection(conn);
            }
        };
        return httpRetryTask.execute(url);
    }

    /**
     * Reads msg_no as an int; a missing or non-numeric field is logged and yields 0, never
     * MSG_SUCCESS_CODE.
     */
    private int parseCode(JSONObject response) {
        int result = 0;
        try {
            result = response.getInt("msg_no");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null-safe, and swallows errors so cleanup inside execute's finally block cannot throw.
     */
    private void releaseConnection(HttpURLConnection conn) {
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null-safe; a stream that readInputStream already closed is simply closed again here.
     */
    private void releaseStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void releaseStream(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取流
     */
    public static byte[] readInputStream(InputStream inputStream) throws Exception {
        // Reads in 1024-byte chunks until read returns -1, keeping the whole body in memory.
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        // Closes the caller's input stream as well; closing the ByteArrayOutputStream has no
        // effect, so toByteArray still returns the collected bytes.
        outSteam.close();
        inputStream.close();
        return outSteam.toByteArray();
    }
}
