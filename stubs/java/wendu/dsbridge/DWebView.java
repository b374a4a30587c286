// A small stand-in for DSBridge 3.x (wendu.dsbridge) written for this project, not the real library.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A WebView with the DSBridge protocol. The page calls Java through the "_dsbridge" interface's
 * call(method, argJson): the method is looked up on the object given to addJavascriptObject under
 * its namespace ("ns.method", or "" for none) and must carry @JavascriptInterface; its argument
 * is the "data" of the JSON, and a method taking a CompletionHandler answers later through the
 * page's "_dscbstub" callback. callHandler() calls a handler that the page registered.
 */
public class DWebView extends WebView {
    private static final String TAG = "dsBridge";
    private static final String BRIDGE_NAME = "_dsbridge";

    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final List<String> bridgeScripts = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int callID = 0;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        super.addJavascriptInterface(this, BRIDGE_NAME);
    }

    /**
     * Makes the object's @JavascriptInterface methods callable by the page under the namespace
     * (null means none).
     */
    public void addJavascriptObject(Object object, String namespace) {
        if (namespace == null) {
            namespace = "";
        }
        if (object != null) {
            javaScriptNamespaceInterfaces.put(namespace, object);
        }
    }

    /**
     * The page's entry into Java. Returns {"code":0,"data":result} for a synchronous method,
     * {"code":0} for an asynchronous one, {"code":-1} when the call cannot be made.
     */
    @JavascriptInterface
    public String call(String methodName, String argStr) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", -1);
        } catch (JSONException ignored) {
        }
        String namespace = "";
        methodName = methodName.trim();
        int pos = methodName.lastIndexOf('.');
        if (pos != -1) {
            namespace = methodName.substring(0, pos);
            methodName = methodName.substring(pos + 1);
        }
        Object jsb = javaScriptNamespaceInterfaces.get(namespace);
        if (jsb == null) {
            Log.e(TAG, "no JavascriptInterface object for namespace \"" + namespace + "\"");
            return ret.toString();
        }
        Object arg = null;
        String callback = null;
        try {
            JSONObject args = new JSONObject(argStr);
            if (args.has("_dscbstub")) {
                callback = args.getString("_dscbstub");
            }
            if (args.has("data")) {
                arg = args.get("data");
            }
        } catch (JSONException e) {
            Log.e(TAG, "the argument of \"" + methodName + "\" must be a JSON object: " + argStr);
            return ret.toString();
        }

        Class<?> cls = jsb.getClass();
        Method method = null;
        boolean asyn = false;
        try {
            method = cls.getMethod(methodName, Object.class, CompletionHandler.class);
            asyn = true;
        } catch (NoSuchMethodException e) {
            try {
                method = cls.getMethod(methodName, Object.class);
            } catch (NoSuchMethodException ignored) {
            }
        }
        if (method == null || method.getAnnotation(JavascriptInterface.class) == null) {
            Log.e(TAG, "no @JavascriptInterface method \"" + methodName + "\" in namespace \"" + namespace + "\"");
            return ret.toString();
        }
        method.setAccessible(true);
        try {
            if (asyn) {
                final String cb = callback;
                method.invoke(jsb, arg, new CompletionHandler<Object>() {
                    @Override
                    public void complete(Object retValue) {
                        complete(retValue, true);
                    }

                    @Override
                    public void complete() {
                        complete(null, true);
                    }

                    @Override
                    public void setProgressData(Object value) {
                        complete(value, false);
                    }

                    private void complete(Object retValue, boolean complete) {
                        if (cb == null) {
                            return;
                        }
                        try {
                            JSONObject result = new JSONObject();
                            result.put("code", 0);
                            result.put("data", retValue);
                            String script = String.format("%s(%s.data);", cb, result.toString());
                            if (complete) {
                                script += "delete window." + cb;
                            }
                            evaluateJavascript(script);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                ret.put("code", 0);
            } else {
                Object retData = method.invoke(jsb, arg);
                ret.put("code", 0);
                ret.put("data", retData);
            }
        } catch (Exception e) {
            Log.e(TAG, "call of \"" + methodName + "\" failed", e);
        }
        return ret.toString();
    }

    /**
     * Calls the page's handler with the arguments, as
     * window._handleMessageFromNative({"method":..,"callbackId":..,"data":"[args]"}).
     */
    public synchronized void callHandler(String method, Object[] args) {
        JSONObject info = new JSONObject();
        try {
            info.put("method", method);
            info.put("callbackId", ++callID);
            info.put("data", new JSONArray(Arrays.asList(args == null ? new Object[0] : args)).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        evaluateJavascript(String.format("window._handleMessageFromNative(%s)", info.toString()));
    }

    /**
     * Runs the script in the page on the main thread.
     */
    public void evaluateJavascript(final String script) {
        Runnable runnable = () -> {
            bridgeScripts.add(script);
            DWebView.super.evaluateJavascript(script, null);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Every script the bridge has sent to the page, in order: callHandler messages and the
     * callbacks of asynchronous methods.
     */
    public List<String> getBridgeScripts() {
        return bridgeScripts;
    }
}
