package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

class DrawableUriRegistry implements ResultIterator {
    final ImageLoader loader;
    private static final String[] strings;

    static {
        String[] table = new String[2];
        table[1] = decode("4knz/0^la:^fd[M[1*mbn%~tsdtno/z4l0|e0zhsi");
        table[0] = decode("Oyhr$m:yl&X4t\"|3z2/kjntk}<sOsp4\u0007o3q|$");
        strings = table;
    }

    /**
     * Undoes the XOR encoding of the string table.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    DrawableUriRegistry(ImageLoader loader) {
        super();
        this.loader = loader;
    }

    /**
     * Returns the URI of a drawable, assigning the next free one if it has none yet.
     *
     * @param drawable - the drawable to convert.
     * @return the URI associated with the drawable.
     * @throws URISyntaxException if the URI cannot be built
     */
    @Override
    public URI toUri(Drawable drawable) throws URISyntaxException {
        synchronized(this.loader) {
            if(this.loader.uriByDrawable.containsKey(drawable)) {
                return this.loader.uriByDrawable.get(drawable);
            }

            int invocationID = this.loader.nextDrawableId++;
            URI uri = new URI(DrawableUriRegistry.strings[1], Integer.toString(invocationID), null);
            this.loader.uriByDrawable.put(drawable, uri);
            return uri;
        }
    }

    /**
     * Registers the drawable under its URI.
     *
     * @param drawable - the drawable to be mapped to its URI
     */
    @Override
    public void register(Drawable drawable) {
        synchronized(this.loader) {
            try {
                this.loader.drawablesByUri.put(this.toUri(drawable), drawable);
                return;
            }
            catch(URISyntaxException e) {
                ApptimizeLog.error(ImageLoader.tag, DrawableUriRegistry.strings[0]);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Retrieves the drawable for a given URI.
     *
     * @param uri - the URI object associated with the drawable to use.
     * @return the drawable associated with the URI.
     */
    @Override
    public Drawable drawableFor(URI uri) {
        synchronized(this.loader) {
            return this.loader.drawablesByUri.get(uri);
        }
    }

    /**
     * Returns the resources associated with the loader.
     *
     * @return the resources.
     */
    @Override
    public Resources getResources() {
        return this.loader.getResources();
    }
}
