/*
 * Loads a slot's ad data, either from the cached ad.data file or from the server, and turns the
 * JSON into AdItem objects. fetch downloads the JSON and saves every listed image and icon into
 * the slot's cache directory. It then rewrites those entries to local paths, saves the result as
 * ad.data and parses it. read later parses that same file, so cached items already point at local
 * files. Both methods do blocking I/O and report synchronously through AdDataCallback, with a
 * negative code on failure.
 */
package com.lorvidor.mads.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告数据：请求、解析、下载素材并缓存为 ad.data。服务端 JSON（素材地址可相对请求地址）：
 * {"primaryColor":"#347ed4","accentColor":"#ff8800","items":[{"type":3,"title":"","content":"","images":["a.png"],"icons":["i.png"],"url":"","actionType":2}]}
 */
public class AdStorage {
    public List<AdItem> items = new ArrayList<>();
    public String primaryColor; // 缺省为 null
    public String accentColor;

    // 不拦截触摸，交给点击监听
    public static final View.OnTouchListener touchListener = (view, event) -> false;

    // 广告位缓存目录
    public static File cacheDir(AdSdk sdk) {
        // The directory name includes slotId, so each slot keeps its own assets and ad.data;
        // mkdirs does nothing when the directory already exists.
        File dir = new File(sdk.context.getCacheDir(), "mads_" + sdk.slotId);
        dir.mkdirs();
        return dir;
    }

    // 缓存文件，不存在返回 null
    public static File cacheFile(String name, File dir) {
        File file = new File(dir, name);
        return file.isFile() ? file : null;
    }

    // 读取本地缓存广告，失败回调 -1
    public static void read(File file, AdDataCallback callback) {
        AdStorage storage;
        try (InputStream in = new FileInputStream(file)) {
            // I/O and JSON errors both become code -1. onLoaded runs only after the try block
            // ends, so an exception thrown by the callback is not reported as a read failure.
            storage = parse(new JSONObject(new String(readAll(in), "UTF-8")));
        } catch (IOException | JSONException e) {
            callback.onFailed(-1);
            return;
        }
        callback.onLoaded(storage);
    }

    // 请求广告数据并下载素材到缓存目录，网络失败回调 -2，数据错误 -3
    public static void fetch(Context context, String url, AdSdk sdk, AdDataCallback callback) {
        AdStorage storage;
        try {
            // The key and slot are URL-encoded into the query. The same URL is the base that
            // relative asset paths resolve against.
            URL base = new URL(url + "?appKey=" + URLEncoder.encode(sdk.appKey, "UTF-8")
                    + "&slotId=" + URLEncoder.encode(sdk.slotId, "UTF-8"));
            File dir = cacheDir(sdk);
            JSONObject json = new JSONObject(new String(get(base), "UTF-8"));
            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                for (String key : new String[] {"images", "icons"}) {
                    JSONArray files = items.getJSONObject(i).optJSONArray(key);
                    for (int j = 0; files != null && j < files.length(); j++) {
                        URL src = new URL(base, files.getString(j));
                        // The file name is the hex hash of the full asset URL, so a given URL
                        // always maps to the same file, which is overwritten on the next fetch.
                        File file = new File(dir, Integer.toHexString(src.toString().hashCode()));
                        save(get(src), file);
                        files.put(j, file.getPath()); // 保存本地路径
                    }
                }
            }
            // ad.data is written only after every asset has downloaded, so a failure earlier in
            // the loop leaves the previous ad.data in place.
            save(json.toString().getBytes("UTF-8"), new File(dir, "ad.data"));
            storage = parse(json);
        } catch (IOException e) {
            // IOException also covers malformed asset URLs and the error statuses that
            // getInputStream throws on, so all of them map to -2.
            callback.onFailed(-2);
            return;
        } catch (JSONException e) {
            callback.onFailed(-3);
            return;
        }
        callback.onLoaded(storage);
    }

    private static AdStorage parse(JSONObject json) throws JSONException {
        AdStorage storage = new AdStorage();
        storage.primaryColor = json.optString("primaryColor", null);
        storage.accentColor = json.optString("accentColor", null);
        // items is required, and a missing or non-array value fails the whole parse. Fields inside
        // each item fall back to defaults: type 1, actionType 1, empty strings and empty lists.
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject obj = items.getJSONObject(i);
            AdItem item = new AdItem();
            item.type = obj.optInt("type", 1);
            item.title = obj.optString("title");
            item.content = obj.optString("content");
            item.images = list(obj.optJSONArray("images"));
            item.icons = list(obj.optJSONArray("icons"));
            item.url = obj.optString("url");
            item.actionType = obj.optInt("actionType", 1);
            storage.items.add(item);
        }
        return storage;
    }

    private static List<String> list(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        // A missing array gives an empty list, never null, so callers can iterate without a check.
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.getString(i));
        return list;
    }

    private static byte[] get(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // The 10 s timeouts apply separately to connecting and to each read; disconnect runs even
        // when reading throws.
        try (InputStream in = conn.getInputStream()) {
            return readAll(in);
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void save(byte[] data, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /**
     * 单条广告素材
     */
    public static class AdItem {
        public int type; // 1 无, 2 图片, 3 卡片, 5 Html
        public String title;
        public String content;
        public List<String> images;
        public List<String> icons;
        public String url;
        public int actionType; // 2 下载

        // 打开广告链接
        public void open(Activity activity) {
            // Hands url to whichever activity handles ACTION_VIEW; if none exists, startActivity
            // throws ActivityNotFoundException.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

        // 记录展示次数
        public void markShown(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("mads", Context.MODE_PRIVATE);
            // The count is kept per URL under the key shown_<url> in the private "mads"
            // preferences, so items with the same url share one count; apply writes
            // asynchronously.
            prefs.edit().putInt("shown_" + url, prefs.getInt("shown_" + url, 0) + 1).apply();
        }
    }
}
