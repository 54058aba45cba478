/*
 * Tests ZipDownloadUtil.preloadGame against the shared test host. Each test writes zip archives
 * into TestHost.files(), fetches them from the matching path under /files/, points the game's
 * down_url at /files/game/ through the Config singleton, and hands preloadGame LoadZip entries for
 * the archives. Results are polled with TestHost.waitFor rather than checked at once. Each test
 * records hostDir, the folder derived from the server port, so tearDown can remove what the
 * download wrote.
 */
package com.cynedex.wydsf.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynedex.wydsf.TestHost;
import com.cynedex.wydsf.sdk.base.Config;
import com.cynedex.wydsf.sdk.model.Game;
import com.cynedex.wydsf.sdk.model.LoadZip;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A served zip is downloaded into the folder named after down_url and unzipped there. */
@RunWith(RobolectricTestRunner.class)
public class ZipDownloadUtilTest {
    /**
     * Set by each test once the server port is known; it stays null if a test fails before that,
     * and delete accepts null.
     */
    private File hostDir;

    @After
    public void tearDown() {
        delete(hostDir);
    }

    @Test
    public void preloadUnzipsIntoGameFolderSkippingEntriesOutsideIt() throws Exception {
        TestHost.reset();
        String base = TestHost.server().getBaseUrl();
        File zip = new File(TestHost.files(), "game/res.zip");
        zip.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // The second name climbs one level: unzipped into files/game, it would land at
        // files/evil.txt, the file the last assertion expects to be absent.
        for (String name : new String[]{"js/main.js", "../evil.txt"}) {
            out.putNextEntry(new ZipEntry(name));
            // Each entry holds its own name as content, so reading main.js back shows which entry
            // was written there.
            out.write(name.getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        Game game = new Game();
        game.setDown_url(base + "/files/game/");
        Config.getInstance().setmGame(game);
        LoadZip load = new LoadZip();
        load.setUrl(base + "/files/game/res.zip");

        ZipDownloadUtil.preloadGame(Collections.singletonList(load));
        hostDir = new File("/sdcard/wzsgdcz/http/127.0.0.1#0A" + new URL(base).getPort());
        final File dir = new File(hostDir, "files/game");
        assertTrue(TestHost.waitFor(() -> new File(dir, "js/main.js").exists() && !new File(dir, "game.zip").exists()));
        assertEquals("js/main.js", new String(Files.readAllBytes(new File(dir, "js/main.js").toPath()), "UTF-8"));
        assertFalse(new File(dir.getParentFile(), "evil.txt").exists());
    }

    @Test
    public void preloadOfSeveralZipsOverALeftoverDownloadUnzipsEach() throws Exception {
        TestHost.reset();
        String base = TestHost.server().getBaseUrl();
        List<LoadZip> loads = new ArrayList<>();
        // 1 << 20 is 1,048,576 bytes. Seed 7 makes the filler the same on every run, and random
        // bytes barely compress.
        byte[] filler = new byte[1 << 20];
        new Random(7).nextBytes(filler);
        for (String name : new String[]{"a", "b"}) {
            File zip = new File(TestHost.files(), "game/" + name + ".zip");
            zip.getParentFile().mkdirs();
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                out.putNextEntry(new ZipEntry(name + ".bin"));
                out.write(filler);
                out.closeEntry();
            }
            LoadZip load = new LoadZip();
            load.setUrl(base + "/files/game/" + name + ".zip");
            loads.add(load);
        }
        Game game = new Game();
        game.setDown_url(base + "/files/game/");
        Config.getInstance().setmGame(game);
        hostDir = new File("/sdcard/wzsgdcz/http/127.0.0.1#0A" + new URL(base).getPort());
        final File dir = new File(hostDir, "files/game");
        dir.mkdirs();
        // A leftover game.zip is planted before the preload; the wait below passes only once it is
        // gone.
        Files.write(new File(dir, "game.zip").toPath(), "partial download".getBytes("UTF-8"));

        ZipDownloadUtil.preloadGame(loads);
        // Checking b.bin's full length rather than its existence avoids reading a file that is
        // still being written.
        assertTrue(TestHost.waitFor(() -> new File(dir, "b.bin").length() == filler.length && !new File(dir, "game.zip").exists()));
        assertTrue(Arrays.equals(filler, Files.readAllBytes(new File(dir, "a.bin").toPath())));
        assertTrue(Arrays.equals(filler, Files.readAllBytes(new File(dir, "b.bin").toPath())));
    }

    /**
     * Deletes depth first, since File.delete fails on a non-empty directory; null, or a plain file
     * whose listFiles gives null, has no children.
     */
    private static void delete(File f) {
        File[] children = f == null ? null : f.listFiles();
        for (File c : children == null ? new File[0] : children) {
            delete(c);
        }
        if (f != null) f.delete();
    }
}
