import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextPager {
   private static int charIndex;
   private static int visibleLines;
   private static byte pageIndex;
   private static boolean dirty;
   private static String[][] pages;
   private static int scrollTicks = 0;
   private static int scrollPages;

   public static void drawText(Graphics g, String text, int color, int x, int y, int width, int height) {
      if (pages == null) {
         layoutText(text, width, height);
      }

      int currentCharIndex = charIndex;
      g.setFont(TextStyle.font);
      g.setColor(color);

      int line;
      for(line = 0; line < pages[pageIndex].length; ++line) {
         if (line < visibleLines) {
            g.drawString(pages[pageIndex][line], x, y + TextStyle.lineHeight * line, 20);
         }
      }

      if (visibleLines < pages[pageIndex].length) {
         if (currentCharIndex > 0) {
            line = y + TextStyle.lineHeight * visibleLines;
            g.drawSubstring(pages[pageIndex][visibleLines], 0, currentCharIndex, x, line, 20);
         }

         if (currentCharIndex < pages[pageIndex][visibleLines].length()) {
            ++charIndex;
            return;
         }

         charIndex = 0;
         ++visibleLines;
      }

   }

   public static void drawAll(Graphics g, String text, int color, int x, int y, int width, int height) {
      if (pages == null) {
         layoutText(text, width, height);
      }

      visibleLines = pages[pageIndex].length;
      g.setFont(TextStyle.font);
      g.setColor(color);

      for(int i = 0; i < pages[pageIndex].length; ++i) {
         if (i < visibleLines) {
            g.drawString(pages[pageIndex][i], x, y + TextStyle.lineHeight * i, 20);
         }
      }

   }

   private static void layoutText(String text, int maxWidth, int maxHeight) {
      Font font = TextStyle.font;
      String[] linesArray = null;
      if (text != null) {
         if (maxWidth < font.charWidth('哈')) {
            maxWidth = font.charWidth('哈');
         }

         int lineWidth = 0;
         int charIndex = 0;
         Vector lineVector = new Vector();

         while(true) {
            while(text.length() > charIndex) {
               char currentChar;
               switch(currentChar = text.charAt(charIndex)) {
               case '\b':
                  StringBuffer modifiedText1 = new StringBuffer(text);
                  modifiedText1.deleteCharAt(charIndex);
                  text = modifiedText1.toString();
                  break;
               case '\t':
                  StringBuffer modifiedText2 = new StringBuffer(text);
                  modifiedText2.deleteCharAt(charIndex);
                  modifiedText2.insert(charIndex, "　　");
                  text = modifiedText2.toString();
                  break;
               case '\n':
                  lineVector.addElement(text.substring(0, charIndex));
                  text = text.substring(charIndex + 1);
                  charIndex = 0;
                  lineWidth = 0;
                  break;
               case '\f':
                  StringBuffer modifiedText4 = new StringBuffer(text);
                  modifiedText4.deleteCharAt(charIndex);
                  text = modifiedText4.toString();
                  if (charIndex > 0) {
                     lineVector.addElement(text.substring(0, charIndex));
                     text = text.substring(charIndex);
                     charIndex = 0;
                     lineWidth = 0;
                  }
                  lineVector.addElement("Tiếp theo");
                  break;
               case '\r':
                  StringBuffer modifiedText3 = new StringBuffer(text);
                  modifiedText3.deleteCharAt(charIndex);
                  text = modifiedText3.toString();
                  break;
               default:
                  if (lineWidth + font.charWidth(currentChar) > maxWidth) {
                     lineVector.addElement(text.substring(0, charIndex));
                     text = text.substring(charIndex);
                     charIndex = 0;
                     lineWidth = 0;
                  } else {
                     ++charIndex;
                     lineWidth += font.charWidth(currentChar);
                  }
                  break;
               case '\u0001':
               case '\u0002':
               case '\u0003':
               case '\u0004':
               case '\u0005':
               case '\u0006':
               case '\u0007':
               case '\u000b':
               case '\u000e':
               case '\u000f':
               case '\u0011':
                  text = text.substring(0, charIndex) + text.substring(charIndex + 1);
                  if (lineWidth + font.charWidth(currentChar) > maxWidth) {
                     lineVector.addElement(text.substring(0, charIndex));
                     text = text.substring(charIndex);
                     charIndex = 0;
                     lineWidth = 0;
                  } else {
                     lineWidth += font.charWidth(currentChar);
                  }
               }
            }

            lineVector.addElement(text);
            linesArray = new String[lineVector.size()];
            lineVector.copyInto(linesArray);
            break;
         }
      }

      pages = splitPages(linesArray, maxHeight / TextStyle.lineHeight);
      pageIndex = 0;
      visibleLines = 0;
      charIndex = 0;
      if (dirty) {
         visibleLines = pages[pageIndex].length;
      }

      dirty = false;
   }

   public static boolean nextPage() {
      if (pageIndex < pages.length - 1) {
         ++pageIndex;
         charIndex = 0;
         visibleLines = 0;
         return true;
      } else {
         return false;
      }
   }

   public static void prevPage() {
      if (pageIndex > 0) {
         --pageIndex;
         charIndex = 0;
         visibleLines = 0;
      }

   }

   public static boolean hasNextPage() {
      if (pageIndex < pages.length - 1) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean hasPrevPage() {
      if (pageIndex > 0) {
         return true;
      } else {
         return false;
      }
   }

   private static String[][] splitPages(String[] lines, int linesPerPage) {
      int lineCount = 0;
      int pageCount = 0;

      int idx;
      for(idx = 0; idx < lines.length; ++idx) {
         if (!lines[idx].equals("Tiếp theo")) {
            ++lineCount;
            if (lineCount % linesPerPage == 0 || idx == lines.length - 1) {
               ++pageCount;
               lineCount = 0;
            }
         } else if (lineCount != 0) {
            ++pageCount;
            lineCount = 0;
         }
      }

      if (pageCount == 0) {
         pageCount = 1;
      }

      Vector pageLines = new Vector();
      String[][] pages = new String[pageCount][];
      idx = 0;
      int lineIdx = 0;

      for(int i = 0; i < lines.length; ++i) {
         if (!lines[i].equals("Tiếp theo")) {
            ++lineIdx;
            pageLines.addElement(lines[i]);
            if (lineIdx % linesPerPage == 0 || i == lines.length - 1) {
               pages[idx] = new String[pageLines.size()];
               pageLines.copyInto(pages[idx]);
               pageLines.removeAllElements();
               ++idx;
               lineIdx = 0;
            }
         } else if (lineIdx != 0) {
            pages[idx] = new String[pageLines.size()];
            pageLines.copyInto(pages[idx]);
            pageLines.removeAllElements();
            ++idx;
            lineIdx = 0;
         }
      }

      System.gc();
      return pages;
   }

   public static void drawScrolling(Graphics g, String text, int x, int y, int width, int height, int color, int scrollSpeed, int pageId) {
      int prevClipX = g.getClipX();
      int prevClipY = g.getClipY();
      int prevClipWidth = g.getClipWidth();
      int prevClipHeight = g.getClipHeight();
      if (pageId == -1 || scrollPages != pageId) {
         g.setClip(x, y, width, height);
         --scrollTicks;
         drawText(g, text, color, x, y + height + scrollTicks / scrollSpeed, width, (text.length() / (width / TextStyle.lineHeight) + 1) * TextStyle.lineHeight);
         if (y + height + scrollTicks / scrollSpeed + TextStyle.lineHeight * visibleLines < y) {
            scrollTicks = 0;
            ++scrollPages;
         }

         g.setClip(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
      }
   }

   public static void reset() {
      pages = null;
      dirty = false;
      scrollTicks = 0;
      scrollPages = 0;
   }
}
