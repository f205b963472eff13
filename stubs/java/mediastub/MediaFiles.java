// Stand-in for the real media server (which can't be had here): what MediaStub reads from the media
// files themselves. Images through ImageIO, WAV (and AIFF/AU) through javax.sound, with a WAV's artist
// and album from its RIFF LIST/INFO chunk, MP4 video through jcodec: its tracks' codecs and languages,
// its key frames, and a copy of it from a key frame on (remux). A file that can't be read fails with
// "err.media".
package mediastub;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.awt.AWTFrameGrab;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Rational;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.IBoxFactory;
import org.jcodec.containers.mp4.MP4Util;
import org.jcodec.containers.mp4.boxes.AudioSampleEntry;
import org.jcodec.containers.mp4.boxes.Box;
import org.jcodec.containers.mp4.boxes.Header;
import org.jcodec.containers.mp4.boxes.MediaHeaderBox;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.jcodec.containers.mp4.boxes.NodeBox;
import org.jcodec.containers.mp4.boxes.TrakBox;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.demuxer.PCMMP4DemuxerTrack;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.MP4MuxerTrack;
import org.jcodec.containers.mp4.muxer.PCMMP4MuxerTrack;

class MediaFiles {
    static final List<String> VIDEO = Arrays.asList("mp4", "m4v", "mov");
    static final List<String> AUDIO = Arrays.asList("wav", "aif", "aiff", "au");
    static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");

