/*
 * Checks that an async GET through RetrofitClient reaches an RxCallBack via RxUtils' default
 * subscriber, and that each kind of failure arrives at onFailed as a fixed readable message.
 * call() subscribes, then waits until one callback has written the shared result slot. The test
 * runs, in order: no login, an expired token, a valid token, a forced 500, the base web URL, and a
 * port nobody listens on.
 */
package com.veltatra.manager.network.rx;

import com.veltatra.manager.AppTestCase;
import com.veltatra.manager.Bean.jsondata.BaseJsonData;
import com.veltatra.manager.network.config.HttpConfig;

import org.junit.Test;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;

public class NetworkTest extends AppTestCase {

    /** "ok" when the call succeeds, else the message onFailed got. */
    private String call(String url) {
        // One-element array so the anonymous callback can write the outcome; null means no
        // callback has run yet, which is what waitFor polls.
        String[] result = new String[1];
        RetrofitClient.getInstance().getAsync(BaseJsonData.class, url).subscribe(RxUtils.getDefaultSubscriber(
                new RxCallBack<BaseJsonData>() {
                    @Override
                    public void onSucessed(BaseJsonData data) {
                        result[0] = "ok";
                    }

                    @Override
                    public void onFailed(ResultExceptionUtil.ResponseThrowable e) {
                        result[0] = e.getMessage();
                    }
                }));
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void refusedCallsReachOnFailedWithReadableMessage() throws Exception {
        String dicts = HttpConfig.RequestUrl.getSystemDicts();
        assertEquals("登录已失效，请重新登录", call(dicts));
        app().setLogin("expired", null);
        assertEquals("登录已失效，请重新登录", call(dicts));
        app().setLogin(backend.issueToken("zhangsan"), null);
        assertEquals("ok", call(dicts));
        backend.failNext(500);
        assertEquals("服务器错误(500)", call(dicts));
        assertEquals("数据解析错误", call(HttpConfig.BaseWebUrl));
        int closedPort;
        // Port 0 takes a free port; closing the socket when the try ends leaves nothing listening
        // there, so the request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("网络连接失败，请检查网络", call("http://127.0.0.1:" + closedPort + "/api/x"));
    }
}
