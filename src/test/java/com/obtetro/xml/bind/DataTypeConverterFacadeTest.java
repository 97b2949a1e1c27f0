/*
 * Checks that parseBase64Binary turns a Base64 literal into bytes that read as the expected UTF-8
 * text.
 */
package com.obtetro.xml.bind;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class DataTypeConverterFacadeTest {

	@Test
	void decodesBase64() {
		assertEquals("Kerberos ticket", new String(
				new DataTypeConverterFacade().parseBase64Binary("S2VyYmVyb3MgdGlja2V0"), StandardCharsets.UTF_8));
	}
}
