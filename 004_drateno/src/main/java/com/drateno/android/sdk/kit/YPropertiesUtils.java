/*
 * Loads key/value configuration into java.util.Properties from a raw resource or an asset file. A
 * lazily created singleton keeps two caches. initProperties fills the raw-resource config once,
 * and getBasicConfigValue and putBasicConfigValue read and change it in memory. The asset config
 * is filled on the first getBasicConfigValueFromAssets call. initProperties must run before the
 * basic getter and setter, which return null or false until then.
 */
package com.drateno.android.sdk.kit;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class YPropertiesUtils {
    private static YPropertiesUtils instance = null;

    private Properties yodo1Properties;
    private Properties assetProperties;

    private YPropertiesUtils() {

    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static YPropertiesUtils getInstance() {
        if (null == instance) {
            instance = new YPropertiesUtils();
        }
        return instance;
    }

    /**
     * Returns null for a non-positive id. If reading fails after the object is created, it returns
     * an empty or partly filled Properties. The stream is closed in every case once it has been
     * opened.
     */
    public static Properties getPropertiesFromRaw(Context context, int res) {
        InputStream inputStream = null;
        Properties properties = null;

        try {
            if (res > 0) {
                properties = new Properties();
                inputStream = context.getResources().openRawResource(res);
                properties.load(inputStream);
            } else {
                YLog.i("[YPropertiesUtils]", "res not found : " + res);
            }
        } catch (IOException e) {
            e.printStackTrace();
            YLog.i("[YPropertiesUtils]", "getPropertiesFromRaw failed");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

    /**
     * Returns null for an empty path. A missing asset gives an empty Properties object, because
     * the object is created before open() throws.
     */
    public static Properties getPropertiesFromAssets(Context context, String filePath) {
        InputStream inputStream= null;
        Properties properties = null;
        try {
            if (TextUtils.isEmpty(filePath)) {
                YLog.i("[YPropertiesUtils]", "filePath is null : " );
            } else {
                properties = new Properties();
                inputStream = context.getAssets().open(filePath);
                properties.load(inputStream);
            }
        } catch (Exception e) {
            YLog.i("[YPropertiesUtils]", "getProperties failed : " + filePath);
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

    /**
     * Loads once; later calls keep the first result. The resource name comes from the third
     * package segment, e.g. "com.example.game" gives "drateno_example_config", falling back to
     * "drateno_games_config".
     */
    public void initProperties(Context context) {
        // Runs only while yodo1Properties is null, so later calls keep the first loaded set. For
        // package com.example.game the split gives three parts and index 2 is "game", so
        // drateno_game_config is looked up first. Packages with two or fewer segments, or with no
        // such raw resource, fall back to drateno_games_config.
        if (null == yodo1Properties) {
            int resId = 0;

            String packageName = YAppUtils.getPackageName(context);
            if (!TextUtils.isEmpty(packageName)) {
                String[] splits = packageName.split("\\.");
                if (splits.length > 2) {
                    String company = splits[2];
                    resId = RR.raw(context,"drateno_" + company + "_config");
                }
            }

            if (resId <= 0) {
                resId = RR.raw(context,"drateno_games_config");
            }

            if (resId > 0) {
                yodo1Properties = getPropertiesFromRaw(context, resId);
            } else {
                YLog.e("[YPropertiesUtils]", "file is not find, filename:drateno_games_config");
            }
        }
    }

    public String getBasicConfigValue(String key) {
        if (null == yodo1Properties) {
            YLog.i("[YPropertiesUtils]", "get error, yodo1properties is not init ...");
            return null;
        }

        String value = yodo1Properties.getProperty(key);

        // An empty value is still returned as it is; null means the key is absent.
        if (TextUtils.isEmpty(value)) {
            YLog.i("[YPropertiesUtils]", "property not found : "+key);
        }
        return value;
    }

    public boolean putBasicConfigValue(String key, String value) {
        if (null == yodo1Properties) {
            YLog.i("[YPropertiesUtils]", "put error, yodo1properties is not init ...");
            return false;
        }

        // Changes only the in-memory copy; nothing is written back to the resource.
        yodo1Properties.put(key, value);
        return true;
    }

    public String getBasicConfigValueFromAssets(Context context, String filePath, String key) {
        // filePath is used only on the first call; later calls read the cached set even when a
        // different path is passed.
        if (assetProperties == null) {
            assetProperties = getPropertiesFromAssets(context, filePath);
        }

        String value = assetProperties.getProperty(key);

        if (TextUtils.isEmpty(value)) {
            YLog.i("[YPropertiesUtils]", "property not found : "+key);
        }

        return value;
    }

}
