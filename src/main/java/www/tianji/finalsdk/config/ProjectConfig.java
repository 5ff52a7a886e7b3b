/*
 * Loads one project's settings from a JSON asset whose path is built from a fixed project id. It
 * parses them into an immutable Config and keeps that in static fields shared by every accessor
 * below. init must succeed before getCurrent, getAdapterClass or getAnalyticsClasses are called,
 * because those throw until then; the URL, version and patch getters instead return an empty
 * string or -1. Service URLs are rebuilt from the configured network value by stripping its
 * scheme, path and port, then adding a port and path chosen by mainSDK. The adapter and analytics
 * lookups turn config names into fully qualified class names, which other code creates by
 * reflection.
 */
package www.tianji.finalsdk.config;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 项目配置管理器
 * 
 * 职责：
 * 1. 根据 projectId，从 assets/projects/{projectId}.json 读取配置
 * 2. 提供全局统一的配置访问接口 ProjectConfig.getCurrent()
 * 3. 其他代码不需要判断加载什么配置
 * 4. SDK 适配类与分析类的类名通过 getAdapterClass()/getAnalyticsClasses() 提供，供反射创建
 */
public class ProjectConfig {
    private static final String TAG = "ProjectConfig";
    
    /**
     * currentConfig and isLoaded are set together, only after the asset has been read and parsed
     * without error; the getters check both before touching the config.
     */
    private static Config currentConfig = null;
    private static boolean isLoaded = false;
    
    // 当前 projectId
    private static String currentProjectId = null;

    /**
     * 初始化配置（必须在 Application.onCreate 中调用，先于任何 SDK 初始化）
     * 
     * 从 assets/projects/{projectId}.json 读取对应配置
     */
    public static void init(Context context) {
        // A call after a successful load returns at once, so the asset is parsed at most once.
        // After a failed load isLoaded stays false, so a later call tries again.
        if (isLoaded) {
            return;
        }
        
        try {
            // The id is stored before loading starts, so getProjectId returns it even when the
            // load then fails.
            currentProjectId = "cn_quick_huna_hy";
            Log.i(TAG, "Initializing ProjectConfig with projectId: " + currentProjectId);
            
            // 从 assets/projects/ 读取对应配置文件
            String configFile = "projects/" + currentProjectId + ".json";
            String jsonContent = loadAssetFile(context, configFile);
            // loadAssetFile returns null on any read error, and an existing but empty asset gives
            // ""; both cases end up as this exception.
            if (jsonContent == null || jsonContent.isEmpty()) {
                throw new IllegalStateException("Config file not found: " + configFile);
            }
            
            // Malformed JSON throws here, and a failure inside Config's constructor also
            // propagates; either way the static state is left unset.
            JSONObject json = new JSONObject(jsonContent);
            currentConfig = new Config(json);
            isLoaded = true;
            
            Log.i(TAG, "Config loaded: " + currentConfig);
        } catch (Exception e) {
            Log.e(TAG, "Failed to load config for cn_quick_huna_hy", e);
            throw new IllegalStateException("Config load failed: " + e.getMessage());
        }
    }
    
    /**
     * 获取当前项目 ID
     */
    public static String getProjectId() {
        return currentProjectId;
    }

    /**
     * 获取当前配置
     * 
     * @throws IllegalStateException 如果配置未初始化
     */
    public static Config getCurrent() {
        // Either flag alone is enough to reject the call, so a Config object is never handed out
        // unless loading finished.
        if (!isLoaded || currentConfig == null) {
            throw new IllegalStateException("ProjectConfig not initialized! Call init() in Application.onCreate");
        }
        return currentConfig;
    }
    
    /**
     * 从 startNetwork 提取 Host（地址，不带端口和协议）
     * 例如："https://game.example:2099/..." -> "game.example"
     */
    private static String getNetworkHost() {
        // Returns "" when nothing is loaded or the network value is blank, and the public URL
        // builders treat "" as "no URL".
        if (!isLoaded || currentConfig == null) {
            return "";
        }
        
        String startNetwork = currentConfig.startNetwork;
        if (startNetwork == null || startNetwork.isEmpty()) {
            return "";
        }
        
        startNetwork = startNetwork.trim();
        // 如果配置中包含 http:// 或 https:// 前缀，提取 Host 部分
        if (startNetwork.startsWith("http://")) {
            // Only these exact lower-case prefixes are removed; a value without a scheme goes
            // straight to the path and port cuts.
            startNetwork = startNetwork.substring(7); // 移除 "http://"
        } else if (startNetwork.startsWith("https://")) {
            startNetwork = startNetwork.substring(8); // 移除 "https://"
        }
        // 移除路径部分（如果有）
        int slashIndex = startNetwork.indexOf('/');
        // The path is cut before the port. A value with no port but a ':' inside its path would
        // otherwise be cut inside the path instead of at the host's end.
        if (slashIndex >= 0) {
            startNetwork = startNetwork.substring(0, slashIndex);
        }
        // 移除端口部分（如果有）
        int colonIndex = startNetwork.indexOf(':');
        // The cut happens at the first ':', so for "game.example:2099" only the name before the
        // colon survives.
        if (colonIndex >= 0) {
            startNetwork = startNetwork.substring(0, colonIndex);
        }
        
        return startNetwork;
    }

