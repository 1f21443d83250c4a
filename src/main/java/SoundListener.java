/*
 * An applet that fetches sound from a server in numbered pieces. init reads colors and the unit
 * time from applet parameters, builds play and stop buttons, starts an AudioPlayer and then starts
 * its own thread. That thread's run loop requests the next clip by counter and hands it to the
 * player. The buttons toggle the player's mute state and playflag, and update uses playflag to
 * enable only the button that applies. destroy ends the fetch thread before ending the player
 * thread.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

public class SoundListener extends Applet implements Runnable {

	final String labelParam = "title";  
	final String backgroundParam = "background";
	final String foregroundParam = "foreground";
	final String soundurlParam = "url";
	final String unittimelengthParam = "unittime";

	final String defaultLabel = 	"title";
	final String defaultBackground = 	"C0C0C0";
	final String defaultForeground = 	"000000";
	final int defaultBufferingtime = 1;
	final int defaultUnittimelength = 1;

	MediaTracker mt;

	Panel panel;
	Button play_button;
	Button stop_button;

	Thread thread;
	boolean stopflag = false;
	int counter = 0;

	AudioPlayer audioplayer;

	int unittimelength;
	boolean playflag;

	String soundurl = "";


	public void init(){
		mt = new MediaTracker(this);
		play_button = new Button("play");
		stop_button = new Button("stop");
		setLayout(new BorderLayout());
		setBackground(Color.black);
		setForeground(Color.black);


		String labelValue = getParameter(labelParam);
		String backgroundValue = getParameter(backgroundParam);
		String foregroundValue = getParameter(foregroundParam);

		// If any of the three parameters is missing, all three fall back to their defaults
		// together, so a page that gives only a background still gets the default colors.
		if (labelValue == null ||
				backgroundValue == null ||
				foregroundValue == null){
			labelValue = defaultLabel;
			backgroundValue = defaultBackground;
			foregroundValue = defaultForeground;
		}

		setBackground(stringToColor(backgroundValue));

		setForeground(stringToColor(foregroundValue));


		int bufferingtime = defaultBufferingtime;
		unittimelength = defaultUnittimelength;

		String unittimelengthstring = getParameter(unittimelengthParam);
		// A missing or non-numeric unittime gives 1. The same value is the player's tick in
		// seconds and the timelength sent to the server.
		if(unittimelengthstring == null)unittimelength = defaultUnittimelength;
		else{
			try{
				unittimelength = Integer.parseInt(unittimelengthstring);
			}catch(NumberFormatException ex){
				unittimelength = defaultUnittimelength;
			}
		}




		panel = new Panel();        
		panel.setLayout(new GridLayout());
		panel.add(play_button);
		panel.add(stop_button);
		add("South",panel);

		this.getCodeBase();
		soundurl = getParameter(soundurlParam);




		// bufferingtime is always 1 here, so playback begins once two clips are queued.
		audioplayer = new AudioPlayer(bufferingtime, unittimelength);
		audioplayer.start();

		play_button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				audioplayer.setSoundMute(false);
				playflag = true;
				repaint();
			}
		});


		stop_button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				audioplayer.setSoundMute(true);
				playflag = false;
				repaint();
			}
		});

		try{
			mt.waitForAll();
		}catch(InterruptedException e){
			return;
		}
		repaint();

		thread = new Thread(this);    
		stopflag = false;
		thread.start();
		playflag = true;
	}

	public void destroy(){
		try{
			stopflag = true;
			// Joins the fetch thread first, so no more clips are fetched and handed to the player
			// after it has stopped.
			thread.join();
			audioplayer.stopthread();
		}catch(InterruptedException e){
		}
	}

	public void run(){
		AudioClip audioclip;
		while(!stopflag){
			try{
				URL url = new URL(soundurl);
				// Each request asks for one numbered piece relative to the url, for example
				// getsnd?count=3&timelength=1. counter advances only after a non-null clip, and an
				// exception also skips the increment, so a failed piece is requested again.
				audioclip = getAudioClip(url,"getsnd?count="+counter+"&timelength="+unittimelength);
				if(audioclip==null){
					Thread.sleep(100);
					continue;
				}
				counter++;
				audioplayer.addAudioClip(audioclip);
				repaint();
			}catch(Exception e){
				continue;
			}
		}
	}

	private Color stringToColor(String paramValue){
		// Expects six hex digits RRGGBB: "C0C0C0" gives red 192, green 192 and blue 192. A shorter
		// string throws StringIndexOutOfBoundsException.
		int red = Integer.decode("0x"+paramValue.substring(0,2)).intValue();
		int green = Integer.decode("0x"+paramValue.substring(2,4)).intValue();
		int blue = Integer.decode("0x"+paramValue.substring(4,6)).intValue();
		return new Color(red, green, blue);
	}

	public void paint(Graphics g) {
		update(g);
	}

	public void update(Graphics g){

		Image buffer = createImage(getSize().width, getSize().height);
		buffer.getGraphics();


		// playflag true, as set at the end of init, leaves only stop clickable; false leaves only
		// play clickable.
		if(playflag){
			play_button.setEnabled(false);
			stop_button.setEnabled(true);
		}else{
			play_button.setEnabled(true);
			stop_button.setEnabled(false);
		}

		g.drawImage(buffer, 0,0,this);

	}
}
