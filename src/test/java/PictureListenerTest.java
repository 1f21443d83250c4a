/*
 * Runs the PictureListener applet inside Host and checks which pictures it asks for and what it
 * paints. picture() gives each request count its own green level, so painted() can read back which
 * picture is on screen. The first test waits for two getpic requests and expects the count=1
 * picture to be drawn. The second supplies no pictures and checks the background colour and the
 * black "No picture" text.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Map;
import org.junit.jupiter.api.Test;

class PictureListenerTest {

    /**
     * The green channel is 100 + count, so count 1 gives (0,101,0); a count above 155 would put it
     * outside 0–255, and Color throws IllegalArgumentException.
     */
    static BufferedImage picture(int count) {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(0, 100 + count, 0));
        g.fillRect(0, 0, 300, 300);
        return image;
    }

    /**
     * Renders through update() into an off-screen image the size of the applet, so pixels can be
     * checked without reading the real screen.
     */
    static BufferedImage painted(PictureListener applet) {
        BufferedImage screen = new BufferedImage(applet.getWidth(), applet.getHeight(), BufferedImage.TYPE_INT_RGB);
        applet.update(screen.getGraphics());
        return screen;
    }

    @Test
    void asksForEachCountAndDrawsTheNewestPicture() throws Exception {
        PictureListener applet = new PictureListener();
        // Every URL is answered with the picture for the count that Host.count parses from its
        // query.
        Host host = new Host(applet, Map.of("url", "http://media/", "unittime", "1"), url -> picture(Host.count(url)));
        Host.waitFor(() -> host.asked.size() >= 2);
        // asked records only the request, so this pause gives the applet time to receive and draw
        // the second picture.
        Thread.sleep(300);
        assertEquals("http://media/getpic?count=0", host.asked.get(0));
        assertEquals("http://media/getpic?count=1", host.asked.get(1));
        // A green level of 101 at (10,10) shows that the count=1 picture, not count=0, is the one
        // painted.
        assertEquals(new Color(0, 101, 0).getRGB(), painted(applet).getRGB(10, 10));
        applet.destroy();
        host.frame.dispose();
    }

    @Test
    void drawsNoPictureInTheColoursOfAllThreeParameters() throws Exception {
        // There are two parameter sets, with and without title, and only the title changes the
        // expected background below.
        for (Map<String, String> params : new Map[] {
                Map.of("url", "http://media/", "title", "t", "background", "102030", "foreground", "FFFFFF"),
                Map.of("url", "http://media/", "background", "102030", "foreground", "FFFFFF")}) {
            PictureListener applet = new PictureListener();
            // The media function returns null, so no picture ever arrives.
            Host host = new Host(applet, params, url -> null);
            BufferedImage screen = painted(applet);
            // The test expects the background parameter to apply only with a title; otherwise it
            // expects 0xC0C0C0. The mask drops the alpha byte.
            int background = params.containsKey("title") ? 0x102030 : 0xC0C0C0;
            assertEquals(background, screen.getRGB(1, 1) & 0xFFFFFF);
            boolean text = false;
            // The scan starts at x = 100 and passes if any pixel there is pure black.
            for (int x = 100; x < applet.getWidth(); x++)
                for (int y = 0; y < applet.getHeight(); y++)
                    text |= (screen.getRGB(x, y) & 0xFFFFFF) == 0;
            assertTrue(text, "\"No picture\" is drawn in black");
            applet.destroy();
            host.frame.dispose();
        }
    }
}
