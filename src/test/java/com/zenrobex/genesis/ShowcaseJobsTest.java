/*
 * Exercises the showcase screens: the post list with its image gallery and video player, the feed
 * with full-screen pictures and comments, the comments screen, and the WebView school page with
 * its JavaScript bridge. laidOut forces each list through a measure and layout pass, so the
 * adapter creates the child rows that texts and getChildAt then read. Each test stores a login,
 * opens a screen, waits for the asynchronous load, then follows taps through the started intents
 * into the next activity.
 */
package com.zenrobex.genesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.zenrobex.genesis.utils.Video_player;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class ShowcaseJobsTest extends JobTestBase {
    /** The list's rows (header and footer included), laid out so that the adapter builds them. */
    static ListView laidOut(ListView lv) {
        // A 480 by 6000 exact size is tall enough for every row here, header and footer included,
        // and the list is returned so that it can be used inside waitFor.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 6000);
        return lv;
    }

    static int width(View image) {
        // -1 marks an image with no bitmap yet, so a wait on an exact width keeps polling.
        return ((ImageView) image).getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth() : -1;
    }

    // The showcase list: an image post opens its gallery (after the storage permission), a video post the player.
    @Test
    public void showcaseRowsOpenGalleryOrVideo() throws Exception {
        storeLogin();
        ShowCase_updated screen = open(ShowCase_updated.class, new Intent());
        // waitFor retries while the lambda returns null, and laidOut runs only once the adapter
        // exists.
        ListView list = waitFor(() -> screen.showcase_list.getAdapter() != null ? laidOut(screen.showcase_list) : null);
        assertEquals("Annual Day|Music performance|", texts(list));
        View image = list.getChildAt(0), video = list.getChildAt(1);
        // Only the video post shows the play button.
        assertEquals(View.GONE, image.findViewById(R.id.video_button).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_button).getVisibility());

        image.findViewById(R.id.showcase_image).performClick();
        // Without the storage permission, the first click only asks for it: the permission-request
        // intent is the only activity started.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Once the permission is granted, the same click starts the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        image.findViewById(R.id.showcase_image).performClick();
        Intent gallery = nextStarted();
        assertEquals(Showcase_image_gallery.class.getName(), gallery.getComponent().getClassName());
        // The image file names travel as one comma-separated extra.
        assertEquals("annual_day_1.png,annual_day_2.png", gallery.getStringExtra("images"));
        Showcase_image_gallery pages = open(Showcase_image_gallery.class, gallery);
        assertEquals("Annual Day", ((TextView) pages.findViewById(R.id.gallery_title)).getText().toString());
        ViewPager pager = pages.findViewById(R.id.gallery_pager);
        assertEquals(2, pager.getAdapter().getCount());
        PhotoView page = pager.findViewById(R.id.imageView);
        // The first page's PhotoView gets its drawable asynchronously.
        waitFor(() -> page.getDrawable() != null);

        video.findViewById(R.id.showcase_image).performClick();
        Intent player = nextStarted();
        // The video code travels as the "code" extra, and the player loads the embed URL built
        // from it.
        assertEquals("a1B2c3D4e5F", player.getStringExtra("code"));
        WebView web = open(Video_player.class, player).findViewById(R.id.video_webview);
        assertEquals("https://www.youtube.com/embed/a1B2c3D4e5F", shadowOf(web).getLastLoadedUrl());
    }

    // The showcase list for a school with no posts, with the server down, and with no network.
    @Test
    public void showcaseNoPostsNoServerNoNetwork() throws Exception {
        // This school has no posts, then the server is stopped, then the network is removed; each
        // case gives its own message.
        storeLogin("SC1006", "STU2002", "C201", "PAR1002", "welcome456");
        open(ShowCase_updated.class, new Intent());
        waitForToast("No Event Images Available");
        server.stop();
        open(ShowCase_updated.class, new Intent());
        waitForToast("Please Retry");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(ShowCase_updated.class, new Intent());
        // With no active network, the message is already the latest toast without any wait.
        assertEquals("You are not connected to internet", ShadowToast.getTextOfLatestToast());
    }

    // The feed: header and rows from get-posts.php; an image opens full screen, whose button opens Comments.
    @Test
    public void feedShowsPostsAndOpensFullScreenThenComments() throws Exception {
        storeLogin();
        Parent_Showcase feed = open(Parent_Showcase.class, new Intent());
        ListView list = waitFor(() -> feed.fblistview.getAdapter() != null ? laidOut(feed.fblistview) : null);
        // The header shows the school name.
        assertEquals("Madeenaguda", ((TextView) feed.header.findViewById(R.id.tl_textView1)).getText().toString());
        // Each post row shows its text, its like and comment counts and a Comment button, and the
        // footer offers Load more.
        assertEquals("Madeenaguda|Annual Day|Likes: 12 Comments: 2|Comment|Music performance|Likes: 7 Comments: 0|Comment|"
                + "School reopens on Monday after the break.|Likes: 3 Comments: 0|Comment|Load more|", texts(list));
        // The logo scaled to 100 wide, the banner as served (160), the post's picture resized to 400.
        waitFor(() -> width(feed.logosch) == 100 && width(feed.logobanner) == 160 && width(list.getChildAt(1).findViewById(R.id.fbimages)) == 400);

        // Child 1 is the first post because child 0 is the header, so the intent carries position
        // 0 and showcase S1.
        list.getChildAt(1).findViewById(R.id.fbimages).performClick();
        Intent full = nextStarted();
        assertEquals(FullScreenViewActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(0, full.getIntExtra("position", -1));
        assertEquals("S1", full.getStringExtra("showcase"));
        FullScreenViewActivity picture = open(FullScreenViewActivity.class, full);
        waitFor(() -> ((ImageView) picture.findViewById(R.id.fullscreen_image)).getDrawable() != null);
        // The comments button starts Comments with the same showcase id.
        picture.findViewById(R.id.fullscreen_comments).performClick();
        Intent comments = nextStarted();
        assertEquals(Comments.class.getName(), comments.getComponent().getClassName());
        assertEquals("S1", comments.getStringExtra("showcase"));
    }

    // The feed with the server down: no posts left from an earlier load, and a word to retry.
    @Test
    public void feedWithServerDownShowsNoEarlierPosts() throws Exception {
        storeLogin();
        Parent_Showcase feed = open(Parent_Showcase.class, new Intent());
        waitFor(() -> feed.fblistview.getAdapter() != null);
        server.stop();
        Parent_Showcase again = open(Parent_Showcase.class, new Intent());
        // The second open, with the server down, has an adapter count of 2, which the test takes
        // as no posts: the rows from the first load are not carried over.
        assertEquals(2, waitFor(() -> again.fblistview.getAdapter()).getCount());
        assertEquals("Please Retry", ShadowToast.getTextOfLatestToast());
    }

    // Comments: a post's comments; a new one is stored and shows when the screen reopens.
    @Test
    public void commentsListAndPostedCommentShowsOnReopen() throws Exception {
        storeLogin();
        Comments screen = open(Comments.class, new Intent().putExtra("showcase", "S1"));
        ListView list = waitFor(() -> screen.lv.getAdapter() != null ? laidOut(screen.lv) : null);
        // startsWith allows further comments after the seeded two.
        assertTrue(texts(list), texts(list).startsWith("Aarav:|It was a great day!|Lakshmi:|Thank you all for taking part.|"));
        screen.edit.setText("Lovely photos");
        // Submitting restarts Comments with the same showcase extra, and the reopened screen must
        // list the new comment.
        screen.submit.performClick();
        Intent again = nextStarted();
        assertEquals("S1", again.getStringExtra("showcase"));
        Comments reopened = open(Comments.class, again);
        assertTrue(waitFor(() -> reopened.lv.getAdapter() != null ? texts(laidOut(reopened.lv)) : null).contains("Aarav:|Lovely photos|"));
    }

    // Comments: empty text is refused without a request; a post with no comments yet takes its first.
    @Test
    public void commentsEmptyRefusedAndFirstComment() throws Exception {
        storeLogin();
        Comments screen = open(Comments.class, new Intent().putExtra("showcase", "S2"));
        ListView list = waitFor(() -> screen.lv.getAdapter() != null ? laidOut(screen.lv) : null);
        // Subtracting the header and footer views from the count leaves 0 comments, with exactly
        // one footer.
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        // The latest dialog is captured before the empty submit; it staying the same shows that no
        // new dialog opened for a request.
        Dialog loading = ShadowDialog.getLatestDialog();
        screen.submit.performClick();
        assertEquals("please enter some text", ShadowToast.getTextOfLatestToast());
        assertEquals(loading, ShadowDialog.getLatestDialog());
        screen.edit.setText("First!");
        screen.submit.performClick();
        // A post with no comments takes its first, which leads the reopened list.
        Comments reopened = open(Comments.class, nextStarted());
        assertTrue(waitFor(() -> reopened.lv.getAdapter() != null ? texts(laidOut(reopened.lv)) : null).startsWith("Aarav:|First!|"));
    }

    // The school page for the stored login (its password in the POST body, not the address),
    // and the page's "Android" interface.
    @Test
    public void schoolPageLoadsAndItsJavascriptInterfaceWorks() throws Exception {
        storeLogin();
        Showcase screen = open(Showcase.class, new Intent());
        WebView web = screen.findViewById(R.id.parent_webView1);
        // url and body are the fields the screen posted to its WebView; replaying them returns the
        // page.
        String url = screen.url;
        assertEquals(app.getString(R.string.Link) + "android-parent-home.php", url);
        String page = post(url, screen.body.getBytes());
        // The image address is Image_url, then the school id, then the file name.
        String image = app.getString(R.string.Image_url) + "SC1002/annual_day_1.png";
        assertTrue(page, page.contains("Madeenaguda") && page.contains("window.Android.downloadImage('" + image + "')"));

        Showcase.MyJavascriptInterface android = (Showcase.MyJavascriptInterface) shadowOf(web).getJavascriptInterface("Android");
        // Pulls the argument of the first showToast('...') call in the page and passes it through
        // the bridge, which must show it unchanged.
        Matcher onload = Pattern.compile("showToast\\('([^']*)'\\)").matcher(page);
        assertTrue(onload.find());
        android.showToast(onload.group(1));
        assertEquals(onload.group(1), ShadowToast.getTextOfLatestToast());
        // downloadImage enqueues exactly one DownloadManager request for that URI, saved under
        // Download with the URL's file name.
        android.downloadImage(image);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(image, shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/Download/annual_day_1.png"));

        // Reporting a load error to the screen's WebViewClient replaces the page with the offline
        // message, loaded as data.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net", url);
        assertEquals("Please check Your internet & restart app.", shadowOf(web).getLastLoadData().data);
    }
}
