/*
 * Drives ProjectConfig's init with hand-made config content and checks failure handling, getters
 * before loading, host and URL building, the patch fallback, defaults, and adapter and analytics
 * lookup. Each test first resets the static load state by reflection. It then feeds its JSON
 * through a temporary archive that the context serves as its assets. Tests that load twice reset
 * in between, so the second init also starts from the unloaded state.
 */
package com.talromex.hytest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import www.tianji.finalsdk.config.ProjectConfig;

/** The rules, branches and error paths of ProjectConfig, each config read through init. */
@RunWith(RobolectricTestRunner.class)
public class ProjectConfigRulesTest {

    /** Undoes the load that the app's start made, so each test begins before init, and this test's own. */
    @Before
    @After
    public void resetProjectConfig() throws Exception {
        // Clears the three static fields that init sets: isLoaded goes back to false and the other
        // two to null, so the getters behave as they do before any init.
        for (String name : new String[] {"currentConfig", "isLoaded", "currentProjectId"}) {
            Field field = ProjectConfig.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("isLoaded") ? false : null);
        }
    }

    /** Runs init on a context whose assets hold the given content as the project's config file. */
    private static void initWith(String json) throws Exception {
        // A fresh asset manager has no asset path, so a null json leaves the config file absent.
        AssetManager assets = new AssetManager();
        if (json != null) {
            // The content is packed into a temporary zip laid out like an APK, which is the form
            // addAssetPath accepts. deleteOnExit removes the file when the test JVM ends.
            File apk = File.createTempFile("config", ".apk");
            apk.deleteOnExit();
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                // Only this one entry is written, and its path under assets/projects is where init
                // is expected to find the project's file.
                zip.putNextEntry(new ZipEntry("assets/projects/cn_quick_huna_hy.json"));
                zip.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // The path is added only after the try block has closed the zip, so the archive is
            // complete when it is read.
            assets.addAssetPath(apk.getPath());
        }
        // The wrapper keeps the real application for everything else but answers getAssets with
        // the prepared manager.
        ProjectConfig.init(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
    }

    private static void assertLoadFails(String json) {
        // Beyond the exception type and message prefix, getCurrent must still throw afterwards,
        // which shows that a failed load stores nothing.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> initWith(json));
        assertTrue(e.getMessage(), e.getMessage().startsWith("Config load failed: "));
        assertThrows(IllegalStateException.class, ProjectConfig::getCurrent);
    }

    @Test
    public void failedLoadMarksNothingAndNextInitReadsAgain() throws Exception {
        // A missing file, empty content and cut-off JSON each fail in turn. The final successful
        // init proves that none of those failures marked the config as loaded.
        assertLoadFails(null);
        assertLoadFails("");
        assertLoadFails("{\"projectId\": ");
        initWith("{\"mainSDK\": \"dnhyus\"}");
        assertEquals("dnhyus", ProjectConfig.getCurrent().mainSDK);
    }

    @Test
    public void beforeInitGettersThrowOrGiveEmpty() {
        // Without init, the getters that need the config object throw, while the URL and version
        // getters return empty strings and the patch getters return -1.
        assertThrows(IllegalStateException.class, ProjectConfig::getCurrent);
        assertThrows(IllegalStateException.class, ProjectConfig::getAdapterClass);
        assertThrows(IllegalStateException.class, ProjectConfig::getAnalyticsClasses);
        assertEquals("", ProjectConfig.getVersionUrl());
        assertEquals("", ProjectConfig.getNoticeUrl());
        assertEquals("", ProjectConfig.getReportUrl());
        assertEquals("", ProjectConfig.getAppVersion());
        assertEquals(-1, ProjectConfig.getPatch());
        assertEquals(-1, ProjectConfig.getMinPatch());
    }

    @Test
    public void hostLosesSchemePathAndPort() throws Exception {
        initWith("{\"channelParams\": {\"network\": \" https://game.example:2099/a/b \"}}");
        assertEquals("http://game.example:1104", ProjectConfig.getReportUrl());
        resetProjectConfig();
        // With no port present, only the path is dropped, and the notice URL gets its usual port
        // 18080.
        initWith("{\"channelParams\": {\"network\": \"http://game.example/path\"}}");
        assertEquals("http://game.example:18080/notice", ProjectConfig.getNoticeUrl());
    }

    @Test
    public void overseasSdksUseNoPort() throws Exception {
        // For these two mainSDK values the version and notice URLs carry no port, yet the report
        // URL keeps 1104.
        initWith("{\"mainSDK\": \"dnhyus\", \"channelParams\": {\"network\": \"us.example\"}}");
        assertEquals("http://us.example/version/test", ProjectConfig.getVersionUrl());
        assertEquals("http://us.example/notice", ProjectConfig.getNoticeUrl());
        assertEquals("http://us.example:1104", ProjectConfig.getReportUrl());
        resetProjectConfig();
        initWith("{\"mainSDK\": \"dnhykr\", \"channelParams\": {\"network\": \"kr.example\"}}");
        assertEquals("http://kr.example/version/test", ProjectConfig.getVersionUrl());
    }

    @Test
    public void minPatchFallsBackToPatch() throws Exception {
        // The version is trimmed, and with min_patch missing the min patch equals the patch, here
        // 7.
        initWith("{\"channelParams\": {\"version\": \" 2.1.3.0 \", \"patch\": 7}}");
        assertEquals("2.1.3.0", ProjectConfig.getAppVersion());
        assertEquals(7, ProjectConfig.getPatch());
        assertEquals(7, ProjectConfig.getMinPatch());
        resetProjectConfig();
        // A given min_patch of 3 is used as it is, regardless of the patch of 7.
        initWith("{\"channelParams\": {\"patch\": 7, \"min_patch\": 3}}");
        assertEquals(7, ProjectConfig.getPatch());
        assertEquals(3, ProjectConfig.getMinPatch());
    }

    @Test
    public void absentFieldsTakeTheirDefaults() throws Exception {
        // An empty object yields every default. The default host also feeds the version URL, and
        // the default mainSDK picks the adapter.
        initWith("{}");
        ProjectConfig.Config config = ProjectConfig.getCurrent();
        assertEquals("EN", config.region);
        assertEquals("google", config.mainSDK);
        assertEquals("google", config.iap);
        assertEquals("unknown", config.channelId);
        assertEquals(0, config.social.length);
        assertEquals("", config.quickProductKey);
        assertEquals("none", config.startChannel);
        assertEquals("203.0.113.10", config.startGameIp);
        assertEquals(1, config.startSdkLogin);
        assertEquals(0, config.startMode);
        assertEquals("http://203.0.113.10:18080/version/test", ProjectConfig.getVersionUrl());
        assertEquals("www.tianji.finalsdk.adapter.GoogleAdapter", ProjectConfig.getAdapterClass());
    }

    @Test
    public void presentFieldsAreRead() throws Exception {
        // The channel, network and sdkPay entries of channelParams fill startChannel, startGameIp
        // and startSdkPay. appsflyerKey is absent from keys, so it comes out empty.
        initWith("{\"supportAds\": true, \"social\": [\"wechat\"], \"keys\": {\"quickProductKey\": \"k\"},"
                + " \"channelParams\": {\"channel\": \"c\", \"network\": \"n.example\", \"sdkPay\": 0}}");
        ProjectConfig.Config config = ProjectConfig.getCurrent();
        assertTrue(config.supportAds);
        assertArrayEquals(new String[] {"wechat"}, config.social);
        assertEquals("k", config.quickProductKey);
        assertEquals("", config.appsflyerKey);
        assertEquals("c", config.startChannel);
        assertEquals("n.example", config.startGameIp);
        assertEquals(0, config.startSdkPay);
    }

    @Test
    public void kingtestAndNoneShareAdapterAndUnknownGetsDefault() throws Exception {
        // kingtest and none map to the same adapter, while an unlisted name falls back to the
        // default SDK class.
        initWith("{\"mainSDK\": \"kingtest\"}");
        assertEquals("www.tianji.finalsdk.adapter.NoneAdapter", ProjectConfig.getAdapterClass());
        resetProjectConfig();
        initWith("{\"mainSDK\": \"none\"}");
        assertEquals("www.tianji.finalsdk.adapter.NoneAdapter", ProjectConfig.getAdapterClass());
        resetProjectConfig();
        initWith("{\"mainSDK\": \"other\"}");
        assertEquals("www.tianji.finalsdk.DefaultSDK", ProjectConfig.getAdapterClass());
    }

    @Test
    public void unknownAnalyticsLeavesNullAtItsIndex() throws Exception {
        // The result keeps one slot per entry, in order. "other" has no class, so index 1 is null
        // and its neighbours keep their positions.
        initWith("{\"analytics\": [\"adjust\", \"other\", \"appsflyer\"]}");
        assertArrayEquals(new String[] {
                "www.tianji.finalsdk.analytics.AdjustAnalytics",
                null,
                "www.tianji.finalsdk.analytics.AppsFlyerAnalytics"},
                ProjectConfig.getAnalyticsClasses());
    }
}
