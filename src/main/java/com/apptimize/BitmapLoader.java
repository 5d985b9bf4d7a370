/*
 * Loads bitmaps for URIs on a shared executor, using an on-disk copy when there is one and
 * otherwise downloading the bytes, saving them to a cache file and decoding them. loadBitmap tries
 * readCachedBitmap for cacheable schemes and falls back to downloadBitmap. It then reports the URI
 * to cacheIndex and passes the result, possibly null, to callback.deliver along with the caller's
 * requestId. downloadBitmap checks connectivity and cacheIndex before it opens a connection. Cache
 * files sit in one directory under the app's files directory and are named after the URI, and each
 * disk step lifts the StrictMode thread policy and restores the previous one afterwards.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class BitmapLoader
{
    private static final String className = BitmapLoader.class.getSimpleName();
    /**
     * Receives each loaded bitmap, or null on failure, together with the request id it was asked
     * for.
     */
    private NetworkSource callback;
    Context                context;
    private ExecutorService executor;
    /**
     * Only its isOffline answer is used here, to skip network work.
     */
    private final ImageConfig connectivity;
    /**
     * Coordinates downloads of a URI through shouldFetch, awaitDownload and markDownloaded.
     */
    private final PendingDownloads        cacheIndex;


    public BitmapLoader( NetworkSource callback, Context context,
                         ExecutorService executor, ImageConfig connectivity, PendingDownloads cacheIndex )
    {
        this.callback = callback;
        this.context = context;
        this.executor = executor;
        this.connectivity = connectivity;
        this.cacheIndex = cacheIndex;
        // Directory creation is queued on the executor rather than done here, so the constructor
        // itself does no disk work on the calling thread.
        executor.submit( new EnsureCacheDirTask(this) );
    }

    /**
     * Returns at once; the work runs on the executor and any result comes back through callback.
     */
    public void fetchAsync( final URI uri, final int requestId )
    {
        executor.submit(new FetchBitmapTask(this, uri, requestId));
    }

    /**
     * Does blocking disk and network calls, so it belongs on an executor thread. markDownloaded is
     * called on both paths, even when the download yields null, so cacheIndex hears about the URI
     * whatever the outcome.
     */
    void loadBitmap( final URI uri, final int requestId )
    {
        // URIs whose scheme is not cacheable skip the disk lookup and go straight to
        // downloadBitmap.
        if ( isCacheableScheme( uri ) )
        {
            Bitmap bitmap = readCachedBitmap( uri );
            if ( bitmap != null )
            {
                cacheIndex.markDownloaded( uri );
                callback.deliver( uri, bitmap, requestId );
                return;
            }
        }
        Bitmap bitmap = downloadBitmap( uri );
        cacheIndex.markDownloaded( uri );
        callback.deliver( uri, bitmap, requestId );
    }

    Bitmap downloadBitmap( URI uri )
    {
        // While connectivity reports offline, this returns null without touching the network, and
        // the caller still delivers that null.
        if ( connectivity.isOffline() )
        {
            ApptimizeLog.debug( className, strings[5] + uri );
            return null;
        }

        // When cacheIndex answers true, this thread blocks in awaitDownload and then returns
        // whatever readCachedBitmap finds, which is null if no cache file exists.
        if ( cacheIndex.shouldFetch( uri ) )
        {
            cacheIndex.awaitDownload( uri );
            return readCachedBitmap( uri );
        }

        try
        {
            URL                aUrl       = uri.toURL();
            URLConnection      conn       = aUrl.openConnection();

            // Both limits are 15000 ms, so a stalled connect or read ends within 15 seconds with
            // SocketTimeoutException.
            conn.setConnectTimeout( 15000 );
            conn.setReadTimeout( 15000 );
            conn.connect();
            byte[] rawData;
            try ( BufferedInputStream in = new BufferedInputStream( conn.getInputStream() ) )
            {
                rawData = CryptoUtil.readFully( in );
            }
            // The raw bytes are saved before decoding, so the cache file is written even when
            // BitmapFactory cannot decode them and returns null.
            writeCachedFile( uri, rawData );
            return BitmapFactory.decodeByteArray( rawData, 0, rawData.length );
        }
        catch (MalformedURLException e)
        {
            ApptimizeLog.infoForcedWithThrowable( className, strings[3], e );
            return null;
        }
        catch (SocketTimeoutException e)
        {
            // SocketTimeoutException is a subclass of IOException, so this handler only runs
            // because it comes before the IOException catch.
            ApptimizeLog.infoForced( className, strings[2] + uri );
            return null;
        }
        catch (IOException e)
        {
            // Any other I/O failure, such as a failed connect or read, is logged as a warning and
            // yields null.
            ApptimizeLog.warningForcedWithThrowable( className, strings[4], e );
            return null;
        }
    }


    /**
     * Returns null when the file is missing or cannot be decoded; decode exceptions are logged,
     * not thrown.
     */
    public Bitmap readCachedBitmap( URI uri )
    {
        File cacheFile = new File( getCacheDir( context ), toCacheFileName( uri ) );
        // allowThreadDiskWrites returns the policy in force, and the outer finally puts it back
        // even on the early null return.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try
        {
            if ( !cacheFile.exists() )
                return null;
            InputStream fetcher = null;
            try
            {
                fetcher = new BufferedInputStream( new FileInputStream( cacheFile ) );
                Bitmap bitmap = BitmapFactory.decodeStream( fetcher );
                fetcher.close();
                return bitmap;
            }
            catch ( Exception e )
            {
                ApptimizeLog.infoForcedWithThrowable( className, strings[8] + uri, e );
            }
            finally
            {
                try
                {
                    if(fetcher != null)
                    fetcher.close();
                }
                catch (Exception e)
                {
                    // Just making a good effort to close
                }
            }
            return null;
        }
        finally
        {
            StrictMode.setThreadPolicy( oldPolicy );
        }

    }

    /**
     * Replaces any existing file for the URI; failures such as a missing cache directory are
     * logged and swallowed, so callers cannot tell whether the write happened.
     */
    public void writeCachedFile( URI uri, byte[] rawData )
    {

        File cacheFile = new File( getCacheDir( context ), toCacheFileName( uri ) );
        try
        {
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
            try
            {
                try ( FileChannel cacheWriter = new FileOutputStream( cacheFile ).getChannel() )
                {
                    cacheWriter.write( ByteBuffer.wrap( rawData ) );
                }
            }
            finally
            {
                StrictMode.setThreadPolicy( oldPolicy );
            }
        }
        catch ( Exception e )
        {
            ApptimizeLog.infoForcedWithThrowable( className, strings[6] + uri, e );
        }

    }

    /**
     * The URI must be absolute: a relative URI has a null scheme, and the equals call would then
     * throw NullPointerException.
     */
    public boolean isCacheableScheme( URI uri )
    {
        String schemePart = uri.getScheme();
        return schemePart.equals(strings[1])
                || schemePart.equals(strings[0]);
    }

    /**
     * getFilesDir may create the files directory on disk, so the policy is lifted even though this
     * only builds a path.
     */
    public static File getCacheDir( Context context )
    {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try
        {
            return new File( context.getFilesDir().getPath(), strings[7] );
        }
        finally
        {
            StrictMode.setThreadPolicy( oldPolicy );
        }
    }

    final void ensureCacheDir()
    {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try
        {
            // mkdir creates only the last directory level and returns false if it already exists;
            // the result is ignored.
            getCacheDir( context ).mkdir();
        }
        finally
        {
            StrictMode.setThreadPolicy( oldPolicy );
        }
    }

    final String toCacheFileName( URI uri )
    {
        return uri.toString().replace( '/', '_' );
    }


    /**
     * The set is handed to PrefetchBitmapsTask as it is, to be handled on the executor.
     */
    public void prefetch( final Set<URI> uris )
    {
        executor.submit( new PrefetchBitmapsTask( this, uris ) );
    }

    /*
     * String constants, stored XOR-masked and unmasked when the class is loaded.
     */
    private final static String[] strings = new String[] {
        /* 0 */ reveal(""),
        /* 1 */ reveal(""),
        /* 2 */ reveal(""),
        /* 3 */ reveal(""),
        /* 4 */ reveal(""),
        /* 5 */ reveal(""),
        /* 6 */ reveal(""),
        /* 7 */ reveal(""),
        /* 8 */ reveal(""),
    };

    /**
     * XORs each char with a mask picked by its position modulo 5, cycling through 20, 15, 8, 1 and
     * 30; index 7, for example, uses mask 8. XOR undoes itself, so the same step masks and
     * unmasks, and intern makes equal results share one instance.
     */
    private static String reveal( String masked )
    {
        char[] chars = masked.toCharArray();
        for ( int i = 0; i < chars.length; i++ )
        {
            int mask;
            switch ( i % 5 )
            {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 15;
                    break;
                case 2:
                    mask = 8;
                    break;
                case 3:
                    mask = 1;
                    break;
                default:
                    mask = 30;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ mask );
        }
        return new String( chars ).intern();
    }

}
