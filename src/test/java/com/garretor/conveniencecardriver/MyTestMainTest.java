/*
 * Captures what com.MyTest.main prints by swapping System.out for a UTF-8 buffer. The real stream
 * is restored in finally even if main throws, and the exact text, including the platform line
 * separator, is compared.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** com.MyTest：单独的 main，打印一行 */
public class MyTestMainTest {

    @Test
    public void mainPrintsOneLine() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            com.MyTest.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("ホスト名" + System.lineSeparator(), new String(printed.toByteArray(), StandardCharsets.UTF_8));
    }
}
