package com.app.pentair.messages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An icon: answer id 9117, with the sender code of the query that asked for it.
 * <pre>
 * body: String name, bytes picture (PNG)
 * </pre>
 */
public class MSG_IMAGESERV_GETICONBYNAME extends HLMessage {

    private final Bitmap picture;

    public MSG_IMAGESERV_GETICONBYNAME(HLMessage msg) {
        super(msg);
        Reader r = newReader();
        r.getString(); // name; the sender code identifies the picture
        byte[] png = r.getByteArray();
        picture = BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    public Bitmap getPicture() {
        return picture;
    }
}
