/*
 * Robolectric shadow standing in for android.graphics.pdf.PdfRenderer (and its Page), whose native
 * PDF engine (PDFium) does not run under Robolectric. It opens the document with Apache PDFBox and
 * renders pages into the android Bitmap: PDFBox draws into a BufferedImage holding the bitmap's
 * pixels, which are then copied back with Bitmap.setPixels.
 * Register both classes: @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.Page.class})
 */
package shadows;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    @RealObject
    private PdfRenderer realRenderer;

    private ParcelFileDescriptor input;
    private PDDocument document;
    private PDFRenderer pdfRenderer;
    private PdfRenderer.Page currentPage;
    private boolean closed;

    /**
     * Reads the whole document from the descriptor (with positional reads, so the descriptor's
     * offset is left alone) and parses it. Like the real renderer, it throws IOException when the
     * data is not a PDF, and it takes ownership of the descriptor.
     */
    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        if (input == null) {
            throw new NullPointerException("input cannot be null");
        }
        this.input = input;
        byte[] data = readAll(input);
        try {
            document = Loader.loadPDF(data);
        } catch (IOException e) {
            throw new IOException("file not in PDF format or corrupted", e);
        }
        pdfRenderer = new PDFRenderer(document);
    }

    @Implementation
    protected int getPageCount() {
        throwIfClosed();
        return document.getNumberOfPages();
    }

    @Implementation
    protected boolean shouldScaleForPrinting() {
        throwIfClosed();
        return true;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        throwIfClosed();
        if (currentPage != null) {
            throw new IllegalStateException("Current page not closed");
        }
        if (index < 0 || index >= document.getNumberOfPages()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        currentPage = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
        return currentPage;
    }

    @Implementation
    protected void close() {
        throwIfClosed();
        if (currentPage != null) {
            throw new IllegalStateException("Current page not closed");
        }
        closed = true;
        try {
            document.close();
        } catch (IOException ignored) {
            // Nothing left to release.
        }
        try {
            input.close();
        } catch (Exception ignored) {
            // Closed quietly, as the real renderer does.
        }
    }

    private void throwIfClosed() {
        if (closed) {
            throw new IllegalStateException("Already closed");
        }
    }

    private static byte[] readAll(ParcelFileDescriptor input) throws IOException {
        FileChannel channel = new FileInputStream(input.getFileDescriptor()).getChannel();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
        long position = 0;
        int n;
        while ((n = channel.read(buffer, position)) > 0) {
            out.write(buffer.array(), 0, n);
            position += n;
            buffer.clear();
        }
        return out.toByteArray();
    }

    /** Shadow of PdfRenderer.Page: page size in points and rendering through PDFBox. */
    @Implements(PdfRenderer.Page.class)
    public static class Page {

        private ShadowPdfRenderer owner;
        private int index;
        private int width;
        private int height;
        private boolean closed;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.owner = Shadow.extract(renderer);
            this.index = index;
            PDPage page = owner.document.getPage(index);
            PDRectangle box = page.getCropBox();
            int rotation = ((page.getRotation() % 360) + 360) % 360;
            boolean turned = rotation == 90 || rotation == 270;
            width = Math.round(turned ? box.getHeight() : box.getWidth());
            height = Math.round(turned ? box.getWidth() : box.getHeight());
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        /**
         * Draws the page over the bitmap's current pixels. Without a transform the page is scaled
         * to fill destClip (or the whole bitmap); with one, the matrix maps page points to bitmap
         * pixels. Drawing is limited to destClip when given.
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            throwIfClosed();
            if (destination.getConfig() != Bitmap.Config.ARGB_8888) {
                throw new IllegalArgumentException("Unsupported pixel format");
            }
            if (renderMode != PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
                    && renderMode != PdfRenderer.Page.RENDER_MODE_FOR_PRINT) {
                throw new IllegalArgumentException("Unsupported render mode");
            }
            int bitmapWidth = destination.getWidth();
            int bitmapHeight = destination.getHeight();
            Rect clip = destClip != null ? destClip : new Rect(0, 0, bitmapWidth, bitmapHeight);

            AffineTransform pageToPixels;
            if (transform != null) {
                float[] v = new float[9];
                transform.getValues(v);
                pageToPixels = new AffineTransform(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X],
                        v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]);
            } else {
                pageToPixels = new AffineTransform();
                pageToPixels.translate(clip.left, clip.top);
                pageToPixels.scale(clip.width() / (double) width, clip.height() / (double) height);
            }

            int[] pixels = new int[bitmapWidth * bitmapHeight];
            destination.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
            // PDFBox clears the page area before drawing, so the page goes to a transparent layer
            // that is then laid over the bitmap's pixels, which stay where the page draws nothing.
            BufferedImage layer = new BufferedImage(bitmapWidth, bitmapHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = layer.createGraphics();
            try {
                graphics.setBackground(new Color(0, 0, 0, 0));
                graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                graphics.setClip(clip.left, clip.top, clip.width(), clip.height());
                graphics.transform(pageToPixels);
                owner.pdfRenderer.renderPageToGraphics(index, graphics, 1f);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot render page " + index, e);
            } finally {
                graphics.dispose();
            }
            BufferedImage image = new BufferedImage(bitmapWidth, bitmapHeight, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, bitmapWidth, bitmapHeight, pixels, 0, bitmapWidth);
            Graphics2D over = image.createGraphics();
            try {
                over.drawImage(layer, 0, 0, null);
            } finally {
                over.dispose();
            }
            image.getRGB(0, 0, bitmapWidth, bitmapHeight, pixels, 0, bitmapWidth);
            destination.setPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        }

        @Implementation
        protected void close() {
            throwIfClosed();
            closed = true;
            owner.currentPage = null;
        }

        private void throwIfClosed() {
            if (closed) {
                throw new IllegalStateException("Already closed");
            }
        }
    }
}
