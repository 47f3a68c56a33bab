/*
 * Holds one sprite definition, read from a binary resource, together with the Image it cuts from.
 * load reads the counts of regions, frames and sequences in that order. It then reads the regions
 * as four shorts each, the frames as lists of four values, and the sequences as pairs of frame
 * index and duration. advance steps a caller-owned int array: [0] current frame, [1] sequence, [2]
 * step within the sequence, [3] tick count. draw composites one frame's regions with mirroring.
 * load must run first, since the other methods index the arrays it fills.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    public Image image;
    private short[] regions;
    private short[][] frames;
    private short[][] sequences;
    private byte[] frameCounts;
    /**
     * These hold the running minimum of the drawn corner coordinates across every draw call. They
     * start at 999 so the first draw replaces them.
     */
    private int minX = 999, minY = 999;

    public final void load(String file, Image imm) {
        DataInputStream dis;
        try {
            System.out.println(file);
            // The lookup goes through String's Class, so a name without a leading slash resolves
            // under the java/lang package.
            dis = new DataInputStream(file.getClass().getResourceAsStream(file));
          int i, j;
          int regionsLength = readValue(dis, 1, true);
          int framesLength = readValue(dis, 1, true);
          int sequencesLength = readValue(dis, 1, true);
          // Each region takes four shorts (x, y, width, height), so << 2 multiplies by 4. For
          // example, 3 regions read 12 values.
          regions = new short[regionsLength << 2];
          for (i = 0; i < (regionsLength << 2); i++) {
            regions[i] = (short) readValue(dis, 1, true);
          }
          frames = new short[framesLength][];

          for (i = 0; i < framesLength; i++) {
            int frameLength = readValue(dis, 1, true);
            frames[i] = new short[frameLength << 2];
            for (j = 0; j < (frameLength << 2); j++) {
              // Within each four-value entry, index 0 is an unsigned byte of transform flags.
              // Indexes 1 to 3 are signed shorts: the region index and the x and y offsets.
              if ((j % 4) == 0) {
                frames[i][j] = (short) readValue(dis, 0, true);
              } else {
                frames[i][j] = (short) readValue(dis, 1, false);
              }
            }
          }
          sequences = new short[sequencesLength][];
          frameCounts = new byte[sequencesLength];
          for (i = 0; i < sequencesLength; i++) {
            // frameCounts keeps the step count. sequences holds two shorts per step: the frame
            // index, then its duration in ticks, read as a signed byte.
            int sequenceLength = readValue(dis, 1, false);
            frameCounts[i] = (byte) sequenceLength;
            sequences[i] = new short[sequenceLength << 1];
            for (j = 0; j < sequenceLength; j++) {
              sequences[i][j << 1] = (short) readValue(dis, 1, false);
              sequences[i][(j << 1) + 1] = (short) readValue(dis, 0, false);
            }
          }
          dis.close();

            System.gc();

        } catch (IOException e) {
        }

        // image is assigned even when reading threw, because the catch falls through to here.
        image = imm;
    }

    /**
     * Length 0 reads one byte and length 1 reads two bytes. Any other length reads a four-byte int
     * and ignores unsigned.
     */
    private static int readValue(DataInputStream in, int length, boolean unsigned)throws IOException {
        if (length == 0) {
            return unsigned ? ((int) in.readUnsignedByte()) : ((int) in.readByte());
        } else if (length == 1) {
            return unsigned ? ((int) in.readUnsignedShort()) : ((int) in.readShort());
        }
        return in.readInt();
    }

    protected final int getFrame(int currentSequence, int frameIndex) {
        // The & 0xff keeps the low 8 bits, so a stored frame index maps into 0..255; for example,
        // -1 becomes 255.
        return (sequences[currentSequence][(frameIndex << 1)] & 0xff);
    }

    protected final boolean advance(int[] sequenceInfo, boolean loop) {
        sequenceInfo[3]++;
        // Ticks count up until they reach the current step's duration. Then the step index moves
        // on and the tick count resets to 0.
        if (sequenceInfo[3] >= sequences[sequenceInfo[1]][(sequenceInfo[2] << 1) + 1]) {
            sequenceInfo[2]++;
            boolean endOfSequence = false;
            // Past the last step, the index wraps to 0 when looping or stays on the last step
            // otherwise. Either way, true reports the end was reached.
            if (sequenceInfo[2] > (frameCounts[sequenceInfo[1]] - 1)) {
                if (loop) {
                    sequenceInfo[2] = 0;
                } else {
                    sequenceInfo[2]--;
                }
                endOfSequence = true;
            }
            sequenceInfo[0] = getFrame(sequenceInfo[1], sequenceInfo[2]);
            sequenceInfo[3] = 0;
            return endOfSequence;
        } else {
            return false;
        }
    }

    protected final void draw(Graphics g, Image img, int x, int y, int frameIndex, boolean mirrorX, boolean mirrorY) {
        // The caller's clip is saved and reapplied before each region is drawn, so every
        // drawRegion starts from the original clip.
        int initialGraphicsClipX = g.getClipX();
        int initialGraphicsClipY = g.getClipY();
        int initialGraphicsClipWidth = g.getClipWidth();
        int initialGraphicsClipHeight = g.getClipHeight();
        short[] frame = frames[frameIndex];
        for (int frameRegionIndex = 0; frameRegionIndex < frame.length; frameRegionIndex += 4) {
            // Multiplying the region index by 4 gives the offset of that region's x, y, w and h in
            // regions.
            int regionIndex = frame[frameRegionIndex + 1] << 2;
            int transform = (frame[frameRegionIndex] & 0xff);
            short rx = regions[regionIndex];
            short ry = regions[regionIndex + 1];
            short rw = regions[regionIndex + 2];
            short rh = regions[regionIndex + 3];
            // Transform bit 0 flips horizontally, bit 1 flips vertically and bit 2 swaps the axes.
            // The requested mirroring is XORed in, so a region that is already flipped flips back.
            boolean mx = mirrorX ^ ((transform & 0x01) != 0);
            boolean my = mirrorY ^ ((transform & 0x02) != 0);
            boolean mxy = (transform & 0x04) != 0;
            // Mirroring also reflects the offset about x or y. The corner is then moved back by
            // the drawn width or height, so the image extends toward smaller coordinates.
            int drawX = mirrorX ? (x - frame[frameRegionIndex + 2]) : (x + frame[frameRegionIndex + 2]);
            int drawY = mirrorY ? (y - frame[frameRegionIndex + 3]) : (y + frame[frameRegionIndex + 3]);
            // When the axes are swapped, the width on screen is the region's height, and the
            // reverse.
            short inc_x = mxy ? rh : rw;
            short inc_y = mxy ? rw : rh;
            int drawCornerX = mirrorX ? drawX - inc_x : drawX - 0;
            int drawCornerY = mirrorY ? drawY - inc_y : drawY - 0;
            // This maps the flags to MIDP Sprite transform constants. mx alone gives 2
            // (TRANS_MIRROR), my alone gives 1 (TRANS_MIRROR_ROT180) and both give 3
            // (TRANS_ROT180). With the swap bit the values run 4..7, for example 5 (TRANS_ROT90)
            // with no mirroring.
            int realTransform = mxy ? ((mx ? 0 : 1) + (my ? 2 : 0)) + 4 : ((mx ? 2 : 0) + (my ? 1 : 0));
            g.setClip(initialGraphicsClipX, initialGraphicsClipY, initialGraphicsClipWidth, initialGraphicsClipHeight);
            // Anchor 0 is treated as TOP|LEFT by MIDP's Graphics, so drawCornerX and drawCornerY
            // are the top-left corner.
            g.drawRegion(img, rx, ry, rw, rh, realTransform, drawCornerX, drawCornerY, 0);
            if (minX > drawCornerX) {
                minX = drawCornerX;
            }
            if (minY > drawCornerY) {
                minY = drawCornerY;
            }
        }
    }

    /**
     * This returns the internal array itself, so changes made by the caller alter this sprite's
     * step counts.
     */
    protected final byte[] getFrameCounts() {
        return frameCounts;
    }
}
