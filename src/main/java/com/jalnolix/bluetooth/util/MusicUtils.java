/*
 * Loads a song's album art from the media store with fallbacks. It tries the album artwork URI for
 * albumId, then the per-song albumart URI for songId, then a bundled default image when that is
 * allowed. A failure at any step is swallowed, and the next source is tried.
 */
package com.jalnolix.bluetooth.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.jalnolix.bluetooth.R;

import java.io.InputStream;

public class MusicUtils {
    /**
     * Base URI; getArtwork appends the album id to it as the last path segment.
     */
    private static final Uri ARTWORK_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * The album art of a song from MediaStore: the album's art first, then the art embedded in the
     * song. Without either it is the default photo when allowDefault, else null.
     */
    public static Bitmap getArtwork(Context context, long songId, long albumId,
            boolean allowDefault) {
        Bitmap bm = null;
        // A negative albumId skips the album lookup.
        if (albumId >= 0) {
            try {
                InputStream in = context.getContentResolver().openInputStream(
                        ContentUris.withAppendedId(ARTWORK_URI, albumId));
                // decodeStream returns null for data it cannot decode, which also falls through to
                // the next source.
                bm = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                // Missing or unreadable album art counts as no art.
                bm = null;
            }
        }
        if (bm == null && songId >= 0) {
            bm = getArtworkFromSong(context, songId);
        }
        if (bm == null && allowDefault) {
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.defaul_photo);
        }
        return bm;
    }

    private static Bitmap getArtworkFromSong(Context context, long songId) {
        try {
            Uri uri = Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
            // Opened read-only; a missing entry throws, and the catch below returns null.
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd == null) {
                return null;
            }
            Bitmap bm = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
            pfd.close();
            return bm;
        } catch (Exception e) {
            return null;
        }
    }
}