    /**
     * 获取版本检查 URL（根据项目配置动态构建）
     * 基于配置的 startNetwork
     * - 国外（dnhyus/dnhykr）：默认端口，路径 /version/test
     * - 国内（其他渠道）：端口 18080，路径 /version/test
     * 如果配置未初始化，返回空字符串
     */
    public static String getVersionUrl() {
        String host = getNetworkHost();
        if (host.isEmpty()) {
            return "";
        }
        // A non-empty host already implies a loaded config, so the null guard only protects
        // against a direct change to that rule.
        String mainSDK = currentConfig != null ? currentConfig.mainSDK : "";
        // 判断是否为国外项目
        if ("dnhyus".equals(mainSDK) || "dnhykr".equals(mainSDK)) {
            // 国外版本：不带端口
            return "http://" + host + "/version/test";
        } else {
            // 国内版本：端口 18080
            return "http://" + host + ":18080/version/test";
        }
    }

    /**
     * 获取上报 URL（根据项目配置动态构建）
     * 基于配置的 startNetwork，端口 1104，不带路径
     * 如果配置未初始化，返回空字符串
     */
    public static String getReportUrl() {
        String host = getNetworkHost();
        if (host.isEmpty()) {
            return "";
        }
        // 国内和国外都使用相同的端口
        return "http://" + host + ":1104";
    }

    /**
     * 获取公告（Notice）URL（根据项目配置动态构建）
     * 基于配置的 startNetwork
     * - 国外（dnhyus/dnhykr）：默认端口，路径 /notice
     * - 国内（其他渠道）：端口 18080，路径 /notice
     * 如果配置未初始化，返回空字符串
     */
    public static String getNoticeUrl() {
        String host = getNetworkHost();
        if (host.isEmpty()) {
            return "";
        }
        // The mainSDK test matches getVersionUrl exactly, so both URLs always agree on whether
        // port 18080 is added.
        String mainSDK = currentConfig != null ? currentConfig.mainSDK : "";
        // 判断是否为国外项目
        if ("dnhyus".equals(mainSDK) || "dnhykr".equals(mainSDK)) {
            // 国外版本：不带端口
            return "http://" + host + "/notice";
        } else {
            // 国内版本：端口 18080
            return "http://" + host + ":18080/notice";
        }
    }

    /**
     * 获取 App 版本（如 "2.1.0.0"）
     */
    public static String getAppVersion() {
        // The version string is trimmed so stray whitespace in the JSON does not reach callers; ""
        // means not loaded.
        return isLoaded && currentConfig != null && currentConfig.startVersion != null
            ? currentConfig.startVersion.trim() : "";
    }

    /**
     * 配置中的热更补丁号，未初始化时为 -1
     */
    public static int getPatch() {
        // -1 is returned both before loading and when the JSON has no "patch" value, so callers
        // cannot tell those two cases apart from this value.
        return isLoaded && currentConfig != null ? currentConfig.startPatch : -1;
    }

    /**
     * 配置中的热更最小补丁号，未初始化时为 -1
     */
    public static int getMinPatch() {
        // Without "min_patch" in the JSON this equals getPatch, so a config that sets only "patch"
        // = 5 reports 5 for both.
        return isLoaded && currentConfig != null ? currentConfig.startMinPatch : -1;
    }

    /**
     * 从 assets 加载文件内容
     */
    private static String loadAssetFile(Context context, String fileName) {
        // Lines are joined without separators, so line breaks are dropped. This is harmless for
        // JSON, where they only act as whitespace between tokens.
        try {
            InputStream is = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            // Errors are logged and turned into null here; init is the one place that decides
            // whether that stops startup.
            Log.e(TAG, "Failed to load asset: " + fileName, e);
            return null;
        }
    }

    // ==================== 配置数据类 ====================
    
    public static class Config {
        // 基础配置
        public final String projectId;
        public final String region;
        public final String mainSDK;
        public final String iap; // 支付平台
        public final String channelId; // 来源渠道，默认 unknown
        public final boolean supportAds;
        public final String[] analytics;
        public final String[] social;
        
