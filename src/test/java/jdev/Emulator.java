/*
 * Runs the game in MicroEmulator's headless mode inside the test JVM and gives tests a small API.
 * boot writes a descriptor and starts the MIDlet; press and resize feed the display and then wait
 * on its event queue; waitFor polls a condition; game, get and call reach the game's classes,
 * fields and methods by reflection. The game's classes come from the MIDlet's class loader, so
 * tests look them up through game. Naming them directly could give other copies of those classes
 * with their own statics.
 */
package jdev;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/**
 * Boots the game from target/classes in MicroEmulator, in this JVM, and drives it as the phone does.
 * Game classes and fields are reached by reflection through the MIDlet's own class loader.
 */
public final class Emulator {
    /** The texts of MicroEmulator's error messages, such as a MIDlet that fails to start. */
    public static final List<String> errors = new Vector<>();

    static {
        // The text of every message is kept, whatever its level. Nothing here clears the list, so
        // it gathers messages from every boot in this JVM.
        Message.addListener((level, title, text, cause) -> errors.add(text));
    }

    /** Starts jdev.CatMID with a descriptor of these extra lines, then waits for its events. */
    public static void boot(String... lines) throws Exception {
        // -1 keeps the emulator's default device size.
        bootSized(-1, -1, lines);
    }

    public static void bootSized(int width, int height, String... lines) throws Exception {
        File jad = File.createTempFile("catmid", ".jad");
        jad.deleteOnExit();
        // The descriptor always names jdev.CatMID as its only MIDlet, and extra lines such as
        // Languages: en or Default-Cheat: ON are appended one per line.
        String text = "MIDlet-1: CatMID, , jdev.CatMID\nMIDlet-Name: CatMID\nMIDlet-Vendor: jdev\nMIDlet-Version: 1.0.0\n"
                + String.join("\n", lines) + "\n";
        Files.write(jad.toPath(), text.getBytes("UTF-8"));
        List<String> args = new Vector<>();
        // A width above 0 swaps in a resizable device of that size, for example 320 by 240 for the
        // landscape test.
        if (width > 0) {
            args.add("--resizableDevice");
            args.add("" + width);
            args.add("" + height);
        }
        args.addAll(java.util.Arrays.asList("--quiet", "--appclasspath", "target/classes", "--propertiesjad", jad.getPath(), "jdev.CatMID"));
        // After the emulator has started, sync lets the MIDlet's first screen settle.
        Headless.main(args.toArray(new String[0]));
        sync();
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Waits until the event queue has handled what was put before, and what that put. */
    public static void sync() throws InterruptedException {
        sync(Display.getDisplay(MIDletBridge.getCurrentMIDlet()));
    }

    private static void sync(Display queue) throws InterruptedException {
        // There are two rounds: the first waits for events queued before, the second for those
        // they queued in turn. A round still waiting after 5 seconds is passed over, not failed.
        for (int round = 0; round < 2; round++) {
            CountDownLatch done = new CountDownLatch(1);
            queue.callSerially(done::countDown);
            done.await(5, TimeUnit.SECONDS);
        }
    }

    /**
     * Each code gets a press and then a release. A single sync after all the keys waits until they
     * have been handled.
     */
    public static void press(int... keyCodes) throws InterruptedException {
        DisplayAccess display = display();
        Display queue = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        for (int keyCode : keyCodes) {
            display.keyPressed(keyCode);
            display.keyReleased(keyCode);
        }
        sync(queue);
    }

    /** Changes the screen's size and tells the current displayable. */
    public static void resize(int width, int height) throws InterruptedException {
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
        display().sizeChanged();
        sync();
    }

    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 5 seconds, then checks once more, so a condition that turns
        // true right at the end still counts.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    /** A class of the game's package unnamed, as the running MIDlet's class loader has it. */
    public static Class<?> game(String name) throws ClassNotFoundException {
        ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        return loader.loadClass("unnamed." + name);
    }

    /** A field of an object, or a static one when target is a Class. */
    public static Object get(Object target, String name) {
        try {
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            // Walks up the superclasses, so a field such as position, declared in Sprite, is found
            // on a PlayerSprite. At Object the NoSuchFieldException escapes and becomes an
            // AssertionError.
            for (; ; type = type.getSuperclass()) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    // The receiver is null for a static field.
                    return field.get(target instanceof Class ? null : target);
                } catch (NoSuchFieldException e) {
                    if (type.getSuperclass() == null) {
                        throw e;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a public method of an object, or a static one when target is a Class. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // Matches by name and argument count only, among public methods including inherited ones,
        // and invokes the first match.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(target instanceof Class ? null : target, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    // Unwraps the method's own exception so tests see it directly.
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
