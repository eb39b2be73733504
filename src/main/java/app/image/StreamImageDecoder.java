/*
 * Decodes an image stream into a GifBitmapWrapper that holds either a bitmap or an animated GIF.
 * decode borrows a byte array from the shared ByteArrayPool, hands it to decodeStream as the read
 * buffer, and returns it to the pool in a finally block. decodeStream reads the header to find the
 * image type. GIF data goes to gifDecoder first; anything else, or a GIF that gifDecoder cannot
 * decode, goes to bitmapDecoder. A GIF with a single frame is returned as a plain bitmap built
 * from its first frame, so only multi-frame GIFs reach callers as animations.
 */
package app.image;

import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.model.ImageVideoWrapper;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperResource;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.util.ByteArrayPool;

import java.io.IOException;
import java.io.InputStream;

public final class StreamImageDecoder implements ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> {
    static {
        new PreloadBitmapPool();
        new PreloadGifDecoder();
    }

    public final ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder;
    public final ResourceDecoder<InputStream, GifDrawable> gifDecoder;
    public final BitmapPool bitmapPool;
    /**
     * Id built lazily by getId; null until the first call.
     */
    public String cachedId;

    public StreamImageDecoder(ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder,
                              ResourceDecoder<InputStream, GifDrawable> gifDecoder,
                              BitmapPool bitmapPool) {
        this.bitmapDecoder = bitmapDecoder;
        this.gifDecoder = gifDecoder;
        this.bitmapPool = bitmapPool;
    }

    /**
     * 对InputStream封装的对流的静图/GIF图像。
     *
     * @return 返回GifBitmapWrapper对象。表示InputStream的图像。
     * @throws IOException 抛出流操作异常，如果InputStream读取失败。
     */
    public final GifBitmapWrapper decodeStream(ImageVideoWrapper data, int width, int height, byte[] bufferArray) throws IOException {
        GifBitmapWrapper result = null;
        // With no stream, the whole wrapper goes straight to bitmapDecoder in the else branch,
        // skipping the type check.
        InputStream stream = data.getStream();
        if (stream != null) {
            // The buffer comes from decode, which returns it to the pool after this call, so it
            // must not be kept past this method.
            RecyclableBufferedInputStream bufferedStream = new RecyclableBufferedInputStream(stream, bufferArray);
            bufferedStream.mark(2048);
            ImageHeaderParser.ImageType imageType = new ImageHeaderParser(bufferedStream).getType();
            // Rewinds to the mark so the chosen decoder reads the image from its first byte, not
            // from after the header bytes the parser consumed.
            bufferedStream.reset();
            GifBitmapWrapper decoded = null;
            if (imageType == ImageHeaderParser.ImageType.GIF) {
                // decode gif
                Resource<GifDrawable> gifDecoded = gifDecoder.decode(bufferedStream, width, height);
                if (gifDecoded != null) {
                    GifDrawable gifDrawable = gifDecoded.get();
                    // For example, 3 frames keep the GifDrawable resource, while 1 frame yields
                    // only the first frame as a bitmap.
                    boolean animated = gifDrawable.getFrameCount() > 1;
                    if (animated) {
                        decoded = new GifBitmapWrapper(null, gifDecoded);
                    } else {
                        BitmapResource firstFrameResource = new BitmapResource(gifDrawable.getFirstFrame(), bitmapPool);
                        decoded = new GifBitmapWrapper(firstFrameResource, null);
                    }
                }
            }
            // decoded stays null for non-GIF data and when gifDecoder returned null, so both cases
            // fall through to bitmapDecoder.
            if (decoded != null) {
                return decoded;
            }
            // decode normal formats
            ImageVideoWrapper iStream = new ImageVideoWrapper(bufferedStream, data.getFileDescriptor());
            Resource<Bitmap> bitmapDecoded = bitmapDecoder.decode(iStream, width, height);
            if (bitmapDecoded != null) {
                result = new GifBitmapWrapper(bitmapDecoded, null);
            }
        } else {
            Resource<Bitmap> bitmapDecoded = bitmapDecoder.decode(data, width, height);
            if (bitmapDecoded != null) {
                result = new GifBitmapWrapper(bitmapDecoded, null);
            }
        }
        return result;
    }

    @Override
    public Resource<GifBitmapWrapper> decode(ImageVideoWrapper source, int width, int height) throws IOException {
        Resource<GifBitmapWrapper> resource = null;
        ByteArrayPool pool = ByteArrayPool.get();
        // The array is returned to the pool in finally, even when decoding throws.
        byte[] bufferArray = pool.getBytes();
        try {
            GifBitmapWrapper decoded = decodeStream(source, width, height, bufferArray);
            if (decoded != null) {
                resource = new GifBitmapWrapperResource(decoded);
            }
        } finally {
            pool.releaseBytes(bufferArray);
        }
        return resource;
    }

    @Override
    public String getId() {
        if (cachedId == null) {
            // Gif decoder id first, then bitmap decoder id; for example "G" and "B" give "GB".
            cachedId = gifDecoder.getId() + bitmapDecoder.getId();
        }
        return cachedId;
    }

    public static final class PreloadBitmapPool {
    }

    public static final class PreloadGifDecoder {
    }
}
