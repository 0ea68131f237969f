package pomodorotimer.view;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * A panel that paints an image behind its children.
 */
public class BackgroundImagePanel extends JPanel {

    private BufferedImage backgroundImage = null;

    /**
     * An image that can't be read throws IOException.
     */
    public void setBackgroundImage(URL imageUrl) throws IOException {
        BufferedImage image = ImageIO.read(imageUrl);
        if(image == null){
            throw new IOException("Not an image: " + imageUrl);
        }
        backgroundImage = image;
        revalidate();
        repaint();
    }

    /**
     * At least the image's size, so that the window opens showing the whole image.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if(backgroundImage != null){
            size.width = Math.max(size.width, backgroundImage.getWidth());
            size.height = Math.max(size.height, backgroundImage.getHeight());
        }
        return size;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if(backgroundImage != null){
            g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
        }
    }
}
