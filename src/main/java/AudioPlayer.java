/*
 * Plays queued audio clips on its own thread. A producer appends clips with addAudioClip. The run
 * loop wakes once per unit time and plays the oldest clip once more than bufferingnum are queued,
 * then trims the queue to maxbuffernum. Muting stops the current clip and, when turning mute on,
 * empties the queue. stopthread sets the stop flag and waits for the loop to end.
 */
import java.applet.AudioClip;
import java.util.Vector;

public class AudioPlayer extends Thread{
    int bufferingnum = 4;
    int maxbuffernum = 30;
    int unittimelength = 2;
    Vector audiospool = new Vector();
    boolean stopflag = false;
    boolean nosoundflag = false;
    AudioClip audioclip;
    public AudioPlayer(int bufferingtime, int unittimelength){
        bufferingnum = bufferingtime;
        this.unittimelength = unittimelength;
    }
    public void run(){
        while(!stopflag){
            try{
                Thread.sleep(unittimelength*1000);
                // Keeps bufferingnum clips in reserve: with bufferingnum 1, the first clip plays
                // only once a second clip has been queued.
                if(!nosoundflag && audiospool.size()>bufferingnum){
                    audioclip = (AudioClip)audiospool.firstElement();
                    audiospool.removeElement(audioclip);
                    audioclip.play();
                }
                // Drops the oldest clips, so after each tick at most maxbuffernum clips remain
                // even if playback is muted or falls behind.
                while(audiospool.size()>maxbuffernum){
                    audiospool.removeElementAt(0);
                }
            }catch(InterruptedException e){}
        }
    }
    public void addAudioClip(AudioClip audioclip){
        if(!nosoundflag){
            audiospool.addElement(audioclip);
            if(audiospool.size()==1)Thread.interrupted();
        }
    }
    public void stopthread(){
        try{
            stopflag =true;
            join();
        }catch(InterruptedException e){
        }
    }

    public void setSoundMute(boolean flag){
        // no clip has been played yet before the first playback
        if(audioclip != null)audioclip.stop();
        if(flag)audiospool.removeAllElements();
        Thread.interrupted();
        nosoundflag = flag;
    }
}