    /** Width, height, duration (s) and frame rate of one file; 0 where the kind has none. Artist and album from audio tags, else null. */
    static class Probe {
        int width, height;
        double duration, fps;
        String artist, album;
        /** A video's pixel aspect, whether it is H.264 (played as it is), whether an audio track is AC-3, and the
         *  languages of its audio tracks and of its subtitles ("eng|spa", "" for none). */
        double aspect = 1;
        boolean fastPlayable, ac3;
        String audioLangs = "", subtitleLangs = "";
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
                    Rational par = meta.getVideoCodecMeta().getPixelAspectRatio();
                    p.aspect = par == null ? 1 : par.toDouble();
                    p.fastPlayable = meta.getCodec() == Codec.H264;
                    List<String> langs = new ArrayList<>();
                    for (String[] track : tracks(ch)) {
                        if (!track[0].equals("soun")) continue;
                        langs.add(track[2]);
                        p.ac3 |= track[1].equals("ac-3");
                    }
                    p.audioLangs = String.join("|", langs);
                }
                p.subtitleLangs = subtitles(f);
            } else if ("audio".equals(kind)) {
                AudioFileFormat format = AudioSystem.getAudioFileFormat(f);
                p.duration = format.getFrameLength() / format.getFormat().getFrameRate();
                riffInfo(f, p);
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

    /** Artist (IART) and album (IPRD) from the LIST/INFO chunk of a RIFF (WAV) file; other files have none. */
    static void riffInfo(File f, Probe p) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!new String(id, StandardCharsets.US_ASCII).equals("RIFF")) return;
            // Chunks follow "RIFF", size, "WAVE"; a LIST of type INFO is entered, so its text chunks are read in turn.
            for (long at = 12; at + 8 <= in.length(); ) {
                in.seek(at);
                in.readFully(id);
                String chunk = new String(id, StandardCharsets.US_ASCII);
                long size = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
                if (chunk.equals("LIST") && size >= 4) {
                    in.readFully(id);
                    if (new String(id, StandardCharsets.US_ASCII).equals("INFO")) {
                        at += 12;
                        continue;
                    }
                } else if (chunk.equals("IART") || chunk.equals("IPRD")) {
                    byte[] text = new byte[(int) size];
                    in.readFully(text);
                    // the text ends in a NUL, which trim drops
                    String value = new String(text, StandardCharsets.UTF_8).trim();
                    if (chunk.equals("IART")) p.artist = value;
                    else p.album = value;
                }
                at += 8 + size + (size & 1);
            }
        }
    }

    /** The languages of the subtitle files "<name>.<lang>.srt" beside a video, sorted ("eng|spa"). */
    static String subtitles(File f) {
        String base = f.getName().substring(0, f.getName().lastIndexOf('.') + 1);
        List<String> langs = new ArrayList<>();
        for (String name : f.getAbsoluteFile().getParentFile().list()) {
            String lang = name.startsWith(base) && name.endsWith(".srt") ? name.substring(base.length(), name.length() - 4) : "";
            if (!lang.isEmpty() && lang.indexOf('.') < 0) langs.add(lang);
        }
        langs.sort(null);
        return String.join("|", langs);
    }

    /** Handler ("vide", "soun"), sample entry ("avc1", "ac-3") and language (ISO 639-2, "und" where unset) of
     *  each track of an MP4, in the file's order. jcodec 0.2.5 reads the media header without its language,
     *  so the boxes down to it are read here as they are. */
    static List<String[]> tracks(SeekableByteChannel ch) throws IOException {
        MP4Util.Atom moov = MP4Util.findFirstAtom("moov", ch);
        ch.setPosition(moov.getOffset() + moov.getHeader().headerSize());
        NodeBox tree = (NodeBox) Box.parseBox(NIOUtils.fetchFromChannel(ch, (int) moov.getHeader().getBodySize()),
                moov.getHeader(), new RawBoxes());
        List<String[]> tracks = new ArrayList<>();
        for (NodeBox trak : NodeBox.findAll(tree, NodeBox.class, "trak")) {
            ByteBuffer mdhd = NodeBox.findFirstPath(trak, Box.LeafBox.class, Box.path("mdia.mdhd")).getData().slice();
            int lang = mdhd.getShort(mdhd.get(0) == 0 ? 20 : 32) & 0x7fff;
            tracks.add(new String[] {fourcc(NodeBox.findFirstPath(trak, Box.LeafBox.class, Box.path("mdia.hdlr")), 8),
                    fourcc(NodeBox.findFirstPath(trak, Box.LeafBox.class, Box.path("mdia.minf.stbl.stsd")), 12),
                    lang == 0 ? "und" : new String(new char[] {(char) (0x60 + (lang >> 10)), (char) (0x60 + (lang >> 5 & 31)),
                            (char) (0x60 + (lang & 31))})});
        }
        return tracks;
    }

    /** The four letters at offset at of a raw box. */
    static String fourcc(Box.LeafBox box, int at) {
        byte[] code = new byte[4];
        ((ByteBuffer) box.getData().slice().position(at)).get(code);
        return new String(code, StandardCharsets.US_ASCII);
    }

    /** Parses the containers down to the sample descriptions; every other box stays raw bytes. */
    static class RawBoxes implements IBoxFactory {
        public Box newBox(Header h) {
            if (!Arrays.asList("moov", "trak", "mdia", "minf", "stbl").contains(h.getFourcc())) return new Box.LeafBox(h);
            NodeBox node = new NodeBox(h);
            node.setFactory(this);
            return node;
        }
    }

    /** Sets the language (ISO 639-2) of a track in a movie header not yet written. */
    static void language(TrakBox trak, String lang) {
        List<Box> boxes = trak.getMdia().getBoxes();
        MediaHeaderBox h = NodeBox.findFirst(trak.getMdia(), MediaHeaderBox.class, "mdhd");
        int code = (lang.charAt(0) - 0x60) << 10 | (lang.charAt(1) - 0x60) << 5 | (lang.charAt(2) - 0x60);
        boxes.set(boxes.indexOf(h), MediaHeaderBox.createMediaHeaderBox(h.getTimescale(), h.getDuration(), code,
                h.getCreated(), h.getModified(), h.getQuality()));
    }

    /** The time (s) of a video's last key frame at or before the given second. */
    static double keyFrame(File f, double seconds) throws IOException {
        try (SeekableByteChannel ch = NIOUtils.readableChannel(f)) {
            DemuxerTrack video = MP4Demuxer.createRawMP4Demuxer(ch).getVideoTrack();
            double key = 0;
            for (Packet p; (p = video.nextFrame()) != null && p.getPtsD() <= seconds; ) {
                if (p.isKeyFrame()) key = p.getPtsD();
            }
            return key;
        }
    }

    /** Writes a video from its key frame at or before the given second into out, every track copied as it is
     *  (their languages too), times counted from that frame. */
    static void remux(File f, double seconds, File out) throws IOException {
        double start = keyFrame(f, seconds);
        try (SeekableByteChannel in = NIOUtils.readableChannel(f); SeekableByteChannel to = NIOUtils.writableChannel(out)) {
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(to);
            copy(in, start, muxer);
            MovieBox movie = muxer.finalizeHeader();
            List<String[]> tracks = tracks(in);
            for (int i = 0; i < movie.getTracks().length; i++) language(movie.getTracks()[i], tracks.get(i)[2]);
            muxer.storeHeader(movie);
        }
    }

    /** Adds the tracks of an MP4 to muxer, from the given second (a key frame) on, times counted from there. */
    static void copy(SeekableByteChannel in, double start, MP4Muxer muxer) throws IOException {
        for (AbstractMP4DemuxerTrack track : MP4Demuxer.createRawMP4Demuxer(in).getTracks()) {
            // PCM comes in runs of samples, which its own muxer track lays out again
            PCMMP4MuxerTrack pcm = track instanceof PCMMP4DemuxerTrack
                    ? muxer.addPCMAudioTrack(((AudioSampleEntry) track.getSampleEntries()[0]).getFormat()) : null;
            MP4MuxerTrack copy = pcm != null ? null : muxer.addTrack(new MP4MuxerTrack(muxer.getNextTrackId(), track.getType()));
            if (copy != null) copy.addSampleEntry(track.getSampleEntries()[0]);
            track.seekPts(Math.round(start * track.getTimescale()));
            long base = -1;
            for (Packet p; (p = track.nextFrame()) != null; ) {
                if (base < 0) base = p.getPts();
                if (pcm != null) {
                    pcm.addSamples(p.getData());
                } else {
                    p.setPts(p.getPts() - base);
                    copy.addFrame(p);
                }
            }
        }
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
