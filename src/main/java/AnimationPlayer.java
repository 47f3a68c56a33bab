/*
 * Plays one action of a shared Sprite. start selects the action and resets the cursor, advance
 * lets the Sprite step frameData and stores whether it reached the end, and draw renders the
 * current frame until finish is called. frameData is the cursor that the Sprite reads and writes:
 * slot 0 holds the resolved frame index, slot 1 the action, and slot 2 the position within that
 * action.
 */
import javax.microedition.lcdui.Graphics;

public class AnimationPlayer {
   public Sprite animation;
   private int frame = -1;
   private int[] frameData = new int[4];
   private boolean finished;
   private boolean atEnd;
   private boolean looping = true;

   public final boolean isFinished() {
      return this.finished;
   }

   public final void finish(byte flag) {
      this.finished = true;
   }

   public final boolean isAtEnd() {
      return this.atEnd;
   }

   public final void start(int action) {
      this.frameData[1] = action;
      this.frameData[3] = this.frameData[2] = 0;
      this.frameData[0] = this.animation.getFrame(this.frameData[1], this.frameData[2]);
      this.atEnd = false;
      this.frame = -1;
      this.looping = true;
   }

   public final void advance() {
      this.atEnd = this.animation.advance(this.frameData, this.looping);
   }

   public final void draw(Graphics g, int x, int y, boolean mirrorX, boolean mirrorY) {
      if (!this.finished) {
         int frameIdx = this.frame == -1 ? this.frameData[0] : this.frame;
         this.animation.draw(g, this.animation.image, x, y, frameIdx, mirrorX, mirrorY);
      }
   }

   /**
    * Jumps to position frame within the current action and resolves slot 0 again through getFrame.
    * atEnd is left as it was, so it only changes on the next advance.
    */
   public final void setFinalFrame(int frame) {
      this.frameData[2] = frame;
      this.frameData[0] = this.animation.getFrame(this.frameData[1], this.frameData[2]);
   }

   public final int getAction() {
      return this.frameData[1];
   }

   public final int getFrame() {
      return this.frameData[2];
   }

   public final int getFrameCount() {
      return this.animation.getFrameCounts()[this.frameData[1]];
   }

   public final void stopLooping(boolean flag) {
      this.looping = false;
   }
}
