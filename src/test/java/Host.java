import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.EventQueue;
import java.awt.Frame;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Function;

/** Plays the applet host: its stub and context, and a shown Frame around the applet. */
class Host {
    /**
     * A Vector, since applet threads add while the test reads.
     */
    final List<String> asked = new Vector<>();
    final Frame frame = new Frame();

    /** Shows the applet as a host does, then calls init(); media answers getImage and getAudioClip. */
    Host(Applet applet, Map<String, String> params, Function<URL, Object> media) throws Exception {
        // One proxy is both stub and context; any other method gives null, which fails for
        // primitive results such as isActive.
        Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getParameter": return params.get(args[0]);
                        case "getAppletContext": return proxy;
                        case "getImage":
                        case "getAudioClip":
                            asked.add(args[0].toString());
                            return media.apply((URL) args[0]);
                        default: return null;
                    }
                });
        applet.setStub((AppletStub) host);
        frame.add(applet);
        frame.setSize(200, 150);
        frame.setVisible(true);
        EventQueue.invokeAndWait(applet::init);   // as javaws does: on the event thread, once shown
    }

    static int count(URL url) {
        // Takes the number after count=: "count=3&timelength=1" gives 3.
        return Integer.parseInt(url.getQuery().replaceAll("count=(\\d+).*", "$1"));
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives up after about 10 seconds without failing; callers assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
    }
}
