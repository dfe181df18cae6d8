/*
 * Saves a screenshot to the path given at construction. run uses java.awt.Robot to press
 * Alt+PrintScreen, reads the image from the system clipboard, redraws it into an RGB
 * BufferedImage, writes it as PNG and reports success or failure through the progress manager.
 * invokeRunOnDispatcher is overridden to call this no-argument run on the event dispatch thread
 * rather than run(dialog).
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * 
 * Description: Represents an integration screen capture instruction
 * 
 */
public class IntegrationScreenCaptureInstruction extends DialogInstruction
{

    private String _path = null;

    public IntegrationScreenCaptureInstruction(String line, int lineNumber,
                                               InstructionProgressMgr progressMgr,
                                               Class dialogClass, String path)
    {
        super(line, lineNumber, progressMgr, dialogClass);
        _path = path;
    }

    @Override
    public void run()
    {
        try
        {
            Robot robot = new Robot();
            Clipboard clip = null;
            // Makes up to 20 attempts, each sleeping 850 ms before and after the key presses, so
            // the longest wait is 20 × 1700 ms = 34 seconds. The loop stops at the first attempt
            // that gets a non-null clipboard.
            for(int ii = 0; ii < 20; ii++)
            {
                Thread.sleep(850L);

                //need to inject a copy command to copy the screen to clipboard
                robot.keyPress(KeyEvent.VK_ALT);
                robot.keyPress(KeyEvent.VK_PRINTSCREEN);
                robot.keyRelease(KeyEvent.VK_PRINTSCREEN);
                // Keys are released in reverse order, so Alt stays held while PrintScreen is
                // pressed.
                robot.keyRelease(KeyEvent.VK_ALT);

                Thread.sleep(850L);
                clip = Toolkit.getDefaultToolkit().getSystemClipboard();

                if (clip != null)
                {
                    break;
                }
            }

            if (clip != null)
            {
                // getData throws UnsupportedFlavorException if the clipboard holds no image, and
                // the cast fails if the data is not a BufferedImage. Both end in the catch below.
                ImageIcon IMG = new ImageIcon((BufferedImage)clip.getData(DataFlavor.imageFlavor));
                BufferedImage bImage = getBufferedImage(IMG.getImage());
                FileSanitizer fileSanitizer = new FileSanitizerImpl();
                File file = fileSanitizer.newFileAllowedAnyPath(_path, "AT Screen capture");
                ImageIO.write(bImage, "png", file);
                sendPostExecuteSuccess(this);
            }
            else
            {
                sendPostExecuteFailure(this, "Failed to capture window",
                                       "Ask DANA");
            }

        }
        catch (Exception e)
        {
            // Any exception, including Robot creation failing in a headless environment, is
            // reported as an unexpected error with its details.
            sendPostExecuteFailure(this, UNEXPECTED_ERROR_MSG,
                                   getErrorDetailsException(e));
        }
    }

    @Override
    public void invokeRunOnDispatcher(DialogComponentModel dialog)
        throws InvocationTargetException, InterruptedException
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                IntegrationScreenCaptureInstruction.this.run();
            }
        };

        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Copies the image into a new TYPE_INT_RGB buffer of the same width and height, which drops
     * any alpha channel; a null image gives null.
     */
    private static BufferedImage getBufferedImage(Image img)
    {
        if (img == null)
        {
            return null;
        }

        int w = img.getWidth(null);
        int h = img.getHeight(null);

        BufferedImage bufimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = bufimg.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                            RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(img, 0, 0, w, h, null);
        g2.dispose();

        return bufimg;
    }
}
