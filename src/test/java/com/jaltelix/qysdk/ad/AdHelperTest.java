/*
 * Checks how AdHelper.init picks its channel classes. With "mi", every getter returns the class
 * from the mi package; with a channel that has no classes, the failure is printed to standard
 * error and the getters return null.
 */
package com.jaltelix.qysdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltelix.qysdk.TestSupport;
import com.jaltelix.qysdk.mi.BannerManager;
import com.jaltelix.qysdk.mi.InteractionManager;
import com.jaltelix.qysdk.mi.NativeInteractionManager;
import com.jaltelix.qysdk.mi.RewardVideoManagers;
import com.jaltelix.qysdk.mi.SDKHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

    @Test
    public void theStartRegistersTheMiChannel() throws Exception {
        TestSupport.startGame();
        assertEquals(SDKHolder.class, AdHelper.getSDKHolder().getClass());
        assertEquals(BannerManager.class, AdHelper.getBannerMgr().getClass());
        assertEquals(InteractionManager.class, AdHelper.getInteractionMgr().getClass());
        assertEquals(NativeInteractionManager.class, AdHelper.getNativeInteractionMgr().getClass());
        assertEquals(RewardVideoManagers.class, AdHelper.getRewardVideoMgr().getClass());
    }

    @Test
    public void aChannelWithoutClassesRegistersNulls() throws Exception {
        // Clears lists that earlier tests in the same JVM left in AdHelper.
        TestSupport.resetAdHelper();
        // System.err is swapped for a buffer so the printed ClassNotFoundException can be checked,
        // and it is put back in finally even if init throws.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            AdHelper.init("none");
        } finally {
            System.setErr(err);
        }
        // The class name shows that init looks for the holder at
        // com.jaltelix.qysdk.<channel>.SDKHolder.
        assertTrue(printed.toString().contains("ClassNotFoundException: com.jaltelix.qysdk.none.SDKHolder"));
        assertNull(AdHelper.getSDKHolder());
        assertNull(AdHelper.getBannerMgr());
        assertNull(AdHelper.getRewardVideoMgr());
    }
}
