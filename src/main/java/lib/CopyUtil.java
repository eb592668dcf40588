/*
 * Makes deep copies by writing an object graph to a byte array with Java serialization and reading
 * it back. Every object reached must be Serializable, or the write fails.
 */
package lib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies through serialization. A null object is copied as null.
 */
public class CopyUtil {
	
	public static Object deepCopyObject(Object object) {
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			// Closing the stream flushes buffered bytes into bos, so the array read on the next
			// line holds the whole object.
			oos.close();
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			return ois.readObject();
		}
		catch(IOException e){
			// Checked failures, such as a NotSerializableException, come back as unchecked
			// RuntimeExceptions.
			throw new RuntimeException(e);
		}
		catch(ClassNotFoundException e){
			throw new RuntimeException(e);
		}
	}
}
