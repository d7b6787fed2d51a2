/*
 * Exercises e-book attachments. The list screen fetches two e-books from the server. A first
 * thumbnail click downloads the file while a progress pie shows, and a later click opens it in the
 * PDF viewer. The manage screen lists only e-books whose files exist and deletes them. A
 * single-download screen fetches one e-book and opens it. The native manage screen lists files
 * already in the attachments cache directory, returns their count as its result and updates it on
 * delete. The helpers thumbnail and assertOpensPdf are shared by the three tests.
 */
package com.talsarix.meixin.agent.attach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.artifex.mupdflib.MuPDFActivity;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.ServerTest;
import com.talsarix.meixin.agent.activity.ActAttachmentDownload;
import com.talsarix.meixin.agent.activity.ActAttachmentList;
import com.talsarix.meixin.agent.activity.ActAttachmentManage;
import com.talsarix.meixin.agent.activity.ActAttachmentManageNative;
import com.talsarix.meixin.agent.entity.Ebook;
import com.talsarix.meixin.agent.util.CacheDirs;
import com.talsarix.meixin.agent.util.UrlBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/** E-books from the attachment host: the list with its pie, one download, the local files. */
public class EbooksTest extends ServerTest {

    /**
     * Lays the grid out at a fixed size so its child views exist; an unlaid grid has no children
     * and getChildAt returns null. This is why the delete steps call it and ignore the returned
     * view.
     */
    private static View thumbnail(GridView grid, int position) {
        grid.layout(0, 0, 480, 1600);
        return grid.getChildAt(position).findViewById(R.id.image);
    }

    /**
     * ISO-8859-1 maps every byte to one char, so the "%PDF" prefix check works on binary file
     * content; the file name must equal the e-book's legend.
     */
    private static void assertOpensPdf(Intent viewer, String legend) throws Exception {
        assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
        File pdf = new File(viewer.getStringExtra("path"));
        assertEquals(legend, pdf.getName());
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void listDownloadsEachEbookWholeWithAPieThenOpensAndDeletesIt() throws Exception {
        ActAttachmentList list = Robolectric.buildActivity(ActAttachmentList.class).setup().get();
        GridView grid = list.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        // Resetting toasts before each click makes the wait see this download's completion toast,
        // not the one from the previous e-book.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            thumbnail(grid, i).performClick();
            View pie = grid.getChildAt(i).findViewById(R.id.progress_layout);
            waitFor(() -> "下载完成！".equals(ShadowToast.getTextOfLatestToast()));
            // Once the download completes, the pie is hidden.
            assertEquals(View.GONE, pie.getVisibility());
        }
        // The first clicks only downloaded; neither started the viewer.
        assertNull(shadowOf(list).getNextStartedActivity());
        settle();

        // Each file holds the server's bytes once the ranges still running have landed.
        File[] pdfs = new File[2];
        for (int i = 0; i < 2; i++) {
            // Now that the file is on disk, the same click starts the viewer instead of
            // downloading.
            thumbnail(grid, i).performClick();
            Intent viewer = shadowOf(list).getNextStartedActivity();
            Ebook ebook = (Ebook) grid.getAdapter().getItem(i);
            assertOpensPdf(viewer, ebook.getLegend());
            pdfs[i] = new File(viewer.getStringExtra("path"));
            // The file is compared byte for byte with a fresh fetch of the same path, so a
            // truncated or misassembled download fails.
            try (InputStream in = new URL(UrlBuilder.getAttachmentUrl(ebook.getPath())).openStream()) {
                assertArrayEquals(in.readAllBytes(), Files.readAllBytes(pdfs[i].toPath()));
            }
        }

        // The page's e-books: only the downloaded ones are listed, and each can be deleted.
        ArrayList<Ebook> ebooks = new ArrayList<>();
        ebooks.add((Ebook) grid.getAdapter().getItem(0));
        ebooks.add((Ebook) grid.getAdapter().getItem(1));
        // A third e-book whose file was never downloaded; the manage screen must leave it out,
        // giving a count of 2.
        Ebook absent = new Ebook();
        absent.setLegend("未下载");
        absent.setPath("ef56absent.pdf");
        ebooks.add(absent);
        ActAttachmentManage manage = Robolectric.buildActivity(ActAttachmentManage.class,
                new Intent().putExtra("ebooks", ebooks)).setup().get();
        GridView downloaded = manage.findViewById(R.id.grid_view);
        waitFor(() -> downloaded.getAdapter() != null && downloaded.getAdapter().getCount() == 2);
        // Manage mode shows the per-item delete controls.
        shadowOf(manage).clickMenuItem(R.id.menu_manage);
        // Called only to lay the grid out so child 0 exists; the returned thumbnail is unused.
        thumbnail(downloaded, 0);
        downloaded.getChildAt(0).findViewById(R.id.delete).performClick();
        waitFor(() -> downloaded.getAdapter().getCount() == 1);
        // The delete removes the first e-book's file, checked through the path the viewer had
        // received.
        assertFalse(pdfs[0].exists());
    }

    @Test
    public void oneEbookDownloadsAndOpensInTheViewer() throws Exception {
        Ebook ebook = new Ebook();
        ebook.setLegend("募集报告");
        ebook.setPath("cd34report.pdf");
        ActAttachmentDownload download = Robolectric.buildActivity(ActAttachmentDownload.class,
                new Intent().putExtra("ebook", ebook)).setup().get();
        // The download screen finishes once it has started the viewer, which is then checked for
        // the legend as file name.
        waitFor(download::isFinishing);
        assertOpensPdf(shadowOf(download).getNextStartedActivity(), "募集报告");
    }

    @Test
    public void localAttachmentsAreDeletedAndCounted() throws Exception {
        // Two one-byte files are written straight into the attachments cache directory; only their
        // count, the viewer start and the delete are checked.
        File dir = CacheDirs.getCacheSubDir(org.robolectric.RuntimeEnvironment.getApplication(), "attachments");
        dir.mkdirs();
        Files.write(new File(dir, "a").toPath(), new byte[] {1});
        Files.write(new File(dir, "b").toPath(), new byte[] {2});
        ActAttachmentManageNative manage = Robolectric.buildActivity(ActAttachmentManageNative.class).setup().get();
        // On creation the screen sets its result with the number of files it found, here 2.
        assertEquals(2, shadowOf(manage).getResultIntent().getIntExtra("count", 0));

        GridView grid = manage.findViewById(R.id.grid_view);
        thumbnail(grid, 0).performClick();
        // Outside manage mode a tap starts the PDF viewer for that file.
        assertEquals(MuPDFActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());

        shadowOf(manage).clickMenuItem(R.id.menu_manage);
        thumbnail(grid, 0);
        grid.getChildAt(0).findViewById(R.id.delete).performClick();
        // The delete removes the file at once: one file is left, the result is set again as
        // RESULT_OK with count 1, and the screen stays open.
        assertEquals(1, dir.list().length);
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        assertEquals(1, shadowOf(manage).getResultIntent().getIntExtra("count", 0));
        assertFalse(manage.isFinishing());
    }
}
