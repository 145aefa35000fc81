package de.obrator.easytheory;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Starts the stand-in of the school server (stubs/school_server.py) fresh for a test, and stops it after. */
public class SchoolServer extends ExternalResource {

    private Process process;

    @Override
    protected void before() throws Throwable {
        process = new ProcessBuilder("python3", "stubs/school_server.py").redirectErrorStream(true).start();
        String ready = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (ready == null || !ready.startsWith("school server stand-in")) {
            throw new IllegalStateException("the stand-in did not start: " + ready);
        }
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
