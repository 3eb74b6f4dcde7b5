package com.selvenor.lappliw.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import callback.RequestCallback;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;
import com.selvenor.lappliw.MyApplication;
import com.selvenor.lappliw.R;
import com.selvenor.lappliw.bean.DeviceBean;
import com.selvenor.lappliw.bean.WheelBean;

import http.HttpManager;
import http.ResponseCallback;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.JsonMapper;

import jsonreader.JsonStreamReader;

import jsontype.TypeReference;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import request.PostRequest;
import request.ProgressListener;
import request.ProgressRequestBody;

import upload.UploadFile;

import util.GaidHelper;
import util.PrefsCompat;

import web.GreetWebViewClient;

public class WheelGreetActivity extends AppCompatActivity {

    public DeviceBean device;
    public WebView webView;
    public ImageView logoView;

    public GreetHandler greetHandler = new GreetHandler();

    public boolean logoPending = true;
    public LogoHandler logoHandler = new LogoHandler();
    public ScriptHandler scriptHandler = new ScriptHandler();

    public Long lastBackPress = 0L;

    public String url = "https://casino.demo.mobilots.com/loader.jsp?session=demoSession&player=200&casino=1&machine=153&lang=en-US";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wheel_greet);
        webView = findViewById(R.id.webView);
        logoView = findViewById(R.id.img_logo);
        TextView bgLogoTv = findViewById(R.id.bg_logo);
        device = new DeviceBean();
        new Thread(new Runnable() {
            public void run() {
                device.setGaid(getAdId(MyApplication.instance));
                greetHandler.sendEmptyMessageDelayed(0, 1000L);
            }
        }).start();
    }

    private String getAdId(Context context) {
        String adId = null;
        try {
            Method getAdvertisingIdInfo = AdvertisingIdClient.class.getMethod("getAdvertisingIdInfo", Context.class);
            Object adInfo = getAdvertisingIdInfo.invoke(null, context);
            Method getId = adInfo.getClass().getMethod("getId");
            adId = (String) getId.invoke(adInfo);
        } catch (Throwable ignore) {
        }
        // fall back to the helper when no advertising id could be read
        if (TextUtils.isEmpty(adId)) {
            String fallbackId = null;
            try {
                fallbackId = GaidHelper.getGaid(context);
            } catch (Exception e) {
            }
            adId = fallbackId;
        }
        return adId;
    }

    private String getAndroidId(Context context) {
        try {
            if (context.getContentResolver() != null) {
                return Settings.System.getString(context.getContentResolver(), "android_id");
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    private String getAppVersion(Context context) {
        String versionCode = "";
        try {
            String code = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            if (code != null && code.length() > 0) {
                versionCode = code;
            }
        } catch (Exception e) {
        }
        return versionCode;
    }

    @SuppressLint("HandlerLeak")
    class GreetHandler extends Handler {
        public GreetHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            device.setDeviceManufacturer(Build.MANUFACTURER);
            device.setPhoneModel(Build.MODEL);
            device.setAndroid_id(getAndroidId(WheelGreetActivity.this));
            device.setDeviceName(Build.DEVICE);
            device.setApp_version_code(getAppVersion(WheelGreetActivity.this));

            JsonMapper mapper = new JsonMapper();
            String info;
            if (device == null) {
                StringWriter stringWriter = new StringWriter();
                try {
                    mapper.writeNull(mapper.newWriter(stringWriter));
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
                info = stringWriter.toString();
            } else {
                StringWriter stringWriter = new StringWriter();
                try {
                    mapper.writeObject(device, device.getClass(), mapper.newWriter(stringWriter));
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
                info = stringWriter.toString();
            }

            HashMap<String, String> headers = new HashMap<>();
            headers.put("packageName", MyApplication.instance.getPackageName());

            HashMap<String, String> params = new HashMap<>();
            params.put("info", info);

            ArrayList<UploadFile> uploadFiles = new ArrayList<>();

            PostRequest postRequest = new PostRequest("https://api-host.example/api/getAndConfig", params, headers, uploadFiles);
            RequestCallback callback = new RequestCallback() {
                @Override
                public void onFailure() {
                    SharedPreferences sp = MyApplication.instance.getSharedPreferences("wisps_data", Context.MODE_PRIVATE);
                    String jogos_url = sp.getString("user_wisps", "");
                    if (!jogos_url.equals("")) {
                        Intent intent = new Intent();
                        intent.setClass(WheelGreetActivity.this, WheelWebActivity.class);
                        intent.putExtra("jogos_url", jogos_url);
                        startActivity(intent);
                        finish();
                    }
                    Toast.makeText(WheelGreetActivity.this, "Connection Fail", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(Object obj) {
                    String result = (String) obj;

                    JsonMapper resultMapper = new JsonMapper();
                    WheelBean wheelBean = null;
                    if (result != null) {
                        JsonStreamReader reader = new JsonStreamReader(new StringReader(result));
                        reader.lenient = true;
                        boolean isEmpty = true;
                        try {
                            reader.peek();
                            isEmpty = false;
                            wheelBean = resultMapper.getAdapter(new TypeReference<>(WheelBean.class)).read(reader);
                        } catch (EOFException e) {
                            // an empty or broken document yields null
                            if (!isEmpty) {
                                wheelBean = null;
                            }
                        } catch (IllegalStateException | JsonSyntaxException e) {
                            wheelBean = null;
                        } catch (IOException e) {
                            wheelBean = null;
                        } catch (AssertionError e) {
                            AssertionError error = new AssertionError("AssertionError (GSON 2.9.0): " + e.getMessage());
                            error.initCause(e);
                            throw error;
                        } finally {
                            reader.lenient = false;
                        }
                        if (wheelBean != null) {
                            try {
                                if (reader.peek() != JsonToken.END_DOCUMENT) {
                                    throw new JsonIOException("JSON document was not fully consumed.");
                                }
                            } catch (MalformedJsonException e) {
                                wheelBean = null;
                            } catch (IOException e) {
                                throw new JsonIOException(e);
                            }
                        }
                    }

                    if (wheelBean != null) {
                        if (wheelBean.code == 0) {
                            WheelBean.DataDTO dataDTO = wheelBean.data;
                            if (dataDTO != null) {
                                if ("1".equals(dataDTO.s)) {
                                    if (!TextUtils.isEmpty(wheelBean.data.d)) {
                                        Intent intent = new Intent();
                                        intent.setClass(WheelGreetActivity.this, WheelWebActivity.class);
                                        SharedPreferences sp = MyApplication.instance.getSharedPreferences("wisps_data", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putString("user_wisps", wheelBean.data.d);
                                        // apply when available, otherwise commit
                                        try {
                                            Method applyMethod = PrefsCompat.applyMethod;
                                            if (applyMethod != null) {
                                                applyMethod.invoke(editor);
                                            } else {
                                                editor.commit();
                                            }
                                        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                                            editor.commit();
                                        }
                                        intent.putExtra("jogos_url", wheelBean.data.d);
                                        startActivity(intent);
                                        finish();
                                        return;
                                    }
                                }
                            }
                        }
                    }

                    // load web webView
                    loadWebView(url);
                }
            };

            List<UploadFile> files = postRequest.files;
            RequestBody body;
            if (files != null && !files.isEmpty()) {
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                Map<String, String> formParams = postRequest.params;
                if (formParams != null && !formParams.isEmpty()) {
                    for (String key : formParams.keySet()) {
                        builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                                RequestBody.create(null, formParams.get(key)));
                    }
                }
                for (int i = 0; i < files.size(); i++) {
                    FileNameMap fileNameMap = URLConnection.getFileNameMap();
                    String contentTypeFor;
                    try {
                        contentTypeFor = fileNameMap.getContentTypeFor(URLEncoder.encode(null, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        contentTypeFor = null;
                    }
                    if (contentTypeFor == null) {
                        contentTypeFor = "application/octet-stream";
                    }
                    builder.addFormDataPart(null, null,
                            RequestBody.create(MediaType.parse(contentTypeFor), (File) null));
                }
                body = builder.build();
            } else {
                FormBody.Builder builder = new FormBody.Builder();
                Map<String, String> formParams = postRequest.params;
                if (formParams != null) {
                    for (String key : formParams.keySet()) {
                        builder.add(key, formParams.get(key));
                    }
                }
                body = builder.build();
            }
            ProgressRequestBody progressBody = new ProgressRequestBody(body, new ProgressListener(postRequest, callback));
            Request httpRequest = postRequest.builder.post(progressBody).build();
            Call call = HttpManager.getInstance().client.newCall(httpRequest);
            call.enqueue(new ResponseCallback(HttpManager.getInstance(), callback, postRequest.requestId));
        }
    }

    @SuppressLint("HandlerLeak")
    class LogoHandler extends Handler {

        public LogoHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (logoPending) {
                logoView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                scriptHandler.sendEmptyMessageDelayed(1, 1500);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    class ScriptHandler extends Handler {

        public ScriptHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            String js = "javascript:function setTop(){" +
                    "document.getElementById('openMenuHmtlBt-mobiGame').style.display=\"none\";" +
                    "var div=document.getElementById(\"openMenuHmtlBt-mobiGame\");" +
                    "div.setAttribute(\"style\" , \"width: 1px;height: 1px;\");" +
                    "}setTop();";
            webView.loadUrl(js);
            int what = msg.what;
            if (what < 15) {
                scriptHandler.sendEmptyMessageDelayed(++what, 500);
            }
        }
    }

    private void loadWebView(String url) {
        webView.getSettings().setJavaScriptEnabled(true);             //支持js
        webView.getSettings().setUseWideViewPort(true);               //将图片调整到适合webView的大小
        webView.getSettings().setLoadWithOverviewMode(true);          // 缩放至屏幕的大小
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setGeolocationEnabled(true);       // 启用地理定位
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);          // 设置可以访问文件
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);   //适配
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new GreetWebViewClient(this));
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();// 返回当前页
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (System.currentTimeMillis() - lastBackPress > 2000) {
            Toast.makeText(WheelGreetActivity.this, "Press Exit again", Toast.LENGTH_SHORT).show();
            lastBackPress = System.currentTimeMillis();
        } else {
            finish();
        }
        return true;
    }
}
