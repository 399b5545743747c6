/*
 * Holds one process-wide set of device, app and network attributes and turns them into request
 * parameter maps, AES-encrypting event payloads when enabled and signing them with RequestSigner.
 * getInstance creates the singleton lazily, and init must supply the Context and config before any
 * getter that reads mContext. Each getter caches its value in a field and queries again while that
 * field is empty. buildParams and buildLegacyParams assemble the common fields plus a JSON string
 * under uhid, while the payload methods rewrite the caller's map in place.
 */
package com.zennora.analytics.core;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zennora.analytics.AnalyticsFlags;
import com.zennora.analytics.AppInfo;
import com.zennora.analytics.WkAnalyticsConfig;
import com.zennora.analytics.core.model.WifiInfo;
import com.zennora.analytics.core.provider.WifiInfoProvider;
import com.zennora.analytics.event.ChannelManager;
import com.zennora.analytics.support.info.BaseDeviceInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class AnalyticsParams {
    
    private String sdkVersion;
    private boolean encryptEnabled;
    private String androidId;
    private String mAppId;
    private Context mContext;
    private String mAESKey;
    private String mAESIV;
    private String mMD5Key;
    private String mChannelId;
    private String versionName;
    private String versionCode;
    private String deviceHashId;
    private String imei;
    private String macAddress;
    private String cellId;
    private String lac;
    private String networkOperator;
    private String osVersion;
    private String model;
    private String manufacturer;
    
    private static AnalyticsParams instance;
    
    private AnalyticsParams() {
        sdkVersion = "2.0.17";
        // Read once at construction, so later changes to AnalyticsFlags.encryptEnabled do not
        // affect an existing instance.
        encryptEnabled = AnalyticsFlags.encryptEnabled;
    }
    
    /**
     * synchronized keeps two threads from each creating an instance; the getters and fields
     * themselves are not synchronized.
     */
    public static synchronized AnalyticsParams getInstance() {
        if (instance == null) {
            instance = new AnalyticsParams();
        }
        return instance;
    }
    
    public void init(Context context, WkAnalyticsConfig config) {
        mContext = context;
        // Config values seed the cache; an empty mAppId or mChannelId is later replaced from
        // manifest metadata by the getters.
        mAppId = config.mAppId;
        mChannelId = config.mChannelId;
        setCryptoKeys(config.mAESKey, config.mAESIV, config.mMD5Key);
    }
    
    public String getAndroidId() {
        // Like the other lazy getters, an empty or null result is not remembered, so a lookup that
        // yields nothing runs again on every call.
        if (TextUtils.isEmpty(androidId)) {
            androidId = DeviceInfo.getAndroidId(mContext);
        }
        return androidId;
    }
    
    public String getAppId() {
        // DeviceInfo.getAppId can return null, which this getter then returns and buildParams
        // stores as a null map value.
        if (TextUtils.isEmpty(mAppId)) {
            mAppId = DeviceInfo.getAppId(mContext);
        }
        return mAppId;
    }
    
    public String getChannelId() {
        if (TextUtils.isEmpty(mChannelId)) {
            mChannelId = DeviceInfo.getChannelId(mContext);
        }
        return mChannelId;
    }
    
    public String getCellId() {
        if (TextUtils.isEmpty(cellId)) {
            cellId = DeviceInfo.getCid2(mContext);
        }
        return cellId;
    }
    
    public String getSdkVersion() {
        return sdkVersion;
    }
    
    public String getDeviceHashId() {
        if (TextUtils.isEmpty(deviceHashId)) {
            deviceHashId = AppInfo.getDeviceHashId(mContext);
        }
        return deviceHashId;
    }
    
    public String getImei() {
        // Uses isValidValue instead of an emptiness check, so a value it rejects is fetched again
        // each time; null is turned into "" only in the returned value, not in the field.
        if (!isValidValue(imei)) {
            imei = BaseDeviceInfo.getImei(mContext);
        }
        return imei != null ? imei : "";
    }
    
    public String getLac() {
        if (TextUtils.isEmpty(lac)) {
            lac = DeviceInfo.getLac2(mContext);
        }
        return lac;
    }
    
    public String getMacAddress() {
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = BaseDeviceInfo.getMacAddress(mContext);
        }
        return macAddress != null ? macAddress : "";
    }
    
    public String getNetworkOperator() {
        if (TextUtils.isEmpty(networkOperator)) {
            networkOperator = DeviceInfo.getNetworkOperator2(mContext);
        }
        return networkOperator;
    }
    
    public String getOsVersion() {
        if (TextUtils.isEmpty(osVersion)) {
            // String.valueOf renders the inherited getOsVersion result as text, so a numeric level
            // such as 30 is cached as "30".
            osVersion = String.valueOf(DeviceInfo.getOsVersion());
        }
        return osVersion;
    }
    
    public String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            versionName = DeviceInfo.getVersionName(mContext);
        }
        return versionName;
    }
    
    public String getVersionCode() {
        if (TextUtils.isEmpty(versionCode)) {
            versionCode = String.valueOf(DeviceInfo.getVersionCode(mContext));
        }
        return versionCode;
    }
    
    /**
     * Stores the AES key, IV and MD5 signing key used by the payload methods; init calls this, and
     * calling it again replaces them for later payloads.
     */
    public void setCryptoKeys(String aesKey, String aesIv, String md5Key) {
        mAESKey = aesKey;
        mAESIV = aesIv;
        mMD5Key = md5Key;
    }
    
    // An empty or all-zero value counts as invalid.
    private boolean isValidValue(String val) {
        return (val != null && val.length() != 0 && 
                !"000000000000000".equals(val));
    }
    
    public String getManufacturer() {
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = Build.MANUFACTURER;
        }
        return manufacturer;
    }
    
    public String getModel() {
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
        }
        return model;
    }
    
    /**
     * Builds a fresh map on each call; apart from getters still holding an empty value, only the
     * network type, Wi-Fi details, language and timestamp are read anew each time.
     */
    public HashMap<String, String> buildParams() {
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("appId", getAppId());
        result.put("verName", getVersionName());
        result.put("verCode", getVersionCode());
        result.put("chanId", getChannelId());
        result.put("dhid", getDeviceHashId());
        result.put("imei", getImei());
        result.put("mac", getMacAddress());
        result.put("lang", DeviceInfo.getLanguageCode());
        result.put("manuf", getManufacturer());
        result.put("model", getModel());
        
        String netModel = DeviceInfo.getNetworkType(mContext);
        result.put("netModel", netModel);
        // Wi-Fi details are looked up only on Wi-Fi; every branch writes both cap keys, so the map
        // always has them, empty when unavailable.
        if ("w".equals(netModel)) {
            WifiInfo wifiInfo = WifiInfoProvider.getWifiInfo(mContext);
            if (wifiInfo != null) {
                result.put("capBssid", wifiInfo.bssid);
                result.put("capSsid", wifiInfo.ssid);
            } else {
                result.put("capBssid", "");
                result.put("capSsid", "");
            }
        } else {
            result.put("capBssid", "");
            result.put("capSsid", "");
        }
        
        // Secondary attributes go into one JSON object serialized as the uhid string rather than
        // as separate map entries; if a put fails, the keys added before it are still serialized.
        JSONObject json = new JSONObject();
        try {
            json.put("dcVer", getSdkVersion());
            json.put("aid", getAndroidId());
            json.put("netOperator", getNetworkOperator());
            json.put("cid", getCellId());
            json.put("lac", getLac());
            json.put("osVer", getOsVersion());
            json.put("os", "android");
        } catch (Exception e) {
            com.zennora.analytics.support.util.ErrorLogger.log(e);
        }

        result.put("uhid", json.toString());
        // Epoch milliseconds as a decimal string.
        result.put("ts", "" + System.currentTimeMillis());
        return result;
    }
    
    /**
     * Same structure as buildParams, but several keys carry other values: chanId holds the SDK
     * version, the channel from ChannelManager goes under origChanId, longi and lati hold
     * Build.MANUFACTURER and Build.MODEL, and verCode comes uncached from AppInfo.
     */
    public HashMap<String, String> buildLegacyParams() {
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("appId", getAppId());
        result.put("origChanId", ChannelManager.getChannel(mContext));
        result.put("chanId", getSdkVersion());
        result.put("dhid", getDeviceHashId());
        result.put("imei", getImei());
        result.put("mac", getMacAddress());
        result.put("lang", DeviceInfo.getLanguageCode());
        result.put("longi", Build.MANUFACTURER);
        result.put("lati", Build.MODEL);
        result.put("verCode", AppInfo.getVersionCode(mContext));
        
        String netModel = DeviceInfo.getNetworkType(mContext);
        result.put("netModel", netModel);
        if ("w".equals(netModel)) {
            WifiInfo wifiInfo = WifiInfoProvider.getWifiInfo(mContext);
            if (wifiInfo != null) {
                result.put("capBssid", wifiInfo.bssid);
                result.put("capSsid", wifiInfo.ssid);
            } else {
                result.put("capBssid", "");
                result.put("capSsid", "");
            }
        } else {
            result.put("capBssid", "");
            result.put("capSsid", "");
        }
        
        JSONObject json = new JSONObject();
        try {
            json.put("dcVer", getSdkVersion());
            json.put("aid", getAndroidId());
            json.put("netOperator", getNetworkOperator());
            json.put("cid", getCellId());
            json.put("lac", getLac());
            json.put("osVer", getOsVersion());
            json.put("os", "android");
        } catch (Exception e) {
            com.zennora.analytics.support.util.ErrorLogger.log(e);
        }

        result.put("uhid", json.toString());
        result.put("ts", "" + System.currentTimeMillis());
        return result;
    }
    
    /**
     * Mutates and returns the caller's map. With encryption on, the attributes are serialized to
     * JSON, the map is cleared and refilled with pid, appId, dhid, verCode and et, and the JSON is
     * URI-encoded and AES-encrypted into ed; with it off, the attributes are signed as given.
     */
    public HashMap<String, String> buildEventPayload(String eventId, HashMap<String, String> attrs) {
        try {
            if (encryptEnabled) {
                String json = new JSONObject(attrs).toString();
                // Clearing must follow serialization, since the JSON string is then the only
                // remaining copy of the caller's attributes.
                attrs.clear();
                attrs.put("pid", eventId);
                attrs.put("appId", getAppId());
                attrs.put("dhid", getDeviceHashId());
                attrs.put("verCode", getVersionCode());
                attrs.put("et", "a");
                // If encryptAes throws, ed is never put and the catch returns the map holding only
                // the envelope fields, without st or sign.
                attrs.put("ed", AesEncryptor.encryptAes(Uri.encode(json.trim(), "UTF-8"), mAESKey, mAESIV));
            }
            
            // st is added before signing so the signature covers it; sign is put afterwards, so
            // its own value is not part of the signed string. A null value, such as a missing
            // appId, enters the signed string as the text null.
            attrs.put("st", "m");
            attrs.put("sign", RequestSigner.signParams(attrs, mMD5Key));
        } catch (Exception e) {
            com.zennora.analytics.support.util.ErrorLogger.log(e);
        }
        
        return attrs;
    }
    
    /**
     * Identical to buildEventPayload except that verCode is taken from AppInfo.getVersionCode on
     * every call instead of the cached getVersionCode.
     */
    public HashMap<String, String> buildEventPayloadWithVersion(String eventId, HashMap<String, String> attrs) {
        try {
            if (encryptEnabled) {
                String json = new JSONObject(attrs).toString();
                attrs.clear();
                attrs.put("pid", eventId);
                attrs.put("appId", getAppId());
                attrs.put("dhid", getDeviceHashId());
                attrs.put("verCode", AppInfo.getVersionCode(mContext));
                attrs.put("et", "a");
                attrs.put("ed", AesEncryptor.encryptAes(Uri.encode(json.trim(), "UTF-8"), mAESKey, mAESIV));
            }
            
            attrs.put("st", "m");
            attrs.put("sign", RequestSigner.signParams(attrs, mMD5Key));
        } catch (Exception e) {
            com.zennora.analytics.support.util.ErrorLogger.log(e);
        }
        
        return attrs;
    }
    
    /**
     * Signs the map as it stands after adding st, whatever encryptEnabled says.
     */
    public HashMap<String, String> addSignature(String eventId, HashMap<String, String> attrs) {
        try {
            attrs.put("st", "m");
            attrs.put("sign", RequestSigner.signParams(attrs, mMD5Key));
        } catch (Exception e) {
            com.zennora.analytics.support.util.ErrorLogger.log(e);
        }
        
        return attrs;
    }
    
    public boolean isEncryptEnabled() {
        return encryptEnabled;
    }
}
