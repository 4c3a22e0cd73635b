/*
 * Caches images loaded from resource paths in two parallel vectors, where the same index in keys
 * and images forms one entry; load skips a path already present, and get finds entries by linear
 * search.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ImageCache {

    private Vector images;
    private Vector keys;

    public ImageCache() {
        this.images = new Vector();
        this.keys = new Vector();
    }

    /**
     * Always returns true; a resource that cannot be read surfaces as the IOException from
     * Image.createImage, and then nothing is added.
     */
    public boolean load(final String s) throws IOException {
        if (this.contains(s)) {
            return true;
        }
        Image image = null;
        image = Image.createImage(s);
        this.images.addElement(image);
        this.keys.addElement(s);
        return true;
    }

    public void clear() {
        this.images.removeAllElements();
        this.keys.removeAllElements();
    }

    public boolean contains(final String s) {
        return this.get(s) != null;
    }

    public Image get(final String s) {
        final int indexOf = this.indexOf(s);
        if (indexOf == -1) {
            return null;
        }
        return (Image)this.images.elementAt(indexOf);
    }

    private int indexOf(final String s) {
        for (int i = 0; i < this.keys.size(); ++i) {
            if (s == this.keys.elementAt(i)) {
                return i;
            }
        }
        return -1;
    }
    
}
