import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The bytes of one action data resource. The constructor throws when the resource is absent.
 */
final class ActionSet
{
    byte data[];

    ActionSet(String name) throws IOException
    {
        InputStream input = getClass().getResourceAsStream("/" + name);
        if(input == null)
        {
            throw new IOException(name);
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte buffer[] = new byte[256];
        int read;
        while((read = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, read);
        }
        input.close();
        data = output.toByteArray();
    }
}
