package de.obrator.easytheory;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the stand-in of the school server (stubs/school_server.py) fresh for a test, and stops it
 * after. It keeps the stand-in's log of the XML-RPC calls it received.
 */
public class SchoolServer extends ExternalResource {

    private Process process;
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    @Override
    protected void before() throws Throwable {
        start("{}");
    }

    /** Starts the stand-in anew, with these entries (a JSON object) in place of those of its data. */
    public void restart(String data) throws Throwable {
        after();
        start(data);
    }

    private void start(String data) throws IOException {
        process = new ProcessBuilder("python3", "stubs/school_server.py", "443", data).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String ready = out.readLine();
        if (ready == null || !ready.startsWith("school server stand-in")) {
            throw new IllegalStateException("the stand-in did not start: " + ready);
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    for (String line; (line = out.readLine()) != null; ) {
                        log.add(line);
                    }
                } catch (IOException e) {
                    // the stand-in stopped
                }
            }
        }.start();
    }

    /** The parameters (as JSON) of each call of a method the stand-in received, in order. */
    public List<String> calls(String method) throws InterruptedException {
        Thread.sleep(100);
        List<String> params = new ArrayList<>();
        synchronized (log) {
            for (String line : log) {
                if (line.startsWith(method + " ")) {
                    params.add(line.substring(method.length() + 1));
                }
            }
        }
        return params;
    }

    /** Stops the stand-in now, as when the school's server can't be reached. */
    public void stop() {
        after();
    }

    @Override
    protected void after() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
