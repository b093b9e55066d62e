package calneza.com.yunshow.tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import calneza.com.yunshow.AppRun;

import static org.junit.Assert.*;

/** The queue that the picture viewer's downloads run on: a post task goes first, the download it stopped goes on after it. */
@RunWith(RobolectricTestRunner.class)
public class BgkTaskMangeTest {

    /** A download that runs until it is cancelled or let finish. */
    static class Download extends DownloadIconTask {
        final AtomicInteger runs = new AtomicInteger();
        volatile boolean letFinish, finished;

        Download() {
            super("http://resource1.api.example/seed/banner_1.png");
        }

        @Override
        public void download(String url) {
            runs.incrementAndGet();
            while (!mIsCancel && !letFinish) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
            finished = !mIsCancel;
        }
    }

    static class Post implements PostTask {
        final AtomicInteger runs = new AtomicInteger();

        public void gbkPrevUI() {
        }

        public void gbkDo() {
            runs.incrementAndGet();
        }

        public void gbkPostUI() {
        }

        public void asyncCommend() {
        }
    }

    @Test
    public void aPostTaskStopsTheRunningDownloadWhichThenRunsAgainAndAFinishedDownloadIsLeftAlone() {
        BgkTaskMange queue = BgkTaskMange.getInstance();
        Download download = new Download();
        queue.executeDownloadTask(download);
        assertTrue(AppRun.waitFor(() -> download.runs.get() == 1, 5000));

        Post post = new Post();
        queue.executePostTask(post);
        assertTrue(AppRun.waitFor(() -> post.runs.get() == 1 && download.runs.get() == 2, 5000));
        download.letFinish = true;
        assertTrue(AppRun.waitFor(() -> download.finished, 5000));

        Post later = new Post();
        queue.executePostTask(later);
        assertTrue(AppRun.waitFor(() -> later.runs.get() == 1, 5000));
        AppRun.waitFor(() -> false, 300);
        assertEquals(2, download.runs.get());
    }
}
