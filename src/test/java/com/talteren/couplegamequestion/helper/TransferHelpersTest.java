/*
 * Exercises three helpers under Robolectric: BitmapLruCache sizing, the running progress that
 * ProgressRequestBody reports while a multipart body is written, and NotificationHelper posting a
 * plain notification and one with an image fetched from a local HTTP server.
 */
package com.talteren.couplegamequestion.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TransferHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bitmapCacheCountsKilobytes() {
        BitmapLruCache cache = new BitmapLruCache(100);
        // A 64 x 64 ARGB_8888 bitmap takes 64 * 64 * 4 = 16384 bytes, and 16384 / 1024 = 16, so a
        // size of 16 shows the cache counts kilobytes.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        cache.putBitmap("http://img/a", bitmap);
        assertSame(bitmap, cache.getBitmap("http://img/a"));
        assertEquals(16, cache.size());
    }

    @Test
    public void uploadBodyReportsRunningTotal() throws Exception {
        List<Long> seen = new ArrayList<>();
        ProgressRequestBody body = new ProgressRequestBody(seen::add);
        body.addPart("name", new StringBody("hello"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeTo(out);
        // The last report must equal the bytes written, and each report must exceed the previous
        // one, so the reports are running totals, not chunk sizes. With no report at all, get(-1)
        // throws.
        assertEquals(Long.valueOf(out.size()), seen.get(seen.size() - 1));
        for (int i = 1; i < seen.size(); i++) {
            assertEquals(true, seen.get(i) > seen.get(i - 1));
        }
    }

    @Test
    public void notificationsArePosted() throws Exception {
        byte[] png;
        // Real PNG bytes are served so the downloaded banner can be decoded into a picture.
        try (InputStream in = context.getResources().openRawResource(com.talteren.couplegamequestion.R.drawable.ic_launcher)) {
            png = in.readAllBytes();
        }
        AtomicInteger fetched = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back to build the banner URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/banner.png", exchange -> {
            fetched.incrementAndGet();
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        // The server stops before any assertion, yet one fetch is expected, so the download must
        // complete while showNotification runs.
        try {
            NotificationHelper helper = new NotificationHelper(context);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            helper.showSimpleNotification("Hi", "Plain news", intent);
            helper.showNotification("Sale", "<b>Big</b> news", "http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png", intent);
        } finally {
            server.stop(0);
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The ids looked up are the ones the helper posts under, one for each kind of
        // notification.
        Notification simple = shadowOf(manager).getNotification(235);
        assertEquals("Hi", simple.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Plain news", simple.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Notification banner = shadowOf(manager).getNotification(234);
        assertEquals("Sale", banner.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, fetched.get());
        assertNotNull(banner.extras.get(Notification.EXTRA_PICTURE));
    }
}
