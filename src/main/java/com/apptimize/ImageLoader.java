package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for downloading and saving images locally.
 *
 */
public class ImageLoader implements PipelineStage, LifecycleListener
{
    static final String tag;

    /** String table, decoded once when the class is loaded. */
    private static final String[] strings;

    /** The activity's Application context. */
    private final Context appContext;

    /** The id of the latest request, used to track out of order requests */
    private int requestCounter;

    /** The collection of pending URIs to be downloaded for the current request. */
    private Set<URI> pendingUris;

    /** The request id for each URI in a request. */
    private Map<URI, Integer> requestIds;

    /** The collections of callbacks used to track callbacks when multiple requests are made at once. */
    Map<Integer, List<BaseTask>> callbacks;

    /** The registered image listener. */
    ImageListener listener;

    /** The ApptimizeInstance manager object */
    final ApptimizeInstance manager;

    /** Reports this loader's changes to the app's other processes. */
    EventBucket syncer;

    /** Runs a registered method here, or in the process that does the work. */
    FallbackLoader fallbackLoader;

    /**
     * The class responsible for downloading the actual images.
     */
    final BitmapLoader downloader;


    /** Used to map URIs to their Drawables. */
    Map<URI, Drawable> drawablesByUri;

    /** Used to map Drawables back to their URIs. */
    Map<Drawable, URI> uriByDrawable;

    /** The id of the next drawable given a URI; never reused. */
    int nextDrawableId;

    /** Dispatcher for scheduling work */
    private final ActivityScheduler dispatcher;

    /** Allowed URI schemes */
    private static final Set<String> whitelist;

    public static boolean isAllowed(String scheme)
    {
        return whitelist.contains(scheme);
    }

    private Map<String, BiConverter<?, ?>> decoders;
    private UriQueue uriQueue;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;

        tag = ImageLoader.class.getSimpleName();

        Set<String> schemes = new SchemeSet();

