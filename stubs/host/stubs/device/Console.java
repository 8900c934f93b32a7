package stubs.device;

/*
 * The device console: the phone's part for a person at a terminal (see Device). It starts the
 * stand-in API server with the seed data (or the seed file given as the system property
 * console.seed), starts the app from its launcher activity under Robolectric and reads commands
 * on standard input, one a line, printing what the screen shows after each. Not part of the app.
 */

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.io.InputStreamReader;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Console {
    static final String HELP = "commands: tap ID [N] | type ID TEXT | pick ID POS | scroll ID (to its end) | pull ID | drag ID N TO (a row's handle onto row TO) | date YYYY-M-D | back | up | answer FILE | cancel"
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
        File saved = new File(STORAGE, "server.ser");
        if (seed == null) {
            Device.useServer(ApiServer.resume(0, saved.toPath()));
        } else {
            Device.server(Paths.get(seed));
        }
        Device device = new Device(System.out);
        System.out.println(HELP);
        restoreStorage();
        try {
            commands(device);
        } finally {
            saveStorage();
            Device.server(null).save(saved.toPath());
        }
    }

    private static void commands(Device device) throws Exception {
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
                    case "scroll":
                        device.scrollToEnd(w[1]);
                        break;
                    case "pull":
                        device.pull(w[1]);
                        break;
                    case "drag":
                        String[] d = line.split("\\s+");
                        device.drag(d[1], Integer.parseInt(d[2]), Integer.parseInt(d[3]));
                        break;
                    case "date":
                        String[] ymd = w[1].split("-");
                        device.date(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
                        break;
                    case "back":
                        device.back();
                        break;
                    case "up":
                        device.up();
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
                        device.pass(w.length > 1 ? (long) (Double.parseDouble(w[1]) * 1000) : Device.AUTO_ADVANCE_MS);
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

    /**
     * The phone's storage, kept between runs of the console: the app's files and preferences, and
     * beside them the stand-in server's state, so that a stored session still holds on the next run.
     */
    static final File STORAGE = new File("target/phone");

    private static void restoreStorage() throws Exception {
        File prefs = new File(STORAGE, "prefs.ser");
        if (!prefs.exists()) return;
        File files = new File(STORAGE, "files");
        for (File f : files.listFiles() == null ? new File[0] : files.listFiles()) {
            Files.copy(f.toPath(), new File(Device.app().getFilesDir(), f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(prefs))) {
            @SuppressWarnings("unchecked")
            Map<String, Map<String, Object>> all = (Map<String, Map<String, Object>>) in.readObject();
            for (Map.Entry<String, Map<String, Object>> e : all.entrySet()) {
                SharedPreferences.Editor ed = Device.app().getSharedPreferences(e.getKey(), Context.MODE_PRIVATE).edit();
                for (Map.Entry<String, Object> kv : e.getValue().entrySet()) {
                    Object v = kv.getValue();
                    if (v instanceof Long) ed.putLong(kv.getKey(), (Long) v);
                    else if (v instanceof Integer) ed.putInt(kv.getKey(), (Integer) v);
                    else if (v instanceof Boolean) ed.putBoolean(kv.getKey(), (Boolean) v);
                    else if (v instanceof Float) ed.putFloat(kv.getKey(), (Float) v);
                    else ed.putString(kv.getKey(), String.valueOf(v));
                }
                ed.commit();
            }
        }
        System.out.println("[phone] storage restored from " + STORAGE + " (delete it for a new phone and server)");
    }

    private static void saveStorage() throws Exception {
        File files = new File(STORAGE, "files");
        files.mkdirs();
        for (File f : files.listFiles()) f.delete();
        for (File f : Device.app().getFilesDir().listFiles()) {
            if (f.isFile()) Files.copy(f.toPath(), new File(files, f.getName()).toPath());
        }
        HashMap<String, Map<String, Object>> all = new HashMap<>();
        File[] xml = new File(Device.app().getApplicationInfo().dataDir, "shared_prefs").listFiles();
        for (File f : xml == null ? new File[0] : xml) {
            String name = f.getName().replaceAll("\\.xml$", "");
            all.put(name, new HashMap<>(Device.app().getSharedPreferences(name, Context.MODE_PRIVATE).getAll()));
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(STORAGE, "prefs.ser")))) {
            out.writeObject(all);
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
