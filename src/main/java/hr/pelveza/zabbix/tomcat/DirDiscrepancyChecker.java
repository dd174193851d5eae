package hr.pelveza.zabbix.tomcat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

public class DirDiscrepancyChecker {

    /**
     * Headings and branch-position lines from git status output. Any one of them in the output
     * counts as a change.
     */
    final List<String> patterns = Arrays.asList(
            "Changes not staged for commit:",
            "Untracked files:",
            "Changes to be committed:",
            "Your branch is ahead",
            "Your branch is behind");

    private String gitStatusOutput;
    private String dir;

    public DirDiscrepancyChecker(String dirname) {
        this.dir = dirname;
        this.gitStatusOutput = "";
    }

    public void checkDiscrepancy() {
        try {
            // Separate arguments so the directory name cannot add extra git options
            Process process = Runtime.getRuntime().exec(new String[]{"git", "--git-dir=" + dir + "/.git", "--work-tree=" + dir, "status"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, so the output keeps no line breaks.
                this.gitStatusOutput += line;
            }
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(3);
        } catch (InterruptedException e) {
            e.printStackTrace();
            System.exit(4);
        }

        // Git error text goes to stderr and is not read, so a failed status gives empty output and
        // prints 0.
        boolean discrepancy = false;

        for (String msg : patterns) {
            if (this.gitStatusOutput.contains(msg)) {
                discrepancy = true;
                break;
            }
        }
        // Prints 1 when any pattern appears and 0 when none does.
        System.out.println(discrepancy ? 1 : 0);
    }
}
