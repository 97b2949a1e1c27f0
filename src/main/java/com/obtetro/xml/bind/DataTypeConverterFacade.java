package com.obtetro.xml.bind;

import jakarta.xml.bind.DatatypeConverter;

/*
 * Instance wrapper around the static base64 decoding of DatatypeConverter.
 */
public class DataTypeConverterFacade {

	/**
	 * Delegates directly; input handling and errors are those of
	 * DatatypeConverter.parseBase64Binary.
	 */
	public byte[] parseBase64Binary(String lexicalXSDBase64Binary) {
		return DatatypeConverter.parseBase64Binary(lexicalXSDBase64Binary);
	}
}
