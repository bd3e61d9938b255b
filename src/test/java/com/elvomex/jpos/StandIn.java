/*
 * Shared helpers for tests run against a printer that works through folders. Each port name is a
 * folder under PRINTER_STANDIN_DIR: the service's bytes appear in its "out" file, and tests write
 * values into other files there. The helpers build entries in the form jpos.xml gives them, create
 * services through ThermalJposServiceInstanceFactory, and open, claim and enable them. They also
 * wait for conditions by polling, build PNG images and byte sequences, and record events. Each
 * folder that is plugged in is removed when the JVM ends.
 */
package com.elvomex.jpos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import jpos.BaseControl;
import jpos.config.simple.SimpleEntry;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

/** Test helper: the stand-in's port folders, entries as jpos.xml gives them, and recorded events. */
final class StandIn {
    /**
     * Read once when the class loads; if the variable is unset, Path.of(null) throws and the class
     * fails to initialise.
     */
    static final Path DIR = Path.of(System.getenv("PRINTER_STANDIN_DIR"));

    /**
     * A copy-on-write list is used because the shutdown hook reads it from another thread.
     */
    private static final List<Path> PLUGGED = new CopyOnWriteArrayList<>();

    static {
        // the tests' port folders are removed when the test JVM ends
        Runtime.getRuntime().addShutdownHook(new Thread(() -> PLUGGED.forEach(StandIn::remove)));
    }

    private StandIn() {
    }

    /** A fresh, empty folder for the port: the printer plugged in. */
    static Path plugIn(String port) {
        Path folder = DIR.resolve(port.replace('/', '_').replace(':', '_'));
        // Any folder left over from an earlier run is removed, so "out" starts empty.
        remove(folder);
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        PLUGGED.add(folder);
        return folder;
    }

    private static void remove(Path folder) {
        if (Files.exists(folder)) {
            try (Stream<Path> files = Files.walk(folder)) {
                // Files.walk lists a folder before its contents, so reverse order deletes files
                // before the folders that hold them.
                for (Path p : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(p);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    static SimpleEntry entry(String category, String deviceClass, String port) {
        SimpleEntry entry = new SimpleEntry();
        // Any category other than "POSPrinter" gets the cash drawer service.
        entry.addProperty("serviceClass", category.equals("POSPrinter")
                ? "com.elvomex.jpos.POSPrinterService" : "com.elvomex.jpos.CashDrawerService");
        entry.addProperty("deviceCategory", category);
        entry.addProperty("deviceClassName", deviceClass);
        // This gives, for example, "POSPrinter-COM4", the same logical name that printer passes to
        // open.
        entry.addProperty("logicalName", category + "-" + port);
        entry.addProperty("productName", "Receipt printer");
        entry.addProperty("productDescription", "ESC/POS receipt printer");
        entry.addProperty("portName", port);
        entry.addProperty("portSettings", "9600,N,8,1");
        entry.addProperty("statusTimeDelay", 20L);
        entry.addProperty("PinNo", 2L);
        entry.addProperty("PulseOnTime", 100L);
        entry.addProperty("PulseOffTime", 200L);
        return entry;
    }

    static Object create(String category, String deviceClass, String port) throws Exception {
        return new ThermalJposServiceInstanceFactory().createInstance(category + "-" + port,
                entry(category, deviceClass, port));
    }

    /** A printer service as the factory builds it, opened, claimed and enabled. */
    static POSPrinterService printer(String deviceClass, String port, Events events) throws Exception {
        POSPrinterService printer = (POSPrinterService) create("POSPrinter", deviceClass, port);
        printer.open("POSPrinter-" + port, events);
        printer.claim(1000);
        printer.setDeviceEnabled(true);
        // the status of an earlier session stays in the shared settings until the first poll
        if (!within(() -> printer.getState() == jpos.JposConst.JPOS_S_IDLE)) {
            throw new IllegalStateException("the stand-in printer did not report its status");
        }
        return printer;
    }

    /** A width x height image, black where x is below blackColumns, as PNG bytes. */
    static byte[] png(int width, int height, int blackColumns) throws IOException {
        // In TYPE_INT_RGB, 0 is black and 0xffffff is white.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, x < blackColumns ? 0 : 0xffffff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static Path pngFile(Path folder, int width, int height, int blackColumns) throws IOException {
        // The file name is always image.png, so each call replaces the previous image in that
        // folder.
        return Files.write(folder.resolve("image.png"), png(width, height, blackColumns));
    }

    static byte[] out(Path folder) throws IOException {
        Path out = folder.resolve("out");
        // An empty array is returned while the service has written nothing yet.
        return Files.exists(out) ? Files.readAllBytes(out) : new byte[0];
    }

    static void write(Path folder, String file, int value) throws IOException {
        // The value is written as decimal text followed by a newline.
        Files.writeString(folder.resolve(file), value + "\n");
    }

    static byte[] bytes(Object... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof String s) {
                // String.getBytes uses the default charset; for the ASCII text passed here the
                // bytes are the same under any common default.
                b.writeBytes(s.getBytes());
            } else if (part instanceof byte[] array) {
                b.writeBytes(array);
            } else if (part instanceof Character c) {
                // write(int) keeps only the low eight bits of the char.
                b.write(c);
            } else {
                // Any other part must be an Integer, or a ClassCastException is thrown; only its
                // low byte is written, so 200 gives 0xC8.
                b.write((Integer) part);
            }
        }
        return b.toByteArray();
    }

    /**
     * A plain left-to-right search that returns the first match or -1; an empty needle matches at
     * 0.
     */
    static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Waits up to five seconds for the condition. */
    static boolean within(Condition condition) throws Exception {
        // 250 polls at 20 ms make five seconds; the condition is checked once more after the loop,
        // so it still counts if it turns true at the very end.
        for (int i = 0; i < 250 && !condition.holds(); i++) {
            Thread.sleep(20);
        }
        return condition.holds();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Records every event the service delivers. */
    static final class Events implements EventCallbacks {
        /**
         * A copy-on-write list is used because service threads add events while the test thread
         * reads and clears the list.
         */
        final List<JposEvent> all = new CopyOnWriteArrayList<>();

        public void fireDataEvent(DataEvent e) { all.add(e); }
        public void fireDirectIOEvent(DirectIOEvent e) { all.add(e); }
        public void fireErrorEvent(ErrorEvent e) { all.add(e); }
        public void fireOutputCompleteEvent(OutputCompleteEvent e) { all.add(e); }
        public void fireStatusUpdateEvent(StatusUpdateEvent e) { all.add(e); }
        /**
         * null is returned as the event source.
         */
        public BaseControl getEventSource() { return null; }

        boolean hasStatus(int status) {
            return all.stream().anyMatch(e -> e instanceof StatusUpdateEvent s && s.getStatus() == status);
        }
    }
}
