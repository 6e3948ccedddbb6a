/*
 * Checks under Robolectric that the application the runner creates is a BasicApp, that its static
 * version name is set, and that it hands out a repository.
 */
package com.prinodor.freemusic.mp3downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasicAppTest {

    @Test
    public void appStartsWithItsVersionAndRepository() {
        // The cast throws ClassCastException if the runner's application is not a BasicApp, so the
        // type itself is part of the check.
        BasicApp app = (BasicApp) RuntimeEnvironment.getApplication();
        assertEquals("1.3.4.0", BasicApp.sVersionName);
        assertNotNull(app.getRepository());
    }
}
