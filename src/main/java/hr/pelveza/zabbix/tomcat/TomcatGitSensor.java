/*
 * Dispatches on the first argument: -lld prints the discovery JSON, and -dir checks one Tomcat
 * subdirectory for git changes. A missing argument or unknown flag prints usage to stderr and
 * exits with -1.
 */
package hr.pelveza.zabbix.tomcat;

import java.io.File;

public class TomcatGitSensor {

    public static void main(String[] args) {
        try {
            if (args[0].equals("-lld")) {
                Lld lld = new Lld();
                lld.getDirs();
            } else if (args[0].equals("-dir")) {
                // TOMCAT_DIR ends in a slash, so -dir app1 checks
                // /home/appuser/tomcat-8.5.31/app1.
                DirDiscrepancyChecker ddc = new DirDiscrepancyChecker(Lld.TOMCAT_DIR + args[1]);
                ddc.checkDiscrepancy();
            } else {
                throw new ArrayIndexOutOfBoundsException();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            String jarName = new File(TomcatGitSensor.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getName();

            System.err.println("Pokretanje: java -jar " + jarName + " [-lld] [-dir <dirName>]");
            System.exit(-1);
        }
    }
}
