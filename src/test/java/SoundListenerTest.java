/*
 * Runs SoundListener inside Host with clips from clip(), which write each play and stop into the
 * shared played and stopped lists. The first test's media waits 400 ms per request, as a live
 * source would. It checks the getsnd URLs, that clips play in count order, and that the stop and
 * play buttons mute, unmute and swap their enabled states. The second test drives AudioPlayer
 * directly to check its buffering threshold, that muting empties the queue, and its 30-clip cap.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class SoundListenerTest {
    /**
     * These are Vectors because player threads add entries while the test thread reads them.
     */
    final List<Integer> played = new Vector<>();
    final List<Integer> stopped = new Vector<>();

    /** A clip that records when it is played and stopped. */
    AudioClip clip(int count) {
        return new AudioClip() {
            public void play() { played.add(count); }
            // loop() records nothing; the tests track only play() and stop().
            public void loop() { }
            public void stop() { stopped.add(count); }
        };
    }

    static void press(Button button) {
        // The event goes straight to the button, so its action listeners run on the test thread
        // without a real click.
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    @Test
    void playsTheClipsInTurnAndTheButtonsMuteAndUnmute() throws Exception {
        SoundListener applet = new SoundListener();
        Host host = new Host(applet, Map.of("url", "http://media/", "unittime", "1"), url -> {
            try { Thread.sleep(400); } catch (InterruptedException e) { }   // a live source
            return clip(Host.count(url));
        });
        Host.waitFor(() -> played.size() >= 2);
        assertEquals("http://media/getsnd?count=0&timelength=1", host.asked.get(0));
        assertEquals("http://media/getsnd?count=1&timelength=1", host.asked.get(1));
        assertEquals(List.of(0, 1), played.subList(0, 2));

        // This assumes the applet's first component is a Panel holding the play button, then the
        // stop button.
        Panel buttons = (Panel) applet.getComponent(0);
        Button play = (Button) buttons.getComponent(0), stop = (Button) buttons.getComponent(1);
        press(stop);
        int count = played.size();
        // The most recently played clip must be among those stopped.
        assertTrue(stopped.contains(played.get(count - 1)), "the playing clip is stopped");
        // This pause spans several 400 ms fetches, so any clip played during mute would show up in
        // played.
        Thread.sleep(2500);
        assertEquals(count, played.size(), "nothing plays while muted");
        assertTrue(play.isEnabled());
        assertFalse(stop.isEnabled());

        press(play);
        int before = played.size();
        Host.waitFor(() -> played.size() > before);
        assertTrue(played.size() > before, "plays again after play");
        assertFalse(play.isEnabled());
        assertTrue(stop.isEnabled());
        applet.destroy();
        host.frame.dispose();
    }

    @Test
    void queueRulesOfTheAudioPlayer() throws Exception {
        // With one clip queued nothing plays; adding a second plays clip 0, so playback starts
        // only once the queue holds more than 1.
        AudioPlayer player = new AudioPlayer(1, 1);
        player.start();
        player.addAudioClip(clip(0));
        Thread.sleep(1500);
        assertTrue(played.isEmpty(), "nothing plays until more clips are queued than the buffering count");
        player.addAudioClip(clip(1));
        Host.waitFor(() -> !played.isEmpty());
        assertEquals(List.of(0), played);

        player.setSoundMute(true);
        player.addAudioClip(clip(2));
        // The check runs right after the add, so clip 2 was refused, not played.
        assertTrue(player.audiospool.isEmpty(), "muted: the queue is empty and takes no clips");
        player.stopthread();

        // With 35 clips against a threshold of 40, nothing plays, so the queue is only trimmed. 30
        // remain starting at clips[5], so clips 0–4 were dropped.
        player = new AudioPlayer(40, 1);
        player.start();
        AudioClip[] clips = new AudioClip[35];
        for (int i = 0; i < 35; i++) player.addAudioClip(clips[i] = clip(i));
        Thread.sleep(1500);
        assertEquals(30, player.audiospool.size(), "at most 30 are kept");
        assertEquals(clips[5], player.audiospool.firstElement(), "the oldest are dropped");
        // Muting first empties the queue before the thread is stopped, as the earlier assertion
        // showed.
        player.setSoundMute(true);
        player.stopthread();
    }
}
