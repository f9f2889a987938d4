/*
 * Checks the online music page: each of five site rows opens its URL in WebFragment's WebView and
 * pauses local playback, back returns to the list, and a typed address loads the same way. shown
 * finds whichever child of the fragment tagged onLine (inside tab one) is visible. loaded reads
 * the last URL that Robolectric's WebView shadow recorded, or null when the site list is showing.
 * The test first starts a song so it can check that opening a site stops it and that the play
 * button later resumes it.
 */
package com.jalnolix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.jalnolix.bluetooth.bean.Constant;
import com.jalnolix.bluetooth.bean.MusicData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** Job 7: the music sites and the typed address open in WebFragment's page; back returns. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Host.prepare();
        main = Host.startMain();
    }

    /** The shown page of OnLineFragment: the site list or WebFragment's. */
    private View shown() {
        // OnLineFragment sits under tab one with tag onLine, and its own child manager holds both
        // the site list and the web page.
        Fragment online = main.getSupportFragmentManager().findFragmentByTag("one")
                .getChildFragmentManager().findFragmentByTag("onLine");
        // The first visible child is returned; if none is visible the result is null.
        for (Fragment page : online.getChildFragmentManager().getFragments()) {
            if (page.isVisible()) {
                return page.getView();
            }
        }
        return null;
    }

    private String loaded() {
        View web = shown().findViewById(R.id.webView1);
        // A visible page with no webView1 is the site list, so null here means no web page is
        // open.
        return web == null ? null : shadowOf((WebView) web).getLastLoadedUrl();
    }

    private void click(int id) {
        shown().findViewById(id).performClick();
        Host.idle(0);
    }

    @Test
    public void sitesAndTypedAddressOpenInThePageAndBackReturns() {
        // A song with a 200 s media entry is added straight to the static play list so the play
        // button has something to start.
        MusicData song = new MusicData();
        song.setFilePath("/sdcard/Music/song.mp3");
        Constant.MusicPlayData.myMusicList.add(song);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getFilePath()), new MediaInfo(200000, 0));
        main.findViewById(R.id.iv_play_state).performClick();
        assertTrue(main.mService.isPlaying());
        main.findViewById(R.id.re_online_music).performClick();
        Host.idle(0);
        // Entering the online section hides linearLayout2.
        assertFalse(main.findViewById(R.id.linearLayout2).isShown());

        // sites and urls are parallel arrays: the row at index i must load the string resource at
        // index i.
        int[] sites = {R.id.re_qq_music, R.id.re_bd_music, R.id.re_kg_music, R.id.re_kw_music, R.id.re_tt_music};
        int[] urls = {R.string.qq_url, R.string.bd_url, R.string.kg_url, R.string.kw_url, R.string.tt_url};
        for (int i = 0; i < sites.length; i++) {
            click(sites[i]);
            // Opening a site must stop the local song that was playing.
            assertFalse(main.mService.isPlaying());
            assertEquals(main.getString(urls[i]), loaded());
            click(R.id.iv_back);
            // Back leaves the web page, so loaded finds the site list and gives null.
            assertNull(loaded());
        }

        ((EditText) shown().findViewById(R.id.et_addr)).setText("http://example.org/radio");
        // The search button loads exactly the address typed into et_addr.
        click(R.id.iv_search);
        assertEquals("http://example.org/radio", loaded());
        // Pressing the main play button while a web page is open must close that page and play the
        // song again.
        main.findViewById(R.id.iv_play_state).performClick();
        Host.idle(0);
        assertNull(loaded());
        assertTrue(main.mService.isPlaying());

        // A second back leaves the online section, so its entry row and linearLayout2 show again.
        click(R.id.iv_back);
        assertTrue(main.findViewById(R.id.re_online_music).isShown());
        assertTrue(main.findViewById(R.id.linearLayout2).isShown());
    }
}
