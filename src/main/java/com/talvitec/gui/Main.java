package com.talvitec.gui;

import com.talvitec.model.core2.Document;

import java.awt.Frame;
import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Starts the program on the model file named by the first argument.
 */
public final class Main {
    public static final Options mainOptions = new Options();
    /** Asks the user a yes/no question about an action that loses work. */
    public static Message choiceError = new Message(true);
    /** Tells the user of an error. */
    public static Message infoError = new Message(false);
    private static File workingDirectory = new File(".");

    private Main() {
    }

    public static final class Options {
        public double fontScale = 1.0;
    }

    public static class Message {
        private final boolean choice;

        public Message(boolean choice) {
            this.choice = choice;
        }

        /**
         * Returns true when the user answers yes; a plain message always returns true.
         */
        public boolean show(String text) {
            Frame parent = JOptionPane.getRootFrame();
            if (this.choice) {
                return JOptionPane.showConfirmDialog(parent, text, "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
            }
            JOptionPane.showMessageDialog(parent, text, "Error", JOptionPane.ERROR_MESSAGE);
            return true;
        }
    }

    /**
     * The folder of the model file.
     */
    public static File getWorkingDirectory() {
        return workingDirectory;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java -jar talvitec-simulator.jar MODEL.xml");
            System.exit(2);
        }
        File file = new File(args[0]).getAbsoluteFile();
        workingDirectory = file.getParentFile();
        Document document;
        try (InputStream in = new FileInputStream(file)) {
            document = Document.read(in);
        }
        EventQueue.invokeLater(() -> {
            SystemInspector inspector = new SystemInspector(document);
            JFrame frame = new JFrame(file.getName());
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setJMenuBar(inspector.menuBar);
            frame.setContentPane(inspector);
            frame.setSize(1100, 800);
            frame.setVisible(true);
        });
    }
}
