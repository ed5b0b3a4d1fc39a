/*
 * Drives the login request through APIClient and its HTTP handler against a local test server,
 * then checks how response envelopes and status codes are read. The login helper records each
 * handler callback into a list that the caller passes in. It waits until the finish callback has
 * run, then parses the saved body into a typed envelope. The tests check the callback order, the
 * role flags a login returns and how refusals map to messages. They also check that a cancelled
 * handler stays silent, plus StatusMsg's lookup rules and the order fields of the envelope.
 */
package com.pelrenia.originalitytreasure.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.ServerTestBase;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.util.MD5;
import com.pelrenia.originalitytreasure.util.ResponseUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Login through APIClient and the real HTTP layer against the backend replacement, and the
 * envelope and status rules every screen rests on.
 */
public class LoginApiTest extends ServerTestBase {

    /** Posts a login and returns the parsed envelope, recording the callbacks in order. */
    private BaseResponse<LoginUser> login(String name, String pwd, final List<String> calls) {
        // A one-slot array lets the anonymous handler pass the response body back to this method;
        // it stays null unless onSuccess runs, and Gson then turns a null body into a null
        // envelope.
        final String[] body = new String[1];
        APIClient.login(name, MD5.getMd5(pwd), new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                calls.add("pre");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                calls.add("success");
                body[0] = content;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                calls.add("failure");
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        });
        // The answer arrives asynchronously, so the body is read only once onFinish has been
        // recorded; every path through the handler ends there, including failure.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calls.contains("finish");
            }
        });
        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds data as a
        // LoginUser rather than a plain map.
        return new Gson().fromJson(body[0], new TypeToken<BaseResponse<LoginUser>>() {
        }.getType());
    }

    @Test
    public void goodPasswordLogsInWithTheUsersRole() {
        List<String> calls = new ArrayList<>();
        BaseResponse<LoginUser> response = login("ipr", "123456", calls);
        // The handler must see pre before success and success before finish, with no failure call
        // in between.
        assertEquals("[pre, success, finish]", calls.toString());
        assertTrue(response.isSuccess());
        assertTrue(response.getData().isIPR());
        assertFalse(response.getData().isBoss());
    }

    @Test
    public void wrongPasswordAndUnknownUserAreRefused() {
        BaseResponse<LoginUser> wrong = login("ipr", "wrong", new ArrayList<String>());
        assertFalse(wrong.isSuccess());
        // A refused login still comes back as an envelope. Its status is turned into text by
        // passing null as the server's own message, so the built-in table supplies it.
        assertEquals("密码错误", StatusMsg.getStatusMsg(wrong.getStatus(), null));
        BaseResponse<LoginUser> unknown = login("nobody", "123456", new ArrayList<String>());
        assertEquals("用户不存在", StatusMsg.getStatusMsg(unknown.getStatus(), null));
    }

    @Test
    public void cancelledHandlerGetsNoCallback() {
        final List<String> calls = new ArrayList<>();
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                calls.add("success");
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        };
        APIClient.login("ipr", MD5.getMd5("123456"), handler);
        // The request is already under way when its handler is cancelled, so only the cancel
        // stands between the answer and the callbacks.
        HttpHanderUtil.cancel(null, handler);
        // a second request, then a while longer, covers the time the first one's answer takes
        login("ipr", "123456", new ArrayList<String>());
        final long until = System.currentTimeMillis() + 500;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > until;
            }
        });
        // This handler records only success and finish, so an empty list means neither fired after
        // the cancel.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void envelopeRules() {
        assertTrue(StatusMsg.isNoLogin(1006));
        assertFalse(StatusMsg.isNoLogin(1005));
        // When the server sends its own message for a status, that message is returned unchanged.
        assertEquals("server says", StatusMsg.getStatusMsg(1003, "server says"));
        // A status outside the table, with no server message, yields null rather than a default
        // text.
        assertNull(StatusMsg.getStatusMsg(4242, null));
        try {
            // Gson returns null for an empty string, and the test expects checkResponse to throw
            // NullPointerException on that null envelope.
            ResponseUtil.checkResponse(new Gson().fromJson("", BaseResponse.class));
            fail("an empty answer is a format error");
        } catch (NullPointerException expected) {
        }
        // The pay fields use the server's own key names, orderno and trade_flag, and are read back
        // through getOrderNo and getTrade_flag as strings.
        BaseResponse<?> order = new Gson().fromJson("{\"status\":1,\"orderno\":\"A1\",\"trade_flag\":\"4\"}", BaseResponse.class);
        assertEquals("A1", order.getOrderNo());
        assertEquals("4", order.getTrade_flag());
    }
}
