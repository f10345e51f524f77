/*
 * Stand-in for the native video SDK's FFMpegUtils, which no registry serves. It does the same job
 * in Java: the folder's image_NN.png frames, in name order, become an H.264 .mp4 made by org.jcodec.
 */
package com.yixia.camera;

import org.jcodec.api.awt.AWTSequenceEncoder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class FFMpegUtils {

    /**
     * Writes the frames of {@code folder} as {@code videoName} in that folder, one frame a second,
     * and answers false when there is no frame. Every frame is drawn at the bottom of a canvas the
     * size of the first, its sides rounded up to even numbers as YUV 4:2:0 needs.
     */
    public static boolean convertToVideos(String folder, String videoName) throws IOException {
        File[] frames = new File(folder).listFiles((dir, name) -> name.matches("image_\\d+\\.png"));
        if (frames == null || frames.length == 0) return false;
        Arrays.sort(frames);
        AWTSequenceEncoder encoder = AWTSequenceEncoder.createSequenceEncoder(new File(folder, videoName), 1);
        int width = 0, height = 0;
        try {
            for (File frame : frames) {
                BufferedImage image = ImageIO.read(frame);
                if (width == 0) {
                    width = (image.getWidth() + 1) / 2 * 2;
                    height = (image.getHeight() + 1) / 2 * 2;
                }
                BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
                canvas.getGraphics().drawImage(image, 0, height - image.getHeight(), null);
                encoder.encodeImage(canvas);
            }
        } finally {
            encoder.finish();
        }
        return true;
    }
}
