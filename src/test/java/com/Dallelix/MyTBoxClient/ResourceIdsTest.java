/*
 * Checks that aapt's generated R.java under target/aapt-r agrees with the compiled R class. Each
 * inner class body and each int field are parsed by regex, and each hex value is compared through
 * reflection with the field of the same name in R. The count check guards against regexes that
 * match nothing.
 */
package com.Dallelix.MyTBoxClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Every resource that aapt builds has the id that the handwritten R.java gives it (public.xml).
 */
public class ResourceIdsTest {

	@Test
	public void aaptIdsAreRJavasIds() throws Exception {
		Path generated;
		try (Stream<Path> files = Files.walk(Paths.get("target/aapt-r"))) {
			// Throws NoSuchElementException when aapt has produced no R.java.
			generated = files.filter(p -> p.getFileName().toString().equals("R.java")).findFirst().get();
		}
		String r = new String(Files.readAllBytes(generated), "UTF-8");
		// [^}]* stops at the first closing brace, so each match is one inner class body.
		Matcher type = Pattern.compile("class (\\w+) \\{([^}]*)\\}").matcher(r);
		int count = 0;
		while (type.find()) {
			Matcher field = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
			while (field.find()) {
				Class<?> inner = Class.forName(R.class.getName() + "$" + type.group(1));
				assertEquals(type.group(1) + "." + field.group(1), Integer.decode(field.group(2)),
						inner.getField(field.group(1)).get(null));
				count++;
			}
		}
		assertTrue(count > 200);
	}
}
