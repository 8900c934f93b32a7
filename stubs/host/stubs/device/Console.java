package stubs.device;

/*
 * The device console: the phone's part for a person at a terminal (see Device). It starts the
 * stand-in API server with the seed data (or the seed file given as the system property
 * console.seed), starts the app from its launcher activity under Robolectric and reads commands
 * on standard input, one a line, printing what the screen shows after each. Not part of the app.
 */

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Console {
    static final String HELP = "commands: tap ID [N] | type ID TEXT | pick ID POS | back | answer FILE | cancel"
            + " | push JSON | notification N | location LAT LNG | start ACTIVITY [KEY=VALUE|KEY:int=N|KEY:double=D ...]"
            + " | wait [SECONDS] | show | help | quit";

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("console.seed", args[0]);
        Result r = JUnitCore.runClasses(Console.class);
        for (Failure f : r.getFailures()) System.out.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String seed = System.getProperty("console.seed");
        Device.server(seed == null ? null : Paths.get(seed));
        Device device = new Device(System.out);
        System.out.println(HELP);
        device.launch();
        device.show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            String[] w = line.split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "quit":
                        return;
                    case "help":
                        System.out.println(HELP);
                        continue;
                    case "show":
                        break;
                    case "tap":
                        device.tap(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
                        break;
                    case "type":
                        device.type(w[1], w.length > 2 ? w[2] : "");
                        break;
                    case "pick":
                        device.pick(w[1], Integer.parseInt(w[2]));
                        break;
                    case "back":
                        device.back();
                        break;
                    case "answer":
                        device.answer(new File(line.substring(7).trim()));
                        break;
                    case "cancel":
                        device.cancel();
                        break;
                    case "push":
                        device.push(line.substring(5).trim());
                        break;
                    case "notification":
                        device.tapNotification(Integer.parseInt(w[1]));
                        break;
                    case "location":
                        device.location(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                        System.out.println("[phone] location set");
                        continue;
                    case "start":
                        device.start(w[1], extras(line.split("\\s+")));
                        break;
                    case "wait":
                        device.settle(w.length > 1 ? (long) (Double.parseDouble(w[1]) * 1000) : Device.AUTO_ADVANCE_MS);
                        break;
                    default:
                        System.out.println(HELP);
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("[console] " + e);
                continue;
            }
            device.show();
        }
    }

    private static Intent extras(String[] words) {
        Intent i = new Intent();
        for (int k = 2; k < words.length; k++) {
            String[] kv = words[k].split("=", 2);
            if (kv[0].endsWith(":int")) {
                i.putExtra(kv[0].substring(0, kv[0].length() - 4), Integer.parseInt(kv[1]));
            } else if (kv[0].endsWith(":double")) {
                i.putExtra(kv[0].substring(0, kv[0].length() - 7), Double.parseDouble(kv[1]));
            } else {
                i.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return i;
    }
}
