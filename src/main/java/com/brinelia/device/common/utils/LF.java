/*
 * Converts objects to and from byte arrays in the LinguaFranca wire format, using in-memory
 * streams around WireFormatWriter and WireFormatReader. serialize and deserialize handle a bare
 * body. The wrapMessage and unwrapMessage pairs first write or read a Header stamped with the
 * release version, for either a marshalled object or a raw byte sequence. Bytes must be read by
 * the counterpart of the method that wrote them, since the unwrap methods read a header before the
 * body and the bare methods do not. serialize, deserialize and wrapMessage rethrow IOException as
 * RuntimeException, while unwrapMessage prints the stack trace and returns what was read, or null.
 */
package com.brinelia.device.common.utils;

import com.brinelia.common.$ReleaseVersion;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.Header;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * LF is short for LinguaFranca.
 */
public class LF {
  /**
   * Reads the body with no header step, so it pairs with serialize, not wrapMessage.
   */
  public static <T> T deserialize(byte[] data, WireFormatUnmarshaller<T> unmarshaller) {
    ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
    WireFormatReader wireFormatReader = new WireFormatReader(inputStream);

    try {
      return unmarshaller.unmarshal(wireFormatReader);
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }

  public static <T> byte[] serialize(T object, WireFormatMarshaller<T> marshaller) {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    WireFormatWriter wireFormatWriter = new WireFormatWriter(outputStream);

    try {
      marshaller.marshal(object, wireFormatWriter);
      // Both are closed before toByteArray below, so the array is taken only after the writer has
      // finished.
      wireFormatWriter.close();
      outputStream.close();
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }

    return outputStream.toByteArray();
  }

  public static <T> byte[] wrapMessage(T object, WireFormatMarshaller<T> marshaller) {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    WireFormatWriter wireFormatWriter = new WireFormatWriter(outputStream);

    try {
      // The header carrying $ReleaseVersion.VERSION goes ahead of the body; unwrapMessage reads it
      // before the payload.
      wireFormatWriter.writeMessageHeader(new Header($ReleaseVersion.VERSION));
      marshaller.marshal(object, wireFormatWriter);
      wireFormatWriter.close();
      outputStream.close();
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }

    return outputStream.toByteArray();
  }

  public static <T> T unwrapMessage(byte[] messageData, WireFormatUnmarshaller<T> unmarshaller) {
    ByteArrayInputStream inputStream = new ByteArrayInputStream(messageData);
    WireFormatReader wireFormatReader = new WireFormatReader(inputStream);
    // Stays null when unmarshalling fails, so the caller gets null instead of an exception.
    T object = null;

    try {
      wireFormatReader.readMessageHeader();
      object = unmarshaller.unmarshal(wireFormatReader);
      wireFormatReader.close();
      inputStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return object;
  }

  /**
   * Writes the raw bytes as a single byte sequence after the header; read them back with the
   * byte-array unwrapMessage.
   */
  public static <T> byte[] wrapMessage(byte[] data) {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    WireFormatWriter wireFormatWriter = new WireFormatWriter(outputStream);

    try {
      wireFormatWriter.writeMessageHeader(new Header($ReleaseVersion.VERSION));
      wireFormatWriter.writeByteSequence(data);
      wireFormatWriter.close();
      outputStream.close();
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }

    return outputStream.toByteArray();
  }

  public static byte[] unwrapMessage(byte[] messageData) {
    ByteArrayInputStream inputStream = new ByteArrayInputStream(messageData);
    WireFormatReader wireFormatReader = new WireFormatReader(inputStream);
    // Stays null if the header or the byte sequence cannot be read.
    byte[] data = null;

    try {
      wireFormatReader.readMessageHeader();
      data = wireFormatReader.readByteSequence();
      wireFormatReader.close();
      inputStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return data;
  }
}
