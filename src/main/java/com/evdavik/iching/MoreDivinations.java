/*
 * Keeps a catalogue of other divination apps, read from JSON that comes from the copy cached in
 * shared preferences or else the bundled raw resource. The constructor parses the local JSON, then
 * checkUpdate downloads the server JSON on a single background thread; when its version is higher
 * it is stored, icons are downloaded into a private files folder, and it is parsed again. parse
 * builds localized Divination entries, leaves out the entry for this app while recording its
 * Google Play URL, and swaps the list contents on the main thread. Stored and seen version keys
 * let the UI detect an update not yet viewed, and loadMissingIcons fills in absent icons with one
 * delayed retry.
 */
package com.evdavik.iching;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.evdavik.iching.Objects.Divination;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreDivinations {
    private static final String PREFS = "more_divinations";
    private static final String PREF_JSON = "json";
    private static final String PREF_VERSION = "version";
    private static final String PREF_SEEN_VERSION = "seen_version";
    private static final String DIR_NAME = "more_divinations";
    private static final long ICON_RETRY_DELAY_MS = 2000L;

    private final Context ctx;
    /**
     * One thread, so update checks and icon jobs run one at a time in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The same list object is handed to callers and refilled in place on the main thread, so
     * holders see later updates.
     */
    private ArrayList<Divination> divinations = new ArrayList<>();
    /**
     * Written by parse on the executor thread and read elsewhere; stays "" until an entry matching
     * this package is parsed.
     */
    private volatile String storeUrl = "";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MoreDivinations(Context ctx) {
        this.ctx = ctx;
        loadLocal();
        checkUpdate();
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public ArrayList<Divination> getDivinations() {
        return divinations;
    }

    public static SharedPreferences getCatalogPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * True only once a seen version exists and differs from the stored one; e.g. stored 5 and seen
     * 4 gives true, while no seen key gives false.
     */
    public static boolean hasUnseenUpdate(SharedPreferences prefs) {
        return prefs.contains(PREF_SEEN_VERSION)
                && prefs.getInt(PREF_VERSION, 0) != prefs.getInt(PREF_SEEN_VERSION, 0);
    }

    /**
     * Does nothing until a download has stored a version.
     */
    public static void markCurrentVersionSeen(SharedPreferences prefs) {
        if (prefs.contains(PREF_VERSION)) {
            prefs.edit().putInt(PREF_SEEN_VERSION, prefs.getInt(PREF_VERSION, 0)).apply();
        }
    }

    public void reloadLocale() {
        String json = getCurrentJson();
        if (json != null) parse(json);
    }

    private void loadLocal() {
        String json = getCurrentJson();
        if (json != null) parse(json);
    }

    /**
     * The downloaded copy wins over the bundled resource; null only when reading the resource
     * fails.
     */
    private String getCurrentJson() {
        String json = getPrefs().getString(PREF_JSON, null);
        if (json != null) return json;
        return readDefaultJson();
    }

    private void parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONArray apps = root.getJSONArray("apps");

            // The first locale's language decides the name; it falls back to "ru", then "en", and
            // if neither exists getString throws and the catch leaves the current list unchanged.
            String lang = ctx.getResources()
                    .getConfiguration().getLocales().get(0).getLanguage();

            ArrayList<Divination> parsed = new ArrayList<>();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject item = apps.getJSONObject(i);
                JSONObject name = item.getJSONObject("name");
                String localizedName;
                if (name.has(lang)) localizedName = name.getString(lang);
                else if (name.has("ru")) localizedName = name.getString("ru");
                else localizedName = name.getString("en");

                JSONObject stores = item.getJSONObject("stores");
                String packageName = ctx.getPackageName();
                String googlePlayUrl = stores.optString("googlePlay", "");
                String ruStoreUrl = stores.optString("ruStore", "");

                // An entry whose store URL contains this package name is this app: its Google Play
                // URL becomes storeUrl and it is not added to the list.
                if (googlePlayUrl.contains(packageName) || ruStoreUrl.contains(packageName)) {
                    storeUrl = googlePlayUrl;
                    continue;
                }

                Divination app = new Divination();
                app.setId(item.getString("id"));
                app.setName(localizedName);
                String iconName = item.getString("icon");
                File iconFile = getIconFile(iconName);
                // The icon stays null when the name resolves outside the folder or the file cannot
                // be decoded yet; loadMissingIcons fills these in later.
                app.setIcon(iconFile == null ? null : BitmapFactory.decodeFile(
                        iconFile.getAbsolutePath()));
                app.setGooglePlayUrl(googlePlayUrl);
                app.setRuStoreUrl(ruStoreUrl);
                parsed.add(app);
            }

            // Built in a local list and swapped in one step on the main thread, so the UI never
            // sees a half-built list.
            Runnable update = () -> {
                divinations.clear();
                divinations.addAll(parsed);
            };
            // On the main thread it runs at once, so a caller such as reloadLocale sees the new
            // list on return.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                update.run();
            } else {
                mainHandler.post(update);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkUpdate() {
        executor.execute(() -> {
            try {
                String json = downloadText(getJsonUrl());
                if (json == null) return;
                JSONObject root = new JSONObject(json);
                // The server JSON must carry an integer "version"; otherwise the exception ends
                // the task with nothing stored.
                int version = root.getInt("version");
                int localVersion = getLocalVersion();
                if (version > localVersion) {
                    // Parsed once before storing so new names show at once, and again after
                    // downloadIcons so icons now on disk are decoded.
                    parse(json);
                    SharedPreferences prefs = getPrefs();
                    SharedPreferences.Editor editor = prefs.edit()
                            .putString(PREF_JSON, json)
                            .putInt(PREF_VERSION, version);
                    // The first update records the old local version as seen, so hasUnseenUpdate
                    // turns true: local 3 and server 4 store version 4 and seen 3.
                    if (!prefs.contains(PREF_SEEN_VERSION)) {
                        editor.putInt(PREF_SEEN_VERSION, localVersion);
                    }
                    editor.apply();
                    downloadIcons(root);
                    parse(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void loadMissingIcons(Runnable onChanged) {
        loadMissingIcons(onChanged, true);
    }

    /**
     * Only the first call passes true; the delayed retry passes false, so there is at most one
     * retry.
     */
    private void loadMissingIcons(Runnable onChanged, boolean retryAfterFailure) {
        executor.execute(() -> {
            try {
                String json = getCurrentJson();
                if (json == null) return;
                JSONArray apps = new JSONObject(json).getJSONArray("apps");
                // Posted before any icon loads so the UI refreshes with the current list, then
                // again for each icon filled in.
                mainHandler.post(onChanged);
                boolean hasFailedIcon = false;
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject item = apps.getJSONObject(i);
                    String id = item.getString("id");
                    String iconName = item.getString("icon");
                    File iconFile = getIconFile(iconName);
                    if (iconFile == null) {
                        continue;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                    if (bitmap == null) {
                        File parent = iconFile.getParentFile();
                        // the icon's directory could not be created, so skip this entry
                        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                            continue;
                        }
                        String serverUrl = getServerUrl() + iconName;
                        if (downloadFile(serverUrl, iconFile)) {
                            bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                        }
                    }
                    if (bitmap == null) {
                        hasFailedIcon = true;
                        continue;
                    }
                    Bitmap loadedBitmap = bitmap;
                    // The list is touched only on the main thread; an icon is set only if still
                    // missing, and onChanged runs once per icon set.
                    mainHandler.post(() -> {
                        for (Divination app : divinations) {
                            if (id.equals(app.getId()) && app.getIcon() == null) {
                                app.setIcon(loadedBitmap);
                                onChanged.run();
                                break;
                            }
                        }
                    });
                }
                if (retryAfterFailure && hasFailedIcon) {
                    // After 2000 ms the main thread re-enqueues the job on the executor without
                    // further retries.
                    mainHandler.postDelayed(() -> loadMissingIcons(onChanged, false), ICON_RETRY_DELAY_MS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Stored downloaded version first, then the bundled JSON's version, else 0, so any positive
     * server version counts as newer after a failed read.
     */
    private int getLocalVersion() {
        SharedPreferences prefs = getPrefs();
        if (prefs.contains(PREF_VERSION)) {
            return prefs.getInt(PREF_VERSION, 0);
        }
        try {
            String json = readDefaultJson();
            if (json != null) {
                JSONObject obj = new JSONObject(json);
                return obj.getInt("version");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Runs up to six downloads at once; returns true only if every icon with a valid path
     * downloaded, and false at the first failed result in list order.
     */
    private boolean downloadIcons(JSONObject root) {
        int workers = 6;
        ExecutorService iconExecutor = Executors.newFixedThreadPool(workers);
        try {
            JSONArray apps = root.getJSONArray("apps");
            ArrayList<Future<Boolean>> futures = new ArrayList<>();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject item = apps.getJSONObject(i);
                String iconName = item.getString("icon");
                File iconFile = getIconFile(iconName);
                if (iconFile == null) {
                    continue;
                }
                File parent = iconFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                futures.add(iconExecutor.submit(() -> downloadFile(getServerUrl() + iconName, iconFile)));
            }
            // shutdown lets the submitted downloads finish; the get calls below block until each
            // one is done.
            iconExecutor.shutdown();
            for (Future<Boolean> future : futures) {
                if (!future.get()) return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception the remaining downloads are interrupted.
            iconExecutor.shutdownNow();
            return false;
        }
    }

    private String downloadText(String urlString) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setUseCaches(false);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) sb.append(line);
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private boolean downloadFile(String urlString, File dest) {
        // Data goes to a ".tmp" file and is renamed only after a complete download, so an
        // interrupted transfer never leaves a partial icon at dest.
        File tmp = new File(dest.getAbsolutePath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setUseCaches(false);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            try (InputStream in = connection.getInputStream();
                 FileOutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            }
            // The old file is removed first because renameTo may not replace an existing target.
            if (dest.exists() && !dest.delete()) {
                tmp.delete();
                return false;
            }
            if (!tmp.renameTo(dest)) {
                tmp.delete();
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private String readDefaultJson() {
        try (InputStream in = ctx.getResources().openRawResource(R.raw.apps);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line);
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private SharedPreferences getPrefs() {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Creates the folder on demand; the result of mkdirs is not checked here.
     */
    private File getRootDirectory() {
        File dir = new File(ctx.getFilesDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Returns null when the canonical path leaves the folder, e.g. for "../x.png", or when
     * canonicalization fails.
     */
    private File getIconFile(String iconName) {
        File root = getRootDirectory();
        File file = new File(root, iconName);
        try {
            // The trailing separator keeps a sibling such as "more_divinations2" from passing the
            // prefix test.
            String rootPath = root.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(rootPath)) return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    private String getServerUrl() {
        String url = ctx.getString(R.string.serverUrl);
        // Ensures a trailing slash so file names can be appended directly.
        if (!url.endsWith("/")) url += "/";
        return url;
    }

    private String getJsonUrl() {
        return getServerUrl() + ctx.getString(R.string.divinationsJson);
    }
}
