/*
 * Checks that the application's manifest registers exactly one Glide module, the app's own
 * GlideConfiguration, and that the Glide instance built for the Robolectric application takes the
 * ARGB_8888 decode preference from it.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

    @Test
    public void glideAppliesTheModuleThatTheManifestRegisters() throws Exception {
        // ManifestParser reads the module entries from the application's manifest meta-data.
        List<GlideModule> modules = new ManifestParser(RuntimeEnvironment.getApplication()).parse();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof GlideConfiguration);

        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // The decode format is read through reflection, with access checks turned off for the
        // call.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(glide));
    }
}
