/*
 * Checks what the shipped project config yields through the app that Robolectric starts from the
 * manifest: its fields, the server URLs built from its host, the hot-update version, and the
 * adapter and analytics class names. No test here calls init, so every check relies on the
 * application's onCreate having loaded the config.
 */
package com.talromex.hytest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import www.tianji.finalsdk.config.ProjectConfig;

/** The jobs of shared/JOBS.md, as the app runs them after Robolectric starts it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    @Test
    public void startLoadsShippedConfig() {
        // Only if the manifest names this application class did its onCreate run init, and every
        // check below depends on that.
        assertTrue(RuntimeEnvironment.getApplication() instanceof HyTestApplication);
        assertEquals(BuildConfig.PROJECT_ID, ProjectConfig.getProjectId());
        ProjectConfig.Config config = ProjectConfig.getCurrent();
        assertEquals("cn_quick_huna_hy", config.projectId);
        assertEquals("CN", config.region);
        assertEquals("quick", config.mainSDK);
        assertEquals("127.0.0.1", config.startNetwork);
    }

    @Test
    public void serverUrlsPointAtConfiguredHost() {
        // All three URLs reuse the configured host. Version and notice carry port 18080, and the
        // report URL carries port 1104.
        assertEquals("http://127.0.0.1:18080/version/test", ProjectConfig.getVersionUrl());
        assertEquals("http://127.0.0.1:18080/notice", ProjectConfig.getNoticeUrl());
        assertEquals("http://127.0.0.1:1104", ProjectConfig.getReportUrl());
    }

    @Test
    public void hotUpdateVersionFromConfig() {
        assertEquals("2.1.0.0", ProjectConfig.getAppVersion());
        assertEquals(-1, ProjectConfig.getPatch());
        assertEquals(-1, ProjectConfig.getMinPatch());
    }

    @Test
    public void adapterClassForQuick() {
        assertEquals("www.tianji.finalsdk.adapter.QuickAdapter", ProjectConfig.getAdapterClass());
    }

    @Test
    public void analyticsClassesOneSlotPerEntry() {
        // The shipped config lists no analytics entries, so the array has zero slots.
        assertArrayEquals(new String[0], ProjectConfig.getAnalyticsClasses());
    }
}
