// Stand-in for the real media server (which can't be had here): writes a small media folder for
// MediaStub to serve in tests (a few KB): two MP4 videos made with jcodec in "videos", two images in
// "pictures", and two WAV files in "music". Its main writes them into the folder it is given.
package mediastub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.jcodec.api.awt.AWTSequenceEncoder;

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

    /** 8 kHz, 8-bit (unsigned, as WAV keeps it) mono sine tone. */
    static void tone(File file, double hz, double seconds) throws IOException {
        byte[] samples = new byte[(int) (8000 * seconds)];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / 8000));
        }
        AudioFormat format = new AudioFormat(8000, 8, 1, false, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length),
                AudioFileFormat.Type.WAVE, file);
    }
}
