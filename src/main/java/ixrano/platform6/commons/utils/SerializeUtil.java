/*
 * Converts objects to byte arrays and back with standard Java serialization. unserialize reverses
 * serialize, and both wrap checked failures in IllegalArgumentException.
 */
package ixrano.platform6.commons.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java 序列化
 */
public final class SerializeUtil {

    private SerializeUtil() {
    }

    public static byte[] serialize(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // If any object in the graph is not Serializable, writeObject throws
            // NotSerializableException, which is reported as IllegalArgumentException.
            out.writeObject(object);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        // The bytes are read after the try block closes the stream, so buffered object data has
        // already been flushed into them.
        return bytes.toByteArray();
    }

    /**
     * @return 反序列化的对象, bytes 为 null 时为 null
     */
    public static Object unserialize(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // A class missing from the classpath gives ClassNotFoundException. Truncated or
        // non-serialized bytes give an IOException.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
