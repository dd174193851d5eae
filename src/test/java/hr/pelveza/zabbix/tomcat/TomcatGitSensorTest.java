/*
 * Tests TomcatGitSensor against real entries created under Lld.TOMCAT_DIR, either by calling its
 * main in-process with stdout captured or by starting a separate JVM to read its exit status.
 * Every test names its entries with a random name, so they cannot clash with what the directory
 * already holds, and the @After hook removes them with rm -rf. The git test needs git on the path,
 * because run fails on any non-zero exit.
 */
package hr.pelveza.zabbix.tomcat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.After;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TomcatGitSensorTest {

    /**
     * JUnit 4 creates a new instance for each test method, so each test gets its own UUID-based
     * name.
     */
    private final String name = "test-" + UUID.randomUUID();

    @After
    public void removeTestFiles() throws Exception {
        run("rm", "-rf", Lld.TOMCAT_DIR + name, Lld.TOMCAT_DIR + name + ".txt");
    }

    @Test
    public void lldListsEveryNameInTomcatDir() throws Exception {
        new File(Lld.TOMCAT_DIR + name).mkdirs();
        new File(Lld.TOMCAT_DIR + name + ".txt").createNewFile();

        // The -lld output must be a JSON object whose only field is "data", holding one-key
        // objects under {#TOMCAT_DIR}.
        JsonNode lld = new ObjectMapper().readTree(mainOut("-lld"));

        assertEquals(1, lld.size());
        List<String> names = new ArrayList<>();
        for (JsonNode row : lld.get("data")) {
            assertEquals(1, row.size());
            names.add(row.get("{#TOMCAT_DIR}").asText());
        }
        // The directory may hold other entries, so only containment is checked, and both a
        // subdirectory and a plain file must appear.
        assertTrue(names.contains(name));
        assertTrue(names.contains(name + ".txt"));
    }

    /**
     * The timeout turns a hang into a failure instead of a stalled build.
     */
    @Test(timeout = 60000)
    public void dirPrintsOneOnlyWhenGitStatusShowsAChange() throws Exception {
        File dir = new File(Lld.TOMCAT_DIR + name);
        dir.mkdirs();
        // A directory without a repository prints 0, and so does an empty repository right after
        // git init.
        assertEquals("0", mainOut("-dir", name));

        run("git", "init", "-q", dir.getPath());
        assertEquals("0", mainOut("-dir", name));

        Files.write(new File(dir, "new.txt").toPath(), "x".getBytes());
        assertEquals("1", mainOut("-dir", name));

        // A git status longer than the pipe buffer must not hang the sensor.
        for (int i = 0; i < 4000; i++) {
            new File(dir, "untracked-file-" + i + ".txt").createNewFile();
        }
        assertEquals("1", mainOut("-dir", name));
    }

    @Test
    public void missingArgumentsPrintUsageAndExit255() throws Exception {
        // Both an empty argument list and -dir without its value are covered.
        for (String[] args : new String[][]{{}, {"-dir"}}) {
            List<String> command = new ArrayList<>();
            command.add(System.getProperty("java.home") + "/bin/java");
            command.add("-cp");
            command.add(System.getProperty("java.class.path"));
            command.add(TomcatGitSensor.class.getName());
            command.addAll(Arrays.asList(args));
            // A child JVM with the same classpath is used so the exit status can be read from
            // waitFor.
            Process process = new ProcessBuilder(command).start();
            assertEquals(255, process.waitFor());
            String err = new BufferedReader(new InputStreamReader(process.getErrorStream())).readLine();
            assertTrue(err, err.startsWith("Pokretanje: java -jar "));
        }
    }

    private static String mainOut(String... args) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes sure every println reaches the buffer, and finally restores the real
        // stdout even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            TomcatGitSensor.main(args);
        } finally {
            System.setOut(stdout);
        }
        // Trimming drops the trailing newline, so the tests compare against bare "0" or "1".
        return out.toString().trim();
    }

    private static void run(String... command) throws Exception {
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }
}
