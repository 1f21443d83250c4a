/*
 * Shows a sequence of pictures fetched from a server, one every few seconds. init reads the applet
 * parameters for colors, delay and base URL, then starts a background thread. That thread's run
 * loop requests the next picture by number, waits until it has loaded, stores it in bufimage and
 * repaints. update draws that shared image through an off-screen buffer. destroy sets stopflag and
 * joins the thread, so the loop ends before the applet is torn down.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

public class PictureListener extends Applet implements Runnable {

    final String labelParam       = "title";
    final String backgroundParam  = "background";
    final String foregroundParam  = "foreground";
    final String urlParam         = "url";

    final String unittimelengthParam = "unittime";     // time between two pictures, in seconds

    final String defaultLabel         = "title";
    final String defaultBackground    = "C0C0C0";           // gray
    final String defaultForeground    = "000000";           // black

    final int    defaultUnittimelength = 1;

    MediaTracker mt;

    Thread thread;

    boolean stopflag = false;

    int counter = 0;
    int unittimelength;
    boolean playflag;

    String pictureurl = "";

    Image bufimage = null;

    public void init() {

           mt = new MediaTracker(this);
           setBackground(Color.black);    // default before parameter processing
           setForeground(Color.black);     // default ...

           String labelValue          = getParameter(labelParam);
           String backgroundValue     = getParameter(backgroundParam);
           String foregroundValue     = getParameter(foregroundParam);


           // The three display parameters are treated as a group: if any one is missing, all three
           // fall back to defaults, even those that were given.
           if (labelValue==null || backgroundValue==null || foregroundValue==null) {
               labelValue = defaultLabel;
               backgroundValue = defaultBackground;
               foregroundValue = defaultForeground;
           }

           setBackground(stringToColor(backgroundValue));
           setForeground(stringToColor(foregroundValue));

           /* timingdelay */
           unittimelength = defaultUnittimelength;     // default delay: 1 second

           String unittimelengthstring = getParameter(unittimelengthParam);
           if (unittimelengthstring == null) unittimelength = defaultUnittimelength;
           else {
               // A non-numeric value such as "abc" keeps the one-second default rather than
               // failing init.
               try {
                  unittimelength = Integer.parseInt(unittimelengthstring);
               } catch (NumberFormatException ex) { unittimelength = defaultUnittimelength; }
           }

           pictureurl = getParameter(urlParam);

           // waiting
           try { mt.waitForAll(); }
           catch (InterruptedException e) { return ; }

           repaint();


           // init done, start polling thread
           thread = new Thread(this);
           stopflag = false;
           thread.start();
           playflag = true;
    }

    public void destroy() {
           try {
               stopflag = true;
               thread.join();
           }
           catch (InterruptedException e) { }
    }


    public void run() {

           while(stopflag == false) {

               // loop performs updates
               String pictureurlstring = pictureurl+"getpic?count="+counter;

               System.out.println(pictureurlstring);

               try {
                   // A fresh tracker on each pass holds only the current image, so waitForAll
                   // waits for just this picture.
                   mt = new MediaTracker(this);

                   URL url = new URL(pictureurlstring);


                   bufimage=getImage(url);

                   mt.addImage(bufimage, 0);

                   // Any exception before this point skips the increment and the sleep, so the
                   // same count is requested again on the next pass.
                   counter++;

                   // waiting
                   try { mt.waitForAll(); }
                   catch (InterruptedException e) { return ; }

                   repaint();

                   // unittimelength is in seconds, so a value of 2 sleeps 2000 ms.
                   Thread.sleep(1000*unittimelength);
               }
               catch(Exception e)
               {
               }

          }
    }

    /**
     * Reads the first six characters as three two-digit hex pairs, so "C0C0C0" gives red, green
     * and blue of 192 each; a string shorter than six characters makes substring throw.
     */
    private Color stringToColor(String paramValue) {
           int red   = Integer.decode("0x" + (paramValue.substring(0,2))).intValue();
           int green = Integer.decode("0x" + (paramValue.substring(2,4))).intValue();
           int blue  = Integer.decode("0x" + (paramValue.substring(4,6))).intValue();

           return new Color(red, green, blue);
    }

    public void paint(Graphics g) {
          update(g);
    }

    public void update(Graphics g) {

        // Drawing into a new off-screen image of the applet's size and copying it in one call
        // replaces the default update, which would first clear the area.
        Image buffer = createImage(getSize().width, getSize().height);
        Graphics bg = buffer.getGraphics();

        if(bufimage!=null) bg.drawImage(bufimage, 0, 0, this);
        else
        {
           bg.setColor(Color.BLACK);
           // The message starts at the centre point, so its text extends to the right of centre.
           bg.drawString("No picture", getSize().width/2, getSize().height/2);
        }

        g.drawImage(buffer, 0, 0, this);
    }
}
