/*
 * Lists the entries of the fixed Tomcat directory with ls and prints them as a JSON object whose
 * data array holds one map per entry, keyed by {#TOMCAT_DIR}. An I/O failure exits with status 6
 * and an interruption with 7.
 */
package hr.pelveza.zabbix.tomcat;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Lld {

    static final String TOMCAT_DIR = "/home/appuser/tomcat-8.5.31/";

    public void getDirs() {

        Map<String, List<Map<String, String>>> lld = new HashMap<>();

        try {
            Process process = Runtime.getRuntime().exec("ls "+TOMCAT_DIR);
            process.waitFor();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            List<Map<String, String>> lldData = new ArrayList<>();
            while ((line = reader.readLine()) !=null) {
                Map<String, String> row = new HashMap<>();
                // For entries app1 and app2 the output is
                // {"data":[{"{#TOMCAT_DIR}":"app1"},{"{#TOMCAT_DIR}":"app2"}]}, and if ls writes
                // nothing to standard output the data array is empty.
                row.put("{#TOMCAT_DIR}", line);
                lldData.add(row);
            }
            lld.put("data", lldData);
            ObjectMapper oMapper = new ObjectMapper();
            System.out.println(oMapper.writeValueAsString(lld));
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(6);
        } catch (InterruptedException e) {
            e.printStackTrace();
            System.exit(7);
        }
    }
}
