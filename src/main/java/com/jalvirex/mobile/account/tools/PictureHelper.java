/*
 * Turns an image uri from the system picker into a file path. A media-provider document uri is
 * first rebuilt as a plain images content uri from its numeric id, and ImageUtil.uri2FilePath then
 * resolves either kind.
 */
package com.jalvirex.mobile.account.tools;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

/**
 * Paths of the images the system picker returns (API 19+), whose uris may be documents.
 */
public class PictureHelper {
    public static String getPath(Context context, Uri uri) throws FileNotFoundException {
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // a media document: "image:<id>"
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            // For a document id such as "image:42", the part after the colon becomes the row id
            // 42. An id without a colon throws ArrayIndexOutOfBoundsException, and a non-numeric
            // one throws NumberFormatException.
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
        }
        // Any other uri, including a document from another provider, reaches ImageUtil unchanged.
        return ImageUtil.uri2FilePath(context, uri);
    }
}
