package com.solneno.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ImageUtil {

    /**
     * To make the class non-instantiable.
     */
     private ImageUtil(){ }

      /**
       * Utility to add watermark in the file.
       * Watermark will be added at the center in italics.
       * @param jpegfilename - String File name
       * @param waterMarkStr - String Watermark
       * @return boolean
       * @exception IOException on I/O errors.
       */
     public static boolean addWaterMark(String jpegfilename,String waterMarkStr)
             throws IOException {

         boolean result =false;
         FileSanitizer fileSanitizer = new FileSanitizerImpl();

        // A null from the sanitizer or a file that does not exist ends the call early with false.
        File file = fileSanitizer.newFileLogError(jpegfilename);

        if (file==null || !file.exists()) {
               return result;
        }

          // retrieve image
          ImageIcon photo = new ImageIcon(jpegfilename);
          // An unreadable image gives ImageIcon sizes of -1; such a file is left as it is and false
          // is returned.
          if (photo.getIconWidth() < 0) {
               return result;
          }
          // TYPE_INT_RGB has no alpha channel, so transparency in the source is lost.
          BufferedImage bufferedImage = new BufferedImage(photo.getIconWidth(), photo.getIconHeight()
                  ,  BufferedImage.TYPE_INT_RGB );

          // Get drawing object
          Graphics2D g2d = (Graphics2D)bufferedImage.getGraphics();

          // paint the image in the background
          g2d.drawImage( photo.getImage(), 0, 0, null );

          // alpha channel to draw text in transparent manner
          AlphaComposite alpha = AlphaComposite.getInstance(java.awt.
                  AlphaComposite.SRC_OVER, 0.25f);

         // Only drawing after this call is blended at 25% opacity. The photo drawn above stays
         // fully opaque.
         g2d.setComposite(alpha);

          // setcolor of text
          g2d.setColor(Color.WHITE);
          g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                  RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

         // setting the text to be drawn

         g2d.setFont(new Font("Bitstream Cyberbit", Font.ITALIC, 30));

         FontMetrics fontMetrics = g2d.getFontMetrics();
         // The string bounds are measured with this context, so the italic font set above must
         // already be in place.
         Rectangle2D rect = fontMetrics.getStringBounds(waterMarkStr, g2d);

         // The text is centred horizontally only. Its baseline sits at mid-height, so the glyphs
         // rise above the centre line. For example, with a 640 px wide image and 200 px of text,
         // the text starts at x=220 with its baseline at half the height.
         g2d.drawString(waterMarkStr, (photo.getIconWidth()-(int)rect.getWidth())/2
                , photo.getIconHeight()/2);

          // disposing the graphic object
          g2d.dispose();

          // Writing replaces the source file in place. If the JPEG write fails, the stream is left
          // open and the file may already be truncated.
          OutputStream out = new FileOutputStream(jpegfilename);

          ImageIO.write(bufferedImage, "jpg", out);
          out.close();

          result =true;

          return result;
}

       /**
        * Utlity to resize image.
        * If the input image is larger than the specified size it is scaled
        * down, otherwise it is scaled to the specified size.
        * @param jpegfilename - String File name with Path
        * @param width - int Width
        * @param height - int Height
        * @return boolean
        * @exception IOException on I/O errors.
        */
      public static boolean resize(String jpegfilename, int width, int height)
              throws IOException {
          boolean result = false;

          FileSanitizer fileSanitizer = new FileSanitizerImpl();

          File file = fileSanitizer.newFile(jpegfilename);

          // Only a non-null file that does not exist returns false. If the sanitizer returns null,
          // ImageIO.read is passed null.
          if((file!= null) && !(file.exists())) {

              return result;

          }

          // ImageIO.read returns null when no reader handles the format; such a file is left as it
          // is and false is returned, as for a missing file.
          BufferedImage src = ImageIO.read(file); // input image
          if (src == null) {
              return result;
          }

          int newWidth = width;
          int newHeight = height;
          int imageWidth = src.getWidth();
          int imageHeight = src.getHeight();
          double scale = 1;

          // Scaling applies only when the image exceeds the box in at least one dimension.
          // Otherwise the output is drawn at exactly width by height, stretching smaller images.
          if (imageWidth > width || imageHeight > height) {

              // determine whether to scale horizontally or vertically
              double xScale = (double) imageWidth / (double) width;
              double yScale = (double) imageHeight / (double) height;
              // This scale is used only in the square branch. It holds the larger of the two
              // ratios, inverted below when that ratio is over 1.
              scale = Math.max(xScale, yScale);

              if (scale > 1) {
                  // the image can be scaled down, reciprocate the value to
                  // take the original image size value into consideration
                  xScale = (double) width / (double) imageWidth;
                  yScale = (double) height / (double) imageHeight;
                  scale = Math.min(xScale, yScale);
              }

              // For non-square images the requested width or height is kept and the other side
              // follows the aspect ratio using integer arithmetic. For example, a 1600x1200 image
              // with a width of 400 gives a height of 400*1200/1600=300. The result can still
              // exceed the requested height.
              if (imageWidth > imageHeight) {

                  // if the width is bigger than the height then tread height
                  // as the primary aspect ratio
                  newHeight = (newWidth * imageHeight / imageWidth);
              } else if (imageWidth < imageHeight) {

                  // if the height is bigger than the width then tread width
                  // as the primary aspect ratio
                  newWidth = (newHeight * imageWidth / imageHeight);
              } else {
                  // the image is a square
                  newWidth = (int) (scale * (double) imageWidth);
                  // For a 1000x1000 image and a 200x300 box, xScale=5 and yScale=3.33, so
                  // scale=min(0.2,0.3)=0.2 and the output is 200x200. The image exceeds the box,
                  // so the larger ratio is over 1 and is always inverted.
                  newHeight = (int) (scale * (double) imageHeight);
              }
          }

          // A zero computed side makes this constructor throw. For example, newHeight is 0 when
          // newWidth*imageHeight is less than imageWidth.
          BufferedImage destination = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB);
          Graphics2D g2d = destination.createGraphics();
          g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

          g2d.drawImage(src, 0, 0, newWidth, newHeight, 0, 0, src.getWidth(), src.getHeight(), null);

          g2d.dispose();

          // The resized image overwrites the source file under the same name.
          OutputStream out = fileSanitizer.newFileOutputStream(jpegfilename);

          ImageIO.write(destination, "jpg", out);
          out.close();

          result = true;

          return result;
      }
}
