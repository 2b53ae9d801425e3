package com.calsaro.skyvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The committed R class is the app's one R: every resource that aapt packages must keep the number
 * that R.java gives it, or the code would look up the wrong resource.
 */
public class ResourceNumbersTest {

    @Test
    public void packagedResourcesKeepTheNumbersOfTheCommittedR() throws Exception {
        File generated = new File(System.getProperty("build.dir", "target"), "aapt-r/R.java");
        String text = new String(Files.readAllBytes(generated.toPath()), "UTF-8");
        Matcher type = Pattern.compile("static final class (\\w+) \\{([^}]*)\\}").matcher(text);
        int checked = 0;
        while (type.find()) {
            Matcher field = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
            while (field.find()) {
                Class<?> committed = Class.forName("com.calsaro.skyvault.R$" + type.group(1));
                int number = committed.getField(field.group(1)).getInt(null);
                assertEquals(type.group(1) + "." + field.group(1), Integer.decode(field.group(2)).intValue(), number);
                checked++;
            }
        }
        assertTrue(checked > 100);
    }
}