        whitelist = Collections.unmodifiableSet(schemes);
    }

    /**
     * XORs each character with a repeating five-value key.
     */
    private static String decode(String value)
    {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    final PendingDownloads storage;

    private void fetchUri(String uriString)
    {
        URI uri = null;
        try {
            uri = new URI(uriString);
        }
        catch (URISyntaxException e) {
            ApptimizeLog.warningForcedWithThrowable(tag, strings[17], e);
        }
        if (uri != null) {
            storage.markDownloaded(uri);
        }
    }

    private void requestImage(String uriString)
    {
        this.manager.getProcessContext().checkThread();
        URI uri = null;
        try {
            uri = new URI(uriString);
        }
        catch (URISyntaxException e) {
            ApptimizeLog.warningForcedWithThrowable(tag, strings[0], e);
        }

        if (uri != null) {
            List<URI> uris = new LinkedList<URI>();
            uris.add(uri);
            requestUris(uris, new ImageCallback(this));
        }
    }

    public static int instanceCount;
    static int flowFlag;

    /**
     * Create an ImageLoader.
     *
     * @param context    - the application Context.
     * @param dispatcher - dispatcher for scheduling work
     * @param executor   - ExecutorService to schedule image downloading tasks
     * @param config     - network monitor passed to the downloader
     * @param manager    - the ApptimizeInstance manager
     */
    public ImageLoader(Context context,
                       ActivityScheduler dispatcher,
                       ExecutorService executor,
                       ImageConfig config,
                       ApptimizeInstance manager)
    {
        this.uriByDrawable = new WeakHashMap<Drawable, URI>();
        this.pendingUris = new HashSet<URI>();

        this.requestIds = new HashMap<URI, Integer>();
        this.requestCounter = 0;
        this.callbacks = new ConcurrentHashMap<Integer, List<BaseTask>>();
        this.storage = new PendingDownloads(this);
        this.drawablesByUri = new HashMap<URI, Drawable>();
        this.appContext = context.getApplicationContext();
        this.dispatcher = dispatcher;

        this.manager = manager;


        try {
            syncer = new ReflectiveLoader(this)
                        .registerMethod(strings[2], ImageLoader.class.getDeclaredMethod("", String.class))
                .createBucket(this.manager.getProcessContext());
            fallbackLoader = new ReflectiveProxy(this).registerMethod(strings[3], ImageLoader.class.getDeclaredMethod("", String.class)).createInvoker(this.manager.getProcessContext());
        }
        catch (final NoSuchMethodException e) {
            ApptimizeLog.errorForcedWithThrowable(tag, strings[1], e);
        }

        this.downloader = new BitmapLoader(new NetworkSource(this), context, executor, config, this.storage);

        this.uriQueue = new UriQueue(this);
        this.decoders = new HashMap<String, BiConverter<?, ?>>();
        for (String scheme : whitelist) {
            decoders.put(scheme, ValueSupplier.create(uriQueue));
        }

        if (BaseTask.counter != 0) {
            instanceCount++;
        }
    }

    /**
     * Return the application's Resources instance.
     *
     * @return - the Resources instance.
     */
    public Resources getResources()
    {
        return this.appContext.getResources();
    }

    /**
     * Register an application listener for accepting messages from non-loader code.
     *
     * @param listener - the listener.
     */
    public void setListener(ImageListener listener)
    {
        this.listener = listener;
    }


    /**
     * Convenience method for ensuring typesafe JSON->Java casting.
     *
     * @param decoder
     * @param value
     * @param <S>
     * @param <T>
     */
    private static <S, T> void deliverValue(BiConverter<S, T> decoder, Object value)
            throws JSONException
    {
        if (decoder.getSourceClass().isInstance(value)) {
            decoder.toTarget(decoder.getSourceClass().cast(value));
        }
        else {
            throw new JSONException(strings[4] + value);
        }
    }

    /**
     * Collect the image URIs referenced by a collection of References.
     *
     * @param inputs - a collection of References
     * @return - the URIs found
     */
    private synchronized List<URI> resolveUris(List<Reference> inputs)
    {
        List<VersionedRecord> values = Reference.toRecords(inputs);

        uriQueue.clear();

        try {
            for (VersionedRecord value : values) {
                if (value instanceof AttributeRecord) {
                    AttributeRecord packet = (AttributeRecord) value;
                    if (decoders.containsKey(packet.getKey())) {
                        deliverValue(decoders.get(packet.getKey()), packet.getValue());
                    }
                }
            }
        }
        catch (JSONException e) {
            ApptimizeLog.warningForcedWithThrowable(tag, strings[9], e);
        }
        catch (BindingException e) {
            ApptimizeLog.warningForcedWithThrowable(tag, strings[8], e);
        }

        return uriQueue.getUris();
    }

    @Override
    public void loadFromRequest(ImageRequest request, BaseTask cc)
    {
        loadImages(request.getReferences(), cc);
    }

    @Override
    public void preload(ImageRequest request, BaseTask cc)
    {
        for (URI uri : resolveUris(request.getReferences())) {
            Bitmap bitmap = downloader.readCachedBitmap(uri);
            if (bitmap == null) {
                ApptimizeLog.warningForced(tag, String.format(strings[24], uri));
                break;
            }
            cacheBitmap(uri, bitmap);
        }
        cc.run();
    }

    public ResultIterator newSession()
    {
        return new DrawableUriRegistry(this);
    }

    @Override
    public void start()
    {
        // nothing
    }

    @Override
    public void stop()
    {
        // nothing
    }

    @Override
    public void reset()
    {

    }

    @Override
    public long getChecksum()
    {
        return 0;
    }

    /**
     * Have all images referenced by these inputs been loaded?
     */
    public synchronized boolean isCached(List<Reference> inputs)
    {
        for (URI uri : resolveUris(inputs)) {
            if (!this.drawablesByUri.containsKey(uri)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Load the images referenced by a collection of References, and signal cc.
     *
     * @param inputs - a collection of References
     * @param cc     - for invocation when all images have successfully downloaded, or failed
     */
    public void loadImages(List<Reference> inputs, BaseTask cc)
    {
        List<URI> uris = resolveUris(inputs);

        if (uris.isEmpty()) {
            cc.run();
        }
        else {
            requestUris(uris, cc);
        }
    }


    /**
     * Request a collection of uris
     */
    private synchronized void requestUris(List<URI> uris, BaseTask cc)
    {
        this.requestCounter++;
        this.pendingUris.clear();
        this.callbacks.clear();
        for (URI uri : uris) {

            if (drawablesByUri.containsKey(uri)) {
                // we've got this one, reuse it
                continue;
            }

            ApptimizeLog.debugForced(tag, strings[21] + uri);
            this.pendingUris.add(uri);
            String uriScheme = uri.getScheme();

            if (uriScheme.equals(strings[22])) {
                if (this.listener != null) {
                    this.requestIds.put(uri, this.requestCounter);
                    this.listener.requestResource(uri);
                } else {
                    this.storage.markDownloaded(uri);
                    this.pendingUris.remove(uri);
                }
            }
            else if (uriScheme.equals(strings[18]) || uriScheme.equals(strings[20])) {
                this.downloader.fetchAsync(uri, this.requestCounter);
            }
            else if (uriScheme.equals(strings[23])) {
                // already done.
                this.pendingUris.remove(uri);
            }
            else {
                ApptimizeLog.warningForced(tag, strings[19] + uri);
                this.storage.markDownloaded(uri);
                this.pendingUris.remove(uri);
            }
        }
        this.callbacks.put(this.requestCounter, new ArrayList<BaseTask>());
        this.callbacks.get(this.requestCounter).add(cc);
        onRequestFinished(this.requestCounter);
    }

    /*
     * Handle request completion
     */
    private synchronized void onRequestFinished(int rid)
    {
        if(rid != this.requestCounter) {
            return;
        }
        else if (this.pendingUris.isEmpty()) {
            this.dispatcher.schedule(new FinishTask(this, rid));
            this.storage.saveCompleted();
        }
    }

    private synchronized void cacheBitmap(URI uri, Bitmap bitmap)
    {
        BitmapDrawable result = new BitmapDrawable(this.appContext.getResources(), bitmap);
        storage.markDownloaded(uri);

        this.drawablesByUri.put(uri, result);
        this.uriByDrawable.put(result, uri);

        this.pendingUris.remove(uri);
    }

    final synchronized void onBitmapLoaded(URI uri, Bitmap bitmap, int requestId)
    {
        ApptimizeLog.infoForced(tag, strings[16] + uri);
        cacheBitmap(uri, bitmap);

        this.onRequestFinished(requestId);
    }

    final synchronized void onBitmapFailed(URI uri, int requestId)
    {
        this.pendingUris.remove(uri);
        this.onRequestFinished(requestId);
    }

    /**
     * A requested dashboard image that will not come: its request finishes without it.
     */
    final synchronized void onImageFailed(URI uri)
    {
        if (this.requestIds.containsKey(uri)) {
            this.onBitmapFailed(uri, this.requestIds.get(uri));
        }
    }

    private byte[] decodeDataUri(String uri)
            throws IOException
    {
        if (!uri.startsWith(strings[5])) {
            throw new IOException (strings[7] + uri);
        }

        String data = uri.substring(strings[6].length());
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * Handle an image message sent by the dashboard
     */
    public void onImageReceived(JSONObject message)
    {
        try {
            String data = message.getString(strings[14]);
            byte[] bytes = decodeDataUri(data);

            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            URI uri = new URI(message.getString(strings[15]));

            this.storage.storeResource(uri, bytes);

            if(this.requestIds.containsKey(uri)) {
                int requestId = this.requestIds.get(uri);
                this.onBitmapLoaded(uri, bitmap, requestId);
            }
            else {
                ApptimizeLog.infoForced(tag, strings[12] + uri);
            }
        } catch (JSONException e){
            ApptimizeLog.infoForcedWithThrowable(tag, strings[11], e);
        }  catch (IOException e){
            ApptimizeLog.infoForcedWithThrowable(tag, strings[13], e);
        } catch (URISyntaxException e) {
            ApptimizeLog.infoForcedWithThrowable(tag, strings[10], e);
        }
    }
}