        // 密钥（包含所有 SDK 需要的 Key 和 URL）
        public final String googleClientId;
        public final String facebookSecret;
        public final String facebookAppId;
        public final String adjustToken;
        public final String appsflyerKey;
        public final String myztaiGameKey; // myzTai 游戏 Key
        public final String myztaiGameId; // myzTai 游戏 ID
        public final String myztaiCpId; // myzTai Cp ID
        // Quick
        public final String quickProductCode;
        public final String quickProductKey;
        // SSHYUS
        public final String sshyusAppId;
        public final String sshyusClientSecret;
        public final String userUrl;
        public final String privacyUrl;
        
        // channelParams（从 JSON channelParams 字段读取）
        public final String startChannel;
        public final String channelVer;
        public final String startVersion; // 版本号（如 "2.1.0.0"）
        public final String startNetwork; // 核心网络地址
        public final String startGameIp; // 游戏IP，默认同 startNetwork
        public final int startPatch; // 热更补丁号，默认-1
        public final int startMinPatch; // 热更最小补丁号，默认同 startPatch
        public final int startSdkLogin; // 默认1
        public final int startSdkPay;  // 默认1
        public final int startMode;    // 默认0
        
        /**
         * Every field has a fallback, so even an empty JSON object "{}" yields a complete Config
         * with no null strings and no null arrays. Only a parse error from the JSON library can
         * make this constructor throw.
         */
        public Config(JSONObject json) throws Exception {
            // 基础配置
            this.projectId = json.optString("projectId", "");
            this.region = json.optString("region", "EN");
            this.mainSDK = json.optString("mainSDK", "google");
            this.iap = json.optString("iap", "google");
            this.channelId = json.optString("channelId", "unknown");
            this.supportAds = json.optBoolean("supportAds", false);
            
            // analytics
            JSONArray analyticsArray = json.optJSONArray("analytics");
            // A missing or non-array "analytics" gives an empty array, so getAnalyticsClasses
            // returns an empty result rather than failing.
            if (analyticsArray != null) {
                this.analytics = new String[analyticsArray.length()];
                for (int i = 0; i < analyticsArray.length(); i++) {
                    analytics[i] = analyticsArray.getString(i);
                }
            } else {
                this.analytics = new String[0];
            }
            
            // social
            JSONArray socialArray = json.optJSONArray("social");
            if (socialArray != null) {
                this.social = new String[socialArray.length()];
                for (int i = 0; i < socialArray.length(); i++) {
                    social[i] = socialArray.getString(i);
                }
            } else {
                this.social = new String[0];
            }
            
            // keys（包含所有 SDK 需要的 Key 和 URL）
            JSONObject keys = json.optJSONObject("keys");
            // If the "keys" object is missing, every key becomes "", and so does each key missing
            // inside it. Consumers therefore only need isEmpty checks, never null checks.
            if (keys != null) {
                this.googleClientId = keys.optString("googleClientId", "");
                this.facebookSecret = keys.optString("facebookSecret", "");
                this.facebookAppId = keys.optString("facebookAppId", "");
                this.adjustToken = keys.optString("adjustToken", "");
                this.appsflyerKey = keys.optString("appsflyerKey", "");
                this.myztaiGameKey = keys.optString("myztaiGameKey", "");
                this.myztaiGameId = keys.optString("myztaiGameId", "");
                this.myztaiCpId = keys.optString("myztaiCpId", "");
                this.quickProductCode = keys.optString("quickProductCode", "");
                this.quickProductKey = keys.optString("quickProductKey", "");
                this.sshyusAppId = keys.optString("sshyusAppId", "");
                this.sshyusClientSecret = keys.optString("sshyusClientSecret", "");
                this.userUrl = keys.optString("userUrl", "");
                this.privacyUrl = keys.optString("privacyUrl", "");
            } else {
                this.googleClientId = "";
                this.facebookSecret = "";
                this.facebookAppId = "";
                this.adjustToken = "";
                this.appsflyerKey = "";
                this.myztaiGameKey = "";
                this.myztaiGameId = "";
                this.myztaiCpId = "";
                this.quickProductCode = "";
                this.quickProductKey = "";
                this.sshyusAppId = "";
                this.sshyusClientSecret = "";
                this.userUrl = "";
                this.privacyUrl = "";
            }
            
            // channelParams
            // 注意：如果 JSON 中没有 channelParams 字段，则 channelParams 为 null，使用默认值
            JSONObject p = json.optJSONObject("channelParams");
            // Values read here fall back to the same constants as the else branch below, so a
            // partial channelParams block behaves like the missing-block case field by field.
            if (p != null) {
                this.startChannel = p.optString("channel", "none");
                this.channelVer = p.optString("channelVer", "");
                this.startVersion = p.optString("version", "2.1.0.0"); // 版本号（从 JSON channelParams.version 读取）
                this.startNetwork = p.optString("network", "203.0.113.10");
                // gameIp falls back to the network value read just above, so setting only
                // "network" moves both addresses.
                this.startGameIp = p.optString("gameIp", this.startNetwork);
                // has() tells an absent key (-1) apart from a present one; a present but
                // non-numeric value gives optInt's fallback of 0. Example: {"patch":3} gives patch
                // 3 and minPatch 3, while {} gives -1 and -1.
                this.startPatch = p.has("patch") ? p.optInt("patch") : -1;
                this.startMinPatch = p.has("min_patch") ? p.optInt("min_patch") : this.startPatch;
                this.startSdkLogin = p.optInt("sdkLogin", 1);
                this.startSdkPay = p.optInt("sdkPay", 1);
                this.startMode = p.optInt("mode", 0);
            } else {
                // 如果 JSON 中没有 channelParams，使用默认值
                this.startChannel = "none";
                this.channelVer = "";
                this.startVersion = "2.1.0.0"; // 默认值
                // 默认网络地址
                this.startNetwork = "203.0.113.10";
                this.startGameIp = "203.0.113.10";
                this.startPatch = -1;
                this.startMinPatch = -1;
                this.startSdkLogin = 1;
                this.startSdkPay = 1;
                this.startMode = 0;
            }
        }
        
