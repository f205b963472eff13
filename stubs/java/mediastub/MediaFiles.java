// Stand-in for the real media server (which can't be had here): what MediaStub reads from the media
// files themselves. Images through ImageIO, WAV (and AIFF/AU) through javax.sound, MP4 video through
// jcodec. A file that can't be read fails with "err.media".
package mediastub;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.awt.AWTFrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Size;

class MediaFiles {
    static final List<String> VIDEO = Arrays.asList("mp4", "m4v", "mov");
    static final List<String> AUDIO = Arrays.asList("wav", "aif", "aiff", "au");
    static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");

    /** Width, height, duration (s) and frame rate of one file; 0 where the kind has none. */
    static class Probe {
        int width, height;
        double duration, fps;
    }

    /** "video", "audio" or "image" by the file's extension, else null. */
    static String kind(File f) {
        String name = f.getName().toLowerCase(Locale.ROOT);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        return f.isDirectory() ? null : VIDEO.contains(ext) ? "video" : AUDIO.contains(ext) ? "audio"
                : IMAGE.contains(ext) ? "image" : null;
    }

    static Probe probe(File f) throws IOException {
        Probe p = new Probe();
        String kind = kind(f);
        try {
            if ("video".equals(kind)) {
                try (SeekableByteChannel ch = NIOUtils.readableChannel(f)) {
                    DemuxerTrackMeta meta = FrameGrab.createFrameGrab(ch).getVideoTrack().getMeta();
                    Size size = meta.getVideoCodecMeta().getSize();
                    p.width = size.getWidth();
                    p.height = size.getHeight();
                    p.duration = meta.getTotalDuration();
                    p.fps = meta.getTotalFrames() / p.duration;
                }
            } else if ("audio".equals(kind)) {
                AudioFileFormat format = AudioSystem.getAudioFileFormat(f);
                p.duration = format.getFrameLength() / format.getFormat().getFrameRate();
            } else if ("image".equals(kind)) {
                BufferedImage img = ImageIO.read(f);
                p.width = img.getWidth();
                p.height = img.getHeight();
            } else {
                throw new IOException("err.media");
            }
        } catch (Exception e) {
            throw new IOException("err.media", e);
        }
        return p;
    }

    /** The frame of a video at the given second. */
    static BufferedImage frame(File f, double seconds) throws IOException {
        try {
            return AWTFrameGrab.getFrame(f, seconds);
        } catch (Exception e) {
            throw new IOException("err.media", e);
        }
    }

    /** A JPEG thumbnail (longer side at most max) of an image or of a frame a tenth into a video; null for audio. */
    static byte[] thumbnail(File f, Probe p, int max) throws IOException {
        String kind = kind(f);
        BufferedImage img = "video".equals(kind) ? frame(f, p.duration / 10) : "image".equals(kind) ? ImageIO.read(f) : null;
        return img == null ? null : jpeg(img, max);
    }

    static byte[] jpeg(BufferedImage img, int max) throws IOException {
        double scale = Math.min(1.0, (double) max / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) Math.round(img.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(img.getHeight() * scale));
        // JPEG takes no alpha, so every image is drawn onto an RGB canvas first.
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return bytes.toByteArray();
    }
}
