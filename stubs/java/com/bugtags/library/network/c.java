// Stand-in for the bug-report library com.bugtags.library, which can't be had here: written only
// from what its tag-edit screen com.bugtags.library.fragment.s calls, so that s runs.
package com.bugtags.library.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.bugtags.library.R;

/**
 * Shows an image in a view: a local file (a path or a file: address; a query is ignored) is decoded and shown; for
 * anything else, which the stand-in does not fetch, the view keeps the placeholder.
 */
public class c {

    public static void a(ImageView view, String address) {
        Bitmap bitmap = null;
        if (address != null) {
            Uri uri = Uri.parse(address);
            if (uri.getPath() != null && (uri.getScheme() == null || "file".equals(uri.getScheme()))) {
                bitmap = BitmapFactory.decodeFile(uri.getPath());
            }
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(R.drawable.btg_icon_account);
        }
    }
}
