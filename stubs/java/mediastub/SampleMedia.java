// Stand-in for the real media server (which can't be had here): writes a small media folder for
// MediaStub to serve in tests (some 60 KB): two MP4 videos made with jcodec in "videos" (the first with
// an English and a Spanish AC-3 audio track and English subtitles beside it), two images in
// "pictures", and two WAV files in "music" tagged with an artist and album. Its main writes them into
// the folder it is given.
package mediastub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.jcodec.api.awt.AWTSequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.MP4TrackType;
import org.jcodec.containers.mp4.boxes.AudioSampleEntry;
import org.jcodec.containers.mp4.boxes.Box;
import org.jcodec.containers.mp4.boxes.Header;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.MP4MuxerTrack;

public class SampleMedia {
    /** java mediastub.SampleMedia <folder> */
    public static void main(String[] args) throws IOException {
        File dir = new File(args[0]);
        dir.mkdirs();
        write(dir);
    }

    public static void write(File dir) throws IOException {
        File videos = new File(dir, "videos"), pictures = new File(dir, "pictures");
        videos.mkdirs();
        pictures.mkdirs();
        video(new File(videos, "clip one.mp4"), 64, 48, 8, 4);
        languages(new File(videos, "clip one.mp4"), 2);
        video(new File(videos, "clip two.mp4"), 96, 64, 12, 4);
        ImageIO.write(picture(40, 30, Color.RED), "png", new File(pictures, "red.png"));
        ImageIO.write(picture(32, 24, Color.BLUE), "jpg", new File(pictures, "blue.jpg"));
        File music = new File(dir, "music");
        music.mkdirs();
        tone(new File(music, "a440.wav"), 440, 1.0);
        tone(new File(music, "a880.wav"), 880, 1.5);
    }

    static BufferedImage picture(int w, int h, Color color) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    /** frames at fps, a white bar moving across a grey picture. */
    static void video(File file, int w, int h, int frames, int fps) throws IOException {
        AWTSequenceEncoder encoder = AWTSequenceEncoder.createSequenceEncoder(file, fps);
        for (int i = 0; i < frames; i++) {
            BufferedImage img = picture(w, h, Color.GRAY);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(i * w / frames, 0, w / frames, h);
            g.dispose();
            encoder.encodeImage(img);
        }
        encoder.finish();
    }

    /** Adds two audio tracks to a video, silence in English (PCM) and in Spanish (AC-3), and puts English
     *  subtitles beside it. */
    static void languages(File file, double seconds) throws IOException {
        File plain = new File(file.getPath() + ".part");
        Files.move(file.toPath(), plain.toPath());
        try (SeekableByteChannel in = NIOUtils.readableChannel(plain); SeekableByteChannel out = NIOUtils.writableChannel(file)) {
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
            MediaFiles.copy(in, 0, muxer);
            muxer.addPCMAudioTrack(org.jcodec.common.AudioFormat.MONO_S16_LE(8000)).addSamples(ByteBuffer.allocate((int) (16000 * seconds)));
            MP4MuxerTrack ac3 = muxer.addTrack(new MP4MuxerTrack(muxer.getNextTrackId(), MP4TrackType.SOUND));
            AudioSampleEntry entry = AudioSampleEntry.compressedAudioSampleEntry("ac-3", 1, 16, 2, 48000, 1536, 128, 128);
            // its AC3SpecificBox: 48 kHz, stereo, 32 kbit/s, so frames of 1536 samples in 128 bytes (left blank here)
            entry.add(Box.createLeafBox(Header.createHeader("dac3", 11), ByteBuffer.wrap(new byte[] {0x10, 0x10, 0})));
            ac3.addSampleEntry(entry);
            for (int i = 0; i * 1536 < 48000 * seconds; i++) {
                ac3.addFrame(Packet.createPacket(ByteBuffer.allocate(128), i * 1536L, 48000, 1536, i, Packet.FrameType.KEY, null));
            }
            MovieBox movie = muxer.finalizeHeader();
            MediaFiles.language(movie.getTracks()[1], "eng");
            MediaFiles.language(movie.getTracks()[2], "spa");
            muxer.storeHeader(movie);
        }
        plain.delete();
        String name = file.getName();
        Files.write(new File(file.getParentFile(), name.substring(0, name.lastIndexOf('.')) + ".eng.srt").toPath(),
                "1\n00:00:00,000 --> 00:00:01,000\nA white bar\n".getBytes(StandardCharsets.UTF_8));
    }

    /** 8 kHz, 8-bit (unsigned, as WAV keeps it) mono sine tone, its artist and album in a RIFF LIST/INFO chunk. */
    static void tone(File file, double hz, double seconds) throws IOException {
        byte[] samples = new byte[(int) (8000 * seconds)];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / 8000));
        }
        AudioFormat format = new AudioFormat(8000, 8, 1, false, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length),
                AudioFileFormat.Type.WAVE, file);
        ByteBuffer list = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        list.put("LIST".getBytes(StandardCharsets.US_ASCII)).putInt(0).put("INFO".getBytes(StandardCharsets.US_ASCII));
        for (String[] tag : new String[][] {{"IART", "Sine Tones"}, {"IPRD", "Tuning Notes"}}) {
            byte[] text = (tag[1] + "\0").getBytes(StandardCharsets.UTF_8);
            list.put(tag[0].getBytes(StandardCharsets.US_ASCII)).putInt(text.length).put(text).position(list.position() + (text.length & 1));
        }
        list.putInt(4, list.position() - 8);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.seek(out.length() + (out.length() & 1));
            out.write(list.array(), 0, list.position());
            out.seek(4);
            out.writeInt(Integer.reverseBytes((int) out.length() - 8));
        }
    }
}
