/*
 * Downloads files from a PmxStubServer through DownloadManager and DownloadHelper and checks what
 * ends up on disk. The test class registers itself on the Otto bus, so its @Subscribe methods
 * record each page and thumbnail event in mEvents in order of arrival. One test fetches a page
 * twice and expects a single set of events, an encrypted page file and a plain thumbnail; the
 * other unpacks a served zip and tries a cancelled and a failing download.
 */
package com.zaltafen.pmx_client.utils.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;
import com.zaltafen.pmx_client.exceptions.CancellationException;
import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.io.*;
import com.zaltafen.pmx_client.utils.ottoevents.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;

import pmxserver.PmxStubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Filled on the main looper, which the polling loop idles, so both the loop and the assertion
     * read it on the test thread.
     */
    private final List<String> mEvents = new ArrayList<>();

    @Subscribe
    public void onPage(PageDownloadedEvent event) { mEvents.add("page " + event.getFileId()); }

    @Subscribe
    public void onThumbnail(PageThumbnailDownloadFinishedEvent event) { mEvents.add("thumbnail " + event.getFileId()); }

    @Test
    public void pageStoredEncryptedThumbnailPlainAndNotFetchedTwice() throws Exception {
        PmxStubServer server = PmxStubServer.start(0);
        EventBusProvider.getInstance().register(this);
        DownloadManager.getInstance().setCdnUrl(server.getBaseUrl() + "cdn/");
        // Id 7 is the file id the events carry; the page image and thumbnail names are files under
        // stubs/data/cdn.
        Page page = new Page(7, 0, 60, 80, "page_1.jpg", "page_1.pdf", "page_1_thumb.jpg");
        byte[] served = read("stubs/data/cdn/page_1.jpg");

        for (int i = 0; i < 2; i++) {
            DownloadManager.getInstance().handleDownloadSeparatePageAsync(page);
            // Waits up to 2 s for two new events per call; the second call is expected to add
            // none, so it always waits the full 2 s.
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end && mEvents.size() < 2 * (i + 1); Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        // The thumbnail event is expected before the page event, and exactly one of each across
        // both calls.
        assertEquals("[thumbnail 7, page 7]", mEvents.toString());
        // Reading back through the decrypting stream yields the served bytes, while the raw file
        // equals their encryption.
        assertArrayEquals(served, new DecryptedByteArrayOutputStream(page.getPageFilePath()).toByteArray());
        assertArrayEquals(EncryptionHelper.encryptByteArray(served.clone()), read(page.getPageFilePath()));
        assertArrayEquals(read("stubs/data/cdn/page_1_thumb.jpg"), read(page.getThumbnailPath()));
        server.stop();
    }

    @Test
    public void zipIsUnpackedNextToItAndFailuresLeaveNoDipFile() throws Exception {
        File served = Files.createTempDirectory("served").toFile();
        String out = served + "/out/";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(served, "p.zip")))) {
            zip.putNextEntry(new ZipEntry("a/b.txt"));
            zip.write("zipped".getBytes());
            // An entry with no data whose name points one level above the unpack folder.
            zip.putNextEntry(new ZipEntry("../outside.txt"));
        }
        PmxStubServer server = PmxStubServer.start(0, served);
        String url = server.getBaseUrl();

        // The zip goes to out/p.zip and is unpacked into out/p, a folder named after the zip
        // without ".zip".
        new DownloadHelper().downloadAndWriteFileOnDisk(url + "p.zip", out + "p.zip");
        assertEquals("zipped", new String(read(out + "p/a/b.txt")));

        DownloadHelper cancelled = new DownloadHelper();
        cancelled.cancel();
        // Cancelled before it starts, the helper throws instead of downloading.
        assertThrows(CancellationException.class, () -> cancelled.downloadAndWriteFileOnDisk(url + "p.zip", out + "c.zip"));
        // The stub answers 404 for a missing file, which surfaces here as an IOException.
        assertThrows(IOException.class, () -> new DownloadHelper().downloadAndWriteFileOnDisk(url + "missing", out + "m"));
        // Exactly two entries remain in out, so the cancelled and the failed calls added nothing
        // beyond what the first download left.
        assertEquals(2, new File(out).list().length);
        server.stop();
    }

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }
}
