package testgen;

import com.talvitec.gui.Main;
import com.talvitec.gui.SystemInspector;
import com.talvitec.model.core2.Document;

import java.awt.EventQueue;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Opens the window's content on a model and waits for the engine and the event thread, the way
 * the program runs them. Dialogs are answered here: messages are kept, questions get `answer`.
 */
public final class Fixture {
    public static final List<String> messages = new ArrayList<>();
    public static final List<String> questions = new ArrayList<>();
    public static boolean answer = true;

    static {
        Main.infoError = new Main.Message(false) {
            @Override
            public boolean show(String text) {
                messages.add(text);
                return true;
            }
        };
        Main.choiceError = new Main.Message(true) {
            @Override
            public boolean show(String text) {
                questions.add(text);
                return answer;
            }
        };
    }

    private Fixture() {
    }

    public static String example() throws Exception {
        return Files.readString(Path.of("examples/sender-receiver.xml"));
    }

    public static Document document(String xml) throws Exception {
        return Document.read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** The window's content on the model, settled. */
    public static SystemInspector open(String xml) throws Exception {
        Document document = document(xml);
        messages.clear();
        questions.clear();
        answer = true;
        SystemInspector inspector = edt(() -> new SystemInspector(document));
        settle(inspector);
        return inspector;
    }

    public static SystemInspector open() throws Exception {
        return open(example());
    }

    public static <T> T edt(Callable<T> body) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(body.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    public static void run(Runnable body) throws Exception {
        edt(() -> {
            body.run();
            return null;
        });
    }

    /** Lets engine tasks and the event-thread updates they hand back run to the end. */
    public static void settle(SystemInspector inspector) throws Exception {
        for (int i = 0; i < 8; ++i) {
            CountDownLatch done = new CountDownLatch(1);
            inspector.engine.submit(done::countDown);
            done.await();
            run(() -> { });
        }
    }
}
