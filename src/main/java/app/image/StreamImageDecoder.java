package app.image;

import android.graphics.Bitmap;

import g2.ResourceDecoder;

import i2.Resource;

import j2.BitmapPool;

import m2.ImageSource;

import q2.GifBitmapWrapper;
import q2.ImageHeaderParser;
import q2.RecyclableBufferedInputStream;

import s2.ImageResource;

import t2.GifDrawable;

import d3.ByteArrayPool;

import java.io.IOException;
import java.io.InputStream;

public final class StreamImageDecoder implements ResourceDecoder<ImageSource, DecodedImage> {
    static {
        new PreloadBitmapPool();
        new PreloadGifDecoder();
    }

    public final ResourceDecoder<ImageSource, Bitmap> bitmapDecoder;
    public final ResourceDecoder<InputStream, GifDrawable> gifDecoder;
    public final BitmapPool bitmapPool;
    public String cachedId;

    public StreamImageDecoder(ResourceDecoder<ImageSource, Bitmap> bitmapDecoder,
                              ResourceDecoder<InputStream, GifDrawable> gifDecoder,
                              BitmapPool bitmapPool) {
        this.bitmapDecoder = bitmapDecoder;
        this.gifDecoder = gifDecoder;
        this.bitmapPool = bitmapPool;
    }

    /**
     * 对InputStream封装的对流的静图/GIF图像。
     *
     * @return 返回DecodedImage对象。表示InputStream的图像。
     * @throws IOException 抛出流操作异常，如果InputStream读取失败。
     */
    public final DecodedImage decodeStream(ImageSource data, int width, int height, byte[] bufferArray) throws IOException {
        DecodedImage result = null;
        InputStream stream = data.stream;
        if (stream != null) {
            RecyclableBufferedInputStream bufferedStream = new RecyclableBufferedInputStream(stream, bufferArray);
            // The header parser must read fewer than 2048 bytes from here, or the reset below may
            // fail under the InputStream mark contract.
            bufferedStream.mark(2048);
            ImageHeaderParser.ImageType imageType = new ImageHeaderParser(bufferedStream).getType();
            // Rewinds so whichever decoder runs next sees the stream from its first byte.
            bufferedStream.reset();
            DecodedImage decoded = null;
            if (imageType == ImageHeaderParser.ImageType.GIF) {
                // decode gif
                Resource<GifDrawable> gifDecoded = gifDecoder.decodeResource(width, height, bufferedStream);
                if (gifDecoded != null) {
                    GifDrawable gifDrawable = gifDecoded.get();
                    // Only a GIF with more than one frame is kept as an animated drawable. A
                    // single-frame GIF is handed back as a still bitmap built from its first
                    // frame.
                    boolean repeat = gifDrawable.frameLoader.decoder.frameCount > 1;
                    if (repeat) {
                        decoded = new DecodedImage(null, gifDecoded);
                    } else {
                        GifBitmapWrapper scaledWrapper = new GifBitmapWrapper(gifDrawable.state.firstFrame, bitmapPool);
                        decoded = new DecodedImage(scaledWrapper, null);
                    }
                }
            }
            // Non-GIF input, or a GIF decode that returned null, falls through to the bitmap
            // decoder.
            if (decoded != null) {
                return decoded;
            }
            // decode normal formats
            ImageSource iStream = new ImageSource(bufferedStream, data.fileDescriptor);
            Resource<Bitmap> decoded2 = bitmapDecoder.decodeResource(width, height, iStream);
            if (decoded2 != null) {
                result = new DecodedImage(decoded2, null);
            }
        } else {
            // With no stream, the source goes to the bitmap decoder unchanged.
            Resource<Bitmap> decoded2 = bitmapDecoder.decodeResource(width, height, data);
            if (decoded2 != null) {
                result = new DecodedImage(decoded2, null);
            }
        }
        return result;
    }

    @Override
    public Resource<DecodedImage> decodeResource(int width, int height, Object data) throws IOException {
        ImageSource source = (ImageSource) data;
        Resource<DecodedImage> resource = null;
        ByteArrayPool pool = ByteArrayPool.instance;
        // The pooled buffer is returned in finally even when decoding throws, so nothing may keep
        // a reference to it after decodeStream returns.
        byte[] bufferArray = pool.get();
        try {
            DecodedImage decoded = decodeStream(source, width, height, bufferArray);
            if (decoded != null) {
                resource = new ImageResource(decoded);
            }
        } finally {
            pool.put(bufferArray);
        }
        return resource;
    }

    @Override
    public String getId() {
        // Built once on first call. The GIF decoder id comes first, so swapping the order changes
        // the id.
        if (cachedId == null) {
            cachedId = gifDecoder.getId() + bitmapDecoder.getId();
        }
        return cachedId;
    }

    public static final class PreloadBitmapPool {
    }

    public static final class PreloadGifDecoder {
    }
}