        @Override
        public String toString() {
            // Only four identifying fields are printed, so the log line written in init does not
            // include any of the key or secret fields.
            return String.format("Config{project=%s, region=%s, sdk=%s, channel=%s}",
                projectId, region, mainSDK, startChannel);
        }
    }
    
    // ==================== SDK 与分析工具类名映射（反射使用）====================
    
    /**
     * 获取 SDK 类名（根据配置中的 mainSDK）
     * 未知的 mainSDK 返回默认 DefaultSDK 类名
     */
    public static String getAdapterClass() {
        // getCurrent throws here if init has not succeeded. "kingtest" and "none" share one
        // adapter, and any name not listed, including one that differs only in case, falls back to
        // the default class outside the adapter package.
        String mainSDK = getCurrent().mainSDK;
        
        // 根据 mainSDK 字段映射到对应的 SDK 类名
        switch (mainSDK) {
            case "quick":
                return "www.tianji.finalsdk.adapter.QuickAdapter";
            case "dnhykr":
                return "www.tianji.finalsdk.adapter.DnhykrAdapter";
            case "dnhyus":
                return "www.tianji.finalsdk.adapter.DnhyusAdapter";
            case "kingtest":
            case "none":
                return "www.tianji.finalsdk.adapter.NoneAdapter";
            case "google":
                return "www.tianji.finalsdk.adapter.GoogleAdapter";
            case "myztai":
                return "www.tianji.finalsdk.adapter.MyzTaiAdapter";
            case "amazon":
                return "www.tianji.finalsdk.adapter.AmazonAdapter";
            case "custom":
                return "www.tianji.finalsdk.adapter.CustomAdapter";
            default:
                // 未知的 mainSDK，返回默认 DefaultSDK
                return "www.tianji.finalsdk.DefaultSDK";
        }
    }
    
    /**
     * 获取分析工具类名列表（根据配置中的 analytics 数组）
     * 未知的分析类型，对应位置返回 null
     */
    public static String[] getAnalyticsClasses() {
        String[] analytics = getCurrent().analytics;
        // The result has the same length and order as the analytics array. Each unknown name
        // leaves null at its index, so callers must skip nulls; for example ["adjust","other"]
        // gives [the Adjust class name, null].
        String[] result = new String[analytics.length];
        
        for (int i = 0; i < analytics.length; i++) {
            switch (analytics[i]) {
                case "appsflyer":
                    result[i] = "www.tianji.finalsdk.analytics.AppsFlyerAnalytics";
                    break;
                case "firebase":
                    result[i] = "www.tianji.finalsdk.analytics.FirebaseAnalytics";
                    break;
                case "talkingdata":
                    result[i] = "www.tianji.finalsdk.analytics.TalkingDataAnalytics";
                    break;
                case "adjust":
                    result[i] = "www.tianji.finalsdk.analytics.AdjustAnalytics";
                    break;
                default:
                    // 未知的 analytics 类型，返回 null
                    result[i] = null;
                    break;
            }
        }
        
        return result;
    }
}
