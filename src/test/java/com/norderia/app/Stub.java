package com.norderia.app;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts stubs/server.py on a fresh copy of its data file for each test, at the port of the app's url
 * resource, and stops it after.
 */
public class Stub extends ExternalResource {

    public File data;
    private Process process;
    private UnaryOperator<String> semente;

    public Stub() { }

    /** The data file's text is changed by semente before the stub starts (bets already drawn, say). */
    public Stub(UnaryOperator<String> semente) {
        this.semente = semente;
    }

    @Override
    protected void before() throws Throwable {
        data = File.createTempFile("stub-data", ".json");
        data.deleteOnExit();
        Files.copy(new File("stubs/data.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (semente != null) {
            Files.write(data.toPath(), semente.apply(data()).getBytes("UTF-8"));
        }
        String strings = new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()), "UTF-8");
        Matcher url = Pattern.compile("name=\"url\">http://127\\.0\\.0\\.1:(\\d+)/").matcher(strings);
        url.find();
        process = new ProcessBuilder("python3", "stubs/server.py", "--port", url.group(1), "--data", data.getPath())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.startsWith("stub listening")) {
            process.destroy();
            throw new IllegalStateException("stub did not start: " + line);
        }
        new Thread(() -> {
            try {
                while (out.readLine() != null) { }
            } catch (Exception ignored) { }
        }).start();
    }

    @Override
    protected void after() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException ignored) { }
    }

    /** Stops the stub now: the app's next request fails as it does with no network. */
    public void parar() {
        after();
    }

    /** The stub's data file as it stands now. */
    public String data() throws Exception {
        return new String(Files.readAllBytes(data.toPath()), "UTF-8");
    }
}
