package com.ralveza.rivergence;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

/** Starts the stand-in game in a folder, as its start command does, keeping what it prints. */
final class Game {
    private Game() {}

    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    /** Sends standard output to {@link #OUT} too; call before anything logs. */
    static void captureOutput() {
        PrintStream was = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override public void write(int b) { OUT.write(b); was.write(b); }
        }, true));
    }

    static Main start(Path dir, long seed) throws Exception { return start(dir, seed, 1); }

    static Main start(Path dir, long seed, int view) throws Exception {
        return Main.start(new String[]{"--gameDir", dir.toString(), "--seed", Long.toString(seed), "--view", Integer.toString(view)}, System.out);
    }

    static String printed() { return OUT.toString(); }
}
